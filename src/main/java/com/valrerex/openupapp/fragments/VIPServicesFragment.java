/*
 * Shows a screen of paid-service cards plus a share link, and routes each card's button to the
 * same order screen. onAttach stores the host context, onCreateView inflates the layout, and
 * onViewCreated looks up every view and attaches the click listeners. Each card listener first
 * records an analytics event through logServerEvents, then starts PaidLogoActivity with a TYPE
 * extra naming the service. The listeners depend on context having been set in onAttach, which the
 * fragment lifecycle runs before onViewCreated.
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

import androidx.fragment.app.Fragment;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.FirebaseConstants;

public class VIPServicesFragment extends Fragment {

    /**
     * Log tag shared by the lifecycle logs and the error log in logServerEvents.
     */
    private final static String TAG = "VIPServicesFragment";
    /**
     * Host context, assigned in onAttach and read by every card listener to build the Intent,
     * start the activity and, after a cast to Activity, set the transition animation.
     */
    Context context;

    /**
     * Tapping this view opens the system share chooser with the referral message.
     */
    TextView shareAppTextView;

    /**
     * Each card is held as four views (title, description, button, image), bound in onViewCreated
     * from ids sharing the card's prefix; only the button is given a listener in this class.
     */
    TextView whatsAppDPCardTitle;
    TextView whatsAppDPCardDesc;
    TextView whatsAppDPCardButton;
    ImageView whatsAppDPCardImage;


    TextView createIconsCardTitle;
    TextView createIconsCardDesc;
    TextView createIconsCardButton;
    ImageView createIconsCardImage;


    TextView orderBadgesCardTitle;
    TextView orderBadgesCardDesc;
    TextView orderBadgesCardButton;
    ImageView orderBadgesCardImage;


    TextView VIPImagesCardTitle;
    TextView VIPImagesCardDesc;
    TextView VIPImagesCardButton;
    ImageView VIPImagesCardImage;


    TextView instagramStoriesCardTitle;
    TextView instagramStoriesCardDesc;
    TextView instagramStoriesCardButton;
    ImageView instagramStoriesCardImage;


    TextView videoMessageCardTitle;
    TextView videoMessageCardDesc;
    TextView videoMessageCardButton;
    ImageView videoMessageCardImage;


    TextView audioMessageCardTitle;
    TextView audioMessageCardDesc;
    TextView audioMessageCardButton;
    ImageView audioMessageCardImage;


    TextView facebookBannersCardTitle;
    TextView facebookBannersCardDesc;
    TextView facebookBannersCardButton;
    ImageView facebookBannersCardImage;

    TextView animatedSMPostCardTitle;
    TextView animatedSMPostCardDesc;
    TextView animatedSMPostCardButton;
    ImageView animatedSMPostCardImage;


    TextView facebookAdsCardTitle;
    TextView facebookAdsCardDesc;
    TextView facebookAdsCardButton;
    ImageView facebookAdsCardImage;


    TextView ebookCardTitle;
    TextView ebookCardDesc;
    TextView ebookCardButton;
    ImageView ebookCardImage;



    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Log.d( TAG , "onCreate: called" );
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        Log.d( TAG , "onCreateView: called" );
        return inflater.inflate( R.layout.fragment_vip_services , container , false );
    }

    @Override
    public void onViewCreated( View view , Bundle savedInstanceState ) {
        super.onViewCreated( view , savedInstanceState );
        Log.d( TAG , "onViewCreated: called" );

        // findViewById returns null when the id is not in fragment_vip_services, and the
        // setOnClickListener calls below would then throw a NullPointerException, so each id here
        // must exist in that layout.
        shareAppTextView = view.findViewById( R.id.share_app_text_view );

        whatsAppDPCardTitle = view.findViewById( R.id.whatsapp_dp_title_text_view );
        whatsAppDPCardDesc = view.findViewById( R.id.whatsapp_dp_desc_text_view );
        whatsAppDPCardButton = view.findViewById( R.id.whatsapp_dp_button );
        whatsAppDPCardImage = view.findViewById( R.id.whatsapp_dp_image_view );


        createIconsCardTitle = view.findViewById( R.id.create_icons_title_text_view );
        createIconsCardDesc = view.findViewById( R.id.create_icons_desc_text_view );
        createIconsCardButton = view.findViewById( R.id.create_icons_button );
        createIconsCardImage = view.findViewById( R.id.create_icons_image_view );


        orderBadgesCardTitle = view.findViewById( R.id.order_badges_title_text_view );
        orderBadgesCardDesc = view.findViewById( R.id.order_badges_desc_text_view );
        orderBadgesCardButton = view.findViewById( R.id.order_badges_button );
        orderBadgesCardImage = view.findViewById( R.id.order_badges_image_view );


        VIPImagesCardTitle = view.findViewById( R.id.vip_images_title_text_view );
        VIPImagesCardDesc = view.findViewById( R.id.vip_images_desc_text_view );
        VIPImagesCardButton = view.findViewById( R.id.vip_images_button );
        VIPImagesCardImage = view.findViewById( R.id.vip_images_image_view );


        instagramStoriesCardTitle = view.findViewById( R.id.instagram_stories_title_text_view );
        instagramStoriesCardDesc = view.findViewById( R.id.instagram_stories_desc_text_view );
        instagramStoriesCardButton = view.findViewById( R.id.instagram_stories_button );
        instagramStoriesCardImage = view.findViewById( R.id.instagram_stories_image_view );


        videoMessageCardTitle = view.findViewById( R.id.video_messages_title_text_view );
        videoMessageCardDesc = view.findViewById( R.id.video_messages_desc_text_view );
        videoMessageCardButton = view.findViewById( R.id.video_messages_button );
        videoMessageCardImage = view.findViewById( R.id.video_messages_image_view );


        audioMessageCardTitle = view.findViewById( R.id.audio_messages_title_text_view );
        audioMessageCardDesc = view.findViewById( R.id.audio_messages_desc_text_view );
        audioMessageCardButton = view.findViewById( R.id.audio_messages_button );
        audioMessageCardImage = view.findViewById( R.id.audio_messages_image_view );


        facebookBannersCardTitle = view.findViewById( R.id.facebook_banner_title_text_view );
        facebookBannersCardDesc = view.findViewById( R.id.facebook_banner_desc_text_view );
        facebookBannersCardButton = view.findViewById( R.id.facebook_banner_button );
        facebookBannersCardImage = view.findViewById( R.id.facebook_banner_image_view );


        animatedSMPostCardTitle = view.findViewById( R.id.animated_sm_post_title_text_view );
        animatedSMPostCardDesc = view.findViewById( R.id.animated_sm_post_desc_text_view );
        animatedSMPostCardButton = view.findViewById( R.id.animated_sm_post_button );
        animatedSMPostCardImage = view.findViewById( R.id.animated_sm_post_image_view );


        facebookAdsCardTitle = view.findViewById( R.id.facebook_ad_title_text_view );
        facebookAdsCardDesc = view.findViewById( R.id.facebook_ad_desc_text_view );
        facebookAdsCardButton = view.findViewById( R.id.facebook_ad_button );
        facebookAdsCardImage = view.findViewById( R.id.facebook_ad_image_view );


        ebookCardTitle = view.findViewById( R.id.ebook_title_text_view );
        ebookCardDesc = view.findViewById( R.id.ebook_desc_text_view );
        ebookCardButton = view.findViewById( R.id.ebook_button );
        ebookCardImage = view.findViewById( R.id.ebook_image_view );



        // Builds an implicit ACTION_SEND intent; the chooser lets the user pick any app that
        // accepts plain text.
        shareAppTextView.setOnClickListener( v -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction( Intent.ACTION_SEND );
            // The link is Api.OPENUP_APP_DEEP_LINK_URL followed directly by Constants.REFER_CODE
            // with no separator, so the URL constant must end exactly where the code belongs; the
            // two leading newlines put blank lines before the message.
            shareIntent.putExtra( Intent.EXTRA_TEXT , "\n" + "\n" + "Download करें " + "'OpenUp' app:" + " India ka Business Social Network. \n" + Api.OPENUP_APP_DEEP_LINK_URL + Constants.REFER_CODE );
            shareIntent.setType( "text/plain" );
            // createChooser shows the picker on every tap instead of reusing a default app, with
            // "Refer Now" as the picker title.
            startActivity( Intent.createChooser( shareIntent , "Refer Now" ) );
        } );



        // Logs before launching, so the event is recorded even if the user backs out of the next
        // screen; a logging failure is caught inside logServerEvents and does not stop the launch.
        whatsAppDPCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //logEvent_firebase
                logServerEvents( "WHATSAPP_DP_BUTTON" , "WHATSAPP_DP" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                // All card buttons open the same PaidLogoActivity, and this TYPE string is the
                // only value that tells the launches apart, so each card must keep its own
                // distinct value.
                intent.putExtra( "TYPE" , "SERVICE_TYPE_WHATSAPP_DP" );
                // Launches through the stored context, and the following cast to Activity throws
                // ClassCastException if the fragment is ever attached to a context that is not an
                // Activity.
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs ORDER_ICONS_BUTTON with design type ICONS, then opens the order screen with
        // SERVICE_TYPE_CREATE_ICONS.
        createIconsCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "ORDER_ICONS_BUTTON" , "ICONS" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_CREATE_ICONS" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs ORDER_BADGES_BUTTON with design type BADGE; the design type string differs from the
        // TYPE value, so the analytics and launch strings must be edited separately.
        orderBadgesCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "ORDER_BADGES_BUTTON" , "BADGE" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_ORDER_BADGES" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs VIP_IMAGES_BUTTON / VIP_IMAGES and opens the order screen with
        // SERVICE_TYPE_VIP_IMAGES.
        VIPImagesCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "VIP_IMAGES_BUTTON" , "VIP_IMAGES" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_VIP_IMAGES" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs INSTAGRAM_STORIES_BUTTON / INSTAGRAM_STORIES and opens the order screen with
        // SERVICE_TYPE_INSTAGRAM_STORIES.
        instagramStoriesCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "INSTAGRAM_STORIES_BUTTON" , "INSTAGRAM_STORIES" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_INSTAGRAM_STORIES" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs VIDEO_MESSAGE_BUTTON / VIDEO_MESSAGE; note the TYPE value uses the plural
        // VIDEO_MESSAGES.
        videoMessageCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "VIDEO_MESSAGE_BUTTON" , "VIDEO_MESSAGE" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_VIDEO_MESSAGES" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs AUDIO_MESSAGE_BUTTON / AUDIO_MESSAGE; the TYPE value uses the plural
        // AUDIO_MESSAGES.
        audioMessageCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "AUDIO_MESSAGE_BUTTON" , "AUDIO_MESSAGE" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_AUDIO_MESSAGES" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs FACEBOOK_BANNER_BUTTON / FACEBOOK_BANNER and opens the order screen with
        // SERVICE_TYPE_FACEBOOK_BANNERS.
        facebookBannersCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "FACEBOOK_BANNER_BUTTON" , "FACEBOOK_BANNER" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_FACEBOOK_BANNERS" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs ANIMATED_SOCIAL_MEDIA_POST_BUTTON / ANIMATED_SOCIAL_MEDIA_POST, while the TYPE
        // value uses the short form ANIMATED_SM_POST.
        animatedSMPostCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "ANIMATED_SOCIAL_MEDIA_POST_BUTTON" , "ANIMATED_SOCIAL_MEDIA_POST" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_ANIMATED_SM_POST" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Logs FACEBOOK_ADS_BUTTON / FACEBOOK_ADS and opens the order screen with
        // SERVICE_TYPE_FACEBOOK_ADS.
        facebookAdsCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "FACEBOOK_ADS_BUTTON" , "FACEBOOK_ADS" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_FACEBOOK_ADS" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


        // Last card: logs EBOOK_BUTTON / EBOOK and opens the order screen with SERVICE_TYPE_EBOOK.
        ebookCardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                //firebase_event
                logServerEvents( "EBOOK_BUTTON" , "EBOOK" );
                //startActivity
                Intent intent = new Intent( context , PaidLogoActivity.class );
                intent.putExtra( "TYPE" , "SERVICE_TYPE_EBOOK" );
                context.startActivity( intent );
                ((Activity) context).overridePendingTransition( R.animator.enter , R.animator.exit );
            }
        } );


    }

    /**
     * The lifecycle calls this before onCreate and onViewCreated, so context is set before any
     * listener can be created or clicked.
     */
    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        this.context = context;
    }


    /**
     * Packs the clicked button name, the design type, the user, the app type and the phone number
     * into one Bundle and sends it under the same event name to both analytics objects held
     * statically on HomeActivity. For example, the ebook card sends ordered product EBOOK_BUTTON
     * and DESIGN_TYPE EBOOK.
     */
    private void logServerEvents( String clicked_on , String design_type ) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString( FirebaseConstants.KEY_ORDERED_PRODUCT , clicked_on );
            bundle.putString( "DESIGN_TYPE" , design_type );
            // User and phone number are read from static fields in Constants at click time, so the
            // event carries whatever values they hold at that moment, including null.
            bundle.putString( FirebaseConstants.KEY_USER , Constants.USER );
            bundle.putString( FirebaseConstants.KEY_APP_TYPE , FirebaseConstants.VALUE_APP_TYPE );
            bundle.putString( FirebaseConstants.KEY_PHONE_NUMBER , Constants.PHONE_NUMBER );
            // Both calls share one try block, so if the Firebase call throws (for example a
            // NullPointerException because HomeActivity.firebaseAnalytics is still null), the
            // Facebook event is not sent either.
            HomeActivity.firebaseAnalytics.logEvent( FirebaseConstants.EVENT_ORDER_INTENT , bundle );
            HomeActivity.facebookAnalytics.logEvent( FirebaseConstants.EVENT_ORDER_INTENT , bundle );
        } catch ( Exception e ) {
            // Any exception ends here and is only logged, so the caller continues to the activity
            // launch; the message is concatenated with no separator before the exception text.
            Log.e( TAG , "error caught while logging firebase event for order paid logo card" + e.getMessage() );
        }
    } //ends logServerEvents method
}
