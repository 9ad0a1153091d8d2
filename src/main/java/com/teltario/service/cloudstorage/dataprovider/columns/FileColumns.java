/*
 * Holds two column-name arrays used as projections: a twelve-name full list and a four-name brief
 * list.
 */
package com.teltario.service.cloudstorage.dataprovider.columns;

/**
 * Column projections
 * 
 */
public interface FileColumns
{
  public static final String[] fileColumns = { //
      "_id", // 0
      "cloud_id", // 1
      "cloud_type", // 2
      "name", // 3
      "user_id", // 4
      "path", // 5
      "hasfile", // 6
      "upperid", // 7
      "lastmodifytime", // 8
      "createtime", // 9
      "cover_cloud_id", // 10
      "ext" // 11
  };

  /**
   * Indexes here do not follow the full list: name sits at 1 here but at 3 there.
   */
  public static final String[] fileBriefColumns = { //
      "_id", //
      "name", //
      "path", //
      "hasfile", //
		};

}
