/*
 * Hosts one fragment screen under a toolbar that also shows the wallet coin amount. The screen's
 * content is picked by a title string sent in the launching intent. onCreate reads that title, and
 * for "User_Profile_Images_List" it sets the toolbar title and puts a ProfileImagesFragment in the
 * container. onResume refreshes the coin label. Back, the toolbar arrow and any menu item all
 * close the screen.
 */
package com.valrerex.openupapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.fragments.ProfileImagesFragment;
import com.valrerex.openupapp.helper.Constants;

public class ServicesActivity2 extends AppCompatActivity {

    public static String EXTRA_SERVICES_TITLE = "SERVICES2";
    private static final String TAG = "ServicesActivity2";
    /**
     * Holds the most recently created instance, assigned in onCreate; nothing in this class clears
     * it.
     */
    public static Activity servicesActivityReference2;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_services2);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        // The extra must be present, because equals on a null title throws; any value other than
        // the one checked below leaves the fragment container empty.
        String title = getIntent().getStringExtra(EXTRA_SERVICES_TITLE);
        servicesActivityReference2 = this;
        toolbar.setVisibility(View.VISIBLE);
        if (title.equals("User_Profile_Images_List")) {
            toolbar.setTitle("All Profile Images");
            ProfileImagesFragment fragment = new ProfileImagesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_services2, fragment).commit();
        }
        setSupportActionBar(toolbar);

        findViewById(R.id.toolbar_title).setVisibility(View.GONE);

        findViewById(R.id.tvtoobar_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This screen is finished before GetCoinsActivity opens, so leaving that screen
                // does not come back here.
                startActivity(new Intent(ServicesActivity2.this, GetCoinsActivity.class));
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the coin label shows the current
        // Constants.WALLET_AMOUNT even if it changed on another screen.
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
        super.onBackPressed();
        finish();
        return true;
    }
}
