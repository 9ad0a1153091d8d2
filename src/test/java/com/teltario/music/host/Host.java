package com.teltario.music.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.provider.MediaStore;

import com.teltario.DLNA.DMC.DMCService;
import com.teltario.azs.version.checker.VersionChecker;
import com.teltario.host.MediaStoreProvider;
import com.teltario.host.SensorService;
import com.teltario.playto.PlayToService;
import com.teltario.music.MediaPlaybackService;
import com.teltario.sensorapi.service.IAsusSensorService;
import com.teltario.service.account.clouds.AvailableCloudsProvider;
import com.teltario.service.cloudstorage.CloudDataProvider;
import com.teltario.service.cloudstorage.CloudStorageService;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants.CommonConstants;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of the start, used by the start and by the tests: installs the stand-ins of
 * stubs/ in the running Robolectric application, points the media library at a music folder and
 * grants the storage permissions as a user would.
 */
public final class Host {
    /** System property naming the music folder; without it, Music in the user's home. */
    public static final String MUSIC_FOLDER = "music.folder";

    /** Where the phone's sensor service stand-in is installed. */
    public static final ComponentName SENSOR_SERVICE =
            new ComponentName("com.teltario.sensorservice", SensorService.class.getName());

    /** The sensor service stand-in of the last start, to report the phone's face through. */
    public static SensorService sensorService;

    /** The PlayTo app stand-in of the last start, to connect and disconnect its renderer through. */
    public static PlayToService playTo;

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
        final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        media.scan(musicFolder);
        // The platform's media scanner: a file that the app asks it to scan joins the library.
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                media.scan(new File(intent.getData().getPath()));
            }
        }, scanFile);
        // A phone gives an app that targets SDK 23 legacy external storage, so its downloads may go
        // to folders of its own.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // As on a device, unbinding a service calls no onServiceDisconnected (the service did not crash).
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        installCloudStorage(application);
        sensorService = installSensorService(application);
        playTo = installPlayTo(application);
        installDlna(application);
        return media;
    }

    /**
     * Installs the cloud-storage service app: its package, its two providers, and its service,
     * which the app binds by component name. Its clouds are in the folder that the system
     * property CloudStorageService.CLOUD_FOLDER names.
     */
    private static void installCloudStorage(Application application) {
        Robolectric.setupContentProvider(CloudDataProvider.class, CommonConstants.AUTHORITY);
        Robolectric.setupContentProvider(AvailableCloudsProvider.class, AvailableCloudsProvider.AUTHORITY);
        Intent bind = new Intent().setClassName(CommonConstants.SERVICE_PACKAGE_NAME, CommonConstants.SERVICE_CLASS_NAME);
        ServiceInfo service = new ServiceInfo();
        service.packageName = CommonConstants.SERVICE_PACKAGE_NAME;
        service.name = CommonConstants.SERVICE_CLASS_NAME;
        PackageInfo cloudStorage = new PackageInfo();
        cloudStorage.packageName = CommonConstants.SERVICE_PACKAGE_NAME;
        cloudStorage.services = new ServiceInfo[] {service};
        shadowOf(application.getPackageManager()).installPackage(cloudStorage);
        // A phone with the service also has the cloud software feature and the server package, in a
        // version that the app's VersionChecker accepts; the app then binds the service there.
        FeatureInfo feature = new FeatureInfo();
        feature.name = VersionChecker.AZS_FEATURE;
        shadowOf(application.getPackageManager()).addSystemAvailableFeature(feature);
        PackageInfo server = new PackageInfo();
        server.packageName = VersionChecker.AZS_PACKAGE;
        server.versionCode = 2100;
        shadowOf(application.getPackageManager()).installPackage(server);
        IBinder binder = Robolectric.setupService(CloudStorageService.class).onBind(bind);
        Intent serverBind = new Intent().setClassName(VersionChecker.AZS_PACKAGE, CommonConstants.SERVICE_CLASS_NAME);
        for (Intent intent : new Intent[] {bind, serverBind}) {
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    /**
     * Creates the app's playback service and answers the screens' binds with it, as the device
     * would once the service is started.
     */
    public static MediaPlaybackService startPlaybackService() {
        Application application = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MediaPlaybackService.class), service.onBind(new Intent()));
        return service;
    }

    /** Installs the sensor service stand-in under its action, bound as the phone would bind it. */
    static SensorService installSensorService(Application application) {
        SensorService service = new SensorService();
        String action = IAsusSensorService.class.getName();
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(SENSOR_SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(SENSOR_SERVICE, new IntentFilter(action));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(SENSOR_SERVICE), SENSOR_SERVICE, service);
        return service;
    }

    /** Installs the PlayTo app: its package, and its service, which the playback service binds by action. */
    private static PlayToService installPlayTo(Application application) {
        PlayToService service = Robolectric.setupService(PlayToService.class);
        Intent bind = new Intent(PlayToService.ACTION_PLAYTO).setPackage(PlayToService.PACKAGE);
        PackageInfo playTo = new PackageInfo();
        playTo.packageName = PlayToService.PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(playTo);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PlayToService.PACKAGE, PlayToService.class.getName()), service.onBind(bind));
        return service;
    }

    /**
     * Installs the DLNA app: its control point library, which play-from needs, its package, and
     * its service, which the app binds by component name. Its media server serves the folder that
     * the system property DMCService.DLNA_FOLDER names.
     */
    private static void installDlna(Application application) {
        Intent bind = new Intent().setClassName("com.teltario.DLNA", DMCService.class.getName());
        PackageInfo dlna = new PackageInfo();
        dlna.packageName = "com.teltario.DLNA";
        shadowOf(application.getPackageManager()).installPackage(dlna);
        shadowOf(application.getPackageManager()).addSystemSharedLibraryName("jUPnPCP");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(DMCService.class).onBind(bind));
    }
}
