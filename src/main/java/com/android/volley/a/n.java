package com.android.volley.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public final class n {

    public static com.android.volley.m a(Context context, j stack) {
        // The cache lives in a volley subdirectory of the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), "volley");

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The given stack is replaced by one chosen from the platform version.
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new k();
        } else {
            stack = new g(android.a.a.a.a());
        }

        a network = new a(stack);
        com.android.volley.m queue = new com.android.volley.m(new d(cacheDir), network);

        // start() is already called on the queue this method returns.
        queue.start();

        return queue;
    }
}
