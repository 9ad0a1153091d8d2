package com.teltario.service.cloudstorage.dataprovider.util;

import android.util.Log;

import com.google.gson.Gson;

/**
 * Util for json
 * 
 */
public final class JsonUtils
{

  /**
   * One instance shared by every call, made when the class loads.
   */
  private static Gson gson = new Gson();

  /**
   * Output json
   * 
   * @param obj
   *            input object
   * @return json, or null on failure
   */
  public static String toJson(Object obj)
  {
    String json = null;

    // Errors are logged and swallowed, so a failed conversion returns null rather than throwing.
    try
    {
      json = gson.toJson(obj);
    }
    catch (Exception ex)
    {
      Log.e("JsonUtils", "toJson ex: " + ex.getMessage());
    }

    return json;
  }
}
