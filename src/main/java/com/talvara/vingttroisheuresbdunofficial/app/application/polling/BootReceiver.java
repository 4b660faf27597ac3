/*
 * Receiver that passes its Context to Routes.onPhoneBoot whenever it is triggered; the intent's
 * contents are never read.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvara.vingttroisheuresbdunofficial.app.Routes;

/**
 * Re-arms the polling alarm when the phone has booted.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Routes.onPhoneBoot(context);
    }
}
