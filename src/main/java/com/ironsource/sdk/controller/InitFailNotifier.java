package com.ironsource.sdk.controller;

import android.text.TextUtils;
import android.util.Log;

/**
 * Any ad unit other than the five checked here is ignored, with nothing logged or reported.
 */
final class InitFailNotifier implements Runnable {

    /** The ad unit whose initialization failed. */
    private com.ironsource.sdk.g.d.e adUnit;

    /** The Outer controller. */
    private x       outerController;
    /** The Error message. */
    private String  errorMessage;
    private com.ironsource.sdk.g.c mProduct;

    /**
     * Instantiates a new InitFailNotifier.
     *
     * @param ctlr          the outer controller
     * @param adUnit        the ad unit whose initialization failed
     * @param product       the product that failed to initialize
     * @param errorMessage  error message
     */
    InitFailNotifier(final x ctlr, final com.ironsource.sdk.g.d.e adUnit, final com.ironsource.sdk.g.c product, final String errorMessage) {
        outerController = ctlr;
        this.adUnit = adUnit;
        mProduct = product;
        this.errorMessage = errorMessage;
    }

    /**
     * Reports the initialization failure to the listener of the ad unit.
     */

    @Override
    public final void run() {

        if (com.ironsource.sdk.g.d.e.RewardedVideo == adUnit ||
                com.ironsource.sdk.g.d.e.Interstitial == adUnit || com.ironsource.sdk.g.d.e.Banner == adUnit) {

            // For these three ad units, nothing is logged or reported unless the product is
            // present with a non-empty b.
            if (null != mProduct && !TextUtils.isEmpty(mProduct.b)) {
                com.ironsource.sdk.j.a.a delegatedListener = outerController.k
                        (adUnit);
                Log.d(outerController.a_4,
                        "onAdProductInitFailed" +
                                " (message:" + errorMessage + ")(" +
                                adUnit + ")");
                // The failure is logged even when no listener is found; only the callback is
                // skipped.
                if (null != delegatedListener) {
                    delegatedListener.a
                            (adUnit, mProduct.b, errorMessage
                                    );
                }
            }
        } else if (com.ironsource.sdk.g.d.e.OfferWall == adUnit) {
            // Offerwall failures go straight to outerController.P instead of through the per-unit
            // listener.
            outerController.P.onOfferwallInitFail(errorMessage);

        } else if (com.ironsource.sdk.g.d.e.OfferWallCredits == adUnit) {
            outerController.P.onGetOWCreditsFailed(errorMessage);
        }
    }

}
