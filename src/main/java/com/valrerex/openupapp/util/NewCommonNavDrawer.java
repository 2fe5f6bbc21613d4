/*
 * Builds the shared toolbar and navigation drawer inside a screen's root view. The screen calls
 * setNavDrawer with itself as context, and that context must be an AppCompatActivity because the
 * code casts it. The call reads the global Constants values once, so later changes appear only on
 * the next call. It also sends one Volley request whose reply fills in the profile picture. Most
 * drawer rows first close the drawer through closeNavDrawer and then start ServicesActivity with a
 * "SERVICES" key or PaidLogoActivity with a "TYPE" key. On HomeActivity, tapping the toolbar title
 * opens showBottomDialogue to change the brand name.
 */
package com.valrerex.openupapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.DownloadedImagesActivity;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.SearchTagActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCommonNavDrawer {


    /**
     * Tag for the log line written when the profile response cannot be parsed.
     */
    private static final String TAG = "CommonNavDrawer";

    /**
     * Each view id looked up here must exist in the given view, or the first call on the missing
     * view throws NullPointerException. Each call sets fresh listeners and queues a new profile
     * request.
     */
    public static void setNavDrawer(Context context, View view) {
        Toolbar toolbar;
        toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        // The edit icon goes in the right-hand drawable slot and is added only on API 23 and
        // later. Older devices show the title without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(context, R.drawable.ic_edit),null);
        }
        // Only HomeActivity shows a tappable brand title. On every other screen the title view is
        // hidden.
        if (context instanceof HomeActivity){
            toolbarTitle.setVisibility(View.VISIBLE);
            // The trim makes a brand name of only spaces count as empty, so the placeholder text
            // shows at 15sp. A real name shows at 20sp.
            if (Constants.BRAND_NAME.trim().equals("")){
                toolbarTitle.setText("Company/Shop/दुकान का नाम");
                toolbarTitle.setTextSize(15f);
                // setEms fixes the width in ems: 10 leaves room for the longer placeholder, and 5
                // fits a short brand name.
                toolbarTitle.setEms(10);
            }else {
                toolbarTitle.setText(Constants.BRAND_NAME);
                toolbarTitle.setTextSize(20f);
                toolbarTitle.setEms(5);
            }
            toolbarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottomDialogue(context);
                }
            });
        }else {
            toolbarTitle.setVisibility(View.GONE);
        }
        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        // The toggle is tied to the toolbar just set as the support action bar, and it shows the
        // drawer icon on that toolbar.
        DrawerLayout drawer = view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle((Activity) context, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open right now. Without it
        // the icon can show the wrong state.
        toggle.syncState();
        // Starts every setup with the drawer closed, even if the drawer is open when setNavDrawer
        // is called.
        closeNavDrawer(drawer);

        TextView tvGetCoinsNumber = view.findViewById(R.id.tvGetCoinsNumber);
        TextView tvHomeNumber = view.findViewById(R.id.tvHomeNumber);
        TextView tvDownloadedImagesNumber = view.findViewById(R.id.tvDownloadedImagesNumber);
        TextView tvEditBrandNameNumber = view.findViewById(R.id.tvEditBrandNameNumber);
        TextView tvShareNumber = view.findViewById(R.id.tvShareNumber);
        TextView tvSettingNumber = view.findViewById(R.id.tvSettingNumber);

        // The six counter labels are blanked, so no row shows a number.
        tvGetCoinsNumber.setText("");
        tvHomeNumber.setText("");
        tvDownloadedImagesNumber.setText("");
        tvEditBrandNameNumber.setText("");
        tvShareNumber.setText("");
        tvSettingNumber.setText("");

        TextView tvToobarCoins = view.findViewById(R.id.tvtoobar_coins);
        // Shows the wallet amount as it is at setup time. The label does not follow later changes
        // until setNavDrawer runs again.
        tvToobarCoins.setText(Constants.WALLET_AMOUNT);

        tvToobarCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GetCoinsActivity.class);
                context.startActivity(i);
            }
        });

        ImageView ivSearch = view.findViewById(R.id.iv_search_tag);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SearchTagActivity.class));
            }
        });

        CircleImageView civ_owner_pic = view.findViewById(R.id.nav_header_imageView);

        String userProfile = Api.userProfile();

        // The reply should be a JSON array whose first object may carry the image link. An empty
        // array makes getJSONObject(0) throw; the catch logs it and the header keeps its default
        // image. A missing key also leaves the default image. Picasso loads the link in the
        // background.
        StringRequest profileRequest = new StringRequest(Request.Method.GET,userProfile, response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.has("currentUploadedImageforImageOverLaySourceLink")){
                    String currentUploadedImageLink = jsonObject.getString("currentUploadedImageforImageOverLaySourceLink");
                    Picasso.get().load(currentUploadedImageLink).into(civ_owner_pic);
                }
            }catch (Exception e){
                Log.e(TAG, "onResponse: "+e.getMessage());
            }
        },error -> error.printStackTrace());

        // The singleton queue sends the request in the background. The reply handler above runs
        // later and fills in civ_owner_pic.
        MySingleton.getInstance(context).addToRequestQueue(profileRequest);

        TextView tv_brand_name = view.findViewById(R.id.nav_header_brand_name);
        // Unlike the toolbar check, this one does not trim. A brand name of only spaces keeps the
        // header view visible with blank text.
        if (!Constants.BRAND_NAME.equals("")){
            tv_brand_name.setText(Constants.BRAND_NAME);
        }else {
            tv_brand_name.setVisibility(View.GONE);
        }
        TextView tv_phone = view.findViewById(R.id.nav_header_phone);
        tv_phone.setText(Constants.PHONE_NUMBER);

        RelativeLayout rl_order_logo = view.findViewById(R.id.rl_order_logo);
        rl_order_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before the new screen starts, so it is shut when the user
                // comes back.
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, PaidLogoActivity.class);
                // The "TYPE" extra carries a service constant from MyApplication. The business
                // card row uses the same extra with another value, so both rows open the same
                // activity.
                intent.putExtra("TYPE", MyApplication.SERVICE_TYPE_LOGO);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        RelativeLayout rl_business_card = view.findViewById(R.id.rl_business_card);
        rl_business_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", MyApplication.SERVICE_TYPE_BUSINESS_CARD);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        RelativeLayout rl_remove_watermark = view.findViewById(R.id.rl_remove_watermark);
        rl_remove_watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, ServicesActivity.class);
                // The "SERVICES" extra tells ServicesActivity which section to show. This class
                // sends "remove_watermark", "all_orders", "new_services", "design_downloader",
                // "Advanced Settings" and "pp", so each must match a value the receiver accepts.
                intent.putExtra("SERVICES", "remove_watermark");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        RelativeLayout rl_my_all_orders = view.findViewById(R.id.rl_my_all_orders);
        rl_my_all_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "all_orders");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        RelativeLayout rl_new_services = view.findViewById(R.id.rl_new_services);
        rl_new_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "new_services");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });


        RelativeLayout rl_new_downloader = view.findViewById(R.id.rl_new_downloader);
        rl_new_downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "design_downloader");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        RelativeLayout rl_get_coins = view.findViewById(R.id.rl_get_coins);

        rl_get_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as tapping the toolbar coin count, but here with the slide
                // transition and a drawer close.
                Intent intent = new Intent(context, GetCoinsActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
                closeNavDrawer(drawer);
            }
        });

        RelativeLayout rl_home = view.findViewById(R.id.rl_home);

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent flags are set, so whether an existing HomeActivity is reused depends
                // on how that activity is declared.
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
                closeNavDrawer(drawer);
            }
        });

        RelativeLayout rl_downloaded_images = view.findViewById(R.id.rl_downloaded_images);

        rl_downloaded_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadedImagesActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
                closeNavDrawer(drawer);
            }
        });

        RelativeLayout rl_edit_brand_name = view.findViewById(R.id.rl_edit_brand_name);
        rl_edit_brand_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                // Brand name editing is handed to Constants. The bottom sheet's update button uses
                // the same call.
                Constants.updateBrandName(context);
            }
        });

        RelativeLayout rl_enter_refer_code = view.findViewById(R.id.rl_enter_refer_code);
        rl_enter_refer_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Constants.showReferralPopup(context);
            }
        });

        RelativeLayout rl_Share = view.findViewById(R.id.rl_share);
        rl_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The share text ends with the deep link base followed by the user's referral
                // code, so each shared link carries that code.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"\n\nDownload करें \'OpenUp\' app: India ka Business Social Network. \n" + Api.OPENUP_APP_DEEP_LINK_URL + Constants.REFER_CODE);
                sharingIntent.setType("text/plain");
                // createChooser always shows the app picker, even if the user has set a default
                // app for sharing text.
                context.startActivity(Intent.createChooser(sharingIntent, "share link of the OpenUp App"));
            }
        });

        RelativeLayout rl_settings = view.findViewById(R.id.rl_settings);
        rl_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "Advanced Settings");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });



        // The privacy policy link uses the "pp" key and, unlike the drawer rows, starts without
        // the slide transition.
        TextView tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNavDrawer(drawer);
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "pp");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Acts only on the start-side drawer, and does nothing if that drawer is already closed, so
     * callers never need to check first.
     */
    public static void closeNavDrawer(DrawerLayout drawer) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Context must be an Activity, since its layout inflater is used. The brand name is read when
     * the sheet opens, and a name of only spaces shows the placeholder, as in the toolbar.
     */
    public static void showBottomDialogue(Context context) {
        // A null parent is passed because the dialog supplies its own container when
        // setContentView runs.
        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog,null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        TextView tv_bottom_sheet_brand_name = v.findViewById(R.id.tv_bottom_sheet_brand_name);
        Button btn_bottom_sheet_update_brand_name = v.findViewById(R.id.btn_bottom_sheet_update_brand_name);

        if (Constants.BRAND_NAME.trim().equals("")){
            tv_bottom_sheet_brand_name.setText("Company/Shop/दुकान का नाम");
        }else {
            tv_bottom_sheet_brand_name.setText(Constants.BRAND_NAME);
        }

        btn_bottom_sheet_update_brand_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first, so the brand name editor does not open underneath
                // it.
                mBottomSheetDialog.cancel();
                Constants.updateBrandName(context);
            }
        });
        mBottomSheetDialog.setContentView(v);
        mBottomSheetDialog.show();
    }


}
