/*
 * Acts on the confirm choice of the version update dialog. Status code 0 or 4 starts the intent
 * from VersionChecker.createAzsMarketIntent, code 3 starts a market intent for this app's own
 * package, and any other code does nothing. The code and context are supplied at construction, as
 * CloudUtils.checkAzcsVersion does.
 */
package com.teltario.music.cloud;

import android.content.Context;
import android.util.Log;

import com.teltario.versioncheck.UpdateCallback;
import com.teltario.versioncheck.VersionChecker;

final class AzcsStatusListener implements UpdateCallback {

    final int statusCode;
    final Context context;

    AzcsStatusListener(int statusCode, Context context) {
        this.statusCode = statusCode;
        this.context = context;
    }

    @Override
    public final void onUpdateConfirmed() {
        if (statusCode == 0) {
            context.startActivity(VersionChecker
                    .createAzsMarketIntent());
            Log.d("CfsUtils", "ACS APK_NOT_FOUND");
        } else if (statusCode == 3) {
            context.startActivity(VersionChecker
                    .createMarketIntent(context.getPackageName()));
            Log.d("CfsUtils", "ACS CLIENT_NOT_SUPPORT");
        } else if (statusCode == 4) {
            context.startActivity(VersionChecker
                    .createAzsMarketIntent());
            Log.d("CfsUtils", "ACS SERVER_NOT_SUPPORT");
        }

    }

}
