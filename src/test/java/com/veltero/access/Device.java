package com.veltero.access;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The phone's part that Robolectric leaves to the test: it runs the services that the app
 * started, and lets the main thread work.
 */
public class Device {

    /* Runs each started service to the end of its work, the main thread's too, until none is left */
    public static void runStartedServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
            Looper worker = workerLooper(service);
            if (worker != null) {
                shadowOf(worker).idle();
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Lets the main thread and the app's background work go on until the condition holds (10 s at most) */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        if (!condition.call()) {
            throw new AssertionError("the device did not get there in time");
        }
    }

    /* An IntentService's worker thread, or null for a service without one */
    private static Looper workerLooper(Service service) throws IllegalAccessException {
        for (Class<?> type = service.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field looper = type.getDeclaredField("mServiceLooper");
                looper.setAccessible(true);
                return (Looper) looper.get(service);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }
}
