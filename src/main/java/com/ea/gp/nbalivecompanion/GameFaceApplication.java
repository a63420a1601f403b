/*
 * Sets up process-wide state when the application starts. A static block loads the native
 * libraries. onCreate then stores the singleton, builds the shared managers, listens for the
 * Nimble component-setup broadcast and registers for GCM. It also builds a Captu instance with
 * face-model registrations and tracks activity lifecycles. Other code reaches each manager through
 * getInstance() and the getters, which return null until onCreate has assigned them. Once Nimble
 * reports its components ready, the identity component receives a MigrationConductor and the
 * cached login status is refreshed. The application is its own GCM listener, added in onCreate and
 * removed in onTerminate.
 */
package com.ea.gp.nbalivecompanion;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ea.gp.nbalivecompanion.managers.AuthenticationManager;
import com.ea.gp.nbalivecompanion.managers.DataRequestManager;
import com.ea.gp.nbalivecompanion.managers.GcmManager;
import com.ea.gp.nbalivecompanion.managers.ImageRequestManager;
import com.ea.gp.nbalivecompanion.managers.NBANotificationManager;
import com.ea.gp.nbalivecompanion.managers.NetworkInfoManager;
import com.ea.gp.nbalivecompanion.managers.PreferenceManager;
import com.ea.gp.nbalivecompanion.managers.SharingManager;
import com.ea.gp.nbalivecompanion.managers.UserDataManager;
import com.ea.gp.nbalivecompanion.managers.scanning.CaptureSessionManager;
import com.ea.gp.nbalivecompanion.tracking.TrackingHelper;
import com.ea.gp.nbalivecompanion.utils.LifecycleHandler;
import com.ea.gp.nbalivecompanion.utils.MigrationConductor;
import com.ea.nimble.Base;
import com.ea.nimble.identity.INimbleIdentity;
import com.taldarex.captu.Captu;
import com.taldarex.captu.FaceCaptureModuleFactory;
import com.taldarex.captu.FaceModel;
import com.taldarex.captu.FaceModelBuilderFactory;

import io.fabric.sdk.android.Fabric;

public class GameFaceApplication extends Application implements GcmManager.GcmListener {
    private static final String TAG = GameFaceApplication.class.getName();
    /**
     * Assigned at the start of onCreate, because later steps inside onCreate itself read managers
     * back through getInstance().
     */
    private static GameFaceApplication instance;
    private NetworkInfoManager networkInfoManager;
    private AuthenticationManager authenticationManager;
    private UserDataManager userDataManager;
    private SharingManager sharingManager;
    private CaptureSessionManager captureSessionManager;
    private GcmManager gcmManager;
    private PreferenceManager preferenceManager;
    private ImageRequestManager imageRequestManager;
    private DataRequestManager dataRequestManager;
    private TrackingHelper trackingHelper;
    private NBANotificationManager notificationManager;
    private Captu captu;
    private LifecycleHandler lifecycleHandler;

    static {
        // Runs once when the class is initialized, before onCreate. All three loads share one try,
        // so a failure logs the error and skips any library after the failing one, while startup
        // continues.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("Nimble");
            System.loadLibrary("native-lib");

        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error: Could not load native library: " + e.getMessage());
        }

    }

    /*Used to determine when all of the initialization for various components
    has completed.*/
    private final BroadcastReceiver componentSetupCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the Nimble setup-finished action,
            // compared without regard to case, so onComponentSetupComplete runs only for that
            // broadcast.
            if (intent == null || !intent.getAction().equalsIgnoreCase("nimble.notification.componentIndependentSetupFinished")) {
                return;
            }
            Log.i(TAG, "BroadcastReceiver notified.");
            onComponentSetupComplete();
        }
    };

    public static GameFaceApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the initializers below, since initializeGcm and the offline check call
        // getInstance() and would get null otherwise.
        GameFaceApplication.instance = this;

        // Managers are built first because initializeGcm uses gcmManager and the offline check
        // uses networkInfoManager and preferenceManager.
        initializeManagers();
        initializeNimble();
        initializeGcm();

        trackingHelper = TrackingHelper.Factory.getInstance();

        // Registers two factories under the same FaceModel key, a capture module and a model
        // builder, before build() produces the instance returned by getCaptu().
        captu = Captu.with(getApplicationContext())
                .register(FaceModel.class, FaceCaptureModuleFactory.create())
                .register(FaceModel.class, FaceModelBuilderFactory.create())
                .build();

        lifecycleHandler = new LifecycleHandler(getApplicationContext());
        // Registered on the application, so the handler receives lifecycle callbacks for every
        // activity in the process.
        registerActivityLifecycleCallbacks(lifecycleHandler);

        //Update offline preference settings
        boolean offline = !GameFaceApplication.getInstance().getNetworkInfoManager().isNetworkAvailable();
        // The offline flag is recomputed from network availability at each launch; for example, no
        // network at startup stores true, and this method does not update it again.
        PreferenceManager preferenceManager = GameFaceApplication.getInstance().getPreferenceManager();
        preferenceManager.setUserOffline(offline);

        // Crashlytics is started through Fabric only when the stored preference shows the user has
        // opted in.
        if (preferenceManager.isOptedInToCrashlytics()) {
            Fabric.with(this, new Crashlytics());
        }
    }

    @Override
    public void onTerminate() {
        // Undoes the listener registration made in initializeGcm.
        GameFaceApplication.getInstance().getGcmManager().removeListener(this, GcmManager.GcmListener.class);
        super.onTerminate();


    }

    public NetworkInfoManager getNetworkInfoManager() {
        return networkInfoManager;
    }

    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    public UserDataManager getUserDataManager() {
        return userDataManager;
    }

    public SharingManager getSharingManager() {
        return sharingManager;
    }

    public CaptureSessionManager getCaptureSessionManager() {
        return captureSessionManager;
    }

    public GcmManager getGcmManager() {
        return gcmManager;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public ImageRequestManager getImageRequestManager() {
        return imageRequestManager;
    }

    public DataRequestManager getDataRequestManager() {
        return dataRequestManager;
    }

    public NBANotificationManager getNBANotificationManager() {
        return notificationManager;
    }

    public TrackingHelper getTrackingHelper() {
        return trackingHelper;
    }

    public Captu getCaptu() {
        return captu;
    }

    /**
     * DataRequestManager is created first because AuthenticationManager and UserDataManager both
     * receive it. Most managers take the application context, but AuthenticationManager gets only
     * the data manager and CaptureSessionManager gets the app-specific external files directory.
     */
    private void initializeManagers() {
        Context context = getApplicationContext();
        dataRequestManager = new DataRequestManager(context);
        imageRequestManager = new ImageRequestManager(context);

        authenticationManager = new AuthenticationManager(dataRequestManager);
        preferenceManager = new PreferenceManager(context);
        userDataManager = new UserDataManager(context, dataRequestManager);
        sharingManager = new SharingManager(context);
        captureSessionManager = new CaptureSessionManager(getExternalFilesDir(null));
        gcmManager = new GcmManager(context);
        networkInfoManager = new NetworkInfoManager(context);
        notificationManager = new NBANotificationManager(context);
    }

    /*
    * Initialize GCM receivers after the GCM manager has been initialized
    * */
    private void initializeGcm() {
        //We register the GCM listener here, at application level
        GameFaceApplication.getInstance().getGcmManager().addListener(this, GcmManager.GcmListener.class);

        // Registration is attempted only when Play Services is reported available; otherwise the
        // same failure path used by onRegistrationFailed runs at once.
        if (gcmManager.checkPlayServicesAvailable()) {
            gcmManager.register();
        } else {
            onFailureToRegisterGcm();
        }
    }

    /*Listens for the end of Nimble component setup*/
    private void initializeNimble() {
        // Uses LocalBroadcastManager, so only broadcasts sent inside this process with this action
        // reach componentSetupCompleteReceiver.
        IntentFilter intentFilter = new IntentFilter("nimble.notification.componentIndependentSetupFinished");
        LocalBroadcastManager.getInstance(this).registerReceiver(componentSetupCompleteReceiver, intentFilter);
        Log.i(TAG, "Registering receiver: " + componentSetupCompleteReceiver.getClass().getSimpleName());
    }

    private void onFailureToRegisterGcm() {
        //GcmManager encountered an error
    }

    @Override
    public void onRegistrationFailed(String reason) {
        onFailureToRegisterGcm();
    }

    @Override
    public void onRegistrationComplete() {

    }

    /*Registers the migration conductor with the identity system once component setup has finished*/
    private void onComponentSetupComplete() {
        // Looks the identity component up by its id; when it is null, only a log line is written
        // and no conductor is set.
        INimbleIdentity identityComponent = (INimbleIdentity) Base.getComponent("com.ea.nimble.identity");
        if (identityComponent != null) {
            // A new conductor is created each time the setup-finished broadcast arrives.
            MigrationConductor conductor = new MigrationConductor();
            Log.i(TAG, "Registering conductor " + conductor.getClass().getSimpleName() + " with identity system.");
            identityComponent.setAuthenticationConductor(conductor);

            //Update the cached authentication status
            refreshAuthenticationStatus();
        } else {
            Log.i(TAG, "(INimbleIdentity) com.ea.nimble.Base.getComponent(NimbleIdentity.COMPONENT_ID) " +
                    "returns null");
        }
    }

    /**
     * Called only from onComponentSetupComplete, after the conductor has been set on the identity
     * component.
     */
    private void refreshAuthenticationStatus() {
        authenticationManager.refreshLoggedInStatus();
    }
}
