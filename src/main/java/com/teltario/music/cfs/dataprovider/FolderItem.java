/*
 * A plain record for a cloud folder entry: a numeric ID, two cloud identifier strings and a name,
 * each with its own getter and setter.
 */
package com.teltario.music.cfs.dataprovider;

public class FolderItem {
    protected int _ID;

    protected String Cloud_ID;

    protected String cloud_uid;

    protected String Name;

    /**
     * Public and true by default; the FileItem subclass sets it to false in its constructor.
     */
    public boolean isFolder = true;

    public int getID() {
        return _ID;
    }

    public String getCloudID() {
        return Cloud_ID;
    }

    public String getCloudUID() {
        return cloud_uid;
    }

    public String getName() {
        return Name;
    }

    public void setID(int ID) {
        this._ID = ID;
    }

    public void setCloudID(String CI) {
        this.Cloud_ID = CI;
    }

    public void setCloudUID(String CUid) {
        this.cloud_uid = CUid;
    }

    public void setName(String name) {
        this.Name = name;
    }

}
