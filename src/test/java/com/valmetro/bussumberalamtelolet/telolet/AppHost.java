package com.valmetro.bussumberalamtelolet.telolet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for the tests and the start: one instance of each of the app's services, bound as Android
 * binds them, and the intents that the app starts handed to them.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class, shared by every bind and every start.
     */
    final Map<Class<?>, Service> services = new HashMap<>();

    final Intent CACHE_BINDING = new Intent(app, AudioCacheService.class);
    final Intent AUDIO_BINDING = new Intent("com.valmetro.bussumberalamtelolet.telolet.audio.action.START", null, app, AudioService.class);

    AppHost() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                CACHE_BINDING, CACHE_BINDING.getComponent(), service(AudioCacheService.class).onBind(CACHE_BINDING));
        shadowOf(app).setComponentNameAndServiceForBindService(
                AUDIO_BINDING.getComponent(), service(AudioService.class).onBind(AUDIO_BINDING));
    }

    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // Only onCreate runs. Later starts are handed over by runStarted.
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Work posted while the screen opened is finished before the test sees it.
        idle();
        return activity;
    }

    /** Hands every intent that the app started to its service, as Android would, until none is left. */
    void runStarted() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.filterEquals(CACHE_BINDING) || intent.filterEquals(AUDIO_BINDING)) {
                continue; // Robolectric records bindService's intents among the started ones
            }
            // The service class is taken from the intent's component.
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            if (service instanceof IntentService) {
                // onHandleIntent is protected and normally runs on IntentService's worker thread.
                // Calling it here finishes the work before the next intent is taken.
                Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Every command gets start id 1.
                service.onStartCommand(intent, 0, 1);
            }
            // Broadcasts sent by the service are delivered here. Intents it starts join the queue
            // this loop drains.
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
