/*
 * Fills a group-service card with texts from Firebase Remote Config, caches them in shared
 * preferences, and wires a share-app button. onViewCreated finds the views, then
 * getWhatsAppGroupCardData draws any cached JSON straight away. It then fetches the
 * "whatsAppGroupCard" value and redraws through parseWhatsAppGroupCardData when that value's
 * "version" differs from the saved one. Parsing picks paid or unpaid texts from a stored flag, and
 * the card button logs an analytics event and opens ServicesActivity.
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
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityServicesFragment extends Fragment {

    private static final String TAG = "CommunityServicesFragme";

    Context context;

    TextView shareAppTextView;
    ImageView whatsAppGroupsImage;
    private TextView whatsAppGroupCardTitle;
    private TextView whatsAppGroupCardDesc;
    private TextView whatsAppGroupCardButton;

    /**
     * Preference keys under which the last accepted card JSON and its version number are cached.
     */
    private String WHATSAPP_GROUP_CARD_DATA_RESPONSE = "WHATSAPP_GROUP_CARD_DATA_RESPONSE";
    private String WHATSAPP_GROUP_CARD_DATA_VERSION = "WHATSAPP_GROUP_CARD_DATA_VERSION";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        return inflater.inflate(R.layout.fragment_community_services, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");
        shareAppTextView = view.findViewById(R.id.share_app_text_view);
        whatsAppGroupCardTitle = view.findViewById(R.id.whatsapp_groups_title_text_view);
        whatsAppGroupCardDesc = view.findViewById(R.id.whatsapp_groups_desc_text_view);
        whatsAppGroupCardButton = view.findViewById(R.id.whatsapp_groups_button);
        whatsAppGroupsImage=view.findViewById(R.id.whatsapp_groups_image_view);


        getWhatsAppGroupCardData();
        // Sends a plain-text share through a chooser; the text is built from the deep-link URL and
        // referral-code constants.
        shareAppTextView.setOnClickListener((View clickedView) -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\nDownload करें 'OpenUp' app: India ka Business Social Network. \n" + Api.OPENUP_APP_DEEP_LINK_URL + Constants.REFER_CODE);
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Refer Now");
            startActivity(shareIntent);
        });


    }

    private void getWhatsAppGroupCardData() {
        // An empty default means nothing is cached yet, so on first run the card keeps its layout
        // texts until a remote fetch succeeds.
        String response=SharedPref.getSharedPref(context).getString(WHATSAPP_GROUP_CARD_DATA_RESPONSE,"");

        Log.d(TAG, "getWhatsAppGroupCardData: whatsApp group card called response from shared pref= " + response);

        if (!response.equals("")) {
            parseWhatsAppGroupCardData(response);
        }

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 10-second minimum fetch interval means opens within 10 seconds of a fetch get cached
        // config values, not a new network fetch.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();

        firebaseRemoteConfig.setConfigSettings(remoteConfigSettings);
        firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        // The fetch is asynchronous and this listener runs later. A failed task leaves whatever
        // cached card was already drawn.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate();
                            String response = firebaseRemoteConfig.getString("whatsAppGroupCard");
                            Log.d(TAG, "onComplete: firebaseRemoteConfig whatsApp groups Card response= " + response);
                            try {
                                // The saved version defaults to 0, so with nothing cached a server
                                // version of 0 is never stored or drawn, while any other number
                                // is.
                                int savedVersion=SharedPref.getSharedPref(context).getInt(WHATSAPP_GROUP_CARD_DATA_VERSION,0);
                                Log.d(TAG, "onComplete: whatsApp groups card saved version= "+savedVersion);
                                JSONObject jsonObject = new JSONObject(response);
                                int serverVersion=jsonObject.getInt("version");
                                Log.d(TAG, "onComplete: whatsApp groups card server version= "+serverVersion);
                                // iAgreeImage is read before the version check, so if that key is
                                // missing the update is skipped even when the version differs.
                                String iAgreeImageUrl= jsonObject.getString("iAgreeImage");
                                // The check is for inequality, so any change, including a lower
                                // version, replaces the cache.
                                if(serverVersion!=savedVersion) {
                                    // commit writes each value synchronously before the card is
                                    // redrawn.
                                    SharedPref.getSharedPrefEditor(context).putString(WHATSAPP_GROUP_CARD_DATA_RESPONSE,response).commit();
                                    SharedPref.getSharedPrefEditor(context).putInt(WHATSAPP_GROUP_CARD_DATA_VERSION, serverVersion).commit();
                                    SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_WHATSAPP_TERMS_AND_CONDITIONS_IMAGE_URL,iAgreeImageUrl).commit();
                                    parseWhatsAppGroupCardData(response);

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    private void parseWhatsAppGroupCardData(String response) {
        // Stored as a string; only "true", in any letter case, selects the Post texts, and the
        // empty default or any other value selects the plain ones.
        String hasUserPaid = SharedPref.getSharedPref(context).getString(Constants.KEY_WHATSAPP_GROUP_PAID,"");
        Log.d(TAG, "parseWhatsAppGroupCardData: has user paid for any whatsApp group "+hasUserPaid);
        Log.e(TAG, "parseWhatsAppGroupCardData: whatsApp group card data response= "+response );

        try {
            JSONObject jsonObject = new JSONObject(response);
            // The "logo" key must be present; if it is missing, the JSONException skips every text
            // update and the button listener below.
            String logoUrl = jsonObject.getString("logo");
            //saving in static variable
            Constants.WHATSAPP_TNC_URL=jsonObject.getString("iAgreeImage");
            String cardTitle;
            String cardDesc;
            String button;
            // Both branches need all three of their keys; one missing key leaves every text
            // unchanged, because setText runs only after all have been read.
            if(hasUserPaid.equalsIgnoreCase("true")){
                cardTitle=jsonObject.getString("titlePost");
                cardDesc=jsonObject.getString("descPost");
                button=jsonObject.getString("buttonPost");
            }else{
                cardTitle=jsonObject.getString("title");
                cardDesc=jsonObject.getString("desc");
                button=jsonObject.getString("button");
            }

            whatsAppGroupCardTitle.setText(cardTitle);
            whatsAppGroupCardDesc.setText(cardDesc);
            whatsAppGroupCardButton.setText(button);
            whatsAppGroupCardButton.setOnClickListener(view -> {

                // Analytics failures are caught here so they never stop the navigation below.
                try {
                    //logging firebase EVENT_ORDER_INTENT
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WHATSAPP_GROUP_BUTTON");
                    bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                    bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                    bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, bundle);
                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_INTENT, bundle);
                }catch(Exception e){
                    Log.e(TAG, "error caught while logging firebase event for whatsApp group card"+e.getMessage() );
                }

                //start servicesActivity with whatsApp group data
                Intent intent = new Intent(context, ServicesActivity.class);
                // The host context from onAttach is used to start the activity and is cast to
                // Activity for the transition animation, so the fragment must be attached to an
                // Activity.
                intent.putExtra("SERVICES", "Whatsapp Group List");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for preferences and for starting ServicesActivity from the card button.
        this.context = context;
        Log.d(TAG, "onAttach: called");
    }
}
