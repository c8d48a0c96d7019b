/*
 * Runs the app's main menu. On creation it loads exercise and shop data, prepares the database,
 * analytics, rating prompt, push and billing, and each menu click then starts another activity.
 * The interstitial ad decision runs in ADSRoutine: from onBillingInitialized when in-app billing
 * is available, otherwise directly at the end of onCreate. ADSRoutine does nothing when
 * LoadNoAdData reports true; otherwise ShowAdsAsyncTask waits about three seconds for a Batch
 * offer and shows an interstitial only if none arrives. A "premium" purchase, restored purchases,
 * a validator unlock and a received offer each call a SaveNoAdData.
 */
package com.welbenor.ActivitiesUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Config;
import com.batch.android.Offer;
import com.welbenor.jeuler.wingymandroidnative.DifferentTools;
import com.welbenor.jeuler.wingymandroidnative.ShopGoodsInfo;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesList;
import com.welbenor.wingym.R;
import com.welbenor.wingymexercises.OtherInfoWarmUp;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;
import com.torronix.appvalidator.AppValidator;

import java.util.HashSet;
import java.util.Set;

public class WinGymFullMainActivity extends Activity implements BillingProcessor.IBillingHandler{
    private BillingProcessor mBp;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by the Batch unlock callback and polled by the background loop of ShowAdsAsyncTask; once
     * true, that task takes the no-ad branch.
     */
    private boolean mBatchResponded = false;
    /**
     * Writes the flag under the key "NoAds" in the default shared preferences.
     */
    private void SaveNoAdData(boolean NoAds){
        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor spe = sharedPref.edit();
        spe.putBoolean("NoAds", NoAds);
        spe.apply();
        spe.commit();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_win_gym_full_main);

        // Shop data must be loaded here, before ShopGoodsInfo is queried for the good-food item
        // just below.
        StaticExercisesList.Init(this, R.xml.exercises);
        ShopGoodsInfo.Init(getApplicationContext(), R.xml.shop_content);
        ActiveAndroid.initialize(this.getApplication());

        View good_btn_layout_view = findViewById(R.id.good_food_btn_layout);
        // The layout tag holds the in-app product id. The button is made visible only when a
        // matching shop item exists and is bought; an unknown id or an unbought item leaves it as
        // the layout declares.
        ShopGoodsInfo.ShopItem good_food_item = ShopGoodsInfo.getItemByINAPPID(good_btn_layout_view.getTag().toString());
        if (good_food_item != null){
            if ((good_food_item.IsBought())){
                good_btn_layout_view.setVisibility(View.VISIBLE);
            }
      }

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("WinGym app start");

        // These two thresholds decide when showRateDialogIfNeeded actually prompts, after onStart
        // has recorded this launch.
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        RateThisApp.init(config);
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);

        Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");
        Config batchConfig = new Config("YOUR_BATCH_API_KEY");

        Batch.setConfig(batchConfig);

        final boolean isAvailable = BillingProcessor.isIabServiceAvailable(this);

        AppValidator.isIapToUnlock(this, new AppValidator.OnAppValidatorListener() {
            @Override
            public void validated() {
                // A successful validation saves the no-ads flag and shows a confirmation dialog.
                WinGymFullMainActivity.this.SaveNoAdData(true);
                AppValidator.showDialog(WinGymFullMainActivity.this, "You have unlocked a special content for free by using torroNix");
            }
        });

        // With billing available, mBp is created and the ad decision waits for
        // onBillingInitialized. Without it, mBp stays null and ADSRoutine runs at once.
        if (isAvailable)
            mBp = new BillingProcessor(this,
                    "YOUR_LICENSE_KEY", this);
        else
            ADSRoutine();
	}

    void ADSRoutine(){
            // The interstitial is created before the task starts because onPostExecute uses
            // mInterstitialAd. When no-ads is already stored, neither is created.
            if (!DifferentTools.LoadNoAdData(this)) {
                mInterstitialAd = new InterstitialAd(this);
                new ShowAdsAsyncTask().execute();
            }
    }

    /**
     * Each click handler starts exactly one activity; only the settings handler also logs an
     * analytics event.
     */
    public void onRoutineClick (View v){

        Intent intent = new Intent(this, RoutineListActivity.class);
        startActivity(intent);
    }


    public void onExercisesClick (View v){

        Intent intent = new Intent(this, MuscleGroupsActivity.class);
        startActivity(intent);
    }

    public void onOtherClick (View v) {
        Intent intent = new Intent(this, OtherInfoWarmUp.class);
        startActivity(intent);
    }


    public void onStatClick (View v){
        Intent intent = new Intent (this, StatisticActivity.class);
        startActivity(intent);
    }

    public void onSettingsClick (View v){
        FlurryAgent.logEvent("Settings clicked");

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void onAboutClick (View v){
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // call if user has bought an item
        if ("premium".equals(productId)){
            // Only the "premium" product id leads to the no-ads save here; other purchased ids are
            // ignored by this method.
            SaveNoAdData(true);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // call if user has successfully restore his previous purchases
        Set<String> owned = new HashSet<String>(mBp.listOwnedProducts());

        // A "premium" id saves no-ads. Any other id marks its matching shop item as bought, and
        // ids with no shop item are skipped.
        for (String owned_inapp : mBp.listOwnedProducts())
        {
            if ("premium".equals(owned_inapp)){
                DifferentTools.SaveNoAdData(this, true);
            } else {
                ShopGoodsInfo.ShopItem item = ShopGoodsInfo.getItemByINAPPID(owned_inapp);
                if (item != null)
                    item.Buy();
            }
        }
        // Owning any product at all ends with the no-ads save. For example, a restored good-food
        // item alone also triggers it when the flag was not yet set.
        if ((owned.size()>0) && (!DifferentTools.LoadNoAdData(this))){
            DifferentTools.SaveNoAdData(this, true);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        // Billing is ready at this point, so the ad decision deferred in onCreate runs now.
        ADSRoutine();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not handle reach the
        // default handler.
        if (!mBp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Batch is told about start, stop, new intents and destruction by forwarding each matching
        // lifecycle callback.
        Batch.onStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        Batch.onStop(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Batch.onNewIntent(this, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mBp is null when in-app billing was unavailable in onCreate, so release is skipped then.
        if (mBp != null) {
            mBp.release();
        }

        Batch.onDestroy(this);
    }

    private class ShowAdsAsyncTask extends AsyncTask<Integer, Integer, Boolean> implements BatchUnlockListener{
        /**
         * Total wait in milliseconds and the polling interval used to use it up.
         */
        private int mTimeOut = 3000;
        private int mTimeStep = 10;

        private Offer mOffer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registering in onPreExecute, on the UI thread before the background loop begins,
            // lets an offer redeemed during the wait reach onRedeemAutomaticOffer.
            Batch.Unlock.setUnlockListener(this);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // wait for a Batch offer; show ads only if none arrives before the timeout
            while ((mTimeOut-=mTimeStep)>0){
                if (mBatchResponded){
                    // Returning false tells onPostExecute that an offer arrived, so no ad is
                    // requested.
                    return false;
                }
                try
                {
                    Thread.sleep(mTimeStep);
                }
                catch(InterruptedException ex)
                {

                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean need_to_show) {
            super.onPostExecute(need_to_show);
            if (need_to_show){
                mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                // The request marks the emulator as a test device, then the listener shows the
                // interstitial as soon as loading finishes.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });
            } else{
                // The no-ad branch always saves no-ads. The congratulation dialog appears only
                // when an offer object was kept, and its text comes from that offer's
                // "reward_message" parameter.
                DifferentTools.SaveNoAdData(WinGymFullMainActivity.this, true);
                if (mOffer != null){
                    String rewardMessage = (String)mOffer.getOfferAdditionalParameters().get("reward_message");
                    AlertDialog.Builder builder = new AlertDialog.Builder(WinGymFullMainActivity.this);
                    builder.setPositiveButton(R.string.MessageOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User clicked OK button
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage(rewardMessage)
                            .setTitle("Congratulations!");
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

        @Override
        public void onRedeemAutomaticOffer(Offer offer) {
            // Keeps the offer for the reward dialog and raises the flag that ends the polling loop
            // early.
            mOffer = offer;
            mBatchResponded = true;
        }
    }

}
