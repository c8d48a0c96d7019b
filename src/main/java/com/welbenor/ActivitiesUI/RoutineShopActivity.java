/*
 * Lists shop items and buys them through BillingProcessor. mBp exists only when the billing
 * service is available. Each reported or restored purchase goes to MarkBought, which flags the
 * item and redraws the list.
 */
package com.welbenor.ActivitiesUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.welbenor.jeuler.wingymandroidnative.ShopAdapter;
import com.welbenor.jeuler.wingymandroidnative.ShopGoodsInfo;
import com.welbenor.wingym.R;

/**
 * The shop's routines and routine bundles. Buying goes through the billing client, and a purchase
 * it reports marks the item bought.
 */
public class RoutineShopActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler
{
    BillingProcessor mBp;
    ShopAdapter mShopAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_shop);

        mShopAdapter = new ShopAdapter(this, getLayoutInflater(), ShopGoodsInfo.getShopRoutineList());
        ((ListView) findViewById(R.id.shop_list)).setAdapter(mShopAdapter);

        // Without the billing service mBp stays null, which onActivityResult and onDestroy check
        // for.
        if (BillingProcessor.isIabServiceAvailable(this))
            mBp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
    }

    /**
     * The buy button's tag holds the item's in-app id.
     */
    public void onBuyClick(View v)
    {
        if (BillingProcessor.isIabServiceAvailable(this))
            mBp.purchase(this, (String) v.getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Purchase results go to BillingProcessor first; only results it does not handle reach the
        // default handling.
        if (mBp == null || !mBp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ids not found in the shop list are ignored, but the list is redrawn in any case.
     */
    void MarkBought(String inapp_id)
    {
        ShopGoodsInfo.ShopItem item = ShopGoodsInfo.getItemByINAPPID(inapp_id);
        if (item != null)
            item.Buy();
        mShopAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        MarkBought(productId);
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
        // Every owned product is marked again after a restore, so items bought earlier show as
        // bought in this list.
        for (String owned_inapp : mBp.listOwnedProducts())
            MarkBought(owned_inapp);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {}

    @Override
    public void onBillingInitialized() {}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // release frees the billing connection; it is skipped when billing was never set up.
        if (mBp != null)
            mBp.release();
    }
}
