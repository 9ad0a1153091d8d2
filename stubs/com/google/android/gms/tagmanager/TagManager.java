package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for Google Tag Manager's TagManager (not served as a jar). No tag server is reached:
 * loading a container reads the app's default container, a JSON object of keys and values in the
 * given raw resource.
 */
public final class TagManager {
    private static TagManager instance;
    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            Container container = new Container(new JSONObject(out.toString("UTF-8")));
            return new PendingResult<ContainerHolder>(new ContainerHolder(container, new Status(0)));
        } catch (Exception e) {
            Log.w("TagManager", "no container " + containerId, e);
            return new PendingResult<ContainerHolder>(new ContainerHolder(null, new Status(8)));
        }
    }
}
