/*
 * Base entry for a cloud listing, holding an id, cloud type, cloud id, name and account, each with
 * a plain getter and setter. A direct instance counts as a folder, while subclasses may clear the
 * public isFolder flag.
 */
package com.teltario.music.model.cloud;

public class FolderItem {

    protected int _ID;
    protected String mCloudType;
    protected String mCloudUid;
    protected String mName;
    protected String mAccount;
    /**
     * This flag is public and writable directly, so callers can change it without a setter.
     */
    public boolean isFolder;

    public FolderItem() {
        isFolder = true;
    }

    public int getID() {
        return _ID;
    }

    public String getCloudType() {
        return mCloudType;
    }

    public String getCloudUID() {
        return mCloudUid;
    }

    public String getName() {
        return mName;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setID(int id) {
        _ID = id;
    }

    public void setCloudType(String cloudType) {
        mCloudType = cloudType;
    }

    public void setCloudUID(String cloudUid) {
        mCloudUid = cloudUid;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAccount(String account) { mAccount = account; }
}
