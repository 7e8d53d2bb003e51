/*
 * Stand-in for the expansion downloader's client stub (c.a makes one): it connects the activity to the
 * downloader service. The stand-in service reports no progress, since it downloads nothing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class c implements ServiceConnection {

    private final Class<?> serviceClass;

    private c(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public static c a(Context client, Class<?> serviceClass) {
        return new c(serviceClass);
    }

    public void connect(Context context) {
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
