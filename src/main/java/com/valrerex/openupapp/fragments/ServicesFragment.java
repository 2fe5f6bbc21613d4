/*
 * Builds the services tab. It shows service tiles, a referral card, a subscription card and two
 * promo cards driven by Remote Config, and wires each tile to log an analytics event and then
 * start an activity. Data comes from two sources that run side by side: Volley requests for
 * profile and subscription status, and Firebase Remote Config JSON. The JSON is cached in shared
 * preferences with a version number, so a card is drawn from cache first and redrawn only when the
 * remote version differs. State is shared through static Constants fields, such as the
 * subscription flag, user and phone, and through instance fields such as amount, the titles and
 * the sResponse flags, which the subscription bottom sheet reads when it opens. onAttach must run
 * before onViewCreated, because every request, preference read and launch uses the stored context.
 */
package com.valrerex.openupapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each click handler casts the stored context to Activity to call overridePendingTransition, so
 * this fragment has to be hosted by an Activity.
 */
public class ServicesFragment extends Fragment {

    private static final String TAG = "ServicesFragment";
    /**
     * Host context saved in onAttach and used for preferences, the request queue, dialogs and
     * launches; it is null until the fragment is attached.
     */
    private Context context;
    private TextView tvNewOfferCoinsTitle, tvNewOfferCoinsContent;
    private TextView tvSubscriptionTitle, tvSubscriptionContent;
    private TextView textViewPhoneNumber, textViewName, textViewSubscribed, textViewMail, textViewAddress;
    private TextView textViewBrandName, textViewTagLine;
    private ImageView imageViewEditCard;
    private CardView cardView;
    private TextView appAdCardTitle, removeWatermarkCardTitle;
    private TextView appAdCardDesc, removeWatermarkCardDesc;
    private TextView appAdCardButton, removeWatermarkCardButton;
    private ImageView appAdCardImage, removeWatermarkImage, subscriptionCardImage;
    LinearLayout businessCardLL, orderLogoLL, orderPosterLL, animateLogosLL, orderTemplateLL, viewAllLL, whatsAppDPLL,
            orderIconLL, orderBadgeLL, vipImagesLL, instagramStoriesLL, viewAllVIPServicesLL, whatsAppGroupCardLL,
            yellowCardsLL, myCityLL, qnaLL, openupInsiderLL, viewAllCommunityLL;

    /**
     * Preference keys for the cached subscription JSON and its version; the remote-config callback
     * writes both side by side when the version changes.
     */
    private String SUBSCRIBE_DATA_RESPONSE = "SUBSCRIBE_DATA_RESPONSE";
    private String SUBSCRIBE_DATA_VERSION = "SUBSCRIBE_DATA_VERSION";
    /**
     * Offer texts parsed from the subscription JSON by getRemoteConfigSubscribeData; the titles
     * and the first three features are read back when the bottom sheet opens.
     */
    private String feature1;
    private String feature2;
    private String feature3;
    private String feature4;
    /**
     * Sent as offerId to GetCoinsActivity when a non-subscriber taps Buy Now.
     */
    private String offerId;
    private String title1;
    private String title2;

    /**
     * Current and crossed-out prices; with amount 199 and actualAmount 499 the sheet shows "199/-
     * Only" above a struck-through 499.
     */
    private int actualAmount;
    private int amount;

    /**
     * Raised once the subscription endpoint returns error=false, after which the bottom sheet
     * shows a fourth feature line holding remaningTime; no code in this class sets it back to
     * false.
     */
    private boolean sResponse = false;
    /**
     * Raised when offer data is available, either from the cache or from a successful fetch; it
     * decides whether the sheet replaces its layout defaults with price, features and titles.
     */
    private boolean sResponseFirebase = false;
    /**
     * Remaining-time text from the subscription endpoint, shown on the card and in the sheet.
     */
    private String remaningTime = "";

    /**
     * Preference keys for the cached ad-card JSON and its version, read and written by
     * getAppAdCardData.
     */
    private String APP_AD_CARD_DATA_VERSION = "APP_AD_CARD_DATA_VERSION";
    private String APP_AD_CARD_DATA_RESPONSE = "APP_AD_CARD_DATA_RESPONSE";

    /**
     * Preference keys for the cached watermark-card JSON and its version, used by
     * getRemoveWatermarkCardData.
     */
    private String REMOVE_WATERMARK_CARD_DATA_VERSION = "REMOVE_WATERMARK_CARD_DATA_VERSION";
    private String REMOVE_WATERMARK_CARD_DATA_RESPONSE = "REMOVE_WATERMARK_CARD_DATA_RESPONSE";

    /**
     * Only inflates the layout; every lookup and loader waits for onViewCreated, when the view
     * tree exists.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    /**
     * Binds views, attaches handlers and starts every loader. The loaders update views from
     * callbacks, so all fields must be bound before they are called, as the order here ensures.
     */
    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Business Services
        businessCardLL = view.findViewById(R.id.service_business_card_layout);
        orderLogoLL = view.findViewById(R.id.service_order_logo_layout);
        orderPosterLL = view.findViewById(R.id.service_order_poster_layout);
        animateLogosLL = view.findViewById(R.id.services_animate_logos_layout);
        orderTemplateLL = view.findViewById(R.id.service_order_template_layout);
        viewAllLL = view.findViewById(R.id.service_view_all_layout);

        //VIP Services
        whatsAppDPLL = view.findViewById(R.id.vip_services_whatsapp_dp_layout);
        orderIconLL = view.findViewById(R.id.vip_services_order_icons_layout);
        orderBadgeLL = view.findViewById(R.id.vip_services_order_badge_layout);
        vipImagesLL = view.findViewById(R.id.vip_services_vip_images_layout);
        instagramStoriesLL = view.findViewById(R.id.vip_services_instagram_stories_layout);
        viewAllVIPServicesLL = view.findViewById(R.id.vip_services_view_all_layout);

        //Community
        whatsAppGroupCardLL = view.findViewById(R.id.community_whatsapp_groups_layout);
        yellowCardsLL = view.findViewById(R.id.community_yellow_cards_layout);
        myCityLL = view.findViewById(R.id.community_my_city_layout);
        qnaLL = view.findViewById(R.id.community_qna_layout);
        openupInsiderLL = view.findViewById(R.id.community_openup_insider_layout);
        viewAllCommunityLL = view.findViewById(R.id.community_view_all_layout);

        // The referral card's text views are filled by getNewOfferCoins from the cached or remote
        // reward amount.
        TextView tvReferNow = view.findViewById(R.id.refer_now_text_view);
        tvNewOfferCoinsTitle = view.findViewById(R.id.refer_now_title_text_view);
        tvNewOfferCoinsContent = view.findViewById(R.id.refer_now_desc_text_view);

        //Subscription
        tvSubscriptionTitle = view.findViewById(R.id.subscribe_title_text_view);
        tvSubscriptionContent = view.findViewById(R.id.subscribe_desc_text_view);
        // This view acts as the card's button and opens the subscription bottom sheet.
        textViewSubscribed = view.findViewById(R.id.buy_subscription_button);
        subscriptionCardImage = view.findViewById(R.id.image_view_subscribe);
        Log.e(TAG, "onViewCreated: "+Constants.SUBSCRIBED);


        //App Ad Card
        appAdCardImage = view.findViewById(R.id.app_ad_card_image_view);
        appAdCardTitle = view.findViewById(R.id.app_ad_card_title_text_view);
        appAdCardDesc = view.findViewById(R.id.app_ad_card_desc_text_view);
        appAdCardButton = view.findViewById(R.id.app_ad_card_download_text_view);

        //Remove Watermark Card
        removeWatermarkCardTitle = view.findViewById(R.id.remove_watermark_title_text_view);
        removeWatermarkCardDesc = view.findViewById(R.id.remove_watermark_desc_text_view);
        removeWatermarkCardButton = view.findViewById(R.id.remove_watermark_button);
        removeWatermarkImage = view.findViewById(R.id.image_view_remove_watermark);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.srl_fragment_service);

        // A refresh reruns every loader against the existing views. A subscriber gets the gold
        // texts at once from the last known flag, before profileData has a chance to change it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(Constants.SUBSCRIBED.equals("true")){
                tvSubscriptionTitle.setText("Gold Member");
                tvSubscriptionContent.setText("Free Images for 365 Days");
                textViewSubscribed.setText("Membership");
            }
            profileData(context);
            getSubscriptionData();
            getAppAdCardData();
            getRemoveWatermarkCardData();
            // "Don't Show" reloads the offer without opening the purchase screen.
            getRemoteConfigSubscribeData("Don't Show");
            // The spinner stops after a fixed 2000 ms, whether or not the requests have returned.
            new Handler().postDelayed(() -> {
                swipeRefreshLayout.setRefreshing(false);
            }, 2000);

        });

        TextView textViewFeedback = view.findViewById(R.id.feedback_text_view);
        textViewFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SERVICES extra carries the mode string for ServicesActivity; here it asks
                // for feedback.
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "feedback");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // Initial load: each call draws cached data synchronously where a cache exists, then
        // starts its own request or fetch, and these complete in no fixed order.
        profileData(context);
        getSubscriptionData();
        getAppAdCardData();
        getRemoveWatermarkCardData();
        initializeBusinessCardScanner(view);

        getNewOfferCoins();
        // Shares plain text through the system chooser. The message ends with the deep-link base
        // URL followed directly by Constants.REFER_CODE, with no separator between them.
        tvReferNow.setOnClickListener((v) -> {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "\n" +
                    "\n" +
                    "Download करें 'OpenUp' app: India ka Business Social Network. "
                    + "\n"
                    + Api.OPENUP_APP_DEEP_LINK_URL + Constants.REFER_CODE);
            i.setType("text/plain");
            // createChooser makes the picker appear every time, even when the user has a default
            // app for sharing text.
            startActivity(Intent.createChooser(i, "Refer Now"));
        });
        // Opens the offer sheet, which shows whatever offer and status data the loaders have
        // filled in so far.
        textViewSubscribed.setOnClickListener((v) -> {
            showSubscriptionBottomSheet();
        });

        TextView textViewViewAllOrders = view.findViewById(R.id.view_orders_text_view);
        textViewViewAllOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ServicesActivity with the all_orders mode string.
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "all_orders");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // Only the exact string "show" opens the purchase screen, so this call just loads the
        // offer and sets the card title.
        getRemoteConfigSubscribeData("Don't Show");
        // Runs last so that every tile field looked up above is already bound.
        setClickListeners();

    }


    /**
     * Each paid-design tile follows one pattern. It builds a bundle naming the product and design
     * type, logs it to both analytics fields on HomeActivity inside a try block so that a failure
     * is only written to the log, and then opens PaidLogoActivity with a TYPE extra for that
     * service.
     */
    private void setClickListeners() {
        //Order Logo
        orderLogoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try block covers only the analytics work, so any exception while building or
                // logging the event is logged and the launch below still runs.
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_LOGO_BUTTON");
                    outParams.putString("DESIGN_TYPE", "LOGO");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    // Both trackers get the same bundle under EVENT_ORDER_INTENT; the
                    // ORDERED_PRODUCT and DESIGN_TYPE values are what tell the tiles apart.
                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                // TYPE carries the service identifier for this tile; overridePendingTransition
                // right after startActivity applies the enter/exit animation to this launch.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_LOGO");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        //Business Card
        businessCardLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "BUSINESS_CARD_BUTTON");
                    outParams.putString("DESIGN_TYPE", "BUSINESS_CARD");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                // Business cards also go through PaidLogoActivity; only the TYPE value and the
                // analytics values differ from the logo tile.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_BUSINESS_CARD");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        //Order Poster
        orderPosterLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "ORDER_POSTER_BUTTON");
                    outParams.putString("DESIGN_TYPE", "POSTER");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }

                // The poster tile uses the same target activity, with SERVICE_TYPE_ORDER_POSTER.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_ORDER_POSTER");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        //Animate Logos
        animateLogosLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "ANIMATE_LOGOS_BUTTON");
                    outParams.putString("DESIGN_TYPE", "ANIMATED_LOGO");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }

                // Animated logos use SERVICE_TYPE_ANIMATE_LOGOS, while the analytics design type
                // is ANIMATED_LOGO.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_ANIMATE_LOGOS");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        //Order Template
        orderTemplateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "TEMPLATE_BUTTON");
                    outParams.putString("DESIGN_TYPE", "TEMPLATE");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }

                // The template tile passes SERVICE_TYPE_ORDER_TEMPLATE.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_ORDER_TEMPLATE");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // View-all links skip analytics and open ServicesActivity with a section string instead of
        // starting PaidLogoActivity.
        viewAllLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "business_services");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        /*
         *
         * Vip Services Card
         *
         * */
        whatsAppDPLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "WHATSAPP_DP_BUTTON");
                    outParams.putString("DESIGN_TYPE", "WHATSAPP_DP");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }

                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_WHATSAPP_DP");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        orderIconLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "ORDER_ICON_BUTTON");
                    outParams.putString("DESIGN_TYPE", "ICONS");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                Intent intent = new Intent(context, PaidLogoActivity.class);
                // The TYPE value SERVICE_TYPE_CREATE_ICONS and the analytics design type ICONS are
                // separate strings set independently.
                intent.putExtra("TYPE", "SERVICE_TYPE_CREATE_ICONS");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        orderBadgeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "ORDER_BADGES_BUTTON");
                    outParams.putString("DESIGN_TYPE", "BADGES");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                Intent intent = new Intent(context, PaidLogoActivity.class);
                // The badge tile passes SERVICE_TYPE_ORDER_BADGES.
                intent.putExtra("TYPE", "SERVICE_TYPE_ORDER_BADGES");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        vipImagesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "VIP_IMAGES_BUTTON");
                    outParams.putString("DESIGN_TYPE", "VIP_IMAGES");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                // The VIP images tile passes SERVICE_TYPE_VIP_IMAGES.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_VIP_IMAGES");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        instagramStoriesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle outParams = new Bundle();
                    outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "INSTAGRAM_STORIES_BUTTON");
                    outParams.putString("DESIGN_TYPE", "INSTAGRAM_STORIES");
                    outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                // The stories tile passes SERVICE_TYPE_INSTAGRAM_STORIES.
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", "SERVICE_TYPE_INSTAGRAM_STORIES");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        viewAllVIPServicesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP view-all link opens the vip_services section.
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "vip_services");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

        // The community tiles all open the community screen.
        View.OnClickListener communityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("SERVICES", "openup_community");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        };
        // One listener serves all six community views, including the view-all link, so any of them
        // opens the openup_community section.
        for (View tile : new View[]{whatsAppGroupCardLL, yellowCardsLL, myCityLL, qnaLL, openupInsiderLL, viewAllCommunityLL})
            tile.setOnClickListener(communityListener);

    }

    /**
     * Draws the ad card from the cached JSON at once, then fetches Remote Config and reparses only
     * when the remote "version" differs from the stored one, which defaults to 0. For example, on
     * a first launch the stored version is 0; a remote version 2 is saved and drawn, and later
     * loads that still see version 2 keep the cached card without reparsing.
     */
    private void getAppAdCardData() {

        String response = SharedPref.getSharedPref(context).getString(APP_AD_CARD_DATA_RESPONSE, "");
        Log.e(TAG, "getAppAdCardData: called response from shared pref= " + response);
        // An empty string means nothing is cached yet, so the card keeps its layout defaults until
        // the fetch returns.
        if (!response.equals("")) {
            parseAppAdCardData(response);
        }
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A 10-second minimum interval lets repeated loads, such as refreshes, reach the server
        // again rather than reuse values cached under the library's default throttle.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The listener fires after this method returns and touches views and the context, so it
        // relies on the fragment still being attached when the fetch completes.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();

                    // If this value is not a JSON object with an integer "version", the
                    // JSONException is caught and the card keeps its cached contents.
                    String response = firebaseRemoteConfig.getString("adCard");

                    Log.d(TAG, "onComplete: firebaseRemoteConfig App Ad Card response= " + response);

                    try {
                        int savedVersion = SharedPref.getSharedPref(context).getInt(APP_AD_CARD_DATA_VERSION, 0);
                        Log.d(TAG, "onComplete: App Ad card saved version= "+savedVersion);
                        JSONObject jsonData = new JSONObject(response);
                        int version = jsonData.getInt("version");
                        Log.d(TAG, "onComplete: App Ad card server version= " + version);
                        // Any difference triggers an update, so lowering the version remotely also
                        // replaces the cache.
                        if (version != savedVersion) {
                            // commit() writes synchronously, so the response and its version are
                            // stored before the card is redrawn.
                            SharedPref.getSharedPrefEditor(context).putString(APP_AD_CARD_DATA_RESPONSE, response).commit();
                            SharedPref.getSharedPrefEditor(context).putInt(APP_AD_CARD_DATA_VERSION, version).commit();
                            parseAppAdCardData(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Needs all five keys. A missing key throws before any view changes, which leaves the previous
     * contents in place. Each parse replaces the button's listener, so the button opens the most
     * recently parsed buttonLink.
     */
    private void parseAppAdCardData(String response) {

        Log.d(TAG, "parseAppAdCardData: called response= " + response);

        try {

            JSONObject jsonData = new JSONObject(response);
            String logo = jsonData.getString("logo");
            String title = jsonData.getString("title");
            String desc = jsonData.getString("description");
            String button = jsonData.getString("buttonText");
            String url = jsonData.getString("buttonLink");

            appAdCardTitle.setText(title);
            appAdCardDesc.setText(desc);
            appAdCardButton.setText(button);
            // Picasso loads the logo asynchronously, and fit() scales it to the ImageView's
            // measured size.
            Picasso.get().load(Uri.parse(logo)).fit().into(appAdCardImage);

            appAdCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle outParams = new Bundle();
                        outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "GROWW_AD");
                        outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                    } catch (Exception e) {
                        Log.e(TAG, "error caught while logging firebase event for app ad card data" + e.getMessage());
                    }
                    // Opens the link in whichever app handles the URL; if no app can handle it,
                    // startActivity throws ActivityNotFoundException, and no catch here handles
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same cache-then-fetch flow as the ad card, but reads the watermarkRemovalId key and
     * keeps its own pair of preference keys.
     */
    private void getRemoveWatermarkCardData() {

        String response = SharedPref.getSharedPref(context).getString(REMOVE_WATERMARK_CARD_DATA_RESPONSE, "");
        Log.e(TAG, "getRemoveWatermarkCardData: called response from shared pref= " + response);
        if (!response.equals("")) {
            parseRemoveWatermarkCardData(response);
        }
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();

                    String response = firebaseRemoteConfig.getString("watermarkRemovalId");

                    Log.d(TAG, "onComplete: firebaseRemoteConfig Remove Watermark Card data response= " + response);

                    try {
                        int savedVersion = SharedPref.getSharedPref(context).getInt(REMOVE_WATERMARK_CARD_DATA_VERSION, 0);
                        Log.d(TAG, "onComplete: Remove Watermark Card saved version= "+savedVersion);
                        JSONObject jsonData = new JSONObject(response);
                        int version = jsonData.getInt("version");
                        Log.d(TAG, "onComplete: Watermark card data server version= " + version);
                        // As with the ad card, any change of version, up or down, overwrites the
                        // cache and redraws the card.
                        if (version != savedVersion) {
                            SharedPref.getSharedPrefEditor(context).putString(REMOVE_WATERMARK_CARD_DATA_RESPONSE, response).commit();
                            SharedPref.getSharedPrefEditor(context).putInt(REMOVE_WATERMARK_CARD_DATA_VERSION, version).commit();
                            parseRemoveWatermarkCardData(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * Picks the before-purchase or after-purchase texts from a stored string flag. A missing flag
     * defaults to "false", so only a stored value other than "false" selects the
     * titlePost/descPost/buttonPost set.
     */
    private void parseRemoveWatermarkCardData(String response) {

        String hasPaidForWatermark = SharedPref.getSharedPref(context).getString(Constants.KEY_PAID_FOR_WATERMARK_REMOVAL, "false");

        Log.d(TAG, "parseRemoveWatermarkCardData: called response= " + response);

        try {

            JSONObject jsonData = new JSONObject(response);
            Log.e(TAG, "parseRemoveWatermarkCardData: paid for watermark "+hasPaidForWatermark );

            // The result is discarded, but getString throws when logoImage is absent, so JSON
            // without that key never updates the card.
            jsonData.getString("logoImage").equalsIgnoreCase("");

            // The two branches read different key triples, so the JSON must carry the triple for
            // the branch taken; otherwise the exception leaves the earlier texts in place.
            if (hasPaidForWatermark.equals("false")) {
                Log.d(TAG, "parseRemoveWatermarkCardData: user has not paid for watermark");
                String title = jsonData.getString("title");
                String desc = jsonData.getString("desc");
                String button = jsonData.getString("button");
                removeWatermarkCardTitle.setText(title);
                removeWatermarkCardDesc.setText(desc);
                removeWatermarkCardButton.setText(button);
            } else {
                Log.d(TAG, "parseRemoveWatermarkCardData: user has paid for watermark");
                String titlePost = jsonData.getString("titlePost");
                String descPost = jsonData.getString("descPost");
                String buttonPost = jsonData.getString("buttonPost");
                removeWatermarkCardTitle.setText(titlePost);
                removeWatermarkCardDesc.setText(descPost);
                removeWatermarkCardButton.setText(buttonPost);
            }

            // The button opens the remove_watermark section whichever set of texts is shown.
            removeWatermarkCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle outParams = new Bundle();
                        outParams.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WATERMARK_REMOVAL_BUTTON");
                        outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);

                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, outParams);

                    } catch (Exception e) {
                        Log.e(TAG, "error caught while logging firebase event for remove watermark card data" + e.getMessage());
                    }
                    Intent intent = new Intent(context, ServicesActivity.class);
                    intent.putExtra("SERVICES", "remove_watermark");
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * POSTs the user id to the subscription endpoint. A reply with error=false stores
     * remainingTime, raises sResponse and rewrites the card's description; error=true, a malformed
     * body or a network error changes nothing.
     */
    private void getSubscriptionData() {
        Log.e(TAG, "getSubscriptionData: ");

        String url = Api.getSubscriptionData();

        // Request a string response from the provided URL

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e(TAG, "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    if (error) {
                        //user is not subscribed
                    } else {
                        // For example, a remainingTime of "120 Days" makes the card read "Free
                        // Images for 120 Days".
                        remaningTime = jsonObject.getString("remainingTime");
                        sResponse = true;
                        tvSubscriptionContent.setText("Free Images for " + remaningTime);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the POST body, so user is sent as a form field.
                Map<String, String> params = new HashMap<>();

                params.put("user", Constants.USER);

                return params;
            }
        };
        // MySingleton provides the shared request queue; Volley delivers callbacks on the main
        // thread, so they can set text directly.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the offer sheet from the current field values. If it opens before any loader has
     * returned, the layout defaults and null titles are what the user sees.
     */
    private void showSubscriptionBottomSheet() {

        View bottomSheet = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_sheet_dialogue_subscription, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(bottomSheet);
        bottomSheetDialog.show();
        // The Material sheet container behind the inflated layout is made transparent, so only the
        // layout's own background shows.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        TextView tvSubscribe = bottomSheet.findViewById(R.id.tv_subscription_buy_now);
        TextView tvTitle = bottomSheet.findViewById(R.id.tvDialogueTitle);
        TextView tvAmount = bottomSheet.findViewById(R.id.tvAmount);
        TextView tvActualAmount = bottomSheet.findViewById(R.id.tvActualAmount);
        TextView tvFeature1 = bottomSheet.findViewById(R.id.tv_feature1);
        TextView tvFeature2 = bottomSheet.findViewById(R.id.tv_feature2);
        TextView tvFeature3 = bottomSheet.findViewById(R.id.tv_feature3);
        TextView tvFeature4 = bottomSheet.findViewById(R.id.tv_feature4);

        // Subscribers get title2 and a Close button; everyone else gets title1, Buy Now and a
        // hidden fourth feature line.
        if (Constants.SUBSCRIBED.equals("true")) {
            tvTitle.setText(title2);
            tvSubscribe.setText("Close");
        } else {
            tvTitle.setText(title1);
            tvSubscribe.setText("Buy Now");
            tvFeature4.setVisibility(View.GONE);
        }
        // The button always dismisses the sheet; for a non-subscriber it then starts the purchase
        // path, which opens GetCoinsActivity with the offer.
        tvSubscribe.setOnClickListener((v) -> {
            bottomSheetDialog.dismiss();
            if (!Constants.SUBSCRIBED.equals("true")) {
                getRemoteConfigSubscribeData("show");
            }
        });

        // Runs after the branch above, so a known remaining time shows the fourth line again, even
        // for a non-subscriber.
        if (sResponse) {
            tvFeature4.setVisibility(View.VISIBLE);
            tvFeature4.setText("Remaining time is : " + remaningTime);
        }
        // With offer data present, fills prices and features, then repeats the same title and
        // button choice.
        if (sResponseFirebase) {
            tvAmount.setText(amount + "/- Only");
            tvActualAmount.setText(String.valueOf(actualAmount));
            tvFeature1.setText(feature1);
            tvFeature2.setText(feature2);
            tvFeature3.setText(feature3);
            if(Constants.SUBSCRIBED.equals("true")){
                tvTitle.setText(title2);
                tvSubscribe.setText("Close");
            }else {
                tvTitle.setText(title1);
                tvSubscribe.setText("Buy Now");
            }
        }


        // The original price is always struck through; for subscribers the amount line is then
        // replaced and the original price hidden, which overrides the values set above.
        tvActualAmount.setPaintFlags(tvActualAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if(Constants.SUBSCRIBED.equals("true")) {
            tvAmount.setText("You are a Gold Member now");
            tvActualAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the package with PackageManager; NameNotFoundException means it is not installed.
     * On newer Android versions the result also depends on the manifest's package-visibility
     * declarations.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Edit dialog for the digital visiting card. Fields are prefilled from stored values, and each
     * keystroke is copied into the matching preview TextView and saved under
     * KEY_DIGITAL_VISITING_CARD plus the field's key.
     */
    private void showPopUp(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.fragment_edit_digital_visiting_card, null);
        builder.setView(popupView);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The soft-input mode is set after show(), once the dialog window exists, so the dialog
        // resizes above the keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        AppCompatEditText etBusinessName = popupView.findViewById(R.id.etBrandName);
        AppCompatEditText etTagLine = popupView.findViewById(R.id.etTagLine);
        AppCompatEditText etPhoneNumber = popupView.findViewById(R.id.etPhoneNumber);
        AppCompatEditText etName = popupView.findViewById(R.id.etName);
        AppCompatEditText etMail = popupView.findViewById(R.id.etMail);
        AppCompatEditText etAddress = popupView.findViewById(R.id.etAddress);

        Button btnOk = popupView.findViewById(R.id.btnOk);

        // OK only dismisses and logs DETAILS_OK, because every change was already saved as it was
        // typed.
        btnOk.setOnClickListener((v) -> {
            dialog.dismiss();
            logFirebaseEvent("DETAILS_OK");
        });

        // A non-blank Constants.BRAND_NAME takes priority over the stored card value; otherwise
        // the stored value or the literal default is used.
        if (!Constants.BRAND_NAME.trim().equals("")) {
            etBusinessName.setText(Constants.BRAND_NAME);
        } else {
            etBusinessName.setText(SharedPref.getSharedPref(context).getString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_BRAND_NAME, "Brand Name"));
        }
        etTagLine.setText(SharedPref.getSharedPref(context).getString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_TAG_LINE, "Brand Name Tagline"));
        etName.setText(SharedPref.getSharedPref(context).getString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_USER_NAME, "Name"));
        // The phone field is prefilled from Constants.PHONE_NUMBER, not from the stored card
        // value, yet edits are saved under the stored card key.
        etPhoneNumber.setText(Constants.PHONE_NUMBER);
        etMail.setText(SharedPref.getSharedPref(context).getString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_EMAIL, "Email"));
        etAddress.setText(SharedPref.getSharedPref(context).getString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_ADDRESS, "Address"));

        // Watchers are added after all fields are prefilled, so the initial setText calls neither
        // rewrite preferences nor change the preview views.
        etBusinessName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewBrandName.setText(charSequence);
                // apply() saves asynchronously on every keystroke; the last write wins, so the
                // stored value ends up as the final text.
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_BRAND_NAME, charSequence.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etTagLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewTagLine.setText(charSequence);
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_TAG_LINE, charSequence.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewName.setText(charSequence);
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_USER_NAME, charSequence.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewPhoneNumber.setText(charSequence);
                // Edits to the phone number update the preview and the stored card value, but not
                // Constants.PHONE_NUMBER.
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_PHONE_NUMBER, charSequence.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewMail.setText(charSequence);
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_EMAIL, charSequence.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewAddress.setText(charSequence);
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DIGITAL_VISITING_CARD + Constants.KEY_ADDRESS, charSequence.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Shows the cached referral reward at once when it is nonzero and copies it into
     * Constants.NEW_OFFER_COINS, then asks Remote Config for a newer value. For example, a cached
     * 50 fills both format strings with 50; a cached 0 keeps the layout's default texts.
     */
    private void getNewOfferCoins() {
        int newOfferCoins = SharedPref.getSharedPref(context).getInt(Constants.KEY_NEW_OFFER_COINS, 0);
        if (newOfferCoins != 0) {
            tvNewOfferCoinsTitle.setText(getString(R.string.all_share_and_get_title, newOfferCoins));
            tvNewOfferCoinsContent.setText(getString(R.string.all_share_and_get_message, newOfferCoins));
            Constants.NEW_OFFER_COINS = newOfferCoins;
        }
        callServerGetCoins();
    }

    /**
     * Reads the refer_reward JSON. When its version differs from the stored one, newOfferCoins
     * replaces Constants.NEW_OFFER_COINS, is cached together with its version, and is drawn into
     * both referral texts.
     */
    private void callServerGetCoins() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();

        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();

                    String response = firebaseRemoteConfig.getString("refer_reward");

                    try {

                        JSONObject object = new JSONObject(response);
                        int version = object.getInt("version");
                        // Same version rule as the other loaders: a missing stored version counts
                        // as 0, and any mismatch replaces the reward.
                        if (version != SharedPref.getSharedPref(context).getInt(Constants.KEY_NEW_OFFER_COINS_VERSION, 0)) {
                            Constants.NEW_OFFER_COINS = object.getInt("newOfferCoins");
                            SharedPref.getSharedPrefEditor(context).putInt(Constants.KEY_NEW_OFFER_COINS, Constants.NEW_OFFER_COINS).apply();
                            SharedPref.getSharedPrefEditor(context).putInt(Constants.KEY_NEW_OFFER_COINS_VERSION, version).apply();

                            tvNewOfferCoinsTitle.setText(getString(R.string.all_share_and_get_title, Constants.NEW_OFFER_COINS));
                            tvNewOfferCoinsContent.setText(getString(R.string.all_share_and_get_message, Constants.NEW_OFFER_COINS));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Stores the host before any view callback runs; every request, dialog and launch in this
     * class uses this field.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * There is no try block here, unlike the tile handlers; HomeActivity's analytics fields are
     * set when the app's process starts (MyApplication).
     */
    @SuppressLint("SetTextI18n")
    public void logFirebaseEvent(String buttonClick) {
        Log.e(TAG, "logFirebaseEvent: ");

        Bundle outParams = new Bundle();
        outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
        // The action string, such as DETAILS_OK from the edit dialog, is the only value that
        // varies between calls in the EVENT_BUSINESS_CARD bundle.
        outParams.putString("BUSINESS_CARD_ACTION", buttonClick);

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_BUSINESS_CARD, outParams);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_BUSINESS_CARD, outParams);
    }

    @SuppressLint("SetTextI18n")
    public void logFirebaseEventBusinessCardScanner() {
        Log.e(TAG, "logFirebaseEvent: ");

        Bundle outParams = new Bundle();
        outParams.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        outParams.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        outParams.putString(FirebaseConstants.KEY_USER, Constants.USER);
        // The scanner event always carries the same fixed marker under KEY_SCANNER_VIEW_ALL.
        outParams.putString(FirebaseConstants.KEY_SCANNER_VIEW_ALL, "SCANNER VIEW ALL CLICKED");

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_BUSINESS_CARD_SCANNER, outParams);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_BUSINESS_CARD_SCANNER, outParams);
    }

    /**
     * Wires the scanner section's view-all link. It logs first, then opens the saved business card
     * list through the EXTRA_SERVICES_TITLE extra rather than SERVICES, and keeps the default
     * activity animation.
     */
    private void initializeBusinessCardScanner(View view) {
        TextView textViewViewAll = view.findViewById(R.id.textViewViewAll);

        textViewViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logFirebaseEventBusinessCardScanner();

                Intent intent = new Intent(context, ServicesActivity.class);
                intent.putExtra(ServicesActivity.EXTRA_SERVICES_TITLE, "Saved_Business_Card_List");
                context.startActivity(intent);
            }
        });

    }

    private void getRemoteConfigSubscribeData(String action) {

        String response = SharedPref.getSharedPref(context).getString(SUBSCRIBE_DATA_RESPONSE, "");
        Log.e(TAG, "getRemoteConfigSubscribeData: response "+response );
        if (!response.equals("")) {
            Log.e(TAG, "getRemoteConfigSubscribeData: if" );
            try {
                // The flag is raised before parsing, so with a malformed cache the sheet reads
                // whichever fields were assigned before the exception.
                sResponseFirebase = true;
                JSONObject object = new JSONObject(response);
                amount = object.getInt("amount");
                actualAmount = object.getInt("actualAmount");
                offerId = object.getString("masterSubscriptionId");
                title1 = object.getString("title1");
                title2 = object.getString("title2");
                feature1 = object.getString("feature1");
                feature2 = object.getString("feature2");
                feature3 = object.getString("feature3");
                feature4 = object.getString("feature4");
                // The result is discarded, but getString throws if logo is missing, which ends
                // this stage before the title and the launch.
                object.getString("logo").equalsIgnoreCase("");
                if(!Constants.SUBSCRIBED.equals("true")){
                    // For example, amount 199 gives the title "Subscribe @199"; subscribers keep
                    // the gold texts set by profileData or refresh.
                    tvSubscriptionTitle.setText("Subscribe @"+String.valueOf(amount));
                }
                if (action.equals("show")) {
                    Intent intent = new Intent(context, GetCoinsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", String.valueOf(amount));
                    bundle.putString("offerId", offerId);
                    bundle.putString("fromWhere", "SUBSCRIPTION");
                    intent.putExtra("SUBSCRIPTION_DATA", bundle);
                    // The bundle goes both into the SUBSCRIPTION_DATA extra and into the options
                    // argument of startActivity.
                    context.startActivity(intent, bundle);
                    ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                }
            } catch (Exception e) {
                Log.e(TAG, "getRemoteConfigSubscribeData: exception "+e.getMessage() );
                e.printStackTrace();
            }
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();

                    String response = firebaseRemoteConfig.getString("subscription");
                    // Raised on every successful fetch, even when the version matches and nothing
                    // below runs; in that case the fields come from the cached stage.
                    sResponseFirebase = true;
                    try {
                        JSONObject object = new JSONObject(response);
                        int version = object.getInt("version");
                        // The version is compared first, so a response that has not changed skips
                        // parsing and any launch in this callback.
                        if (SharedPref.getSharedPref(context).getInt(SUBSCRIBE_DATA_VERSION, 0) != version) {
                            SharedPref.getSharedPrefEditor(context).putInt(SUBSCRIBE_DATA_VERSION, version).apply();
                            SharedPref.getSharedPrefEditor(context).putString(SUBSCRIBE_DATA_RESPONSE, response).apply();
                            amount = object.getInt("amount");
                            actualAmount = object.getInt("actualAmount");
                            offerId = object.getString("masterSubscriptionId");
                            title1 = object.getString("title1");
                            title2 = object.getString("title2");
                            feature1 = object.getString("feature1");
                            feature2 = object.getString("feature2");
                            feature3 = object.getString("feature3");
                            feature4 = object.getString("feature4");
                            object.getString("logo").equalsIgnoreCase("");
                            if(!Constants.SUBSCRIBED.equals("true")){
                                tvSubscriptionTitle.setText("Subscribe @"+String.valueOf(amount));
                            }
                            if (action.equals("show")) {
                                Intent intent = new Intent(context, GetCoinsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("amount", String.valueOf(amount));
                                bundle.putString("offerId", offerId);
                                bundle.putString("fromWhere", "SUBSCRIPTION");
                                intent.putExtra("SUBSCRIPTION_DATA", bundle);
                                context.startActivity(intent, bundle);
                                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "onComplete: exception " + e.getMessage());
                        e.printStackTrace();
                    }

                } else {
                    // Among the Remote Config loaders in this class, only this one tells the user
                    // that a fetch failed.
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * GETs the profile as a JSON array and reads the first object's "subscribed" string into the
     * static Constants.SUBSCRIBED, which the sheet, the refresh handler and the offer loader all
     * check. A missing field resets the flag to "false"; an empty or non-array response throws
     * before that and leaves the flag unchanged. The parameter shadows the field, so the caller's
     * context chooses the request queue.
     */
    public void profileData(Context context) {

        String url = Api.userProfile();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject userData = jsonArray.getJSONObject(0);

                try{
                    Constants.SUBSCRIBED = userData.getString("subscribed");
                }catch (Exception e){
                    // The inner catch handles only a missing or unreadable field, so the update
                    // below still runs with the value "false".
                    Constants.SUBSCRIBED= "false";
                }

                // Only the change to member is drawn here; if the flag becomes "false", the card
                // keeps whatever texts it already shows.
                if(Constants.SUBSCRIBED.equals("true")){
                    tvSubscriptionTitle.setText("Gold Member");
                    textViewSubscribed.setText("Membership");
                }


                Log.e(TAG, "onResponse: subscribed "+Constants.SUBSCRIBED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
        });

        // Volley delivers both callbacks on the main thread, so the card views are updated
        // directly.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


}
