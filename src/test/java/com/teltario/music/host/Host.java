package com.teltario.music.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.MediaStore;

import com.teltario.host.MediaStoreProvider;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start, used by the start and by the tests: installs the stand-ins of
 * stubs/ in the running Robolectric application, points the media library at a music folder and
 * grants the storage permissions as a user would.
 */
public final class Host {
    /** System property naming the music folder; without it, Music in the user's home. */
    public static final String MUSIC_FOLDER = "music.folder";

    private Host() {
    }

    /** Starts the host with the folder that the system property names. */
    public static MediaStoreProvider start() {
        return start(new File(System.getProperty(MUSIC_FOLDER, System.getProperty("user.home") + "/Music")));
    }

    /** Starts the host with the given music folder and returns its scanned media library. */
    public static MediaStoreProvider start(File musicFolder) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        media.scan(musicFolder);
        return media;
    }
}
