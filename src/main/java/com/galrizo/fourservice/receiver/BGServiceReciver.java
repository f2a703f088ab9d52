/*
 * Receives broadcasts on behalf of the service passed to the constructor. A finish action stops
 * that service. An update action forwards a visibility flag to it, but only when it is a
 * MainThreadBgService. The static helper sends that update broadcast, so code without a service
 * reference can toggle the floating view.
 */
package com.galrizo.fourservice.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrizo.fourservice.bgservice.MainThreadBgService;

public class BGServiceReciver extends BroadcastReceiver {
    public static final String FINISH_COMPLET = "com.galrizo.bgservice.finishcomplet";
    public static final String UPDATE_FLOATVIEW = "com.galrizo.bgservice.updateview";
    /**
     * Owner set once by the constructor; both actions act on it.
     */
    Service service;

    public BGServiceReciver(Service service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(FINISH_COMPLET)) {
            System.out.println("hasmore" + FINISH_COMPLET);
            service.stopSelf();

        } else if (intent.getAction().equals(UPDATE_FLOATVIEW)) {
            System.out.println("hasmore" + FINISH_COMPLET);
            // Other service types ignore the update; when the extra is absent, visible defaults to
            // true.
            if (service instanceof MainThreadBgService) {
                ((MainThreadBgService) service).updateshowview(intent.getBooleanExtra("visible", true));

            }

        }
    }

    /**
     * Reaches only receivers registered for UPDATE_FLOATVIEW; show=false asks the service to hide
     * its view.
     */
    public static void closefloatmenu(Context context, boolean show) {
        Intent intent = new Intent();
        intent.setAction(UPDATE_FLOATVIEW);
        intent.putExtra("visible", show);
        context.sendBroadcast(intent);
    }


}
