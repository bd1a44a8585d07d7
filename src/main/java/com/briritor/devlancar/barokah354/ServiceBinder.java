package com.briritor.devlancar.barokah354;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed out by the app's bound services; the screens cast {@link #getService()} to the service class.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
