/*
 * Listener for a service event; the default does nothing, so implementers override it only when
 * they react.
 */
package com.norvivel.core.services.listener;

public interface ServiceListener {

    default void onServiceEvent() {
    }
}
