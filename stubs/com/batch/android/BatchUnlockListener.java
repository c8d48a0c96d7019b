// Stand-in for Batch's unlock callback interface.
package com.batch.android;

public interface BatchUnlockListener {
    void onRedeemAutomaticOffer(Offer offer);
}
