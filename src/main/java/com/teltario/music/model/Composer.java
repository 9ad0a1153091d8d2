/*
 * Holds one composer's name plus album and song counts and an album id. Identity, hashing and
 * display all use the name alone, so two instances with the same name are equal however their
 * counts differ.
 */
package com.teltario.music.model;

import android.text.TextUtils;

public class Composer {

    public String mComposerName;
    public long mAlbumId;
    public int mAlbumNumber;
    public int mSongNumber;

    public Composer(String composerName) {
        mComposerName = composerName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mComposerName == null) ? 0 : mComposerName.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final Composer other = (Composer) obj;
        // TextUtils.equals treats two null names as equal, which matches hashCode giving 0 for a
        // null name.
        return TextUtils.equals(mComposerName, other.mComposerName);
    }

    @Override
    public String toString() {
        return mComposerName;
    }
}
