/*
 * Holds one 31-name projection in which indexes 0 to 8 describe a folder and 9 to 30 describe a
 * file.
 */
package com.teltario.service.cloudstorage.dataprovider.columns;

/**
 * Folder columns followed by file columns
 * 
 */
public interface FolderColumns
{
  /**
   * Where a name occurs in both parts, the folder copy carries a folder_ prefix, e.g. folder_id at
   * 0 and _id at 9; cloud_type, user_id, path and hasfile appear only once, in the folder part.
   */
  public final static String[] folderColumns = {

      "folder_id", // 0
      "folder_cloud_id", // 1
      "cloud_type", // 2
      "folder_name", // 3
      "user_id", // 4
      "path", // 5
      "hasfile", // 6
      "folder_lastmodifytime", // 7
      "folder_createtime", // 8
      "_id", // 9
      "cloud_id", // 10
      "name", // 11
      "mimetype", // 12
      "mimetype_detail", // 13
      "thumbnail", // 14
      "thumbnail_uri", // 15
      "rawfile", // 16
      "rawfile_width", // 17
      "rawfile_height", // 18
      "rawfile_uri", // 19
      "linkuri", // 20
      "duration", // 21
      "artist", // 22
      "track_name", // 23
      "album", // 24
      "size", // 25
      "lastmodifytime", // 26
      "createtime", // 27
      "verify", // 28
      "sync_status", // 29
      "ext", // 30

  };
}
