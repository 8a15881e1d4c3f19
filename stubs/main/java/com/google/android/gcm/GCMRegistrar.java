/*
 * Stand-in for the GCM client library's GCMRegistrar (no registry serves it, and the push service
 * cannot be reached). It keeps the registration id in SharedPreferences; register() makes up a
 * registration id and hands it, as the push service would, to the app's GCMBaseIntentService,
 * which stores it and calls onRegistered; unregister() likewise leads to onUnregistered. Only the
 * members the app calls.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Every device can use this stand-in.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws when the manifest declares no GCMBaseIntentService to receive the results.
     */
    public static void checkManifest(Context context) {
        findService(context);
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(findService(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(findService(context));
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.startService(intent);
    }

    /**
     * The stored registration id, or "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The service of this package that extends GCMBaseIntentService.
     */
    private static ComponentName findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        return new ComponentName(context.getPackageName(), service.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the error below
        } catch (ClassNotFoundException e) {
            // falls through to the error below
        }
        throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
    }
}
