package com.renrafen.lib.applive;

import android.app.Service;
import android.content.Intent;

import com.renrafen.lib.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the added services running: startLiveService starts each of them through the app's
 * ServiceLauncher (which picks startService or startForegroundService). Needs GlobalConfig.init.
 */
public class AppLiveManager {

    private static volatile AppLiveManager sInstance;

    private final List<Class<? extends Service>> mServices = new ArrayList<>();
    private ServiceLauncher mServiceLauncher;

    private AppLiveManager() {
    }

    public static AppLiveManager getInstance() {
        if (sInstance == null) {
            synchronized (AppLiveManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLiveManager();
                }
            }
        }
        return sInstance;
    }

    public AppLiveManager addService(Class<? extends Service> service) {
        // A class added twice keeps a single entry, so each call starts it only once.
        if (!mServices.contains(service)) {
            mServices.add(service);
        }
        return this;
    }

    public AppLiveManager setServiceLauncher(ServiceLauncher serviceLauncher) {
        mServiceLauncher = serviceLauncher;
        return this;
    }

    public void startLiveService() {
        // Without a launcher nothing starts, but the services stay listed for a later call.
        if (mServiceLauncher == null) {
            return;
        }
        for (Class<? extends Service> service : mServices) {
            // The launcher's result is ignored, so a failed start is not retried here. The intent
            // needs GlobalConfig's context.
            mServiceLauncher.onStartService(new Intent(GlobalConfig.getInstance().getGlobalContext(), service));
        }
    }

    public interface ServiceLauncher {
        /**
         * Starts the service the intent names; true when it was started.
         */
        boolean onStartService(Intent intent);
    }
}
