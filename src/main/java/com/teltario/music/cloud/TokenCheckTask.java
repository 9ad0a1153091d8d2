/*
 * Checks an OAuth access token against Google's tokeninfo endpoint on a background thread and
 * delivers the result to a TokenCheckListener on the main thread.
 */
package com.teltario.music.cloud;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class TokenCheckTask extends AsyncTask<String, Integer, Boolean> {
	
    private TokenCheckListener listener;

    public TokenCheckTask(TokenCheckListener listener) {
    	super();
    	this.listener = listener;
    }
    
    /**
     * Only HTTP 400 or 401 mean the token is invalid. Any other status, a malformed URL or an I/O
     * failure yields true; for example, a 500 reply or no network returns true. The first argument
     * must be the token.
     */
    private static Boolean isTokenValid(String... args) {
		try {
		    URL url = new URL("https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + args[0]);
		    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    int statusCode;
		    try {
		        statusCode = urlConnection.getResponseCode();
		    } finally {
		        urlConnection.disconnect();
		    }
		    switch (statusCode) {
		        // Bad request or unauthorized: the token is rejected
		        case 400:
		        case 401:
		            return false;
		        default:
		            return true;
		    }
		} catch (MalformedURLException e) {
		    
		} catch (IOException e) {
		    
		}
		return true;
	}
    
	@Override
	protected Boolean doInBackground(String... args) {
		return isTokenValid(args);
	}

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
    	Log.d("AsusCloud", "Token available = " + result);
    	// The listener must be non-null; it is called without a check.
    	listener.onTokenChecked(result);
    }
    
}
