package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under test, as the system would: one instance of each service
 * that the app starts or binds, created on first use; every started intent handed to its service;
 * the players bound to AudioService and AudioCacheService; media info for every track (a minute
 * long, prepared at once) and mounted storage; and the main looper run while the services' own
 * threads work.
 */
final class Host implements AutoCloseable {
    static final int TRACK_MILLIS = 60000;

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<Intent> bindIntents = new ArrayList<>();
    private int startId;

    Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindable(new Intent(AudioService.ACTION_START, null, app, AudioService.class));
        bindable(new Intent(app, AudioCacheService.class));
    }

    /** Binds the players' bind intent of a service to its one instance. */
    private void bindable(Intent intent) {
        Service service = service(intent.getComponent().getClassName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        bindIntents.add(intent);
    }

    /** The running instance of the service, created on first use. */
    <S extends Service> S service(Class<S> type) {
        return type.cast(service(type.getName()));
    }

    private Service service(String name) {
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.put(name, service);
        }
        return service.get();
    }

    /**
     * Runs the main looper and hands each started intent to its service until neither has more
     * to do. Robolectric lists the intents that bind among the started ones; they are left out.
     */
    void run() {
        for (Intent intent; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            if (bindIntents.stream().noneMatch(intent::filterEquals)) {
                String name = intent.getComponent().getClassName();
                service(name);
                services.get(name).withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Runs the host until the condition holds, while the services' threads work; at most ten seconds. */
    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            run();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("waited in vain for " + what);
    }

    /** Ends the services, and forgets the cache maps that a service keeps in static fields. */
    @Override
    public void close() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        AudioCacheService.registerMap("audio_cache.dat", null);
    }
}
