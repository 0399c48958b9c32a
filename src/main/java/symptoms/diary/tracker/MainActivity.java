/*
 * Hosts the app's five tabs in a ViewPager driven by a NavigationTabBar, and handles in-app
 * billing and the rating prompt on back press. When the static correlatePRO is false, onCreate
 * binds the Play billing service. Its connection callback then queries owned items and unlocks pro
 * through FragmentCalendar. askForPurchase launches the buy flow under request code 1001, which
 * onActivityResult handles. onBackPressed and askForFeedback share the "go_ask_rate" and "rated"
 * preferences, and FragmentSettings.rate also writes "rated".
 */
package symptoms.diary.tracker;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import symptoms.diary.library.ntb.NavigationTabBar;

public class MainActivity extends FragmentActivity {
    /**
     * Public so the billing callbacks in this class can reach the calendar fragment through
     * getItem(0).
     */
    public SectionPagerAdapter mAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * While true, onCreate skips setupPurchase, so no billing service is bound.
     */
    public static Boolean correlatePRO = true;
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected.
     */
    public IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Product id compared against owned SKUs in getPurchasedItems and requested in askForPurchase.
     */
    public static String mySKU = "pro_version";
    private Bundle ownedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why it precedes it here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.main_activity);

        mAdapter = new SectionPagerAdapter(getSupportFragmentManager());

        initUI();

       if (!correlatePRO) {
           setupPurchase();
       }
    }

    /**
     * Binds to the billing service inside the store package; setPackage makes the bind intent
     * explicit, which newer Android versions require for binding to a service. The result arrives
     * in onServiceConnected, which immediately restores earlier purchases.
     */
    public void setupPurchase() {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);

                getPurchasedItems();
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs only after the service connects, so mService is non-null on entry. A failed query
     * leaves ownedItems unchanged (null on the first call), and the method then returns without
     * doing anything.
     */
    private void getPurchasedItems() {

            try {
                ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ownedItems == null) {
                return;
            }
            int response = ownedItems.getInt("RESPONSE_CODE");
            // Response code 0 is the billing API's OK result; any other code skips the loop.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists are parallel, so index i refers to the same purchase in each of
                // them.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);

                    // The pro_version check makes the unlock and the welcome toast happen only
                    // when pro is not already active.
                    if (sku.equals(mySKU) && !FragmentCalendar.pro_version) {
                        FragmentCalendar fragmentCalendar = (((FragmentCalendar)mAdapter.getItem(0)));
                        fragmentCalendar.unlockProVersion();

                        Toast.makeText(this, "Welcome back! Pro version detected :)", Toast.LENGTH_LONG).show();
                    }
                }
        }
    }
    /**
     * Developer payload sent with every buy request made by askForPurchase.
     */
    public static String devPayload = "pro_version_purchase";

    /**
     * Starts the store's purchase screen for mySKU. If the service is not yet bound, mService is
     * null and the resulting exception is caught and printed, so nothing is shown.
     */
    public void askForPurchase() {
        try {
            Bundle buyIntentBundle  = mService.getBuyIntent(3, getPackageName(),
                    mySKU, "inapp", devPayload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Request code 1001 must match the check in onActivityResult.
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of the buy flow started by askForPurchase. On RESULT_OK the purchase data
     * is parsed as JSON and pro is unlocked; a JSONException from malformed data or a missing
     * productId shows "Purchase Failed" instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    FragmentCalendar fragmentCalendar = (((FragmentCalendar) mAdapter.getItem(0)));
                    fragmentCalendar.unlockProVersion();

                    Toast.makeText(this, "Thank you! :)", Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Purchase Failed", Toast.LENGTH_SHORT);
                    toast.show();
                    e.printStackTrace();
                }
            }
        }
    }

    private void initUI() {

        final ViewPager viewPagerHorizontal = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
        viewPagerHorizontal.setAdapter(mAdapter);
        // A limit of 5 keeps all five pages alive while switching tabs, so their fragments are not
        // destroyed and recreated.
        viewPagerHorizontal.setOffscreenPageLimit(5);
        // Every tab uses entry 4 of this array, so R.array.default_preview needs at least five
        // entries.
        String[] colorPreviewColors = getResources().getStringArray(R.array.default_preview);

        final NavigationTabBar navigationTabBarHorizontal = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();


        // The models must stay in the same order as SectionPagerAdapter's positions: calendar,
        // stats, correlations, export, settings.
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.calendar),
                        Color.parseColor(colorPreviewColors[4]))
                        .title(getString(R.string.calendar_badge_name))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.stats),
                        Color.parseColor(colorPreviewColors[4]))
                        .title(getString(R.string.stats_badge_name))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.correlation),
                        Color.parseColor(colorPreviewColors[4]))
                        .title(getString(R.string.correlations_badge_name))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.export),
                        Color.parseColor(colorPreviewColors[4]))
                        .title(getString(R.string.export_badge_name))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.menu),
                        Color.parseColor(colorPreviewColors[4]))
                        .title(getString(R.string.settings_badge_name))
                        .build()
        );



        navigationTabBarHorizontal.setModels(models);
        // Links the bar to the pager and starts on tab 0.
        navigationTabBarHorizontal.setViewPager(viewPagerHorizontal, 0);
        navigationTabBarHorizontal.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a tab hides its badge.
                final NavigationTabBar.Model model = navigationTabBarHorizontal.getModels().get(position);
                model.hideBadge();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Shows the badges in a staggered sequence: after 500 ms, the badge for tab i appears
        // i*100 ms later, so the five badges appear at 0, 100, 200, 300 and 400 ms after that
        // delay.
        navigationTabBarHorizontal.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBarHorizontal.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBarHorizontal.getModels().get(i);
                    navigationTabBarHorizontal.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            model.showBadge();

                        }
                    }, i * 100);
                }
            }
        }, 500);
    }

    /**
     * Maps pager positions to a new fragment instance for each position; getCount must equal the
     * number of tab models.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentCalendar();
                case 1:
                    return new FragmentStats();
                case 2:
                    return new FragmentCorrelations();
                case 3:
                    return new FragmentExport();
                case 4:
                    return new FragmentSettings();
                default:
                    // Positions outside 0 to 4 return null; with getCount at 5, the pager never
                    // asks for them.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    }


    /**
     * Shows the rating dialog instead of leaving only when "go_ask_rate" is true and "rated" is
     * false; in every other case the normal back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        Boolean go_ask_rate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("go_ask_rate", false);
        Boolean rated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rated", false);

        if (go_ask_rate && !rated) {
            askForFeedback();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Shows a non-cancellable rating dialog. "Yes" opens the store listing and stores "rated";
     * "cancel" logs a refusal and closes the activity. The go_ask_rate flag is cleared right after
     * the dialog is built, so the next back press exits normally unless something sets it again.
     */
    public void askForFeedback() {

        mFirebaseAnalytics.logEvent("ask_for_feedback", null);

        // isCancellable(false) forces the user to choose one of the two buttons, so one of the two
        // handlers below always runs.
        new FancyGifDialog.Builder(this)
                .setTitle(getString(R.string.rate_title))
                .setMessage(getString(R.string.rate_desc))
                .setNegativeBtnText(getString(R.string.cancel))
                .setPositiveBtnBackground("#FF4081")
                .setPositiveBtnText(getString(R.string.yes_sure))
                .setNegativeBtnBackground("#FFA9A7A8")
                .setGifResource(R.drawable.rate)
                .isCancellable(false)
                .OnPositiveClicked(new FancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                        // open google play
                        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                        // save rated
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putBoolean("rated", true);
                        editor.commit();

                        mFirebaseAnalytics.logEvent("rate_app", null);


                    }
                })
                .OnNegativeClicked(new FancyGifDialogListener() {
                    @Override
                    public void OnClick() {

                        mFirebaseAnalytics.logEvent("refuse_to_rate", null);


                        // Refusing also leaves the app, completing the back press that opened the
                        // dialog.
                        finish();

                    }
                })
                .build();

        // Cleared as soon as the dialog is shown, whichever button is later pressed.
        setAskForFeedbackOK(false);
    }

    /**
     * Writes the "go_ask_rate" flag that onBackPressed reads; commit saves it synchronously.
     */
    public void setAskForFeedbackOK(Boolean b) {
        // After that reset go_ask_rate boolean
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("go_ask_rate", b);
        editor.commit();
    }
}
