/*
 * Shows a screen of paid design-service cards and sends each card's button to PaidLogoActivity
 * with a TYPE extra naming the service. Of the cards, only the order-logo card gets its text set
 * here. onViewCreated binds the views, then getOrderLogoCardData draws the JSON cached in shared
 * preferences at once and refreshes it from the Remote Config value "logoOrder" when its version
 * changes. parseOrderLogoCardData picks one of three text sets from the stored logo-order status
 * and attaches the logo button's listener. The other buttons log an order-intent event through
 * logServerEvents before launching, and all of this depends on context being set in onAttach.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are looked up once in onViewCreated, and only the ones listed there are valid
 * afterwards; none are cleared when the view is destroyed.
 */
public class BusinessServicesFragment extends Fragment {

    private static final String TAG = "BusinessServicesFragmen";
    /**
     * Tapping this text opens the system share sheet with a referral message, wired in
     * onViewCreated.
     */
    TextView shareAppTextView;
    /**
     * The order-logo card group, filled by parseOrderLogoCardData; its button gets a click
     * listener only after some card JSON has parsed, so before that it does nothing when tapped.
     */
    private TextView orderLogoCardTitle;
    private TextView orderLogoCardDesc;
    private TextView orderLogoCardButton;
    ImageView orderLogoImage;

    /**
     * The remaining card groups follow the same title, description, button and image layout; here
     * only their buttons get behaviour, each with a fixed event name and TYPE string.
     */
    private TextView businessCardTitle;
    private TextView businessCardDesc;
    private TextView businessCardButton;
    ImageView businessCardImage;

    private TextView animateLogosCardTitle;
    private TextView animateLogosCardDesc;
    private TextView animateLogosCardButton;
    ImageView animateLogosCardImage;

    private TextView orderPosterCardTitle;
    private TextView orderPosterCardDesc;
    private TextView orderPosterCardButton;
    ImageView orderPosterCardImage;

    private TextView orderTemplateCardTitle;
    private TextView orderTemplateCardDesc;
    private TextView orderTemplateCardButton;
    ImageView orderTemplateCardImage;

    private TextView orderCertificateCardTitle;
    private TextView orderCertificateCardDesc;
    private TextView orderCertificateCardButton;
    ImageView orderCertificateCardImage;

    private TextView orderLetterheadCardTitle;
    private TextView orderLetterheadCardDesc;
    private TextView orderLetterheadCardButton;
    ImageView orderLetterheadCardImage;

    private TextView orderMagazineCardTitle;
    private TextView orderMagazineCardDesc;
    private TextView orderMagazineCardButton;
    ImageView orderMagazineCardImage;

    private TextView productImageCardTitle;
    private TextView productImageCardDesc;
    private TextView productImageCardButton;
    ImageView productImageCardImage;

    private TextView productVideoCardTitle;
    private TextView productVideoCardDesc;
    private TextView productVideoCardButton;
    ImageView productVideoCardImage;

    /**
     * The host set in onAttach. It is used for shared preferences and launching activities, and
     * the click handlers cast it to Activity, so the fragment must be hosted by an Activity.
     */
    Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        return inflater.inflate(R.layout.fragment_business_services, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");
        shareAppTextView = view.findViewById(R.id.share_app_text_view);
        orderLogoCardTitle = view.findViewById(R.id.order_logo_title_text_view);
        orderLogoCardDesc = view.findViewById(R.id.order_logo_desc_text_view);
        orderLogoCardButton = view.findViewById(R.id.order_logo_button);
        orderLogoImage = view.findViewById(R.id.image_view_order_logo);

        businessCardTitle = view.findViewById(R.id.business_card_title_text_view);
        businessCardDesc = view.findViewById(R.id.business_card_desc_text_view);
        businessCardButton = view.findViewById(R.id.business_card_button);
        businessCardImage = view.findViewById(R.id.image_view_business_card);

        animateLogosCardTitle = view.findViewById(R.id.animate_logos_title_text_view);
        animateLogosCardDesc = view.findViewById(R.id.animate_logos_desc_text_view);
        animateLogosCardButton= view.findViewById(R.id.animate_logos_button);
        animateLogosCardImage = view.findViewById(R.id.image_view_animate_logos);

        orderPosterCardTitle = view.findViewById(R.id.order_poster_title_text_view);
        orderPosterCardDesc = view.findViewById(R.id.order_poster_desc_text_view);
        orderPosterCardButton = view.findViewById(R.id.order_poster_button);
        orderPosterCardImage = view.findViewById(R.id.image_view_order_poster);

        orderTemplateCardTitle = view.findViewById(R.id.order_template_title_text_view);
        orderTemplateCardDesc = view.findViewById(R.id.order_template_desc_text_view);
        orderTemplateCardButton = view.findViewById(R.id.order_template_button);
        orderTemplateCardImage = view.findViewById(R.id.image_view_order_template);

        orderCertificateCardTitle = view.findViewById(R.id.order_certificate_title_text_view);
        orderCertificateCardDesc = view.findViewById(R.id.order_certificate_desc_text_view);
        orderCertificateCardButton = view.findViewById(R.id.order_certificate_button);
        orderCertificateCardImage = view.findViewById(R.id.image_view_order_certificate);

        orderLetterheadCardTitle = view.findViewById(R.id.letter_head_title_text_view);
        orderLetterheadCardDesc = view.findViewById(R.id.letter_head_desc_text_view);
        orderLetterheadCardButton = view.findViewById(R.id.letter_head_button);
        orderLetterheadCardImage = view.findViewById(R.id.image_view_letter_head);

        orderMagazineCardTitle = view.findViewById(R.id.order_magazine_title_text_view);
        orderMagazineCardDesc = view.findViewById(R.id.order_magazine_desc_text_view);
        orderMagazineCardButton = view.findViewById(R.id.order_magazine_button);
        orderMagazineCardImage = view.findViewById(R.id.image_view_order_magazine);

        productImageCardTitle = view.findViewById(R.id.product_image_title_text_view);
        productImageCardDesc = view.findViewById(R.id.product_image_desc_text_view);
        productImageCardButton = view.findViewById(R.id.product_image_button);
        productImageCardImage = view.findViewById(R.id.image_view_product_image);

        productVideoCardTitle = view.findViewById(R.id.product_video_title_text_view);
        productVideoCardDesc = view.findViewById(R.id.product_video_desc_text_view);
        productVideoCardButton = view.findViewById(R.id.product_video_button);
        productVideoCardImage = view.findViewById(R.id.image_view_product_video);
        // The cached draw inside this call runs synchronously, so a returning user sees the last
        // stored card before the network fetch finishes.
        getOrderLogoCardData();
        // Builds the message when the user taps, not when the view is created, so it uses whatever
        // Constants.REFER_CODE holds at that moment, appended directly to the deep-link base URL.
        shareAppTextView.setOnClickListener(v -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" +
                    "Download करें 'OpenUp' app: India ka Business Social Network. " +
                    "\n" + Api.OPENUP_APP_DEEP_LINK_URL + Constants.REFER_CODE);
            shareIntent.setType("text/plain");
            // The chooser lets the user pick any app that accepts plain text; "Refer Now" is only
            // the chooser's title.
            startActivity(Intent.createChooser(shareIntent, "Refer Now"));
        });

        // Each of the nine service buttons below repeats one pattern: log an order-intent event
        // with a button name and design type, then launch PaidLogoActivity with a distinct TYPE
        // string. Example: the poster button logs ("ORDER_POSTER_BUTTON", "POSTER") and sends TYPE
        // "SERVICE_TYPE_ORDER_POSTER".
        businessCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("BUSINESS_CARD_BUTTON", "BUSINESS_CARD");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_BUSINESS_CARD");
                // The transition override must come right after startActivity to replace the
                // default animation for this launch; the Activity cast throws ClassCastException
                // if context is not an Activity.
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        animateLogosCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("ANIMATE_LOGOS_BUTTON", "ANIMATED_LOGO");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_ANIMATE_LOGOS");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        orderPosterCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("ORDER_POSTER_BUTTON", "POSTER");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_ORDER_POSTER");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        orderTemplateCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("ORDER_TEMPLATE_BUTTON", "TEMPLATE");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_ORDER_TEMPLATE");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        orderCertificateCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("ORDER_CERTIFICATE_BUTTON", "CERTIFICATE");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_ORDER_CERTIFICATE");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        orderLetterheadCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("ORDER_LETTERHEAD_BUTTON", "LETTERHEAD");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_ORDER_LETTERHEAD");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        orderMagazineCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("ORDER_MAGAZINE_BUTTON", "MAGAZINE");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_ORDER_MAGAZINE");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        productImageCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("PRODUCT_IMAGE_BUTTON", "PRODUCT_IMAGE");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_PRODUCT_IMAGE");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        productVideoCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logServerEvents("PRODUCT_VIDEO_BUTTON", "PRODUCT_VIDEO");
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_PRODUCT_VIDEO");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
    }

    /**
     * Shared-preference keys, one pair per card: RESPONSE holds the raw card JSON string and
     * VERSION holds the int version that was stored with it.
     */
    private String ORDER_PAID_LOGO_CARD_DATA_RESPONSE = "ORDER_PAID_LOGO_CARD_DATA_RESPONSE";
    private String ORDER_PAID_LOGO_CARD_DATA_VERSION = "ORDER_PAID_LOGO_CARD_DATA_VERSION";
    private String BUSINESS_CARDS_CARD_DATA_RESPONSE = "BUSINESS_CARDS_CARD_DATA_RESPONSE";
    private String BUSINESS_CARDS_CARD_DATA_VERSION = "BUSINESS_CARDS_CARD_DATA_VERSION";
    private String ANIMATE_LOGOS_CARD_DATA_RESPONSE = "ANIMATE_LOGOS_CARD_DATA_RESPONSE";
    private String ANIMATE_LOGOS_CARD_DATA_VERSION = "ANIMATE_LOGOS_CARD_DATA_VERSION";
    private String ORDER_POSTER_CARD_DATA_RESPONSE = "ORDER_POSTER_CARD_DATA_RESPONSE";
    private String ORDER_POSTER_CARD_DATA_VERSION = "ORDER_POSTER_CARD_DATA_VERSION";
    private String ORDER_TEMPLATE_CARD_DATA_RESPONSE = "ORDER_TEMPLATE_CARD_DATA_RESPONSE";
    private String ORDER_TEMPLATE_CARD_DATA_VERSION = "ORDER_TEMPLATE_CARD_DATA_VERSION";
    private String ORDER_CERTIFICATE_CARD_DATA_RESPONSE = "ORDER_CERTIFICATE_CARD_DATA_RESPONSE";
    private String ORDER_CERTIFICATE_CARD_DATA_VERSION = "ORDER_CERTIFICATE_CARD_DATA_VERSION";
    private String ORDER_LETTERHEAD_CARD_DATA_RESPONSE = "ORDER_LETTERHEAD_CARD_DATA_RESPONSE";
    private String ORDER_LETTERHEAD_CARD_DATA_VERSION = "ORDER_LETTERHEAD_CARD_DATA_VERSION";
    private String ORDER_MAGAZINE_CARD_DATA_RESPONSE = "ORDER_MAGAZINE_CARD_DATA_RESPONSE";
    private String ORDER_MAGAZINE_CARD_DATA_VERSION = "ORDER_MAGAZINE_CARD_DATA_VERSION";
    private String PRODUCT_IMAGE_CARD_DATA_RESPONSE = "PRODUCT_IMAGE_CARD_DATA_RESPONSE";
    private String PRODUCT_IMAGE_CARD_DATA_VERSION = "PRODUCT_IMAGE_CARD_DATA_VERSION";
    private String PRODUCT_VIDEO_CARD_DATA_RESPONSE = "PRODUCT_VIDEO_CARD_DATA_RESPONSE";
    private String PRODUCT_VIDEO_CARD_DATA_VERSION = "PRODUCT_VIDEO_CARD_DATA_VERSION";

    /**
     * Runs in two phases. First it draws the cached JSON synchronously. Then it starts an
     * asynchronous Remote Config fetch, and its listener stores and redraws the card only when the
     * server's version differs from the stored one.
     */
    private void getOrderLogoCardData() {

        // An empty string is the default for a missing key, meaning nothing is cached yet, so the
        // parse is skipped and the card keeps its layout text.
        String sharedPrefOrderLogoCardResponse = SharedPref
                .getSharedPref(context).getString(ORDER_PAID_LOGO_CARD_DATA_RESPONSE, "");
        Log.d(TAG, "getOrderLogoCardData: order logo card called response from shared pref= " + sharedPrefOrderLogoCardResponse);
        if (!sharedPrefOrderLogoCardResponse.equals("")) {
            parseOrderLogoCardData(sharedPrefOrderLogoCardResponse);
        }

        // With a ten-second minimum fetch interval, a fetch made within ten seconds of the last
        // successful one is served from the library's cache instead of the network.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10).build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The listener runs on the main thread by default, so parseOrderLogoCardData can set view
        // text directly from it.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // On a failed fetch nothing changes, and the cached card drawn above
                        // stays on screen.
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                            // If the key has no value, Remote Config returns its default empty
                            // string, which fails to parse as JSON below; the catch then leaves
                            // the stored data and the card unchanged.
                            String orderLogoCardResponse = firebaseRemoteConfig.getString("logoOrder");
                            Log.d(TAG, "onComplete: firebaseRemoteConfig Order logo Card response= " + orderLogoCardResponse);
                            try {
                                // A missing stored version reads as 0. Example: first run, server
                                // "version":3, so 3 != 0 and the card is stored and drawn. A later
                                // fetch still at 3 is skipped: the code above already drew the
                                // cached copy. A server version of 0 on first run is never stored
                                // or drawn.
                                int previousVersion = SharedPref
                                        .getSharedPref(context).getInt(ORDER_PAID_LOGO_CARD_DATA_VERSION, 0);
                                Log.d(TAG, "onComplete: order logo card saved version= " + previousVersion);
                                JSONObject response = new JSONObject(orderLogoCardResponse);
                                // The "version" key is required and is read as an int. If it is
                                // missing or not numeric, getInt throws, and nothing is stored or
                                // redrawn.
                                int latestVersion = response.getInt("version");
                                Log.d(TAG, "onComplete: order logo card server version= " + latestVersion);
                                if (latestVersion != previousVersion) {
                                    // The response is written before its version, and both use
                                    // commit, which writes synchronously; the boolean result of
                                    // each commit is not checked.
                                    SharedPref
                                            .getSharedPrefEditor(context)
                                            .putString(ORDER_PAID_LOGO_CARD_DATA_RESPONSE, orderLogoCardResponse)
                                            .commit();
                                    SharedPref
                                            .getSharedPrefEditor(context)
                                            .putInt(ORDER_PAID_LOGO_CARD_DATA_VERSION, latestVersion)
                                            .commit();
                                    // Redraws from the fresh string, not the cache, and replaces
                                    // the logo button's click listener set by any earlier parse.
                                    parseOrderLogoCardData(orderLogoCardResponse);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Chooses the text set from the stored logo-order status, compared case-insensitively.
     * Example: "PENDING" selects titleDuring, descDuring and buttonDuring; "true" selects the Post
     * keys; anything else, including an empty or missing status, selects title, desc and button.
     */
    private void parseOrderLogoCardData(String orderLogoCardResponse) {
        String userLogoStatus = SharedPref.getSharedPref(context).getString(Constants.KEY_LOGO_ORDER_STATUS, "");
        Log.d(TAG, "parseOrderLogoCardData: user logo status is " + userLogoStatus);
        Log.e(TAG, "parseOrderLogoCardData: order logo card data " + orderLogoCardResponse);
        try {
            JSONObject orderLogoData = new JSONObject(orderLogoCardResponse);
            // "logoImage" must be present even though the card text does not use it. If it or any
            // chosen text key is missing, getString throws before any setText runs, so the card is
            // never left half-updated and the button gets no listener.
            String logoImageUrl = orderLogoData.getString("logoImage");
            String titleString;
            String descString;
            String buttonString;
            if (userLogoStatus.equalsIgnoreCase("Pending")) {
                titleString = orderLogoData.getString("titleDuring");
                descString = orderLogoData.getString("descDuring");
                buttonString = orderLogoData.getString("buttonDuring");
            } else if (userLogoStatus.equalsIgnoreCase("true")) {
                titleString = orderLogoData.getString("titlePost");
                descString = orderLogoData.getString("descPost");
                buttonString = orderLogoData.getString("buttonPost");
            } else {
                titleString = orderLogoData.getString("title");
                descString = orderLogoData.getString("desc");
                buttonString = orderLogoData.getString("button");
            }
            // All three strings have been read by this point, so these writes happen together or
            // not at all.
            orderLogoCardTitle.setText(titleString);
            orderLogoCardDesc.setText(descString);
            orderLogoCardButton.setText(buttonString);
            // Logs the order intent with product "PAID_LOGO_BUTTON" and no DESIGN_TYPE, unlike the
            // other cards that go through logServerEvents, and then launches the logo flow.
            orderLogoCardButton.setOnClickListener(v -> {
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_LOGO_BUTTON");
                    params.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    params.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    params.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, params);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, params);
                } catch (Exception e) {
                    Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
                }
                // "SERVICE_TYPE_LOGO" is the TYPE value that sets this card's launch apart from
                // the nine other service launches.
                Intent paidLogoIntent = new Intent(context, PaidLogoActivity.class);
                paidLogoIntent.putExtra("TYPE", "SERVICE_TYPE_LOGO");
                context.startActivity(paidLogoIntent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d(TAG, "onAttach: called");
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Sends the same bundle under EVENT_ORDER_INTENT to both analytics loggers held as static
     * fields on HomeActivity. event names the tapped button, designType names the card kind, and
     * the user, app type and phone number come from shared constants.
     */
    private void logServerEvents(String event, String designType) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, event);
            params.putString("DESIGN_TYPE", designType);
            params.putString(FirebaseConstants.KEY_USER, Constants.USER);
            params.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            params.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
            // The whole block is guarded, so a failure in either logger, for example a null static
            // field, is only logged and the caller still launches its activity.
            HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, params);
            HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, params);
        } catch (Exception e) {
            Log.e(TAG, "error caught while logging firebase event for order paid logo card" + e.getMessage());
        }
    }
}
