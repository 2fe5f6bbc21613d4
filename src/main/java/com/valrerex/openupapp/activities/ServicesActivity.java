/*
 * Hosts one of many screens in a single fragment container, picked by the string in the
 * EXTRA_SERVICES_TITLE intent extra. onCreate matches that string, sets the toolbar title or hides
 * the toolbar, and builds the fragment with any arguments taken from the intent. It puts that
 * fragment in fragment_container_services and only then installs the toolbar as the action bar. A
 * crop result is handed to the FeedProfileImagesFragment in the container. Permission results
 * either start the cropper or show a download message.
 */
package com.valrerex.openupapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.theartofdev.edmodo.cropper.CropImage;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.fragments.AdvanceSettingFragment;
import com.valrerex.openupapp.fragments.BusinessServicesFragment;
import com.valrerex.openupapp.fragments.BuyTagOptionsFragment;
import com.valrerex.openupapp.fragments.CommunityServicesFragment;
import com.valrerex.openupapp.fragments.DesignDownloaderFragment;
import com.valrerex.openupapp.fragments.ExoplayerFragment;
import com.valrerex.openupapp.fragments.FeedProfileImagesFragment;
import com.valrerex.openupapp.fragments.FeedbackFragment;
import com.valrerex.openupapp.fragments.FilteredDesignsFragment;
import com.valrerex.openupapp.fragments.ImageFragmentProfile;
import com.valrerex.openupapp.fragments.MyContactsFragment;
import com.valrerex.openupapp.fragments.MyTagsFragment;
import com.valrerex.openupapp.fragments.NewServicesFragment;
import com.valrerex.openupapp.fragments.OrderedLogosFragment;
import com.valrerex.openupapp.fragments.PrivacyPolicyFragment;
import com.valrerex.openupapp.fragments.RemoveWatermarkFragment;
import com.valrerex.openupapp.fragments.SavedBusinessCardListFragment;
import com.valrerex.openupapp.fragments.SuggestTagsFragment;
import com.valrerex.openupapp.fragments.UserFeedbackFragment;
import com.valrerex.openupapp.fragments.UserProfileFragment;
import com.valrerex.openupapp.fragments.VIPServicesFragment;
import com.valrerex.openupapp.fragments.WhatsappGroupListFragment;
import com.valrerex.openupapp.helper.Constants;

import java.util.Arrays;

public class ServicesActivity extends AppCompatActivity {

    private static final String TAG = "ServicesActivity";
    /**
     * Request code checked in onRequestPermissionsResult: a grant shows a ready-to-download
     * message, while a denial or an empty result asks for permission.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 199;
    private Toolbar toolbar;
    /**
     * Intent extra key holding the screen name that the switch in onCreate matches.
     */
    public static String EXTRA_SERVICES_TITLE = "SERVICES";
    /**
     * Assigned in every onCreate, so it holds the most recently created instance of this activity.
     */
    public static Activity servicesActivityReference;
    /**
     * Read from the "isFromDeepLink" boolean extra, and false when that extra is absent.
     */
    public boolean isFromDeepLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        // Below API 26 the screen is locked to portrait; on newer versions this call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.llToolbar).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        // getStringExtra returns null when the extra is missing, and a switch on a null String
        // throws NullPointerException, so every caller must supply this extra. A value that
        // matches no case leaves the container empty.
        String serviceTitle = getIntent().getStringExtra(EXTRA_SERVICES_TITLE);
        isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink",false);
        servicesActivityReference = this;
        toolbar.setVisibility(View.VISIBLE);

        // Matching is exact and case-sensitive, so "profile" would not select the "Profile" case.
        switch (serviceTitle) {
            case "pp":
                toolbar.setTitle("Privacy Policy");
                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
                // On recreation the FragmentManager restores the earlier fragment before this
                // runs. replace, used by every case, swaps the restored one out, where add would
                // place a second instance on top.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, privacyPolicyFragment).commit();
                break;

            case "Profile":
                toolbar.setTitle("User Profile");
                UserProfileFragment userProfileFragment = new UserProfileFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, userProfileFragment).commit();
                break;

            case "Advanced Settings":
                toolbar.setTitle("Advanced Settings");
                AdvanceSettingFragment advanceSettingFragment = new AdvanceSettingFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, advanceSettingFragment).commit();
                break;

            case "BUY_TAG":
                toolbar.setTitle("Buy Tag");

                // Without TAG_DATA no fragment is added; the toast is the only feedback, and the
                // area under the toolbar stays empty.
                if (getIntent().hasExtra("TAG_DATA")) {

                    Log.d(TAG, "onCreate: tag data bundle present");

                    Bundle bundle = getIntent().getBundleExtra("TAG_DATA");

                    BuyTagOptionsFragment buyTagOptionsFragment = new BuyTagOptionsFragment();
                    buyTagOptionsFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, buyTagOptionsFragment).commit();

                } else {

                    Log.e(TAG, "onCreate: no data received for paid tag item");
                    Toast.makeText(this, "No data received", Toast.LENGTH_SHORT).show();

                }
                break;

            //exoplayer
            case "VIDEO_PLAYER":

                toolbar.setTitle("Player");

                // Follows the same pattern as BUY_TAG, but uses the DATA bundle extra as the
                // player fragment's arguments.
                if (getIntent().hasExtra("DATA")) {

                    Log.d(TAG, "onCreate: video audio data bundle present");

                    Bundle bundle = getIntent().getBundleExtra("DATA");

                    ExoplayerFragment exoplayerFragment = new ExoplayerFragment();
                    exoplayerFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, exoplayerFragment).commit();

                } else {

                    Log.e(TAG, "onCreate: no data received for paid tag item");
                    Toast.makeText(this, "No data received", Toast.LENGTH_SHORT).show();

                }

                break;

            case "business_services":

                Log.d(TAG, "onCreate: case business services");

                toolbar.setTitle("Services");

                BusinessServicesFragment businessServicesFragment = new BusinessServicesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, businessServicesFragment).commit();

                break;

            case "MY_TAGS":

                Log.d(TAG, "onCreate: case my tags");

                toolbar.setTitle("My Tags");

                MyTagsFragment myTagsFragment = new MyTagsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, myTagsFragment).commit();

                break;

            case "SUGGEST_TAGS":

                Log.d(TAG, "onCreate: case suggest tags");

                toolbar.setTitle("Suggest Tags");
                // The title is set but the toolbar is hidden, so the title only shows if the
                // toolbar is made visible again.
                toolbar.setVisibility(View.GONE);

                SuggestTagsFragment suggestTagsFragment = new SuggestTagsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, suggestTagsFragment).commit();

                break;


            case "vip_services":

                Log.d(TAG, "onCreate:case vip services");

                toolbar.setTitle("Services");

                VIPServicesFragment vipServicesFragment = new VIPServicesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, vipServicesFragment).commit();

                break;

            case "filtered_designs":
                Log.d(TAG, "onCreate: case filtered designs");
                toolbar.setTitle("Services");

                FilteredDesignsFragment filteredDesignsFragment = new FilteredDesignsFragment();

                Bundle filtersBundle = new Bundle();
                // The string array is copied into a fresh bundle under the same key; a missing
                // extra puts a null array under "filters".
                filtersBundle.putStringArray("filters", getIntent().getStringArrayExtra("filters"));
                filteredDesignsFragment.setArguments(filtersBundle);

                // disallowAddToBackStack keeps this transaction off the back stack; a later
                // addToBackStack call on it would throw IllegalStateException.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, filteredDesignsFragment).disallowAddToBackStack().commit();
                break;

            case "openup_community":
                toolbar.setTitle("OpenUp Community");
                CommunityServicesFragment communityServicesFragment = new CommunityServicesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, communityServicesFragment).commit();
                break;

            case "all_orders":
                toolbar.setTitle("My Orders");

                OrderedLogosFragment orderedLogosFragment = new OrderedLogosFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, orderedLogosFragment).commit();
                break;

            case "new_services":
                toolbar.setTitle("Services");

                NewServicesFragment newServicesFragment = new NewServicesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, newServicesFragment).commit();
                break;

            case "design_downloader":

                toolbar.setTitle("Downloader");

                DesignDownloaderFragment designDownloaderFragment = new DesignDownloaderFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, designDownloaderFragment).commit();
                break;

            case "my_contacts":

                toolbar.setTitle("My Contacts");

                MyContactsFragment myContactsFragment = new MyContactsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, myContactsFragment).commit();
                break;
            case "feedback":

                toolbar.setTitle("Feedback");
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, feedbackFragment).commit();
                break;

            case "user_feedback":
                toolbar.setTitle("Feedback");
                toolbar.setVisibility(View.GONE);

                // The FEEDBACK_DATA array is copied into the arguments under the same key, and the
                // toolbar is hidden for this screen.
                Bundle feedbackData = new Bundle();
                feedbackData.putStringArray("FEEDBACK_DATA",getIntent().getStringArrayExtra("FEEDBACK_DATA"));

                UserFeedbackFragment userFeedbackFragment  = new UserFeedbackFragment();
                userFeedbackFragment.setArguments(feedbackData);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.replace(R.id.fragment_container_services,userFeedbackFragment).commit();
                break;

            case "remove_watermark":
                toolbar.setTitle("Remove Watermark");

                RemoveWatermarkFragment removeWatermarkFragment = new RemoveWatermarkFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, removeWatermarkFragment).commit();
                break;

            case "Whatsapp Group List":
                toolbar.setTitle("WhatsApp Group List");
                WhatsappGroupListFragment whatsappGroupListFragment = new WhatsappGroupListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, whatsappGroupListFragment).commit();
                break;

            case "Saved_Business_Card_List":
                toolbar.setTitle("Saved Business Cards");
                SavedBusinessCardListFragment savedBusinessCardListFragment = new SavedBusinessCardListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, savedBusinessCardListFragment).commit();
                break;

            case "Feed_Profile_Images_List":
                toolbar.setTitle("All Profile images");

                FeedProfileImagesFragment feedProfileImagesFragment = new FeedProfileImagesFragment();
                // This is the only case that adds to the back stack. onBackPressed calls super,
                // which pops this entry, and then finish, so a single back press still closes the
                // activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services, feedProfileImagesFragment).addToBackStack(null).commit();

                break;

            case "Image_Fragment_Profile":
                toolbar.setTitle("");
                // For the full-screen image view, the coin counter is hidden, the toolbar turns
                // black with an empty title, and the window drops the status bar.
                findViewById(R.id.tvtoobar_coins).setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.black));

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // The whole "bundle" extra becomes the fragment's arguments; when it is absent the
                // fragment gets null arguments.
                Bundle imageFragBundle = getIntent().getBundleExtra("bundle");

                ImageFragmentProfile imageFragmentProfile = new ImageFragmentProfile();
                imageFragmentProfile.setArguments(imageFragBundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services,imageFragmentProfile).commit();
                break;
        }

        // Runs after the switch, so the title each case set is already on the toolbar when it
        // becomes the action bar.
        setSupportActionBar(toolbar);
        findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        // Same coin-counter behaviour as other screens: this activity finishes first, so back from
        // the coins screen does not return here.
        findViewById(R.id.tvtoobar_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent= new Intent(ServicesActivity.this, GetCoinsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.enter,R.animator.exit);
            }
        });
    }

    @Override
    protected void onResume() {
        // The coin counter is refreshed from Constants.WALLET_AMOUNT each time the screen comes
        // back to the front.
        super.onResume();
        ((TextView) findViewById(R.id.tvtoobar_coins)).setText(Constants.WALLET_AMOUNT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's navigation arrow, goes back and closes this
        // activity.
        super.onBackPressed();
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: ");

        // Other request codes get no handling here beyond the super call above, which passes
        // results on to fragments.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // On success the cropped image's Uri goes to the fragment in the container, which must
            // be a FeedProfileImagesFragment or the cast throws ClassCastException. The crop error
            // code shows a toast, and a cancel does nothing.
            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();
                // The picture list on screen uploads it and adds it to its grid.
                ((FeedProfileImagesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_services)).updateList(this, resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                Toast.makeText(this, "Error occurred, try again", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: Services Activity " + Arrays.toString(permissions) + " " + requestCode + " " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length checks, and
        // only the first result is tested. A grant for code 53 starts the cropper with a square
        // 1:1 frame, whose result returns through onActivityResult above.
        if (requestCode == 53 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            CropImage.activity()
                    .setActivityTitle("Crop Image")
                    .setAspectRatio(1, 1)
                    .setCropMenuCropButtonTitle("Done")
                    .start(ServicesActivity.this);
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onRequestPermissionsResult: permissions granted");
            Toast.makeText(this, "Permission given. You can now download.", Toast.LENGTH_SHORT).show();
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            Toast.makeText(this, "Permission is required to download.", Toast.LENGTH_SHORT).show();
        }
    }
}
