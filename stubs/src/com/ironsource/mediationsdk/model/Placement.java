/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.model.Placement, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk.model;

/**
 * A rewarded-video placement. The app only receives it in callbacks the stand-in never makes.
 */
public class Placement {
}
