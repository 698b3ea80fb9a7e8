/*
 * Connects the activity to the cache service. On connect it stores the service from the binder,
 * sets resumeOnStart and asks the service to load the named cache file. On disconnect it clears
 * both fields again.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio111657 activity;

    CacheServiceConnection(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.resumeOnStart = true;
        this.activity.cacheService.requestLoad("Audio111657_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.resumeOnStart = false;
        this.activity.cacheService = null;
    }
}
