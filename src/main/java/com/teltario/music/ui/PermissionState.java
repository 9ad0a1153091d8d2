package com.teltario.music.ui;

/**
 * The track waiting for the contacts permission before its ringtone is given to a contact.
 */
final class PermissionState {
    final BaseActivity activity;
    long pendingId = -1;
    String pendingName;

    PermissionState(BaseActivity activity) {
        this.activity = activity;
    }
}
