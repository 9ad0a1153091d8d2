/*
 * Builds and starts a com.android.volley.m queue whose cache lives in a "volley" folder under the
 * app cache directory. Network work goes through an instance of a that wraps a stack. The caller
 * may supply the stack or pass null to have one picked here.
 */
package com.android.volley.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public final class n {

    public static com.android.volley.m a(Context context, j stack) {
        // new File only builds the path and does not create the folder on disk.
        File cacheDir = new File(context.getCacheDir(), "volley");

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // When no stack is given, one is chosen from the platform version.
        if (stack == null && Build.VERSION.SDK_INT >= 9) {
            stack = new k();
        } else if (stack == null) {
            stack = new g(android.a.a.a.a());
        }

        a network = new a(stack);
        com.android.volley.m queue = new com.android.volley.m(new d(cacheDir), network);

        // The queue is started before it is returned, so the caller receives a running queue.
        queue.start();

        return queue;
    }
}
