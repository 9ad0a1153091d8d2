package com.teltario.DLNA.DMC;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Stand-in for the DLNA app's control point service (com.teltario.DLNA/.DMC.DMCService), which
 * finds the media servers on the network and browses them for the app. Here the network holds one
 * media server: the music files of the folder that the system property DLNA_FOLDER names (by
 * default DLNA in the user's home), named after the folder and served over HTTP on 127.0.0.1.
 * Messenger commands: 1 registers the sender (replyTo) and 2 unregisters it; 51 sends the server
 * list to the registered clients as 201 (key_dms_friendlyname_list, key_dms_uuid_list); 101 sends
 * the page of the server's music items that key_query_para_start_index and
 * key_query_para_max_result ask for as 204 (key_content_itemlist of item Bundles,
 * key_content_start_index, key_content_result_count, key_content_total_matches).
 */
public class DMCService extends Service implements Handler.Callback, HttpHandler {
    /** System property naming the media server's folder. */
    public static final String DLNA_FOLDER = "dlna.folder";
    // Held so that its level stays set: jaudiotagger logs every frame it reads.
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    private final List<Messenger> clients = new ArrayList<Messenger>();
    private HttpServer server;

    public static File root() {
        return new File(System.getProperty(DLNA_FOLDER, System.getProperty("user.home") + "/DLNA")).getAbsoluteFile();
    }

    private static String uuid() {
        return "uuid:" + UUID.nameUUIDFromBytes(root().getPath().getBytes());
    }

    @Override
    public void onCreate() {
        TAGGER_LOG.setLevel(Level.WARNING);
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        Message reply;
        switch (msg.what) {
            case 1:
                clients.add(msg.replyTo);
                return true;
            case 2:
                clients.remove(msg.replyTo);
                return true;
            case 51:
                reply = Message.obtain(null, 201);
                ArrayList<String> names = new ArrayList<String>();
                ArrayList<String> uuids = new ArrayList<String>();
                if (root().isDirectory()) {
                    names.add(root().getName());
                    uuids.add(uuid());
                }
                reply.getData().putStringArrayList("key_dms_friendlyname_list", names);
                reply.getData().putStringArrayList("key_dms_uuid_list", uuids);
                break;
            case 101:
                reply = Message.obtain(null, 204);
                List<File> files = new ArrayList<File>();
                if (uuid().equals(data.getString("key_device_uuid"))) {
                    collect(root(), files);
                }
                int start = Math.min(Math.max(data.getInt("key_query_para_start_index"), 0), files.size());
                int end = Math.min(start + data.getInt("key_query_para_max_result"), files.size());
                ArrayList<Bundle> items = new ArrayList<Bundle>();
                try {
                    for (File file : files.subList(start, end)) {
                        items.add(item(file));
                    }
                } catch (Exception unreadable) {
                    items.clear();
                }
                reply.getData().putParcelableArrayList("key_content_itemlist", items);
                reply.getData().putInt("key_content_start_index", start);
                reply.getData().putInt("key_content_result_count", items.size());
                reply.getData().putInt("key_content_total_matches", files.size());
                break;
            default:
                return false;
        }
        for (Messenger client : msg.replyTo != null ? Collections.singletonList(msg.replyTo) : new ArrayList<Messenger>(clients)) {
            try {
                client.send(Message.obtain(reply));
            } catch (RemoteException clientGone) {
                clients.remove(client);
            }
        }
        return true;
    }

    /** The audio files under the folder, in path order. */
    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                try {
                    AudioFileIO.read(child);
                    files.add(child);
                } catch (Exception notAudio) {
                    // Only music is served.
                }
            }
        }
    }

    /** One music item as the DLNA app hands it on: its tags, and its file's http uri. */
    private Bundle item(File file) throws Exception {
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTag();
        String path = root().toPath().relativize(file.toPath()).toString();
        Bundle item = new Bundle();
        item.putString("key_dataitem_id", path);
        item.putString("key_dataitem_title", tag == null || tag.getFirst(FieldKey.TITLE).isEmpty()
                ? file.getName() : tag.getFirst(FieldKey.TITLE));
        item.putString("key_dataitem_album", tag == null ? null : tag.getFirst(FieldKey.ALBUM));
        item.putString("key_dataitem_artist", tag == null ? null : tag.getFirst(FieldKey.ARTIST));
        item.putString("key_dataitem_genre", tag == null ? null : tag.getFirst(FieldKey.GENRE));
        item.putString("key_dataitem_itemclassname", "object.item.audioItem.musicTrack");
        item.putString("key_dataitem_uri", new URI("http", null, "127.0.0.1", port(), "/" + path, null, null)
                .toASCIIString());
        item.putLong("key_dataitem_duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        item.putLong("key_dataitem_bitrate", audio.getAudioHeader().getBitRateAsNumber());
        item.putLong("key_dataitem_size", file.length());
        item.putBoolean("key_dataitem_seekable", true);
        item.putBoolean("key_iscontainer", false);
        return item;
    }

    /** The file server's port; the server starts with the first item. */
    private int port() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this);
            server.start();
        }
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root(), exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.toPath().startsWith(root().getCanonicalFile().toPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file.toPath(), body);
        }
    }
}
