/*
 * Shows one paid design service, chosen by the string extra under SERVICE_TYPE, as two tabs: a
 * catalogue and orders. onCreate reads that extra into a static field before anything else, then
 * titles the toolbar from it and builds a two-page adapter whose fragments receive the same value
 * as their TYPE argument. The toolbar's navigation arrow and the Back key both close the activity.
 * The result of the storage permission request is reported with a toast.
 */
package com.valrerex.openupapp.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.fragments.OrderPaidLogoFragment;
import com.valrerex.openupapp.fragments.OrderedLogosFragment;

public class PaidLogoActivity extends AppCompatActivity {

    private static final String TAG = "PaidLogoActivity";
    /**
     * Intent extra key under which callers pass one of the SERVICE_TYPE_* values below; the same
     * string is used as the argument key for the tab fragments.
     */
    public static final String SERVICE_TYPE = "TYPE";
    public static final String SERVICE_TYPE_LOGO = "SERVICE_TYPE_LOGO";
    public static final String SERVICE_TYPE_BUSINESS_CARD = "SERVICE_TYPE_BUSINESS_CARD";
    public static final String SERVICE_TYPE_ANIMATE_LOGOS = "SERVICE_TYPE_ANIMATE_LOGOS";
    public static final String SERVICE_TYPE_ORDER_POSTER = "SERVICE_TYPE_ORDER_POSTER";
    public static final String SERVICE_TYPE_ORDER_TEMPLATE = "SERVICE_TYPE_ORDER_TEMPLATE";
    public static final String SERVICE_TYPE_ORDER_CERTIFICATE = "SERVICE_TYPE_ORDER_CERTIFICATE";
    public static final String SERVICE_TYPE_ORDER_LETTERHEAD = "SERVICE_TYPE_ORDER_LETTERHEAD";
    public static final String SERVICE_TYPE_ORDER_MAGAZINE = "SERVICE_TYPE_ORDER_MAGAZINE";
    public static final String SERVICE_TYPE_PRODUCT_IMAGE = "SERVICE_TYPE_PRODUCT_IMAGE";
    public static final String SERVICE_TYPE_PRODUCT_VIDEO = "SERVICE_TYPE_PRODUCT_VIDEO";
    public static final String SERVICE_TYPE_WHATSAPP_DP = "SERVICE_TYPE_WHATSAPP_DP";
    public static final String SERVICE_TYPE_CREATE_ICONS = "SERVICE_TYPE_CREATE_ICONS";
    public static final String SERVICE_TYPE_ORDER_BADGES = "SERVICE_TYPE_ORDER_BADGES";
    public static final String SERVICE_TYPE_VIP_IMAGES = "SERVICE_TYPE_VIP_IMAGES";
    public static final String SERVICE_TYPE_INSTAGRAM_STORIES = "SERVICE_TYPE_INSTAGRAM_STORIES";
    public static final String SERVICE_TYPE_VIDEO_MESSAGES = "SERVICE_TYPE_VIDEO_MESSAGES";
    public static final String SERVICE_TYPE_AUDIO_MESSAGES = "SERVICE_TYPE_AUDIO_MESSAGES";
    public static final String SERVICE_TYPE_FACEBOOK_BANNERS = "SERVICE_TYPE_FACEBOOK_BANNERS";
    public static final String SERVICE_TYPE_ANIMATED_SM_POST = "SERVICE_TYPE_ANIMATED_SM_POST";
    public static final String SERVICE_TYPE_FACEBOOK_ADS = "SERVICE_TYPE_FACEBOOK_ADS";
    public static final String SERVICE_TYPE_EBOOK = "SERVICE_TYPE_EBOOK";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * result; whatever asks for the permission must pass this same value.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 199;

    MyPageAdapter myPageAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    private Toolbar toolbar;

    /**
     * Static so the static nested MyPageAdapter can read it when creating fragments; it holds the
     * value from the most recently created PaidLogoActivity and is shared by every instance.
     */
    private static String intentServiceType;

    boolean isFromDeepLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paid_logo);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before setToolbarToActivity and before the adapter creates any fragment, since
        // both read intentServiceType.
        intentServiceType = getIntent().getStringExtra(SERVICE_TYPE);
        Log.d(TAG, "onCreate: intent service type is " + intentServiceType);
        isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false);
        setToolbarToActivity();

        tabLayout = findViewById(R.id.paid_logo_service_tab_layout);
        viewPager = findViewById(R.id.paid_logo_service_viewpager);

        // FragmentPagerAdapter keeps created fragments in this FragmentManager and calls getItem
        // only for positions it has no fragment for, so fragments restored after a recreation keep
        // the TYPE argument they were first given.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myPageAdapter);

        // Creates one tab per adapter page and takes the tab labels from getPageTitle, keeping tab
        // selection and swipes in step.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setToolbarToActivity() {
        toolbar = findViewById(R.id.toolbar);
        // A String switch compares with equals, so the extra must match a constant exactly,
        // including case. For example "SERVICE_TYPE_EBOOK" gives the title EBook, while an
        // unmatched value reaches default and leaves whatever title the toolbar already had.
        switch (intentServiceType) {

            case SERVICE_TYPE_LOGO:
                toolbar.setTitle("Paid Logo Service");
                break;

            case SERVICE_TYPE_BUSINESS_CARD:
                toolbar.setTitle("Business Card Service");
                break;

            case SERVICE_TYPE_ANIMATE_LOGOS:
                toolbar.setTitle("Animate Logos Service");
                break;

            case SERVICE_TYPE_ORDER_POSTER:
                toolbar.setTitle("Order Poster Service");
                break;

            case SERVICE_TYPE_ORDER_TEMPLATE:
                toolbar.setTitle("Order Template Service");
                break;

            case SERVICE_TYPE_ORDER_CERTIFICATE:
                toolbar.setTitle("Order Certificate Service");
                break;

            case SERVICE_TYPE_ORDER_LETTERHEAD:
                toolbar.setTitle("Order Letterhead Service");
                break;

            case SERVICE_TYPE_ORDER_MAGAZINE:
                toolbar.setTitle("Order Magazine Service");
                break;

            case SERVICE_TYPE_PRODUCT_IMAGE:
                toolbar.setTitle("Product Image Service");
                break;

            case SERVICE_TYPE_PRODUCT_VIDEO:
                toolbar.setTitle("Product Video Service");
                break;

            case SERVICE_TYPE_WHATSAPP_DP:
                toolbar.setTitle("WhatsApp DP");
                break;

            case SERVICE_TYPE_CREATE_ICONS:
                toolbar.setTitle("Create Icons");
                break;

            case SERVICE_TYPE_ORDER_BADGES:
                toolbar.setTitle("Order Badges");
                break;

            case SERVICE_TYPE_VIP_IMAGES:
                toolbar.setTitle("VIP Images");
                break;

            case SERVICE_TYPE_INSTAGRAM_STORIES:
                toolbar.setTitle("Instagram Stories");
                break;

            case SERVICE_TYPE_VIDEO_MESSAGES:
                toolbar.setTitle("Video Messages");
                break;

            case SERVICE_TYPE_AUDIO_MESSAGES:
                toolbar.setTitle("Audio Messages");
                break;

            case SERVICE_TYPE_FACEBOOK_BANNERS:
                toolbar.setTitle("Facebook Banners");
                break;

            case SERVICE_TYPE_ANIMATED_SM_POST:
                toolbar.setTitle("Animated Social Media Posts");
                break;

            case SERVICE_TYPE_FACEBOOK_ADS:
                toolbar.setTitle("Facebook Ads");
                break;

            case SERVICE_TYPE_EBOOK:
                toolbar.setTitle("EBook");
                break;

            default:
                break;

        }

        findViewById(R.id.llToolbar).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // Once the Toolbar is the support action bar, taps on its navigation arrow arrive in
        // onOptionsItemSelected as the home item.
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // finish() closes the activity even when super.onBackPressed only pops a fragment
        // back-stack entry.
        super.onBackPressed();
        finish();
    }

    /**
     * Every menu item, not only the home arrow, is treated as Back: the superclass back handling
     * runs, then finish(), and returning true marks the item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onBackPressed();
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked. An empty array, as delivered when the
        // request is interrupted, falls to the else branch and shows the refusal toast, and so
        // does any other request code.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onRequestPermissionsResult: permissions granted");
            Toast.makeText(this, "Permission given. You can now download.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Permission is required to download.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity and gets the service type only
     * through the static intentServiceType.
     */
    public static class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Page 1 is the Orders tab; each fragment gets a fresh Bundle holding the service
                // type under TYPE, read at the moment getItem runs.
                case 1:

                    OrderedLogosFragment orderedLogosFragment = new OrderedLogosFragment();
                    Bundle ordersBundle = new Bundle();
                    ordersBundle.putString("TYPE",intentServiceType);
                    orderedLogosFragment.setArguments(ordersBundle);
                    return orderedLogosFragment;

                case 0:
                // Page 0 is the Catalogue tab; default shares this branch, though the ViewPager
                // asks only for positions below getCount.
                default:

                    OrderPaidLogoFragment orderPaidLogoFragment = new OrderPaidLogoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE",intentServiceType);
                    orderPaidLogoFragment.setArguments(bundle);
                    return orderPaidLogoFragment;
            }
        }

        @Override
        public int getCount() {
            // Two pages, matching the two titles in getPageTitle and the two branches of getItem.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {

                case 0:
                    return "Catalogue";

                case 1:
                    return "Orders";

                default:
                    return null;
            }
        }
    }
}
