/*
 * Carries request fields through a Parcel by packing them into one JSON string: writeToParcel
 * builds the object and writes it with writeString, and the Parcel constructor reads that string
 * back and parses it. Both sides must use the same key spelling, which differs from the field
 * names in places such as deviceID and folderID. CREATOR hands unparcelling to
 * RequestModelCreator, which calls that constructor, and toString renders the fields through Gson.
 */
package com.teltario.service.cloudstorage.dataprovider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.teltario.service.cloudstorage.dataprovider.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestModel implements Parcelable {
	  public String accountType;
	  public String accountName;
	  public String authTokenType;
	  public String token;
	  public int folderId;
	  public String deviceId;
	  /**
	   * Starts empty rather than null, and a reader keeps this empty list when the parcel has no
	   * fileIdList array.
	   */
	  public List<Integer> fileIdList = new ArrayList<Integer>();
	  public String packageName;
	  public String downloadPath;
	  /**
	   * Defaults to "1"; the write skips the key when this is null and the read falls back to "1",
	   * so a null value turns into "1" after a round trip.
	   */
	  public String isShowDialog = "1";
	  public int autosyncState = -1;
	  
	  static {
	    // Runs once, when the class is first initialized, not once per instance.
	    Log.d("version", "cfs-api-beta21");
	  }
	  
	  public int describeContents()
	  {
	    return 0;
	  }
	  
	  public void writeToParcel(Parcel paramParcel, int paramInt)
	  {
	    JSONObject jsonObject = new JSONObject();
	    try
	    {
	      // Putting a null value removes the key, and the reader's optString returns an empty
	      // string for a missing key, so null string fields come back as "" after a round trip.
	      jsonObject.put("accountType", this.accountType);
	      jsonObject.put("authTokenType", this.authTokenType);
	      jsonObject.put("accountName", this.accountName);
	      jsonObject.put("token", this.token);
	      jsonObject.put("deviceID", this.deviceId);
	      jsonObject.put("folderID", this.folderId);
	      int i;
	      if (this.fileIdList != null)
	      {
	        JSONArray jsonArray = new JSONArray();
	        for (i = 0; i < this.fileIdList.size(); i++) {
	          jsonArray.put(this.fileIdList.get(i));
	        }
	        jsonObject.put("fileIdList", jsonArray);
	      }
	      jsonObject.put("packageName", this.packageName);
	      jsonObject.put("downloadPath", this.downloadPath);
	      if(this.isShowDialog != null)
	      {
	        jsonObject.put("isShowDialog", this.isShowDialog);
	      }
	      jsonObject.put("autosyncState", this.autosyncState);
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	      Log.d("Alex", "RequestModel, JSONException: " + localJSONException.toString());
	    }
	    // Runs after the catch, so if a put throws, the keys added before it are still written.
	    String str = jsonObject.toString();
	    paramParcel.writeString(str);
	  }
	  
	  public RequestModel() {}
	  
	  public RequestModel(Parcel paramParcel)
	  {
	    String str = paramParcel.readString();
	    // The payload carries the token, so only its length is logged
	    Log.d("Alex", "RequestModel, parecel in string length = " + (str != null ? str.length() : 0));
	    try
	    {
	      JSONObject localJSONObject = new JSONObject(str);
	      this.accountType = localJSONObject.optString("accountType");
	      this.authTokenType = localJSONObject.optString("authTokenType");
	      this.accountName = localJSONObject.optString("accountName");
	      this.token = localJSONObject.optString("token");
	      this.deviceId = localJSONObject.optString("deviceID");
	      folderId = localJSONObject.optInt("folderID");
	      JSONArray localJSONArray;
	      if(localJSONObject.has("fileIdList"))
	      {
	        localJSONArray = localJSONObject.optJSONArray("fileIdList");
	        if (localJSONArray != null)
	        {
	          this.fileIdList = new ArrayList<Integer>();
	          for (int i = 0; i < localJSONArray.length(); i++) {
	            // optInt converts numeric strings and falls back to 0 otherwise, e.g. [5, "7",
	            // "x"] reads as [5, 7, 0].
	            this.fileIdList.add(Integer.valueOf(localJSONArray.optInt(i)));
	          }
	        }
	      }
	      this.packageName = localJSONObject.optString("packageName");
	      this.downloadPath = localJSONObject.optString("downloadPath");
	      this.isShowDialog = localJSONObject.optString("isShowDialog","1");
	      this.autosyncState = localJSONObject.optInt("autosyncState", -1);
	    }
	    catch (JSONException localJSONException)
	    {
	      // On a parse failure every field keeps its initializer value: null strings, folderId 0,
	      // an empty list, "1" and -1.
	      localJSONException.printStackTrace();
	    }
	  }
	  
	  public String toString()
	  {
	    // JsonUtils.toJson returns null if Gson throws.
	    return JsonUtils.toJson(this);
	  }
	  
	  public static final Parcelable.Creator<RequestModel> CREATOR = new RequestModelCreator();
}
