/*
 * Plain stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo, which no package registry
 * serves (design decision 7: an ad network with nothing to give). Only what the app calls.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Details of an ad; the stand-in never has one to describe, so it carries nothing.
 */
public class AdInfo {
}
