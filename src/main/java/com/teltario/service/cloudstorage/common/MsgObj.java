/*
 * Carries a cloud-storage message between processes as a Parcelable. It holds result and error
 * codes, one file or a list of files, one storage or a list of storages, copy progress counters
 * and paging flags. The outer message is flattened into a single JSON string, and its nested
 * FileObj and StorageObj values enter that string through their toJson methods and come back
 * through their JSON constructors. FileObj and StorageObj also have a field-by-field parcel form,
 * and ImageObj and AudioObj have only that form, so they never appear in the JSON. The only binary
 * data after the string is the main file's thumbnail, and the reader learns whether it is there
 * from that file's JSON, so writer and reader must agree on that one flag.
 */
package com.teltario.service.cloudstorage.common;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SpellCheckingInspection")
public class MsgObj implements Parcelable {
    static {
        // Runs once, when the class is loaded, and logs a fixed label under the tag "version".
        Log.d("version", "cfs-api-beta21");
    }

    public static String TAG = "MsgObj";
    private int resultCode;
    private int errMsg;
    private FileObj fileObj;
    private FileObj[] files;
    private String argument;
    private StorageObj[] storages;
    private StorageObj storageObj;
    private double copySize;
    private double copyTotalSize;
    /**
     * Both start at -1; writeToParcel always writes them, so a parcel round trip keeps the -1.
     */
    private int copyType = -1;
    private int copyStatus = -1;
    private String msgId;
    private String taskId;
    private int currentFile;
    private int fileCounter;
    private double currentFileSize;
    private double currentFileProgress;
    private boolean showNotificationBar;
    private String appName;
    private String groupId;
    private int pageNum;
    private boolean endPage;
    private boolean retry = false;

    /**
     * Leaves every field at its default, with copyType and copyStatus at -1 and retry false.
     */
    public MsgObj () {
    }

    /**
     * Reads what writeToParcel wrote: first the JSON string, then one Bitmap parcelable, but only
     * when the decoded main file says it has a thumbnail. A null string leaves every field at its
     * default. Keys missing from the JSON fall back to the opt defaults: 0 for ints, NaN for
     * doubles and null for strings and nested objects.
     */
    public MsgObj (Parcel in) {
        try {
            JSONObject jsonObject;
            String data = in.readString();
            if (data == null) {
                Log.d(TAG, "read pacel is null");
            } else {
                // Only this parse can throw JSONException here, since the opt calls do not; on a
                // bad string the catch leaves all fields at their defaults, and any thumbnail
                // stays unread.
                jsonObject = new JSONObject(data);
                // optJSONObject returns null for an absent or non-object value, and storageObj
                // then stays null.
                JSONObject storageJsonObject = jsonObject.optJSONObject("mStorageObj");
                if (storageJsonObject != null) {
                    storageObj = new StorageObj(storageJsonObject);
                }

                if (jsonObject.has("mPath")) {
                    // When "mPath" holds no object, optJSONObject gives null and FileObj keeps its
                    // defaults, so hasThumbnail is false and nothing more is read from the parcel.
                    fileObj = new FileObj(jsonObject.optJSONObject("mPath"));
                    // This read must come right after the string, the same order writeToParcel
                    // uses; a writer whose file had a bitmap sent mHasThumbnail as 1, so the
                    // reader pulls exactly one extra parcelable.
                    if (fileObj.hasThumbnail) fileObj.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
                }

                // has only checks that the key is there; a value that is JSON null or not an array
                // gives null from optJSONArray, and files then stays null.
                if (jsonObject.has("mFiles")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("mFiles");
                    if (jsonArray != null) {
                        files = new FileObj[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object entry becomes a FileObj with defaults, so the array
                            // holds no nulls; these entries never get a thumbnail bitmap, even
                            // when their JSON says mHasThumbnail is 1.
                            files[i] = new FileObj(jsonArray.optJSONObject(i));
                        }
                    }
                }

                resultCode = jsonObject.optInt("mResultCode");
                copySize = jsonObject.optDouble("mCopySize");
                copyTotalSize = jsonObject.optDouble("mCopyTotalSize");
                // The null fallback is needed because Android's put with a null value removes the
                // key, so an unset string is simply absent from the JSON.
                argument = jsonObject.optString("mArgument", null);
                errMsg = jsonObject.optInt("mErrMsg");

                if (jsonObject.has("mStorages")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("mStorages");
                    if (jsonArray != null) {
                        storages = new StorageObj[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            storages[i] = new StorageObj(jsonArray.optJSONObject(i));
                        }
                    }
                }

                // An absent key gives 0 here, not the -1 default of the field.
                copyType = jsonObject.optInt("copyType");
                copyStatus = jsonObject.optInt("copyStatus");
                msgId = jsonObject.optString("msgId", null);
                taskId = jsonObject.optString("taskId", null);
                fileCounter = jsonObject.optInt("fileCounter");
                currentFile = jsonObject.optInt("currentFile");
                currentFileSize = jsonObject.optDouble("currentFileSize");
                currentFileProgress = jsonObject.optDouble("currentFileProgress");
                // Booleans travel as the ints 1 or 0; any other value, or an absent key, reads as
                // false.
                showNotificationBar = jsonObject.optInt("isShowNotificationBar") == 1;
                appName = jsonObject.optString("appName", null);
                groupId = jsonObject.optString("groupId", null);
                pageNum = jsonObject.optInt("mPageNum");
                endPage = jsonObject.optInt("mEndPage") == 1;
                retry = jsonObject.optInt("mRetry") == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Json exception: " + e.toString());
        }
    }

    /**
     * Android looks up this static field by name to rebuild MsgObj values and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<MsgObj> CREATOR = new MsgObjCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two messages are equal when their msgId values match, and two null ids count as a match;
     * every other field is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MsgObj other = (MsgObj) obj;
        if (msgId == null) {
            if (other.msgId != null)
                return false;
        } else if (!msgId.equals(other.msgId))
            return false;
        return true;
    }

    /**
     * Hashes only msgId so it stays consistent with equals: a null msgId gives 31, and any other
     * id gives 31 plus the hash of the string.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((msgId == null) ? 0 : msgId.hashCode());
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // everything goes as one JSON string; the thumbnail follows it when present
        JSONObject jsonObj = new JSONObject();

        try {
            // Null nested objects and arrays are left out, and the reader's has and optJSONObject
            // checks then leave the matching fields null.
            if (storageObj != null) jsonObj.put("mStorageObj", storageObj.toJson());
            // fileObj.toJson also resets fileObj.hasThumbnail from whether a thumbnail is set, and
            // the check after the string relies on that fresh flag, so this call must stay ahead
            // of it.
            if (fileObj != null) jsonObj.put("mPath", fileObj.toJson());
            if (files != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < files.length; i++) {
                    // Each element must be non-null; a null entry throws NullPointerException,
                    // which the JSONException catch does not handle.
                    jsonArray.put(files[i].toJson());
                }
                jsonObj.put("mFiles", jsonArray);
            }
            jsonObj.put("mResultCode", resultCode);
            // put rejects NaN or infinite doubles with JSONException, and a NaN can come from a
            // missing key on an earlier read; the catch then skips every later key, but the
            // partial object is still written.
            jsonObj.put("mCopySize", copySize);
            jsonObj.put("mCopyTotalSize", copyTotalSize);
            jsonObj.put("mArgument", argument);
            jsonObj.put("mErrMsg", errMsg);
            if (storages != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < storages.length; i++) {
                    jsonArray.put(storages[i].toJson());
                }
                jsonObj.put("mStorages", jsonArray);
            }
            jsonObj.put("copyType", copyType);
            jsonObj.put("copyStatus", copyStatus);
            jsonObj.put("msgId", msgId);
            jsonObj.put("taskId", taskId);
            jsonObj.put("fileCounter", fileCounter);
            jsonObj.put("currentFile", currentFile);
            jsonObj.put("currentFileSize", currentFileSize);
            jsonObj.put("currentFileProgress", currentFileProgress);
            // Booleans go out as 1 or 0 to match the == 1 checks in the reader.
            jsonObj.put("isShowNotificationBar", showNotificationBar ? 1 : 0);
            jsonObj.put("appName", appName);
            jsonObj.put("groupId", groupId);
            jsonObj.put("mPageNum", pageNum);
            jsonObj.put("mEndPage", endPage ? 1 : 0);
            jsonObj.put("mRetry", retry ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "JSONException: " + e.toString());
        }

        // Written even after a JSONException, so the reader always finds a string in this slot.
        dest.writeString(jsonObj.toString());
        // Only the thumbnail of the single main file follows the string; thumbnails of entries in
        // files are not written.
        if (fileObj != null && fileObj.getHasThumbnail()) dest.writeParcelable(fileObj.thumbnail, flags);
    }

    /**
     * Describes one file or directory with its parent, times, ids and URIs. Its parcel form
     * carries every field in a fixed order. Its JSON form, which MsgObj uses, leaves out readOnly,
     * ratio, thumbnail, mimeType, imageObj and audioObj, so those come back at their defaults by
     * that route.
     */
    public static class FileObj implements Parcelable {
        private String fileName;
        private String fileParentPath;
        private boolean directory;
        private double fileSize;
        private long lastModified;
        private long createTime;
        private String filePermission;
        private boolean readOnly;
        private double ratio;
        /**
         * MsgObj sets this directly when it reads the bitmap that follows its JSON string.
         */
        Parcelable thumbnail;
        private String mimeType;
        private String fileId;
        private String parentId;
        /**
         * Tells whether thumbnail is set: toJson recomputes it from thumbnail, while both
         * constructors take the stored value as is.
         */
        boolean hasThumbnail;
        private String sourceUri;
        private String thumbnailUri;
        private ImageObj imageObj;
        private AudioObj audioObj;
        private String parentName;
        private long parentLastModified;
        private long parentCreateTime;

        /**
         * Reads in exactly the order writeToParcel writes; adding, removing or moving a field on
         * one side only shifts every later read.
         */
        public FileObj(Parcel in) {
            fileName = in.readString();
            fileParentPath = in.readString();
            directory = in.readInt() == 1;
            fileSize = in.readDouble();
            lastModified = in.readLong();
            createTime = in.readLong();
            filePermission = in.readString();
            readOnly = in.readInt() == 1;
            ratio = in.readDouble();
            thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
            mimeType = in.readString();
            fileId = in.readString();
            parentId = in.readString();
            hasThumbnail = in.readInt() == 1;
            sourceUri = in.readString();
            thumbnailUri = in.readString();
            imageObj = in.readParcelable(ImageObj.class.getClassLoader());
            audioObj = in.readParcelable(AudioObj.class.getClassLoader());
            parentName = in.readString();
            parentLastModified = in.readLong();
            parentCreateTime = in.readLong();
        }

        /**
         * A null object leaves every field at its default; missing keys give null strings, 0 for
         * ints and longs, and NaN for fileSize.
         */
        public FileObj(JSONObject fileJsonObject) {
            if (fileJsonObject == null) {
                Log.d(TAG, "fileJsonObject is null");
                return;
            }
            fileName = fileJsonObject.optString("mFileName", null);
            fileParentPath = fileJsonObject.optString("mFileParentPath", null);
            directory = fileJsonObject.optInt("mIsDirectory") == 1;
            fileSize = fileJsonObject.optDouble("mFileSize");
            lastModified = fileJsonObject.optLong("mLastModified");
            createTime = fileJsonObject.optLong("mCreateTime");
            filePermission = fileJsonObject.optString("mFilePermission", null);
            fileId = fileJsonObject.optString("mFileId", null);
            parentId = fileJsonObject.optString("mParentId", null);
            hasThumbnail = fileJsonObject.optInt("mHasThumbnail") == 1;
            sourceUri = fileJsonObject.optString("mSourceUri", null);
            thumbnailUri = fileJsonObject.optString("mThumbnailUri", null);
            parentName = fileJsonObject.optString("mParentName", null);
            parentLastModified = fileJsonObject.optLong("mParentLastModified");
            parentCreateTime = fileJsonObject.optLong("mParentCreateTime");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Builds the form the JSONObject constructor reads, and as a side effect updates
         * hasThumbnail as well.
         */
        public final JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("mFileName", fileName);
                jsonObj.put("mFileParentPath", fileParentPath);
                jsonObj.put("mIsDirectory", directory ? 1 : 0);
                // A NaN fileSize, as read from a missing key, makes put throw, and the catch then
                // leaves out the rest of the keys.
                jsonObj.put("mFileSize", fileSize);
                jsonObj.put("mLastModified", lastModified);
                jsonObj.put("mCreateTime", createTime);
                jsonObj.put("mFilePermission", filePermission);
                jsonObj.put("mFileId", fileId);
                jsonObj.put("mParentId", parentId);
                jsonObj.put("mSourceUri", sourceUri);
                jsonObj.put("mThumbnailUri", thumbnailUri);
                jsonObj.put("mParentName", parentName);
                jsonObj.put("mParentLastModified", parentLastModified);
                jsonObj.put("mParentCreateTime", parentCreateTime);

                // The flag follows the bitmap: a flag of 1 copied from JSON with no bitmap
                // attached becomes false here, and MsgObj.writeToParcel checks this result after
                // serializing.
                if (thumbnail != null) {
                    hasThumbnail = true;
                } else {
                    hasThumbnail = false;
                }

                jsonObj.put("mHasThumbnail", hasThumbnail ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "Json exception: " + e.toString());
            }

            return jsonObj;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fileName);
            dest.writeString(fileParentPath);
            dest.writeInt(directory ? 1 : 0);
            dest.writeDouble(fileSize);
            dest.writeLong(lastModified);
            dest.writeLong(createTime);
            dest.writeString(filePermission);
            dest.writeInt(readOnly ? 1 : 0);
            dest.writeDouble(ratio);
            // writeParcelable accepts null, and the matching readParcelable gives null back, so a
            // missing thumbnail, imageObj or audioObj still keeps its place in the order.
            dest.writeParcelable(thumbnail, flags);
            dest.writeString(mimeType);
            dest.writeString(fileId);
            dest.writeString(parentId);
            dest.writeInt(hasThumbnail ? 1 : 0);
            dest.writeString(sourceUri);
            dest.writeString(thumbnailUri);
            dest.writeParcelable(imageObj, flags);
            dest.writeParcelable(audioObj, flags);
            dest.writeString(parentName);
            dest.writeLong(parentLastModified);
            dest.writeLong(parentCreateTime);
        }

        public static final Parcelable.Creator<FileObj> CREATOR = new FileObjCreator();

        public final boolean getHasThumbnail() {
            return hasThumbnail;
        }
    }

    /**
     * Describes one storage location with its type, state, quota, account data, connection counts
     * and a target storage. Like FileObj, it has a fixed-order parcel form and a JSON form, and
     * the JSON form carries every field, with account turned into a string.
     */
    public static class StorageObj implements Parcelable {
        private int mType;
        private String storageName;
        private String storageAddress;
        private int mState;
        /**
         * These are -1 until set; the JSON constructor turns an absent key into 0 instead.
         */
        private long quota = -1;
        private long quotaUsed = -1;
        /**
         * Parceled with writeValue and readValue, so it must be a type that Parcel can write;
         * after a JSON round trip it is a String or null.
         */
        private Object account;
        private String password;
        private String userId;
        private int connectedCount;
        private int maxConnection;
        private String deviceId;
        private int toOtherType = -1;
        private String toStorageName;
        private String toDeviceId;
        private boolean tokenInvalidated;

        /**
         * Follows the same order rule as FileObj: each read matches the write at the same position
         * in writeToParcel.
         */
        public StorageObj(Parcel in) {
            mType = in.readInt();
            storageName = in.readString();
            storageAddress = in.readString();
            mState = in.readInt();
            quota = in.readLong();
            quotaUsed = in.readLong();
            account = in.readValue(Object.class.getClassLoader());
            password = in.readString();
            userId = in.readString();
            connectedCount = in.readInt();
            maxConnection = in.readInt();
            deviceId = in.readString();
            toOtherType = in.readInt();
            toStorageName = in.readString();
            toDeviceId = in.readString();
            tokenInvalidated = in.readInt() == 1;
        }

        /**
         * A null object keeps the defaults, including -1 for quota, quotaUsed and toOtherType; a
         * present object missing those keys sets them to 0.
         */
        public StorageObj(JSONObject storageJsonObject) {
            if (storageJsonObject == null) {
                Log.d(TAG, "storageJsonObject is null");
                return;
            }
            mType = storageJsonObject.optInt("mType");
            storageName = storageJsonObject.optString("mStorageName", null);
            storageAddress = storageJsonObject.optString("mStorageAddress", null);
            mState = storageJsonObject.optInt("mState");
            quota = storageJsonObject.optLong("mQuota");
            quotaUsed = storageJsonObject.optLong("mQuotaUsed");
            account = storageJsonObject.optString("mAccount", null);
            password = storageJsonObject.optString("passWD", null);
            userId = storageJsonObject.optString("userId", null);
            connectedCount = storageJsonObject.optInt("connectedCount");
            maxConnection = storageJsonObject.optInt("maxConnection");
            deviceId = storageJsonObject.optString("mDeviceId", null);
            toOtherType = storageJsonObject.optInt("mToOtherType");
            toStorageName = storageJsonObject.optString("mToStorageName", null);
            toDeviceId = storageJsonObject.optString("mToDeviceId", null);
            tokenInvalidated = storageJsonObject.optInt("mIsTokenInvalidate") == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public final JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("mType", mType);
                jsonObj.put("mStorageName", storageName);
                jsonObj.put("mStorageAddress", storageAddress);
                jsonObj.put("mState", mState);
                jsonObj.put("mQuota", quota);
                jsonObj.put("mQuotaUsed", quotaUsed);
                // Stores the account's toString, so an account of any other type comes back from
                // JSON as a String.
                jsonObj.put("mAccount", account != null ? account.toString() : null);
                jsonObj.put("passWD", password);
                jsonObj.put("userId", userId);
                jsonObj.put("connectedCount", connectedCount);
                jsonObj.put("maxConnection", maxConnection);
                jsonObj.put("mDeviceId", deviceId);
                jsonObj.put("mToOtherType", toOtherType);
                jsonObj.put("mToStorageName", toStorageName);
                jsonObj.put("mToDeviceId", toDeviceId);
                jsonObj.put("mIsTokenInvalidate", tokenInvalidated ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "Json exception: " + e.toString());
            }
            return jsonObj;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mType);
            dest.writeString(storageName);
            dest.writeString(storageAddress);
            dest.writeInt(mState);
            dest.writeLong(quota);
            dest.writeLong(quotaUsed);
            dest.writeValue(account);
            dest.writeString(password);
            dest.writeString(userId);
            dest.writeInt(connectedCount);
            dest.writeInt(maxConnection);
            dest.writeString(deviceId);
            dest.writeInt(toOtherType);
            dest.writeString(toStorageName);
            dest.writeString(toDeviceId);
            dest.writeInt(tokenInvalidated ? 1 : 0);
        }

        public static final Parcelable.Creator<StorageObj> CREATOR = new StorageObjCreator();
    }

    /**
     * Image metadata: size, camera make and model, and location. It travels only inside FileObj's
     * parcel form, in the order its writer uses.
     */
    public static class ImageObj implements Parcelable {
        private int width;
        private int height;
        private String make;
        private String model;
        private double latitude;
        private double longitude;
        private double altitude;

        public ImageObj() {
        }
        public ImageObj(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            make = in.readString();
            model = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
            altitude = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(make);
            dest.writeString(model);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeDouble(altitude);
        }

        public static final Parcelable.Creator<ImageObj> CREATOR = new ImageObjCreator();
    }

    /**
     * Audio metadata with title, album, artist and a long duration; like ImageObj, it has only a
     * parcel form, read in the order it is written.
     */
    public static class AudioObj implements Parcelable {
        private String title;
        private String album;
        private String artist;
        private long duration;

        public AudioObj(Parcel in) {
            title = in.readString();
            album = in.readString();
            artist = in.readString();
            duration = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(album);
            dest.writeString(artist);
            dest.writeLong(duration);
        }

        public static final Parcelable.Creator<AudioObj> CREATOR = new AudioObjCreator();
    }
}
