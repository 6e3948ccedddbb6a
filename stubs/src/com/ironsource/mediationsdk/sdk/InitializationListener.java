/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.sdk.InitializationListener, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
