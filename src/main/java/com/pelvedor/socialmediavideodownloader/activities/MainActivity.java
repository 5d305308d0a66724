/*
 * Hosts the app's screens as fragments under a bottom navigation bar, and on first launch writes
 * default preferences and creates the download folder. Static fields let fragments and other
 * classes reach state this activity sets up: the preferences, analytics, the interstitial ad, the
 * download id lists and the active flag. A URL left in SharedFileActivity.url is picked up in
 * onCreate or onResume and routed to a download fragment. Back presses pop the fragment back stack
 * and keep the bottom bar in step with the fragment now on top. With one entry or none, back shows
 * an exit dialog instead of closing.
 */
package com.pelvedor.socialmediavideodownloader.activities;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvedor.socialmediavideodownloader.DialogRenameFragment;
import com.pelvedor.socialmediavideodownloader.MyDialogFragment;
import com.pelvedor.socialmediavideodownloader.R;
import com.pelvedor.socialmediavideodownloader.fragments.FacebookDownloadFragment;
import com.pelvedor.socialmediavideodownloader.fragments.FilesFragment;
import com.pelvedor.socialmediavideodownloader.fragments.HomeFragment;
import com.pelvedor.socialmediavideodownloader.fragments.InstagramDownloadFragment;
import com.pelvedor.socialmediavideodownloader.fragments.MoreFragment;
import com.pelvedor.socialmediavideodownloader.fragments.QueueFragment;
import com.pelvedor.socialmediavideodownloader.fragments.TwitterDownloadFragment;
import com.pelvedor.socialmediavideodownloader.fragments.WhatsaAppDownloadFragment;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import config.admob;

import java.io.File;
import java.util.ArrayList;

import utils.Permission;
import utils.allinone;

public class MainActivity extends AppCompatActivity
        implements DialogRenameFragment.OnCompleteListener {


    /**
     * Static so other classes can read the same preference file. It is assigned in onCreate, so it
     * is null until this activity has been created once.
     */
    public static SharedPreferences sharedPref;
    Permission mPermission;
    public static FirebaseAnalytics mFirebaseAnalytics;


    private final String TAG = "NOMI";
    String[] dashbaordTitles;
    public static NativeAd nativeAd;


    BottomNavigationView navigation;

    public static int counter = 5;
    public static int adsInterDisplay = 5;
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;





    /**
     * True between onStart and onStop, so other code can tell whether this activity is in the
     * started state.
     */
    public static boolean active = false;


    public static InterstitialAd mInterstitialAd;
    /**
     * Static lists shared across the app, so they outlive any single fragment for as long as the
     * process runs.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();
    public static ArrayList<String> downloadidUrls = new ArrayList<>();


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Null means nothing is swapped in. This happens when the More item opens its bottom
            // sheet, or when Home is chosen while the flag is set.
            Fragment fragment=null;
            switch (item.getItemId()) {
                case R.id.home:
                    // keep the current download fragment instead of replacing it with home
                    if(!fb_twit_insta_whats) {
                        fragment = new HomeFragment();
                    }



                    break;
                case R.id.myvideo:
                    fragment=new FilesFragment();
                    break;
                case R.id.queue:
                fragment = new QueueFragment();
                break;

                case R.id.moreapp:
                    MoreFragment bottomSheetFragment = new MoreFragment();
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                    break;
            }
            if(fragment!=null){
                allinone.replaceFragment(MainActivity.this,fragment);
            }
            return  true;
        }

    };





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout linearlayout = findViewById(R.id.unitads);



// Any exception from the banner call is swallowed, so an ad failure cannot stop the screen from
// starting.
if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try {
                admob.admobBannerCall(this, linearlayout, getString(R.string.admob_test_bannner_id));
            } catch (Exception e) {
            }
        }



        // for API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getColor with a theme needs API 23. On API 21 and 22 the one-argument form is used,
            // and below 21 the status bar colour is left unchanged.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        sharedPref = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // The key defaults to true, so this block runs until the editor below stores false. That
        // makes it once per install, unless the app data is cleared.
        if (sharedPref.getBoolean("isFistTime", true)) {

            String folderName = getResources().getString(R.string.foldername);

            SharedPreferences.Editor editor = sharedPref.edit();


            // create the app folder on external storage and remember its path
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {

                    String mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + folderName;

                    if (!new File(mBaseFolderPath).exists()) {
                        new File(mBaseFolderPath).mkdir();
                    }

                    editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
                } catch (Exception e) {
                    e.getMessage();
                }

            }
            // mark the first start as done
            editor.putBoolean("isFistTime", false);
            // Storing false here means the start notification check further down is skipped on the
            // first run. It stays skipped on later runs unless something sets the preference to
            // true.
            editor.putBoolean(getResources().getString(R.string.pref_notification), false);
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            editor.apply();
        }


        navigation = findViewById(R.id.navigationView);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Selecting Home goes through the listener above with the flag false, so it puts a
        // HomeFragment in place as the first screen.
        navigation.setSelectedItemId(R.id.home);

        dashbaordTitles=getResources().getStringArray(R.array.dashboardArray);


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            // The interstitial exists only when ads are enabled. onAdClosed loads the next one, so
            // a fresh ad is requested after each one is dismissed.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_test_interstial_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }



        // The default of true matters only if the key is missing, because the first-run block
        // above stores false.
        if (sharedPref.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            try {

                allinone.notifications(getResources().getString(R.string.app_name), getResources().getString(R.string.click_to_start_download), R.mipmap.ic_launcher, this, MainActivity.class);
            }catch (Exception e){e.getStackTrace();}
        }

        // start call from share activity
        try {
            // SharedFileActivity leaves the incoming link in a static field. Clearing it before
            // routing means onResume, which runs right after onCreate, finds it empty, so the URL
            // is handled once.
            if (!SharedFileActivity.url.isEmpty()) {
                String sharedUrl = SharedFileActivity.url;
                SharedFileActivity.url = "";
                sharedURLTransfer(sharedUrl);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Asked on every onCreate, after the navigation and ads are set up.
        requestStoragePermission();
    }


    private void requestStoragePermission() {
        Runnable func = new Runnable() {
            @Override
            public void run() {
            }
        };

        mPermission = new Permission(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                func,
                CODE_REQUEST_PERMISSION_STORAGE
        );

        mPermission.check(this);
    }


    // menu Xml file
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * True only around the setSelectedItemId call in onBackPressed. This lets the Home tab be
     * highlighted without the listener replacing the download fragment that is now on top.
     */
    private boolean fb_twit_insta_whats = false;
    /**
     * Chooses a fragment by a substring of the URL and passes the URL as the "sharedurl" argument.
     * A URL matching neither substring is dropped without any message.
     */
    void sharedURLTransfer(String sharedUrl) {

        if(sharedUrl.contains("twitter.com")){

            FacebookDownloadFragment fragmentFb = new FacebookDownloadFragment();
            Bundle b = new Bundle();
            b.putString("sharedurl", sharedUrl);
            fragmentFb.setArguments(b);
            allinone.replaceFragment(this,fragmentFb);

        }
        else
        if(sharedUrl.contains("instagram.com")){

            InstagramDownloadFragment fragmentInsta = new InstagramDownloadFragment();
            Bundle b = new Bundle();
            b.putString("sharedurl", sharedUrl);
            fragmentInsta.setArguments(b);
            allinone.replaceFragment(this, fragmentInsta);

        }



    }





    @Override
    protected void onStop() {

        super.onStop();
        // Cleared here and set in onStart, so the flag tracks the started state across every visit
        // to this screen.
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {


        super.onResume();
        // start call from share activity
        try {
            // Catches links shared while this activity already existed, when onCreate does not run
            // again.
            if (!SharedFileActivity.url.isEmpty()) {
                String sharedUrl = SharedFileActivity.url;
                SharedFileActivity.url = "";
                sharedURLTransfer(sharedUrl);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onBackPressed() {


        FragmentManager fm = getSupportFragmentManager();
        // More than one entry means a fragment can be popped without leaving the container empty.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
            // popBackStackImmediate completes the pop before this read, so getTopFragment sees the
            // fragment that is now visible.
            Fragment topFragment = getTopFragment();

            if((topFragment instanceof FacebookDownloadFragment)||(topFragment instanceof InstagramDownloadFragment)||
                    (topFragment instanceof TwitterDownloadFragment)||(topFragment instanceof WhatsaAppDownloadFragment)

                    ){
                // setSelectedItemId runs the navigation listener. With the flag true it creates no
                // HomeFragment, so the download screen stays while Home is highlighted. The flag
                // is then cleared for normal taps.
                fb_twit_insta_whats = true;
                navigation.setSelectedItemId(R.id.home);
                fb_twit_insta_whats = false;
            }


            else if (topFragment instanceof HomeFragment) {
                navigation.setSelectedItemId(R.id.home);
                fb_twit_insta_whats = false;
            } else if (topFragment instanceof FilesFragment) {
                navigation.setSelectedItemId(R.id.myvideo);
            } else if (topFragment instanceof QueueFragment) {
               navigation.setSelectedItemId(R.id.queue);
            }



        } else {

            // With one back stack entry or none, back opens MyDialogFragment instead of finishing
            // the activity.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(MyDialogFragment.class.getSimpleName());
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            MyDialogFragment newFragment = new MyDialogFragment();

            newFragment.show(getSupportFragmentManager(), newFragment.getTag());

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission asks through this activity, so the fragments that wait for the answer get it here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // to get the top fragment that is visible on screen
    public Fragment getTopFragment() {
        // Relies on each back stack entry being named with its fragment's tag. Returns null for an
        // empty back stack, or when no fragment carries that tag.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            return null;
        }
        String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }



    /**
     * Static so other screens can reload the shared interstitial. It uses the mInterstitialAd
     * created in onCreate.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called by DialogRenameFragment when a rename completes. It is forwarded only when the top
     * fragment is a FilesFragment, and otherwise has no effect.
     */
    @Override
    public void renameFromDialog() {
        // the Files screen lists the renamed file
        if (getTopFragment() instanceof FilesFragment) {
            ((FilesFragment) getTopFragment()).renameFromDialog();
        }
    }

    private void loadExitNative() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_exit_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // keep the ad for the exit dialog
                        MainActivity.unifiedNativeAd = unifiedNativeAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        MainActivity.unifiedNativeAd = null;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Actually start loading the native ad content
        adLoader.loadAd(new AdRequest.Builder().build());
    }


public static  UnifiedNativeAd unifiedNativeAd = null;

}
