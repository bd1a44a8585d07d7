package com.briritor.devlancar.barokah354;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric, what Android does for the app on a device: it creates the app's
 * services when they are first asked for, answers bindService with the bound services' binders,
 * hands each started service its intent, and stands for the device's decoder (every media data
 * source plays, 30 s long).
 */
final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 10));
        // The screens bind AudioService alone (nothing binds the cache).
        bind(AudioService.class);
    }

    private ServiceController<? extends Service> service(String className) {
        return services.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void bind(Class<? extends Service> type) {
        Service service = service(type.getName()).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /**
     * Runs the main looper and the started services for about the given time.
     */
    void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
