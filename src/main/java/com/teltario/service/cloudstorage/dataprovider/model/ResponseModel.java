/*
 * Carries response fields through a Parcel as one JSON string, the same way RequestModel does:
 * writeToParcel serializes three device lists plus the result, login, account, token and autosync
 * fields, and the Parcel constructor parses them back. Key spellings must match on both sides, and
 * they differ from the field names for deviceIDList and ErrMsg. CREATOR delegates to
 * ResponseModelCreator, and toString goes through Gson.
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

public class ResponseModel implements Parcelable {
	
	public String accountType; 
	public String authTokenType; 
	public String accountName;
	public String token;
	/**
	 * The three device lists are written and read independently, so nothing in this class keeps
	 * their sizes equal.
	 */
	public List<String> deviceNameList = new ArrayList<String>();
	public List<String> deviceIdList = new ArrayList<String>();
	public List<Integer> deviceStateList = new ArrayList<Integer>();
	public int resultCode;
	public int errMsg;
	public int isLogin;
	public String resultText;
	/**
	 * Defaults to -1, and the read falls back to -1 when the key is missing.
	 */
	public int autosyncState = -1;
	  
	  public ResponseModel() {}
	  
	  public int describeContents()
	  {
	    return 0;
	  }
	  
	  public void writeToParcel(Parcel paramParcel, int paramInt)
	  {
	    JSONObject localJSONObject = new JSONObject();
	    try
	    {
	      int i;
	      // A null list is left out of the JSON; the reader then keeps its own empty initializer
	      // list, so null becomes an empty list after a round trip.
	      if (this.deviceNameList != null)
	      {
	        JSONArray localJSONArray = new JSONArray();
	        for (i = 0; i < this.deviceNameList.size(); i++) {
	          localJSONArray.put((String)this.deviceNameList.get(i));
	        }
	        localJSONObject.put("deviceNameList", localJSONArray);
	      }
	      if (this.deviceIdList != null)
	      {
	        JSONArray jsonArray = new JSONArray();
	        for (i = 0; i < this.deviceIdList.size(); i++) {
	          jsonArray.put((String)this.deviceIdList.get(i));
	        }
	        localJSONObject.put("deviceIDList", jsonArray);
	      }
	      if (this.deviceStateList != null)
	      {
	        JSONArray localJSONArray = new JSONArray();
	        for (i = 0; i < this.deviceStateList.size(); i++) {
	          localJSONArray.put((Integer)this.deviceStateList.get(i));
	        }
	        localJSONObject.put("deviceStateList", localJSONArray);
	      }
	      localJSONObject.put("resultCode", this.resultCode);
	      // The key starts with a capital E, and the read uses the same spelling.
	      localJSONObject.put("ErrMsg", this.errMsg);
	      localJSONObject.put("isLogin", this.isLogin);
	      // If resultText or any other String field is null, put drops the key and the reader's
	      // optString yields an empty string.
	      localJSONObject.put("resultText", this.resultText);
	      localJSONObject.put("accountType", this.accountType);
	      localJSONObject.put("authTokenType", this.authTokenType);
	      localJSONObject.put("accountName", this.accountName);
	      localJSONObject.put("autosyncState", this.autosyncState);
	      localJSONObject.put("token", this.token);
	    }
	    catch (JSONException localJSONException)
	    {
	      localJSONException.printStackTrace();
	      Log.d("Alex", "RequestModel, JSONException: " + localJSONException.toString());
	    }
	    // Written after the catch, so a failing put still sends the keys added before it.
	    String str = localJSONObject.toString();
	    paramParcel.writeString(str);
	  }
	  
	  public ResponseModel(Parcel paramParcel)
	  {
	    String str = paramParcel.readString();
	    // The payload carries the token, so only its length is logged
	    Log.d("Alex", "ResponseModel, parecel in string length = " + (str != null ? str.length() : 0));
	    try
	    {
	      JSONObject localJSONObject = new JSONObject(str);
	      JSONArray localJSONArray;
	      // A list is replaced only when its key holds an array; a missing key or a non-array
	      // value leaves the empty initializer list.
	      if ((localJSONObject.has("deviceNameList")) && 
	        (localJSONArray = localJSONObject.optJSONArray("deviceNameList")) != null)
	      {
	        deviceNameList = new ArrayList<String>();
	        for (int i = 0; i < localJSONArray.length(); i++) {
	          this.deviceNameList.add(localJSONArray.optString(i));
	        }
	      }
	      if ((localJSONObject.has("deviceIDList")) && 
	        (localJSONArray = localJSONObject.optJSONArray("deviceIDList")) != null)
	      {
	        deviceIdList = new ArrayList<String>();
	        for (int i = 0; i < localJSONArray.length(); i++) {
	          this.deviceIdList.add(localJSONArray.optString(i));
	        }
	      }
	      if ((localJSONObject.has("deviceStateList")) && 
	        (localJSONArray = localJSONObject.optJSONArray("deviceStateList")) != null)
	      {
	        deviceStateList = new ArrayList<Integer>();
	        for (int i = 0; i < localJSONArray.length(); i++) {
	          // optInt turns a non-numeric entry into 0, e.g. [1, "x"] reads as [1, 0].
	          this.deviceStateList.add(Integer.valueOf(localJSONArray.optInt(i)));
	        }
	      }
	      // optInt returns 0 for a missing key, so resultCode, errMsg and isLogin read as 0 when
	      // absent.
	      resultCode = localJSONObject.optInt("resultCode");
	      errMsg = localJSONObject.optInt("ErrMsg");
	      accountName = localJSONObject.optString("accountName");
	      isLogin = localJSONObject.optInt("isLogin");
	      resultText = localJSONObject.optString("resultText");
	      accountType = localJSONObject.optString("accountType");
	      authTokenType = localJSONObject.optString("authTokenType");
	      accountName = localJSONObject.optString("accountName");
	      autosyncState = localJSONObject.optInt("autosyncState", -1); 
	      token = localJSONObject.optString("token");
	    }
	    catch (JSONException localJSONException)
	    {
	      // On a parse failure every field keeps its initializer value: empty lists, zeros, null
	      // strings and autosyncState -1.
	      localJSONException.printStackTrace();
	    }
	  }
	  
	  public String toString()
	  {
	    // JsonUtils.toJson returns null if Gson throws.
	    return JsonUtils.toJson(this);
	  }
	  
	  public static final Parcelable.Creator<ResponseModel> CREATOR = new ResponseModelCreator();
}
