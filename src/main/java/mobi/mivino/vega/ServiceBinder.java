/*
 * A Binder that gives whoever holds it the music service's PlayerController.
 */
package mobi.mivino.vega;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final VegaMusicPlayService service;

    public ServiceBinder(VegaMusicPlayService svc) {
        service = svc;
    }

    public PlayerController getPlayer() {
        return service.controller;
    }
}
