/*
 * Defines nine content URIs that share one scheme and authority and differ only in their single
 * path segment.
 */
package com.teltario.service.cloudstorage.dataprovider;

import android.net.Uri;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers change nothing; each Uri.parse runs once, when the interface is initialized.
 */
public interface DataProviderUris {

    public static final Uri folderUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/folder");
    /**
     * Each URI holds exactly one path segment, so getLastPathSegment() on this one returns file.
     */
    public static final Uri fileUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file");
    public static final Uri fileImageUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file_image");
    public static final Uri fileVideoUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file_video");
    public static final Uri fileMusicUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/file_music");
    public static final Uri filesUnderFolderUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/filesunderfolder");
    public static final Uri fileInternalUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/fileinternal");
    public static final Uri tmpFolderUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/tmpfolder");
    public static final Uri tmpFileUri = Uri.parse("content://com.teltario.service.cloudstorage.dataprovider/tmpfile");
}
