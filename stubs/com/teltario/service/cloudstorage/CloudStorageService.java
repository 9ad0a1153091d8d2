/*
 * handleMessage copies the request through a Parcel, finds the CLOUDS row whose token type matches
 * it, then runs the command on that account's folder; any IOException, a Refusal included, turns
 * the reply into a failure, and a reply goes out only when the message names replyTo. sync walks
 * the account folder inside one transaction, handling each folder's files before its subfolders,
 * and adds or updates rows keyed by cloud_id, which is the path under the cloud folder. It stamps
 * each file row with a nanoTime value, then deletes the account's file rows without that stamp and
 * its folders left with no files. The first stream URI starts an HTTP server on a free loopback
 * port; handle maps /file/<id> back to a row through file() and sends the file's bytes, or 404.
 */
package com.teltario.service.cloudstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teltario.service.cloudstorage.common.HandlerCommand.ErrMsg;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants.AccountType;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants.Command;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants.CommandArgs;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;
import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the cloud-storage service app's Messenger service
 * (com.teltario.service.cloudstorage/.CloudStorageService). Each cloud account is a folder on this
 * machine: &lt;cloud folder&gt;/&lt;cloud&gt;/&lt;account&gt;/..., the cloud folder being the system property
 * cloud.folder (Cloud in the user's home without it) and &lt;cloud&gt; one of the names in CLOUDS.
 * It answers the commands of DataProviderConstants.Command with the command + 10000, a
 * ResponseModel under "responsemodel" (resultCode 1, or -1 with ErrMsg and resultText when it
 * refuses): 10006 signs in the account of that folder (AccountManager), 10003 syncs the account's
 * audio files (read with jaudiotagger) into CloudDataProvider, 10007 lists the account's home-cloud
 * device, 10014 gives files a stream URI served over HTTP on 127.0.0.1, 10015 copies files into the
 * download folder, 10018 gives a token.
 */
public class CloudStorageService extends Service implements Handler.Callback, HttpHandler {
    /** System property naming the cloud folder; without it, Cloud in the user's home. */
    public static final String CLOUD_FOLDER = "cloud.folder";
    /** Each cloud: its folder and service name, account type, token type and cloud type. */
    public static final String[][] CLOUDS = {
        {"googledrive", AccountType.GOOGLEDRIVER_ACCOUNTTYPE_, AccountType.GOOGLEDRIVER_AUTHTOKENTYPE, "2"},
        {"dropbox", AccountType.DROPBOX_ACCOUNTTYPE_, AccountType.DROPBOX_AUTHTOKENTYPE, "3"},
        {"onedrive", AccountType.SKYDRIVER_ACCOUNTTYPE_, AccountType.SKYDRIVER_AUTHTOKENTYPE, "4"},
        {"webstorage", AccountType.ASUSWEBSTORAGE_ACCOUNTTYPE_, AccountType.ASUSWEBSTORAGE_AUTHTOKENTYPE, "5"},
        {"homecloud", AccountType.HOMECLOUD_ACCOUNTTYPE_, AccountType.HOMECLOUD_AUTHTOKENTYPE, "6"},
        {"baidu", AccountType.ASUS_BAIDU_ACCOUNT_TYPE, AccountType.ASUS_BAIDU_AUTHTOKEN_TYPE, "7"},
    };
    // Held so that its level stays set: jaudiotagger logs every frame it reads.
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    private SQLiteOpenHelper database;
    private HttpServer server;

    /** A command the service refuses, with the ErrMsg code of its reply. */
    private static final class Refusal extends IOException {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public static File root() {
        return new File(System.getProperty(CLOUD_FOLDER, System.getProperty("user.home") + "/Cloud")).getAbsoluteFile();
    }

    @Override
    public void onCreate() {
        TAGGER_LOG.setLevel(Level.WARNING);
        database = CloudDataProvider.open(this);
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop(0);
        }
        database.close();
    }

    /** The stream server's port; the server starts with the first stream URI. */
    private int port() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/file/", this);
            server.start();
        }
        return server.getAddress().getPort();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        data.setClassLoader(RequestModel.class.getClassLoader());
        RequestModel request = data.getParcelable(CommandArgs.KEY_MEDIA_REQUEST_MODEL);
        request = request == null ? null : overTheWire(request, RequestModel.CREATOR);
        ResponseModel response = new ResponseModel();
        response.resultCode = 1;
        try {
            String[] cloud = cloud(request);
            response.accountType = request.accountType;
            response.authTokenType = request.authTokenType;
            response.accountName = request.accountName;
            File account = new File(new File(root(), cloud[0]), request.accountName);
            switch (msg.what) {
                case Command.MSG_APP_REQUEST_ACCOUT_LOGIN:
                    response.accountName = login(cloud);
                    break;
                case Command.MSG_APP_REQUEST_MUSIC:
                    sync(cloud, account);
                    break;
                case Command.MSG_APP_REQUEST_HC_GETDEVICELIST:
                    if (!request.accountName.isEmpty() && account.isDirectory()) {
                        response.deviceNameList.add(account.getName());
                        response.deviceIdList.add(cloudId(account));
                        response.deviceStateList.add(1);
                    }
                    break;
                case Command.MSG_APP_REQUEST_URI:
                    for (int id : request.fileIdList) {
                        ContentValues values = new ContentValues();
                        values.put("rawfile_uri", "http://127.0.0.1:" + port() + "/file/" + id
                                + "?name=" + URLEncoder.encode(file(id).getName(), "UTF-8"));
                        database.getWritableDatabase().update("file", values, "_id=?", new String[] {String.valueOf(id)});
                    }
                    getContentResolver().notifyChange(DataProviderUris.fileUri, null);
                    break;
                case Command.MSG_APP_REQUEST_DOWNLOAD_RAWFILE_VIA_FILEID:
                    File folder = new File(request.downloadPath);
                    folder.mkdirs();
                    for (int id : request.fileIdList) {
                        File file = file(id);
                        Files.copy(file.toPath(), new File(folder, file.getName()).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                    break;
                case Command.MSG_APP_REQUEST_GETTOKEN:
                    response.token = UUID.randomUUID().toString();
                    break;
                default:
                    throw new Refusal(ErrMsg.FUNCTION_NOT_SUPPORT, "Command " + msg.what + " is not supported");
            }
        } catch (IOException e) {
            response.resultCode = -1;
            response.errMsg = e instanceof Refusal ? ((Refusal) e).code : ErrMsg.IO_EXCEPTION;
            response.resultText = e.getMessage();
        }
        if (msg.replyTo != null) {
            Message reply = Message.obtain(null, msg.what + 10000);
            reply.getData().putParcelable(CommandArgs.KEY_MEDIA_RESPONCE_MODEL,
                    overTheWire(response, ResponseModel.CREATOR));
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException clientGone) {
                // The app went away; nothing waits for the reply.
            }
        }
        return true;
    }

    /** The model as the other process reads it: through its JSON parcel. */
    private static <T extends Parcelable> T overTheWire(T model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            model.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static String[] cloud(RequestModel request) throws Refusal {
        if (request == null) {
            throw new Refusal(ErrMsg.BAD_REQUEST, "No request model");
        }
        for (String[] cloud : CLOUDS) {
            if (cloud[2].equals(request.authTokenType)) {
                return cloud;
            }
        }
        throw new Refusal(ErrMsg.UNSUPPORT_CLOUD_TYPE, "No cloud signs in with " + request.authTokenType);
    }

    /** Signs in the first account folder of the cloud and adds its account to the device. */
    private String login(String[] cloud) throws Refusal {
        File[] accounts = new File(root(), cloud[0]).listFiles(File::isDirectory);
        if (accounts == null || accounts.length == 0) {
            throw new Refusal(ErrMsg.AUTHENTICATION_FAIL, "No " + cloud[0] + " account on this machine");
        }
        Arrays.sort(accounts);
        AccountManager.get(this).addAccountExplicitly(new Account(accounts[0].getName(), cloud[1]), null, null);
        return accounts[0].getName();
    }

    /** A file's or folder's cloud id: its path in the cloud folder. */
    private static String cloudId(File file) {
        return file.getAbsolutePath().substring(root().getPath().length() + 1);
    }

    /**
     * Puts the account's folders with audio files and those files into the provider, keeping the
     * row ids of what it already holds, and drops the rows of what is gone.
     */
    private void sync(String[] cloud, File account) throws Refusal {
        if (!account.isDirectory()) {
            throw new Refusal(ErrMsg.FOLDER_NOT_EXIST, "No account " + account.getName() + " in " + cloud[0]);
        }
        SQLiteDatabase db = database.getWritableDatabase();
        String stamp = String.valueOf(System.nanoTime());
        db.beginTransaction();
        try {
            syncFolder(db, account, account, 0, cloud[3], stamp);
            String[] args = {cloud[3], account.getName(), stamp};
            db.delete("file", "folderid IN (SELECT _id FROM folder WHERE cloud_type=? AND user_id=?) AND verify!=?", args);
            db.delete("folder", "cloud_type=? AND user_id=? AND _id NOT IN (SELECT folderid FROM file)",
                    new String[] {cloud[3], account.getName()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContentResolver().notifyChange(DataProviderUris.folderUri, null);
        getContentResolver().notifyChange(DataProviderUris.fileUri, null);
    }

    private void syncFolder(SQLiteDatabase db, File account, File folder, long upperId, String type, String stamp) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        long folderId = 0;
        for (File child : children) {
            AudioFile audio;
            try {
                audio = child.isFile() ? AudioFileIO.read(child) : null;
            } catch (Exception notAudio) {
                audio = null;
            }
            if (audio == null) {
                continue;
            }
            if (folderId == 0) {
                ContentValues values = new ContentValues();
                values.put("cloud_type", Integer.parseInt(type));
                values.put("name", folder.getName());
                values.put("user_id", account.getName());
                values.put("path", "/" + account.toPath().relativize(folder.toPath()));
                values.put("hasfile", 4);
                values.put("upperid", upperId);
                values.put("lastmodifytime", folder.lastModified());
                values.put("createtime", folder.lastModified());
                folderId = upsert(db, "folder", cloudId(folder), values);
            }
            Tag tag = audio.getTag();
            String name = child.getName();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("mimetype", 4);
            values.put("mimetype_detail", URLConnection.guessContentTypeFromName(name));
            values.put("folderid", folderId);
            values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            values.put("artist", tag == null ? null : tag.getFirst(FieldKey.ARTIST));
            values.put("track_name", tag == null ? name : tag.getFirst(FieldKey.TITLE));
            values.put("album", tag == null ? null : tag.getFirst(FieldKey.ALBUM));
            values.put("size", child.length());
            values.put("lastmodifytime", child.lastModified());
            values.put("createtime", child.lastModified());
            values.put("verify", stamp);
            upsert(db, "file", cloudId(child), values);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                syncFolder(db, account, child, folderId == 0 ? upperId : folderId, type, stamp);
            }
        }
    }

    /** Updates the row with that cloud id, or adds one, and returns its row id. */
    private static long upsert(SQLiteDatabase db, String table, String cloudId, ContentValues values) {
        values.put("cloud_id", cloudId);
        String[] args = {cloudId};
        if (db.update(table, values, "cloud_id=?", args) == 0) {
            return db.insert(table, null, values);
        }
        Cursor row = db.query(table, new String[] {"_id"}, "cloud_id=?", args, null, null, null);
        try {
            row.moveToFirst();
            return row.getLong(0);
        } finally {
            row.close();
        }
    }

    /** The file on this machine of the provider's file row id. */
    private File file(int id) throws Refusal {
        Cursor row = database.getReadableDatabase().query("file", new String[] {"cloud_id"}, "_id=?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            File file = row.moveToFirst() ? new File(root(), row.getString(0)) : null;
            if (file == null || !file.isFile()) {
                throw new Refusal(ErrMsg.FILE_NOT_EXIST, "File " + id + " is not in the cloud");
            }
            return file;
        } finally {
            row.close();
        }
    }

    /** Serves GET /file/&lt;id&gt;: the file's bytes. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            File file = file(Integer.parseInt(exchange.getRequestURI().getPath().substring("/file/".length())));
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file.toPath(), body);
            }
        } catch (Refusal | NumberFormatException missing) {
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }
}
