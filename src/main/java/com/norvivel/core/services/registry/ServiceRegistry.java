/*
 * forContext returns a new registry on each call and does not keep the context.
 */
package com.norvivel.core.services.registry;

import android.content.Context;

/**
 * The services an activity reaches through its context.
 */
public class ServiceRegistry {

    public static ServiceRegistry forContext(Context context) {
        return new ServiceRegistry();
    }
}
