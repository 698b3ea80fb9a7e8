package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Service;
import android.os.Binder;

/**
 * Lets a client bound in the same process take the service instance straight from the binder
 * returned by onBind.
 */
class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    final Service getService() {
        return this.service;
    }
}
