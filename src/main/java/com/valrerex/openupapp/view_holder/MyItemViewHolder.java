/*
 * Binds one image card in a scrolling feed and runs the actions on it: showing the picture with
 * its logo, overlay and template strip, sharing, picking a download count, and opening paid design
 * screens. bindData stores the context, list, item and flags in fields, places the logo and
 * circular overlay from per-item coordinates scaled to the screen width, and wires each button. A
 * share tap starts a chain of Volley callbacks that pass one mutable bitmap and canvas held in
 * fields: setBrandNameOverImage, then setImageOverImage or setOpenUpLogoOverImage, then
 * setWhiteStripBelowImage and a template builder, ending in shareImageIntent. Much of the
 * behaviour is steered by static values in Constants and MyAdapter rather than by the item.
 */
package com.valrerex.openupapp.view_holder;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.PaidLogoActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.adapters.MyAdapter;
import com.valrerex.openupapp.edit_image.EditImageActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.services.MyImagesDownloadService;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.ImageUtils;
import com.valrerex.openupapp.util.SharedPref;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import static com.valrerex.openupapp.helper.Constants.BRAND_NAME;
import static com.valrerex.openupapp.helper.Constants.EMAIL;
import static com.valrerex.openupapp.helper.Constants.KEY_ADDRESS;
import static com.valrerex.openupapp.helper.Constants.KEY_DEFAULT_TEMPLATE_URL;
import static com.valrerex.openupapp.helper.Constants.KEY_EMAIL;
import static com.valrerex.openupapp.helper.Constants.PAID_FOR_WATERMARK_REMOVAL;
import static com.valrerex.openupapp.helper.Constants.PHONE_NUMBER;
import static com.valrerex.openupapp.helper.Constants.REFER_CODE;
import static com.valrerex.openupapp.helper.Constants.SHOW_BRAND_NAME_ON_IMAGE;
import static com.valrerex.openupapp.helper.Constants.SHOW_TEMPLATE_ON_IMAGE;
import static com.valrerex.openupapp.helper.Constants.SUBSCRIBED;
import static com.valrerex.openupapp.helper.Constants.USER;
import static com.valrerex.openupapp.helper.Constants.USER_ADDRESS;
import static com.valrerex.openupapp.helper.Constants.USER_DEFAULT_TEMPLATE_URL;
import static com.valrerex.openupapp.helper.Constants.WALLET_AMOUNT;
import static com.valrerex.openupapp.helper.Constants.getNowDataArray;
import static com.valrerex.openupapp.helper.Constants.setWalletAmount;

/**
 * RecyclerView hands the same holder to many items in turn, so bindData clears relativeLayout and
 * rewrites texts and listeners on each call. The holder's fields always describe the most recent
 * binding and the most recent share.
 */
public class MyItemViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "MyItemViewHolder";

    /**
     * Passed to requestPermissions by the download button; the Activity's permission result
     * callback receives this same number, which is how that request is matched.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 10;
    private Button myItemActionButton;
    private ImageView photoView;
    private ImageButton shareImageFree;
    private ImageButton buttonDownloadImage;
    private TextView tvImageTag, tvImageDescription;
    private ImageButton addLogo;
    private ImageButton shareImageOnWhatsapp;
    private TextView tvShareOnWhatsApp, tvShare, tvViews;
    /**
     * Shared by setWalletLayout and showRatingDialogue, each of which assigns a new dialog; the
     * rating dialog's button lambdas dismiss whatever the field holds at tap time.
     * buildAlertDialog uses its own local dialog and leaves this field alone.
     */
    private AlertDialog alertDialog;
    private ImageView templateImageView;
    private ImageView templateBGImageView;
    private ImageView ivLogoImage;
    /**
     * Computed in bindData from the display metrics. The item's logo size and y value are treated
     * as thousandths of the screen width, and phoneWidth and phoneHeight also size the dialogs as
     * 80% wide by 60% or 40% tall.
     */
    private float newLogoWidth, newLogoHeight, logoPositionFromTop, logoPositionFromLeft, phoneWidth, phoneHeight;
    /**
     * Created fresh in each bindData call. setBrandNameOverImage shows it at the start of a share,
     * and shareImageIntent or saveImage dismisses it at the end of the chain.
     */
    private ProgressDialog progressDialog;
    /**
     * Working copy of the image being shared. setBrandNameOverImage fills it with a mutable
     * ARGB_8888 copy; later steps draw on it through canvas, and the template builders may replace
     * it with a taller composed bitmap.
     */
    private Bitmap bitmapImage;
    /**
     * Draws into bitmapImage. It is created once per share in setBrandNameOverImage and reused by
     * setImageOverImage and setOpenUpLogoOverImage, so those steps only work after that first
     * download has arrived.
     */
    private Canvas canvas;
    /**
     * Circle-cropped, rescaled overlay picture that setImageOverImage draws onto bitmapImage
     * before the chain moves on.
     */
    private Bitmap bittsUserImage;
    private RelativeLayout relativeLayout;
    private TextView addBusinessInfoTextView;
    private TextView postedByTextView;
    private Context context;
    /**
     * shareImageIntent reads the share caption from this list at the bound position, not from
     * imageData.
     */
    private ArrayList<ImageData> imageDataArrayList;
    /**
     * Item from the latest bindData; setTextWhenPosted, the download dialog and saveImage read it
     * through this field, so they see the newest binding.
     */
    ImageData imageData;
    /**
     * Opened and closed inside saveImage for each save; nothing else writes to it.
     */
    OutputStream fileOutputStream;
    private String imagePurchased;
    /**
     * When true, shared images skip the watermark logo and go straight to setWhiteStripBelowImage.
     */
    boolean isTagPurchased = false;
    /**
     * SERVICE_TYPE_* strings are sent as the TYPE extra to PaidLogoActivity;
     * getServiceTypeCorrespondingToDesignType maps each DESIGN_TYPE_* key below to one of them.
     */
    public static final String SERVICE_TYPE_LOGO = "SERVICE_TYPE_LOGO";
    public static final String SERVICE_TYPE_ORDER_CERTIFICATE = "SERVICE_TYPE_ORDER_CERTIFICATE";
    public static final String SERVICE_TYPE_ORDER_LETTERHEAD = "SERVICE_TYPE_ORDER_LETTERHEAD";
    public static final String SERVICE_TYPE_ORDER_MAGAZINE = "SERVICE_TYPE_ORDER_MAGAZINE";
    public static final String SERVICE_TYPE_ORDER_POSTER = "SERVICE_TYPE_ORDER_POSTER";
    public static final String SERVICE_TYPE_ORDER_TEMPLATE = "SERVICE_TYPE_ORDER_TEMPLATE";
    public static final String SERVICE_TYPE_ORDER_BADGES = "SERVICE_TYPE_ORDER_BADGES";
    public static final String SERVICE_TYPE_BUSINESS_CARD = "SERVICE_TYPE_BUSINESS_CARD";
    public static final String SERVICE_TYPE_EBOOK = "SERVICE_TYPE_EBOOK";
    public static final String SERVICE_TYPE_ANIMATE_LOGOS = "SERVICE_TYPE_ANIMATE_LOGOS";
    public static final String SERVICE_TYPE_ANIMATED_SM_POST = "SERVICE_TYPE_ANIMATED_SM_POST";
    public static final String SERVICE_TYPE_AUDIO_MESSAGES = "SERVICE_TYPE_AUDIO_MESSAGES";
    public static final String SERVICE_TYPE_VIDEO_MESSAGES = "SERVICE_TYPE_VIDEO_MESSAGES";
    public static final String SERVICE_TYPE_WHATSAPP_DP = "SERVICE_TYPE_WHATSAPP_DP";
    public static final String SERVICE_TYPE_CREATE_ICONS = "SERVICE_TYPE_CREATE_ICONS";
    public static final String SERVICE_TYPE_PRODUCT_IMAGE = "SERVICE_TYPE_PRODUCT_IMAGE";
    public static final String SERVICE_TYPE_PRODUCT_VIDEO = "SERVICE_TYPE_PRODUCT_VIDEO";
    public static final String SERVICE_TYPE_INSTAGRAM_STORIES = "SERVICE_TYPE_INSTAGRAM_STORIES";
    public static final String SERVICE_TYPE_VIP_IMAGES = "SERVICE_TYPE_VIP_IMAGES";
    public static final String SERVICE_TYPE_FACEBOOK_BANNERS = "SERVICE_TYPE_FACEBOOK_BANNERS";
    public static final String SERVICE_TYPE_FACEBOOK_ADS = "SERVICE_TYPE_FACEBOOK_ADS";
    /**
     * Lower-case design keys matched exactly by the switch in
     * getServiceTypeCorrespondingToDesignType. bindData lower-cases its key before the lookup,
     * while getNowButtonSetup passes adToWhere unchanged.
     */
    public static final String DESIGN_TYPE_LOGO = "logo";
    public static final String DESIGN_TYPE_CERTIFICATE = "certificate";
    public static final String DESIGN_TYPE_LETTERHEAD = "lhead";
    public static final String DESIGN_TYPE_MAGAZINE = "magazine";
    public static final String DESIGN_TYPE_POSTER = "poster";
    public static final String DESIGN_TYPE_TEMPLATE = "template";
    public static final String DESIGN_TYPE_ORDER_BADGES = "badge";
    public static final String DESIGN_TYPE_BUSINESS_CARD = "bcard";
    public static final String DESIGN_TYPE_EBOOK = "ebook";
    public static final String DESIGN_TYPE_ANIMATED_LOGOS = "alogo";
    public static final String DESIGN_TYPE_ANIMATED_SM_POST = "asocial";
    public static final String DESIGN_TYPE_AUDIO_MESSAGES = "amessage";
    public static final String DESIGN_TYPE_VIDEO_MESSAGES = "vmessage";
    public static final String DESIGN_TYPE_WHATSAPP_DP = "wadp";
    public static final String DESIGN_TYPE_CREATE_ICONS = "icon";
    public static final String DESIGN_TYPE_PRODUCT_IMAGE = "prodimage";
    public static final String DESIGN_TYPE_PRODUCT_VIDEO = "prodvideo";
    public static final String DESIGN_TYPE_INSTAGRAM_STORIES = "instastory";
    public static final String DESIGN_TYPE_VIP_IMAGES = "vipimage";
    public static final String DESIGN_TYPE_FACEBOOK_BANNERS = "fbb";
    public static final String DESIGN_TYPE_FACEBOOK_ADS = "fbad";

    /**
     * Looks up the card's views once; bindData reuses these references for each item the holder
     * shows.
     */
    public MyItemViewHolder(View itemView) {
        super(itemView);
        photoView = itemView.findViewById(R.id.photo_view);
        shareImageFree = itemView.findViewById(R.id.btnShareImageFree);
        buttonDownloadImage = itemView.findViewById(R.id.buttonDownloadImage);
        addLogo = itemView.findViewById(R.id.btnAddLogo);
        shareImageOnWhatsapp = itemView.findViewById(R.id.btnshareWhatsapp);
        tvImageTag = itemView.findViewById(R.id.tvImageTag);
        templateImageView = itemView.findViewById(R.id.template_view);
        templateBGImageView = itemView.findViewById(R.id.template_bg_view);
        tvImageDescription = itemView.findViewById(R.id.tvImageDescription);
        ivLogoImage = itemView.findViewById(R.id.iv_logo_image);
        addBusinessInfoTextView = itemView.findViewById(R.id.add_business_info_text_view);
        postedByTextView = itemView.findViewById(R.id.tv_posted_by);
        tvShareOnWhatsApp = itemView.findViewById(R.id.tv_number_of_share_whatsapp);
        tvShare = itemView.findViewById(R.id.tv_number_of_share);
        tvViews = itemView.findViewById(R.id.tv_views);
        relativeLayout = itemView.findViewById(R.id.relative_layout_item_card);
        myItemActionButton = itemView.findViewById(R.id.my_item_action_button);
    }

    /**
     * pos is captured by the click listeners and later used by shareImageIntent to read the
     * caption from imageDataArrayList. isTagPurchased is stored in a field, so a share chain reads
     * whatever value the latest binding left there.
     */
    public void bindData(Context context, ArrayList<ImageData> imageDataArrayList, ImageData data, int pos, boolean displayFreeImageView, boolean isTagPurchased) {
        this.context = context;
        this.imageDataArrayList = imageDataArrayList;
        // A new ProgressDialog per bind, tied to the context passed in for this binding.
        progressDialog = new ProgressDialog(context);
        this.imageData = data;
        this.isTagPurchased = isTagPurchased;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        phoneWidth = displayMetrics.widthPixels;
        phoneHeight = displayMetrics.heightPixels;
        // Worked example on a 1080-pixel-wide screen: logo width 200 and height 150 give 216 by
        // 162 pixels, logo y 50 gives a top of 54, and the centred left edge is (1080 - 216) / 2 =
        // 432. Both dimensions scale by the same width factor, so the logo keeps its proportions
        // whatever the screen height.
        newLogoWidth = phoneWidth * data.getLogoWidth() / 1000;
        newLogoHeight = phoneWidth * data.getLogoHeight() / 1000;
        logoPositionFromTop = data.getLogoYValue() * (phoneWidth / 1000);
        logoPositionFromLeft = (phoneWidth - newLogoWidth) / 2;
        // Removes any circular overlay added when this holder showed an earlier item; without it,
        // overlays from recycled bindings would pile up in the card.
        relativeLayout.removeAllViews();

        // Paid-tag cards keep their picture and texts but have the share, edit, business-info,
        // download and tag controls switched off.
        if (displayFreeImageView) {
            Log.d(TAG, "bindData: this is a paid tag");
            shareImageOnWhatsapp.setEnabled(false);
            shareImageFree.setEnabled(false);
            addLogo.setEnabled(false);
            addBusinessInfoTextView.setEnabled(false);
            buttonDownloadImage.setEnabled(false);
            tvImageTag.setEnabled(false);
        }

        // The logo is positioned and loaded only after the main photo arrives, so a failed photo
        // load skips the logo placement, the logo load and the image-set analytics event.
        Picasso.get().load(data.getSourceLink()).placeholder(R.drawable.openupicon).into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    ivLogoImage.setX(logoPositionFromLeft);
                    ivLogoImage.setY(logoPositionFromTop);
                    // resize takes the scaled size cast to int, so 216.9 pixels becomes 216.
                    Picasso.get().load(data.getLogoSourceLink())
                            .resize((int) (newLogoWidth), (int) (newLogoHeight))
                            .into(ivLogoImage);
                    Log.e(TAG, "onSuccess: logo source link= " + data.getLogoSourceLink());
                    // Fires on each successful photo load, which includes rebinding the same item
                    // when it scrolls back into view.
                    logImageSetEvent(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        try {
            // Only the exact string "true" after trimming adds the overlay. A null value throws,
            // is caught below, and the card simply gets no overlay.
            if (data.getOverLayedImage().trim().equals("true")) {
                CircleImageView circleImageView = new CircleImageView(context);
                // Overlay coordinates arrive as strings in the same thousandths-of-width units as
                // the logo. Example on a 1080-wide screen: x "120" gives 120 * 1.08 = 129.6, cast
                // to 129, plus 1 = 130 pixels. A non-numeric string throws NumberFormatException,
                // which is caught below, and no overlay is added.
                int x = (int) ((Float.parseFloat(data.getX())) * (phoneWidth / 1000)) + 1;
                int y = (int) ((Float.parseFloat(data.getY())) * (phoneWidth / 1000)) + 1;
                int width = (int) ((Float.parseFloat(data.getIoiWidth())) * (phoneWidth / 1000)) + 1;
                int height = (int) ((Float.parseFloat(data.getIoiHeight())) * (phoneWidth / 1000)) + 1;

                // In the feed an empty link shows Api.OPENUP_PROFILE_URL, whereas
                // setImageOverImage draws no overlay on the shared bitmap in that case.
                if (data.getIoiSourceLink().trim().equals("")) {
                    Picasso.get().load(Api.OPENUP_PROFILE_URL).into(circleImageView);
                } else {
                    Picasso.get().load(data.getIoiSourceLink()).into(circleImageView);
                }
                // Position comes from left and top margins inside relativeLayout, so x and y are
                // offsets from its top-left corner.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.setMargins(x, y, 0, 0);
                circleImageView.setLayoutParams(params);
                // Elevation exists only from Lollipop on, hence the version check; it raises the
                // overlay above siblings drawn without elevation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    circleImageView.setElevation(10);
                }
                relativeLayout.addView(circleImageView);
                // The whole item goes to ServicesActivity as a Serializable under "data" inside a
                // nested bundle, with the title extra fixed to "Image_Fragment_Profile".
                circleImageView.setOnClickListener(view -> {
                    Intent intent = new Intent(context, ServicesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", data);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra(ServicesActivity.EXTRA_SERVICES_TITLE, "Image_Fragment_Profile");
                    context.startActivity(intent);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "bindData: " + e.getMessage());
        }

        // EMAIL and USER_ADDRESS are static values shared app-wide. Refreshing them here, before
        // showTemplateInFeedImage runs further down, lets the second and third template previews
        // draw the latest saved email and address; missing keys yield empty strings.
        EMAIL = SharedPref.getSharedPref(context).getString(KEY_EMAIL, "");
        Constants.USER_ADDRESS = SharedPref.getSharedPref(context).getString(KEY_ADDRESS, "");


        // Zero views is shown as "1" instead of 0; both branches make the view count visible.
        if (data.getViews() != 0) {
            tvViews.setVisibility(View.VISIBLE);
            tvViews.setText(context.getResources().getString(R.string.all_views, Constants.format(data.getViews())));
        } else {
            tvViews.setVisibility(View.VISIBLE);
            tvViews.setText(context.getResources().getString(R.string.all_views, "1"));
        }
        // The share counters come from the item as bound; the click handlers below display the
        // bound value plus one.
        tvShare.setText(context.getResources().getString(R.string.all_like_share, Constants.format(data.getShare())));
        tvShareOnWhatsApp.setText(context.getResources().getString(R.string.all_like_share, Constants.format(data.getWhatsappshare())));
        // Order matters: setTextWhenPosted and showTemplateInFeedImage read the imageData field
        // and the static template values refreshed above.
        setTextWhenPosted();
        showTemplateInFeedImage(imageData, phoneWidth);
        getNowButtonSetup(data);
        tvImageDescription.setText(data.getImgDescription());
        // Tags are shown with a leading # and every double quote removed; a stored value of
        // "diwali" with quotes is shown as #diwali.
        String tagName = "#" + data.getImgTags();
        tvImageTag.setText(tagName.replace("\"", ""));
        tvImageTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag sent to TagsActivity also has double quotes stripped. The transition
                // override casts context to Activity, so any other Context type would throw
                // ClassCastException.
                String tag = data.getImgTags();
                if (tag != null) {
                    logHashTagClickEvent(data);
                    Intent intent = new Intent(context, TagsActivity.class);
                    intent.putExtra("TAG", tag.replace("\"", ""));
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                }
                Log.e(TAG, "onClick: tag value null");
            }
        });

        addLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged before EditImageActivity opens; the whole item
                // goes along as the "editable_image_data" extra.
                logAddLogoClickEvent(data);
                Intent intent = new Intent(context, EditImageActivity.class);
                intent.putExtra("editable_image_data", data);
                context.startActivity(intent);
            }
        });
        shareImageOnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: ");
                // A random rating prompt may appear first. The displayed channel count is bumped
                // by one and sent to the server as whatsAppShare before any price or wallet check,
                // so it rises even when the share is refused for lack of coins.
                showRatingDialogue(context);
                int whatsAppShares = data.getWhatsappshare() + 1;
                tvShareOnWhatsApp.setText(context.getResources().getString(R.string.all_like_share, Constants.format(whatsAppShares)));
                likeShareUpdate("whatsAppShare", String.valueOf(whatsAppShares), data.getImageId());

                // Subscribers (SUBSCRIBED exactly "true") share regardless of wallet balance. Free
                // and priced items take the same steps, differing in the logged cost label and in
                // whether freeShareApi or shareActionApi is queued first. A negative price matches
                // neither branch, so only the counter update above happens.
                if (SUBSCRIBED.equals("true")) {
                    if (data.getBasePrice() == 0) {
                        Log.e(TAG, "onClick: 0");
                        logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_FREE, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                        setBrandNameOverImage(data, pos, "whatsapp");
                        freeShareApi(data);
                        shareActionApi(data);
                    } else if (data.getBasePrice() > 0) {
                        Log.e(TAG, "onClick: >");
                        logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_PAID, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                        setBrandNameOverImage(data, pos, "whatsapp");
                        shareActionApi(data);
                        freeShareApi(data);
                    }

                } else if (Integer.parseInt(WALLET_AMOUNT) < data.getBasePrice()) {
                    Log.e(TAG, "onClick: <");
                    progressDialog.dismiss();
                    Toast.makeText(context, "No sufficient coins", Toast.LENGTH_SHORT).show();
                } else if (data.getBasePrice() == 0) {
                    Log.e(TAG, "onClick: 0");
                    logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_FREE, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                    setBrandNameOverImage(data, pos, "whatsapp");
                    freeShareApi(data);
                    shareActionApi(data);
                } else if (data.getBasePrice() > 0) {
                    Log.e(TAG, "onClick: >");
                    logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_PAID, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                    setBrandNameOverImage(data, pos, "whatsapp");
                    shareActionApi(data);
                    freeShareApi(data);
                }
            }
        });
        // The general share button skips price and wallet checks, logs the image as free, tints
        // the count blue and does not call shareActionApi.
        shareImageFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialogue(context);
                logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_FREE, FirebaseConstants.VALUE_IMAGE_SHARE);
                int shares = data.getShare() + 1;
                tvShare.setText(context.getResources().getString(R.string.all_like_share, Constants.format(shares)));
                tvShare.setTextColor(Color.BLUE);
                likeShareUpdate("shared", String.valueOf(shares), data.getImageId());
                setBrandNameOverImage(data, pos, "share");
                freeShareApi(data);
            }
        });

        // Downloading does not use the share chain. With storage permission granted it opens the
        // count picker, whose OK button hands the tag and count to MyImagesDownloadService.
        buttonDownloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_FREE, FirebaseConstants.VALUE_IMAGE_DOWNLOAD);
                // Without permission, API 23 and later show the system prompt and the picker does
                // not open on this tap; below API 23 nothing happens at all.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(((Activity) context), new String[]
                                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_CODE);
                    }
                } else {
                    buildAlertDialog(imageData);
                }
            }
        });

        // getNowDataArray is a static table whose rows hold a label and a target. Rows are cycled
        // by adapter position: with 3 rows, positions 0, 3 and 6 use row 0 and position 7 uses row
        // 1.
        if (getNowDataArray != null) {
            int row = getAdapterPosition() % getNowDataArray.length;
            addBusinessInfoTextView.setText(getNowDataArray[row][0]);
            // A target containing "watermark" opens the watermark removal screen. Any other target
            // drops its first five characters and is lower-cased to form a design key: shorter
            // than five characters throws StringIndexOutOfBoundsException, and exactly five gives
            // an empty key, which maps to SERVICE_TYPE_LOGO.
            if (getNowDataArray[row][1].contains("watermark")) {
                addBusinessInfoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ServicesActivity.class);
                        intent.putExtra("SERVICES", "remove_watermark");
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                    }
                });
            } else {
                String designType = getNowDataArray[row][1].substring(5).toLowerCase();
                addBusinessInfoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PaidLogoActivity.class);
                        intent.putExtra("TYPE", getServiceTypeCorrespondingToDesignType(designType));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                    }
                });
            }
        } else {
            // Without the table the label opens the template order screen on tap; its text is not
            // set here.
            addBusinessInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PaidLogoActivity.class);
                    intent.putExtra("TYPE", SERVICE_TYPE_ORDER_TEMPLATE);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                }
            });
        }

    }

    private void buildAlertDialog(ImageData imageData) {
        // A one-element array so the anonymous listener can update it. It starts at 1, the
        // picker's minimum, so pressing OK without scrolling sends 1.
        int[] numberPickerValue = {1};
        View view = LayoutInflater.from(context).inflate(R.layout.number_picker_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable: back presses and outside taps leave it open, and only the two buttons
        // close it.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            // The transparent window background lets the inflated layout's own shape show instead
            // of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        alertDialog.setView(view);
        alertDialog.show();
        // The window is sized after show(); on a 1080 by 2340 screen that is 864 by 1404 pixels.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        alertDialog.getWindow().setLayout(width * 8 / 10, height * 6 / 10);
        NumberPicker numberPicker = view.findViewById(R.id.number_picker);
        // Range 1 to 30 with wrap-around, so scrolling past 30 returns to 1.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(30);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int previousValue, int newValue) {
                numberPickerValue[0] = newValue;
            }
        });
        Button buttonOk = view.findViewById(R.id.number_picker_button_ok);
        Button buttonCancel = view.findViewById(R.id.number_picker_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service receives the raw tag string and the chosen count.
                // ContextCompat.startForegroundService uses startForegroundService on API 26 and
                // later and startService before that.
                Intent intent = new Intent(context, MyImagesDownloadService.class);
                intent.putExtra("TAG_NAME", imageData.getImgTags());
                intent.putExtra("NUMBER", numberPickerValue[0]);
                ContextCompat.startForegroundService(context, intent);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The three fixed template URLs get text drawn by code over their background image. Any other
     * non-empty URL loads that template image. An empty URL draws a plain white
     * strip. USER_DEFAULT_TEMPLATE_URL must not be null here.
     */
    private void showTemplateInFeedImage(ImageData imageData, float width) {
        // Preview only: this draws the strip under the feed card, while setWhiteStripBelowImage
        // builds the strip baked into shared images. The URL comparisons are exact and
        // case-sensitive, so a URL differing only in letter case goes to the downloaded-template
        // branch.
        if (!USER_DEFAULT_TEMPLATE_URL.isEmpty()) {
            Log.e(TAG, "showTemplateInFeedImage: default template url= " + Constants.USER_DEFAULT_TEMPLATE_URL);
            if (Constants.USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021201.jpg")) {
                Log.e(TAG, "showTemplateInFeedImage: template 1");
                setTemplateOneBelowImage(width);
            } else if (Constants.USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021202.jpg")) {
                Log.e(TAG, "showTemplateInFeedImage: template2");
                setTemplateTwoBelowImage(width);
            } else if (Constants.USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021203.jpg")) {
                Log.e(TAG, "showTemplateInFeedImage: template3");
                setTemplateThreeBelowImage(width);
            } else {
                Log.e(TAG, "showTemplateInFeedImage: design template");
                // A custom template is loaded as one image into templateImageView with no text
                // drawn over it, and the background view is hidden.
                Picasso.get().load(USER_DEFAULT_TEMPLATE_URL).into(templateImageView);
                templateBGImageView.setVisibility(View.GONE);
            }
        } else {
            templateBGImageView.setVisibility(View.GONE);
            // Default strip: 160 pixels tall and as wide as the screen. Brand name and number are
            // centred with baselines at 60 and 130, and the line at y 159 sits on the bitmap's
            // last row. Example: on a 1080 screen a name measuring 300 pixels starts at 540 - 150
            // = 390.
            int templateHeight = 160;
            Log.e(TAG, "showTemplateInFeedImage:");
            Bitmap bitmap = Bitmap.createBitmap((int) width, templateHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            // canvas1 and canvas both draw into the same bitmap; this fill is opaque white, so the
            // text lands on a white background.
            canvas1.drawARGB(255, 255, 255, 255);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            String textBrandName = BRAND_NAME;
            float brandNameWidth = paint.measureText(textBrandName);
            Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
            canvas.drawText(textBrandName, width / 2 - ((int) brandNameWidth) / 2.0F, 60, paint);
            // The number text is "+91-" followed by PHONE_NUMBER as stored, with no trimming.
            String PhoneNumber = "+91-" + PHONE_NUMBER;
            float phoneNumberWidth = paint.measureText(PhoneNumber);
            Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
            canvas.drawText(PhoneNumber, width / 2 - ((int) phoneNumberWidth) / 2.0F, 130, paint);
            Paint pline = new Paint();
            pline.setColor(Color.BLACK);
            pline.setStrokeWidth(2);
            canvas.drawLine(0, 159, (int) width, 159, pline);
            templateImageView.setImageBitmap(bitmap);
        }
        // Set on each call, so tapping the strip opens the template order screen whichever branch
        // drew it.
        templateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PaidLogoActivity.class);
                intent.putExtra("TYPE", SERVICE_TYPE_ORDER_TEMPLATE);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });

    }

    /**
     * Feed preview of the first fixed template. The background image loads into
     * templateBGImageView while the text goes on a separate 200-pixel transparent bitmap in
     * templateImageView, so only the text and line are opaque.
     */
    void setTemplateOneBelowImage(float width) {
        Picasso.get().load("https://storage.example/BGaaTemplate021201.jpg").into(templateBGImageView);
        int templateHeight = 200;
        Bitmap bitmap = Bitmap.createBitmap((int) width, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        // Drawing ARGB 0,0,0,0 leaves a freshly created bitmap unchanged, since a fully
        // transparent colour drawn over it has no effect.
        canvas1.drawARGB(0, 0, 0, 0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        paint.setFakeBoldText(true);
        String textBrandName = BRAND_NAME;
        float brandNameWidth = paint.measureText(textBrandName);
        Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
        // Bold 50-pixel text centred at baselines 70 and 140, then a light grey line at y 200
        // inset 100 pixels from each side.
        canvas.drawText(textBrandName, width / 2 - ((int) brandNameWidth) / 2.0F, 70, paint);
        String PhoneNumber = "+91-" + PHONE_NUMBER;
        float phoneNumberWidth = paint.measureText(PhoneNumber);
        Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
        canvas.drawText(PhoneNumber, width / 2 - ((int) phoneNumberWidth) / 2.0F, 140, paint);
        Paint pline = new Paint();
        pline.setColor(Color.LTGRAY);
        pline.setStrokeWidth(2);
        canvas.drawLine(100, 200, (int) width - 100, 200, pline);
        templateImageView.setImageBitmap(bitmap);
    }

    /**
     * Second fixed template preview: like the first, plus EMAIL on a third line, with the number
     * and email at 40 pixels on baselines 130 and 180.
     */
    void setTemplateTwoBelowImage(float width) {
        Picasso.get().load("https://storage.example/BGaaTemplate021202.jpg").into(templateBGImageView);
        int templateHeight = 200;
        Bitmap bitmap = Bitmap.createBitmap((int) width, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        canvas1.drawARGB(0, 0, 0, 0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        paint.setFakeBoldText(true);
        String textBrandName = BRAND_NAME;
        float brandNameWidth = paint.measureText(textBrandName);
        Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
        canvas.drawText(textBrandName, width / 2 - ((int) brandNameWidth) / 2.0F, 70, paint);
        String PhoneNumber = "+91-" + PHONE_NUMBER;
        float phoneNumberWidth = paint.measureText(PhoneNumber);
        paint.setTextSize(40);
        Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
        canvas.drawText(PhoneNumber, width / 2 - ((int) phoneNumberWidth) / 2.0F, 130, paint);
        String email = EMAIL;
        paint.setTextSize(40);
        float emailWidth = paint.measureText(email);
        Log.d(TAG, "showTemplateInFeedImage:email text and size= " + email + " " + emailWidth);
        canvas.drawText(email, width / 2 - ((int) emailWidth) / 2.0F, 180, paint);
        Paint pline = new Paint();
        pline.setColor(Color.LTGRAY);
        pline.setStrokeWidth(2);
        canvas.drawLine(100, 200, (int) width - 100, 200, pline);
        templateImageView.setImageBitmap(bitmap);
    }

    /**
     * Third fixed template preview: brand name centred at the top, number at 30 pixels
     * left-aligned at x 50, and email right-aligned so it ends 50 pixels from the right edge, both
     * on baseline 130, then the address centred at 180.
     */
    void setTemplateThreeBelowImage(float width) {
        Picasso.get().load("https://storage.example/BGaaTemplate021203.jpg").into(templateBGImageView);
        int templateHeight = 200;
        Bitmap bitmap = Bitmap.createBitmap((int) width, templateHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        canvas1.drawARGB(0, 0, 0, 0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(50);
        paint.setFakeBoldText(true);
        String textBrandName = BRAND_NAME;
        float brandNameWidth = paint.measureText(textBrandName);
        Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
        canvas.drawText(textBrandName, width / 2 - ((int) brandNameWidth) / 2.0F, 70, paint);
        String PhoneNumber = "+91-" + PHONE_NUMBER;
        float phoneNumberWidth = paint.measureText(PhoneNumber);
        paint.setTextSize(30);
        Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
        canvas.drawText(PhoneNumber, 50, 130, paint);
        String email = EMAIL;
        paint.setTextSize(30);
        float emailWidth = paint.measureText(email);
        Log.d(TAG, "showTemplateInFeedImage:email text and size= " + email + " " + emailWidth);
        // Right alignment example: width 1080 and an email 400 pixels wide put its start at 1080 -
        // 400 - 50 = 630.
        canvas.drawText(email, width - emailWidth - 50, 130, paint);
        String address = USER_ADDRESS;
        paint.setTextSize(30);
        float addressWidth = paint.measureText(address);
        Log.d(TAG, "showTemplateInFeedImage:email text and size= " + address + " " + addressWidth);
        canvas.drawText(address, width / 2 - ((int) addressWidth) / 2.0F, 180, paint);
        Paint pline = new Paint();
        pline.setColor(Color.LTGRAY);
        pline.setStrokeWidth(2);
        canvas.drawLine(100, 200, (int) width - 100, 200, pline);
        templateImageView.setImageBitmap(bitmap);
    }

    /**
     * Scales a 48-pixel reference size linearly to a target width. Example: text 150 pixels wide
     * at size 48 with a desired width of 300 gives 48 * 300 / 150 = 96. Empty text gives zero
     * bounds width, and the float division then yields infinity, or NaN when the desired width is
     * also 0.
     */
    private static float setTextSizeForWidth(float desiredWidth, String text) {
        final Paint paint = new Paint();
        paint.setTextSize(48);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float desiredTextSize = 48 * desiredWidth / bounds.width();
        return desiredTextSize;
    }

    /**
     * The button's visibility is set on every path, which matters because a recycled holder would
     * otherwise keep the button from an earlier item. getContentType must be non-null, or
     * equalsIgnoreCase throws.
     */
    private void getNowButtonSetup(ImageData data) {
        if (data.getContentType().equalsIgnoreCase("imageService")) {
            Log.d(TAG, "bindData: content type image ad" + this.getAdapterPosition() + " " + this.getItemId() + " " + this.getItemViewType());
            myItemActionButton.setVisibility(View.VISIBLE);
            myItemActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adToWhere is read at click time. "watermark" in any case opens the removal
                    // screen; any other value goes to getServiceTypeCorrespondingToDesignType
                    // unchanged, so an upper-case key such as "POSTER" falls to the default
                    // SERVICE_TYPE_LOGO.
                    String adToWhere = data.getAdToWhere();
                    if (adToWhere != null && !adToWhere.isEmpty()) {
                        if (adToWhere.equalsIgnoreCase("watermark")) {
                            Intent intent = new Intent(context, ServicesActivity.class);
                            intent.putExtra("SERVICES", "remove_watermark");
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                        } else {
                            String serviceType = getServiceTypeCorrespondingToDesignType(adToWhere);
                            Intent intent = new Intent(context, PaidLogoActivity.class);
                            intent.putExtra("TYPE", serviceType);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
                        }
                    } else
                        Log.e(TAG, "onClick: ad to where is null or empty");
                }
            });
        } else if (data.getContentType().equalsIgnoreCase("imageLink")) {
            Log.d(TAG, "bindData: content type image external link" + this.getAdapterPosition() + " " + this.getItemId() + " " + this.getItemViewType());
            myItemActionButton.setVisibility(View.VISIBLE);
            myItemActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "imageLink" the same adToWhere field holds a URL, opened with
                    // ACTION_VIEW; it is parsed as given, with no trimming or encoding.
                    String url = data.getAdToWhere();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            });
        } else {
            myItemActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * sunRise must use the same 14-digit yyyyMMddHHmmss layout as currentTime. Fields are compared
     * one by one from year down, and the first positive one picks the text. Example: day fields 17
     * and 3 give dayDiff 14, which shows "Posted 2 weeks ago".
     */
    private void setTextWhenPosted() {
        // SimpleDateFormat without a time zone set formats in the device's default zone, so
        // sunRise has to be in that same zone for the field differences to line up.
        String currentTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)).format(System.currentTimeMillis());
        Log.d(TAG, "setTextWhenPosted: current time= " + currentTime);
        if (imageData.getSunRise() != null) {
            String sunRise = imageData.getSunRise();
            // timeDiff is only logged; the text comes from the per-field differences below. Both
            // strings must parse as numbers and sunRise needs at least 12 characters, or parseLong
            // or substring throws.
            long timeDiff = Long.parseLong(currentTime) - Long.parseLong(sunRise);
            int yearDiff = Integer.parseInt(currentTime.substring(0, 4)) - Integer.parseInt(sunRise.substring(0, 4));
            int monthDiff = Integer.parseInt(currentTime.substring(4, 6)) - Integer.parseInt(sunRise.substring(4, 6));
            int dayDiff = Integer.parseInt(currentTime.substring(6, 8)) - Integer.parseInt(sunRise.substring(6, 8));
            int hourDiff = Integer.parseInt(currentTime.substring(8, 10)) - Integer.parseInt(sunRise.substring(8, 10));
            int minuteDiff = Integer.parseInt(currentTime.substring(10, 12)) - Integer.parseInt(sunRise.substring(10, 12));
            Log.d(TAG, "setTextWhenPosted: time difference= " + timeDiff);
            String postedByText;
            // Example: now 20240315103000 and sunRise 20240315100200 give zero year, month, day
            // and hour differences and a minute difference of 28, so the text is "Posted 28
            // minutes ago". A minute difference of 5 or less, negative included, shows "Posted
            // just now".
            if (yearDiff > 0) {
                if (yearDiff == 1)
                    postedByText = "Posted a year ago";
                else
                    postedByText = "Posted " + String.valueOf(yearDiff) + " years ago";
            } else if (monthDiff > 0) {
                if (monthDiff == 1)
                    postedByText = "Posted a month ago";
                else
                    postedByText = "Posted " + String.valueOf(monthDiff) + " months ago";
            } else if (dayDiff > 0) {
                // Days 7 to 13 show "a week ago"; from 14 on the count is dayDiff / 7 rounded
                // down, so 20 days shows 2 weeks.
                if (dayDiff == 1)
                    postedByText = "Posted a day ago";
                else if (dayDiff < 7)
                    postedByText = "Posted " + String.valueOf(dayDiff) + " days ago";
                else if (dayDiff < 14)
                    postedByText = "Posted a week ago";
                else
                    postedByText = "Posted " + String.valueOf(dayDiff / 7) + " weeks ago";
            } else if (hourDiff > 0) {
                if (hourDiff == 1)
                    postedByText = "Posted an hour ago";
                else
                    postedByText = "Posted " + String.valueOf(hourDiff) + " hours ago";
            } else {
                if (minuteDiff > 5)
                    postedByText = "Posted " + String.valueOf(minuteDiff) + " minutes ago";
                else
                    postedByText = "Posted just now";
            }
            postedByTextView.setText(postedByText);
        } else {
            Log.e(TAG, "setTextWhenPosted: get sunrise is null");
        }
    }

    /**
     * First step of the share chain; what ("whatsapp" or "share" from the buttons) travels
     * unchanged to shareImageIntent. The progress dialog shown here is dismissed only at the end
     * of the chain, by shareImageIntent or saveImage.
     */
    private void setBrandNameOverImage(ImageData data, int pos, String what) {
        progressDialog.setTitle(context.getString(R.string.dialogue_sharing_title));
        progressDialog.setMessage(context.getString(R.string.dialogue_sharing_message));
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Spaces in the link become %20 for the request; other characters are sent as they are.
        String sourceLink = data.getSourceLink().replace(" ", "%20");
        // Max width and height of 0 make Volley decode at full size, so bitmapImage keeps the
        // source's own pixel dimensions.
        ImageRequest request = new ImageRequest(sourceLink, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Log.e(TAG, "onResponse: setBrandNameOverImage " + response);
                bitmapImage = response;
                // The decoded bitmap may be immutable, and a Canvas on an immutable bitmap throws;
                // copying with isMutable true gives one the later steps can draw on.
                bitmapImage = bitmapImage.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(bitmapImage);
                String logoLink = data.getLogoSourceLink().replace(" ", "%20");
                // The logo is requested only after the main image arrives, so canvas already
                // exists when it is drawn.
                ImageRequest logoRequest = new ImageRequest(logoLink, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap logoResponse) {
                        Log.e(TAG, "onResponse: brand name " + logoResponse);
                        Bitmap logoBitmap = logoResponse.copy(Bitmap.Config.ARGB_8888, true);
                        // Centres the logo with integer halves: a 1080-wide image and a 217-wide
                        // logo give 540 - 108 = 432. The y value is getLogoYValue() used directly
                        // as source-image pixels, without the thousandths-of-width scaling used in
                        // the feed.
                        float x = (bitmapImage.getWidth() / 2) - (logoBitmap.getWidth() / 2);
                        if (SHOW_BRAND_NAME_ON_IMAGE)
                            canvas.drawBitmap(logoBitmap, x, data.getLogoYValue(), null);
                        // Next step: the overlay first when the item has one; otherwise the
                        // watermark logo, unless the user paid for its removal or the tag was
                        // purchased. Any price of 0 or more qualifies, so only a negative price
                        // skips the watermark.
                        if (data.getOverLayedImage().equals("true")) {
                            setImageOverImage(data, pos, what);
                        } else {
                            if (data.getBasePrice() >= 0 && PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false") && !isTagPurchased) {
                                setOpenUpLogoOverImage(pos, what);
                            } else {
                                setWhiteStripBelowImage(pos, what);
                            }

                        }
                    }
                }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If either download fails only a log line is written and the chain stops,
                        // so no share sheet appears and the cancelable progress dialog stays until
                        // the user dismisses it.
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    }
                });

                MySingleton.getInstance(context).addToRequestQueue(logoRequest);
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(request);


    }

    /**
     * Draws the circular overlay onto the shared bitmap, then continues to the watermark or strip
     * step under the same rule as setBrandNameOverImage. It draws through canvas, so it must run
     * after setBrandNameOverImage has set it up.
     */
    private void setImageOverImage(ImageData data, int pos, String what) {
        Log.e(TAG, "setImageOverImage: " + data.getOverLayedImage());
        if (data.getOverLayedImage() != null) {
            Log.e(TAG, "setImageOverImage: not null ");
            // An empty link means no overlay is drawn on the shared image, and the chain moves
            // straight on.
            if (data.getIoiSourceLink().trim().equals("")) {
                Log.e(TAG, "setImageOverImage: source link \"\"");
                if (data.getBasePrice() >= 0 && PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false") && !isTagPurchased) {
                    setOpenUpLogoOverImage(pos, what);

                } else {
                    setWhiteStripBelowImage(pos, what);
                }

            } else {
                String link = data.getIoiSourceLink();
                Log.e(TAG, "setImageOverImage: link " + link);
                ImageRequest request = new ImageRequest(link, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            Log.e(TAG, "onResponse: response " + response);
                            bittsUserImage = response;
                            bittsUserImage = bittsUserImage.copy(Bitmap.Config.ARGB_8888, true);
                            // ImageUtils crops the overlay to a circle, then it is scaled to the
                            // item's ioi width and height in source-image pixels. Example: width
                            // "99.7" casts to 99, plus 1 gives 100 pixels, and x "40" draws at 41.
                            // These values are not scaled by screen width, unlike the feed overlay
                            // in bindData.
                            bittsUserImage = new ImageUtils().getCircledBitmap(bittsUserImage);

                            bittsUserImage = Bitmap.createScaledBitmap(bittsUserImage, (int) (Float.parseFloat(data.getIoiWidth())) + 1, (int) (Float.parseFloat(data.getIoiHeight())) + 1, false);
                            canvas.drawBitmap(bittsUserImage, (Float.parseFloat(data.getX())) + 1, (Float.parseFloat(data.getY())) + 1, null);
                            if (data.getBasePrice() >= 0 && PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false") && !isTagPurchased) {
                                Log.e(TAG, "onResponse: share ");
                                setOpenUpLogoOverImage(pos, what);
                            } else {
                                Log.e(TAG, "onResponse: white strip ");
                                setWhiteStripBelowImage(pos, what);
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: exception in ioi " + e.getMessage());
                        }

                    }
                }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        // A failed overlay download shows a toast and ends the chain.
                        Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                    }
                });

                MySingleton.getInstance(context).addToRequestQueue(request);
            }
        } else {

            Log.e(TAG, "setImageOverImage: else part ");
            if (data.getBasePrice() >= 0 && PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false") && !isTagPurchased) {
                setOpenUpLogoOverImage(pos, what);
            } else {
                setWhiteStripBelowImage(pos, what);
            }

        }
    }

    /**
     * Draws the logo from Api.OPENUP_LOGO_URL at its decoded size with its bottom-right corner on
     * the image's bottom-right corner. Example: a 1080 by 1080 image and a 200 by 80 logo go at
     * (880, 1000); a logo larger than the image gets negative offsets and is clipped. On failure
     * only a toast appears and the chain ends.
     */
    private void setOpenUpLogoOverImage(int pos, String what) {
        Log.e(TAG, "setOpenUpLogoOverImage: ");
        String link = Api.OPENUP_LOGO_URL;
        ImageRequest request = new ImageRequest(link, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                float x = (bitmapImage.getWidth()) - (response.getWidth());
                float y = (bitmapImage.getHeight()) - (response.getHeight());
                canvas.drawBitmap(response, x, y, null);
                setWhiteStripBelowImage(pos, what);
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error occurred in openup logo image", Toast.LENGTH_SHORT).show();

            }
        });

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The template type comes from preferences with "text" as default. MyAdapter.checkBoxState is
     * a shared static switch: off shares the image with no strip at all. On, a "template" type
     * with a usable URL picks one of four template builders; otherwise a white padding strip is
     * appended only when SHOW_TEMPLATE_ON_IMAGE is set.
     */
    private void setWhiteStripBelowImage(int pos, String what) {
        Log.e(TAG, "setWhiteStripBelowImage: ");
        String templateType = SharedPref.getSharedPref(context).getString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "text");
        if (MyAdapter.checkBoxState) {
            // The URL must be non-null, non-empty and not the literal text "null" in any case.
            if (templateType.equals("template") && USER_DEFAULT_TEMPLATE_URL != null && !USER_DEFAULT_TEMPLATE_URL.isEmpty() && !USER_DEFAULT_TEMPLATE_URL.equalsIgnoreCase("null") ) {
                if (USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021201.jpg")) {
                    placeTemplateOneBelowImage(pos,what);
                } else if (USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021202.jpg")) {
                    placeTemplateTwoBelowImage(pos,what);
                } else if (USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021203.jpg")) {
                    placeTemplateThreeBelowImage(pos,what);
                } else {
                    setNewTemplateBelowImage(pos, what);
                }

            } else {
                Log.e(TAG, "setWhiteStripBelowImage: either template set to text or template url not available = " + USER_DEFAULT_TEMPLATE_URL);
                ImageUtils imageUtils = new ImageUtils();
                if (SHOW_TEMPLATE_ON_IMAGE)
                    bitmapImage = imageUtils.appendBitmapWithWhitePadding(bitmapImage);
                shareImageIntent(bitmapImage, pos, what);
            }
        } else {
            shareImageIntent(bitmapImage, pos, what);
        }
    }

    /**
     * width and height are captured from bitmapImage before the request, so the composition uses
     * the pre-template size even if bitmapImage changes while waiting.
     */
    private void placeTemplateOneBelowImage(int pos, String what){
        int width = bitmapImage.getWidth();
        int height = bitmapImage.getHeight();
        String templateUrl = "https://storage.example/BGaaTemplate021201.jpg";
        Log.d(TAG, "setNewTemplateBelowImage: template 1 called url= " + templateUrl);
        ImageRequest request = new ImageRequest(templateUrl
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    // The result is as wide as the image and taller by the template's height: a
                    // 1080 by 1080 image with a 200-pixel template gives 1080 by 1280, image at
                    // the top and template from y 1080. The template is drawn at its own width,
                    // not stretched.
                    Bitmap result = Bitmap.createBitmap(width, height + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0, 0, null);
                    canvas.drawBitmap(templateBitmap, 0, height, null);
                    // Drawing a fully transparent colour over the canvas leaves every pixel
                    // unchanged.
                    canvas.drawARGB(0, 0, 0, 0);

                    Log.d(TAG, "onResponse: template successfully added");
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(50);
                    paint.setFakeBoldText(true);
                    String textBrandName = BRAND_NAME;
                    float brandNameWidth = paint.measureText(textBrandName);
                    Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
                    // Text baselines sit 70 and 140 pixels below the image's bottom edge, so they
                    // land inside the template area.
                    canvas.drawText(textBrandName, width / 2.0F - ((int) brandNameWidth) / 2.0F, height + 70, paint);
                    String PhoneNumber = "+91-" + PHONE_NUMBER;
                    float phoneNumberWidth = paint.measureText(PhoneNumber);
                    Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
                    canvas.drawText(PhoneNumber, width / 2.0F - ((int) phoneNumberWidth) / 2.0F, height + 140, paint);
                    // With SHOW_TEMPLATE_ON_IMAGE off the composed result is dropped and the
                    // untouched image is shared. Any exception or download error also falls back
                    // to sharing bitmapImage unchanged, so once the request completes this method
                    // always ends in shareImageIntent.
                    if (SHOW_TEMPLATE_ON_IMAGE)
                        bitmapImage = result;
                    shareImageIntent(bitmapImage, pos, what);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: image response error in appending template");
                    shareImageIntent(bitmapImage, pos, what);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                shareImageIntent(bitmapImage, pos, what);
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);
    }
    /**
     * Reached only when USER_DEFAULT_TEMPLATE_URL equals the second fixed URL, so downloading the
     * field's current value fetches that template. Text baselines are 60, 120 and 180 below the
     * image, and PHONE_NUMBER is trimmed here.
     */
    private void placeTemplateTwoBelowImage(int pos, String what){
        int width = bitmapImage.getWidth();
        int height = bitmapImage.getHeight();
        String templateUrl = Constants.USER_DEFAULT_TEMPLATE_URL;
        Log.d(TAG, "setNewTemplateBelowImage: called url= " + templateUrl);
        ImageRequest request = new ImageRequest(templateUrl
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    Bitmap result = Bitmap.createBitmap(width, height + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0, 0, null);
                    canvas.drawBitmap(templateBitmap, 0, height, null);

                    Log.d(TAG, "onResponse: template successfully added");
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(50);
                    paint.setFakeBoldText(true);
                    String textBrandName = BRAND_NAME;
                    float brandNameWidth = paint.measureText(textBrandName);
                    Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
                    canvas.drawText(textBrandName, width / 2.0F - ((int) brandNameWidth) / 2.0F, height + 60, paint);
                    String PhoneNumber = "+91-" + PHONE_NUMBER.trim();
                    float phoneNumberWidth = paint.measureText(PhoneNumber);
                    paint.setTextSize(40);
                    Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
                    canvas.drawText(PhoneNumber, width / 2.0F - ((int) phoneNumberWidth) / 2.0F, height + 120, paint);
                    String email = EMAIL;
                    paint.setTextSize(40);
                    float emailWidth = paint.measureText(email);
                    Log.d(TAG, "showTemplateInFeedImage:email text and size= " + email + " " + emailWidth);
                    canvas.drawText(email, width / 2.0F - ((int) emailWidth) / 2.0F, height + 180, paint);
                    if (SHOW_TEMPLATE_ON_IMAGE)
                        bitmapImage = result;
                    shareImageIntent(bitmapImage, pos, what);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: image response error in appending template");
                    shareImageIntent(bitmapImage, pos, what);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                shareImageIntent(bitmapImage, pos, what);
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);
    }
    private void placeTemplateThreeBelowImage(int pos, String what){
        int width = bitmapImage.getWidth();
        int height = bitmapImage.getHeight();
        String templateUrl = Constants.USER_DEFAULT_TEMPLATE_URL;
        Log.d(TAG, "setNewTemplateBelowImage: called url= " + templateUrl);
        ImageRequest request = new ImageRequest(templateUrl
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    Bitmap result = Bitmap.createBitmap(width, height + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0, 0, null);
                    canvas.drawBitmap(templateBitmap, 0, height, null);

                    Log.d(TAG, "onResponse: template successfully added");
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(50);
                    paint.setFakeBoldText(true);
                    String textBrandName = BRAND_NAME;
                    float brandNameWidth = paint.measureText(textBrandName);
                    Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + textBrandName + " " + brandNameWidth);
                    canvas.drawText(textBrandName, width / 2.0F - ((int) brandNameWidth) / 2.0F, height + 70, paint);
                    String PhoneNumber = "+91-" + PHONE_NUMBER;
                    float phoneNumberWidth = paint.measureText(PhoneNumber);
                    paint.setTextSize(30);
                    Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + PhoneNumber + " " + phoneNumberWidth);
                    canvas.drawText(PhoneNumber, 50, height + 130, paint);
                    String email = EMAIL;
                    paint.setTextSize(30);
                    float emailWidth = paint.measureText(email);
                    Log.d(TAG, "showTemplateInFeedImage:email text and size= " + email + " " + emailWidth);
                    canvas.drawText(email, width - emailWidth - 50, height + 130, paint);
                    String address = USER_ADDRESS;
                    paint.setTextSize(30);
                    float addressWidth = paint.measureText(address);
                    Log.d(TAG, "showTemplateInFeedImage:email text and size= " + address + " " + addressWidth);
                    canvas.drawText(address, width / 2.0F - ((int) addressWidth) / 2.0F, height + 180, paint);

                    if (SHOW_TEMPLATE_ON_IMAGE)
                        bitmapImage = result;
                    shareImageIntent(bitmapImage, pos, what);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: image response error in appending template");
                    shareImageIntent(bitmapImage, pos, what);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                shareImageIntent(bitmapImage, pos, what);
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * For any other template URL the downloaded image is appended as it is, with no text drawn on
     * it, and errors fall back to sharing the plain image as with the fixed templates.
     */
    private void setNewTemplateBelowImage(int pos, String what) {
        int width = bitmapImage.getWidth();
        int height = bitmapImage.getHeight();
        String templateUrl = Constants.USER_DEFAULT_TEMPLATE_URL;
        Log.d(TAG, "setNewTemplateBelowImage: called url= " + templateUrl);
        ImageRequest request = new ImageRequest(templateUrl
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    Bitmap result = Bitmap.createBitmap(width, height + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0, 0, null);
                    canvas.drawBitmap(templateBitmap, 0, height, null);

                    Log.d(TAG, "onResponse: template successfully added");
                    if (SHOW_TEMPLATE_ON_IMAGE)
                        bitmapImage = result;
                    shareImageIntent(bitmapImage, pos, what);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: image response error in appending template");
                    shareImageIntent(bitmapImage, pos, what);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                shareImageIntent(bitmapImage, pos, what);
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);

    }


    /**
     * Last step of the share chain. "download" saves to storage instead of sharing; other values
     * build an ACTION_SEND carrying the image as a content URI from ImageUtils.
     */
    private void shareImageIntent(Bitmap bitmap, int pos, String what) {
        if (what.equalsIgnoreCase("download")) {
            saveImage(bitmap);
        } else {
            try {
                Uri uri = new ImageUtils().getLocalBitmapUri(bitmap, context);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The caption is the message of the item at pos in imageDataArrayList followed by
                // the referral text; with the checkbox on, a "Call: +91-" line with PHONE_NUMBER
                // goes between them.
                if (MyAdapter.checkBoxState)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, imageDataArrayList.get(pos).getImgMessage()
                            + "\n" + "Call: +91-" + PHONE_NUMBER + "\n"
                            + context.getString(R.string.all_share_image_text, REFER_CODE));
                else
                    shareIntent.putExtra(Intent.EXTRA_TEXT, imageDataArrayList.get(pos).getImgMessage()
                            + context.getString(R.string.all_share_image_text, REFER_CODE));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                // Lets the receiving app read the content URI without storage permission of its
                // own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (what.equals("whatsapp")) {
                    boolean isWhatsappInstalled = appInstalledOrNot("com.whatsapp");
                    boolean isWABusinessInstalled = appInstalledOrNot("com.whatsapp.w4b");
                    if (isWhatsappInstalled) {
                        shareIntent.setPackage("com.whatsapp");
                    } else if (isWABusinessInstalled) {
                        shareIntent.setPackage("com.whatsapp.w4b");

                    }
                }
                progressDialog.dismiss();
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_opportunity)));
            } catch (Exception e) {
                // Any failure here, building the URI included, is reported with the slow-internet
                // message.
                Toast.makeText(context, context.getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveImage(Bitmap bitmap) {
        // On Android 10 and later the file is inserted through MediaStore under Pictures/OpenUp
        // Images, with no direct file path. The name is the raw tag string plus the current
        // milliseconds, so tag diwali at millisecond value 12345 gives diwali12345.jpg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageData.getImgTags() + System.currentTimeMillis() + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/OpenUp Images");
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            try {
                fileOutputStream = resolver.openOutputStream(imageUri);
                // JPEG at quality 100; the toast appears before the stream is flushed and closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                Toast.makeText(context, "Image saved", Toast.LENGTH_SHORT).show();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "saveImage: file not found exception");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {


            // Earlier versions write directly into the public Pictures folder and then broadcast a
            // media scan so gallery apps index the new file.
            File imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File savedImageFile = new File(imageDirectory.getAbsolutePath() + "/OpenUp Images");
            // mkdir creates only the last folder and returns false when it already exists; the
            // result is ignored.
            savedImageFile.mkdir();
            File file = new File(savedImageFile, imageData.getImgTags() + System.currentTimeMillis() + ".jpg");
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                Toast.makeText(context, "Image saved at " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "saveImage: file not found exception " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Dismissed on both branches and after errors, closing the progress shown by
        // setBrandNameOverImage.
        progressDialog.dismiss();
    }

    /**
     * True when the package manager knows the package; NameNotFoundException means it is not
     * installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean appInstalled;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }


    /**
     * POSTs a form-encoded record of the share; errors are only printed. On success the device
     * joins the "Share" messaging topic and leaves "noShare".
     */
    private void freeShareApi(ImageData data) {
        String url = Api.freeShare();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: freeShareApi " + response);
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("Share");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("noShare");
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: error while subscribing from no share topic " + e.getMessage());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user", Constants.USER);
                params.put("phoneNumber", PHONE_NUMBER);
                params.put("displayName", BRAND_NAME);
                params.put("imageId", data.getImageId());
                params.put("sourceLink", data.getSourceLink());
                String tag = data.getImgTags();
                String tagFinal = tag.replace("[", "");
                tagFinal = tagFinal.replace("]", "");
                tagFinal = tagFinal.replace("\"", "");
                params.put("tags", tagFinal);
                params.put("imageBasePrice", String.valueOf(data.getBasePrice()));
                if (data.getBasePrice() == 0 || SUBSCRIBED.equals("true"))
                    params.put("freeImages", "free");
                else
                    params.put("freeImages", "paid");
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    private void shareActionApi(ImageData data) {
        // Spaces are encoded and every square bracket and double quote is removed across the whole
        // URL, not only in the tag part.
        String url = Api.shareAction(data).replace(" ", "%20").replace("[", "").replace("]", "").replace("\"", "");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e(TAG, "onResponse: shareActionApi " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The response's imagePurchased string is stored on the item, which
                    // setWalletLayout later reads.
                    String status = jsonObject.getString("imagePurchased");
                    data.setImagePurchased(status);
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("Share");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("noShare");
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse: error while subscribing from no share topic " + e.getMessage());
                    }

                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                }
                // Runs after any response, including one that fails to parse, but not after a
                // network error.
                setWalletAmount(context);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * PUTs one counter as a form field named by key, for example shared=13, together with userId
     * from USER, to the feed update URL for the image.
     */
    private void likeShareUpdate(String key, String value, String imageId) {
        String url = Api.feedUpdate(imageId);
        StringRequest request = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: likeShareUpdate " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: likeShareUpdate " + error.getMessage());
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(key, value);
                params.put("userId", USER);
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Texts are picked in order: price 0, already purchased ("true"), else pay-once;
     * getImagePurchased must be non-null for priced items. A subscriber then gets the pay-once
     * wording with the gold-user note appended, while the icon stays from the first pick.
     */
    private void setWalletLayout(ImageData data) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogue_pay_once, null);
        alertDialog = new AlertDialog.Builder(context).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        alertDialog.setView(view);
        TextView textView1 = view.findViewById(R.id.tvppotext1);
        TextView textView2 = view.findViewById(R.id.tvppotext2);
        FloatingActionButton ppofab = view.findViewById(R.id.fabppo);
        Button ppookButton = view.findViewById(R.id.textViewOk);
        ppookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        if (data.getBasePrice() == 0) {
            textView1.setText(context.getString(R.string.all_free_free));
            textView2.setText(context.getString(R.string.abhi_share_kare));
            ppofab.setImageResource(R.drawable.rupee);
        } else if (data.getImagePurchased().equals("true")) {
            textView1.setText(context.getString(R.string.already_paid));
            textView2.setText(context.getString(R.string.share_as_many_times));
            ppofab.setImageResource(R.drawable.heart_outline);
        } else {
            textView1.setText(context.getString(R.string.pay_once));
            textView2.setText(context.getString(R.string.download_and_share_image_to_purchase));
            ppofab.setImageResource(R.drawable.rupee);
        }
        if (SUBSCRIBED.equals("true")) {
            textView1.setText(context.getString(R.string.pay_once));
            textView2.setText(context.getString(R.string.download_and_share_image_to_purchase) + " Free for gold user");
        }


        alertDialog.show();
        // Sized after show() to 80% by 60% of the screen.
        alertDialog.getWindow().setLayout((int) ((phoneWidth) * 8 / 10), (int) ((phoneHeight) * 6 / 10));

    }

    private void showRatingDialogue(Context context) {
        // nextInt(19) returns 0 to 18, so the dialog appears on about 1 tap in 19, and not at all
        // once the opt-out flag is stored.
        int value = new Random().nextInt(19);
        boolean dontShowAgain = SharedPref.getSharedPref(context).getBoolean(Constants.KEY_DONT_SHOW_RATING_DIALOGUE_BOX, false);
        if (value == 1 && !dontShowAgain) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialogue_rating_app, null);
            alertDialog = new AlertDialog.Builder(context).create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            alertDialog.setView(view);
            alertDialog.show();
            alertDialog.getWindow().setLayout((int) ((phoneWidth) * 8 / 10), (int) ((phoneHeight) * 4 / 10));

            Button buttonLater = view.findViewById(R.id.buttonLater);
            Button buttonNow = view.findViewById(R.id.buttonNow);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);

            buttonLater.setOnClickListener(v -> alertDialog.dismiss());
            buttonNow.setOnClickListener(v -> {
                // Only a full five-star rating opens Api.OPENUP_APP_URL and stores the opt-out
                // flag; any lower rating just closes the dialog.
                if (ratingBar.getRating() == 5.0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Api.OPENUP_APP_URL));
                    context.startActivity(intent);
                    alertDialog.dismiss();
                    SharedPref.getSharedPrefEditor(context).putBoolean(Constants.KEY_DONT_SHOW_RATING_DIALOGUE_BOX, true).apply();

                } else {
                    alertDialog.dismiss();
                }
            });

            // The checkbox writes the flag on each change, so unticking it clears the opt-out
            // again before the dialog closes.
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    SharedPref.getSharedPrefEditor(context).putBoolean(Constants.KEY_DONT_SHOW_RATING_DIALOGUE_BOX, true).apply();
                else
                    SharedPref.getSharedPrefEditor(context).putBoolean(Constants.KEY_DONT_SHOW_RATING_DIALOGUE_BOX, false).apply();
            });
        }
    }

    /**
     * Event name is the literal "HashTag_Clicked", sent to both analytics clients held by
     * HomeActivity; the tag goes out with double quotes removed.
     */
    private void logHashTagClickEvent(ImageData data) {
        Bundle hashtagBundle = new Bundle();
        hashtagBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        hashtagBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        hashtagBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        hashtagBundle.putString(FirebaseConstants.KEY_IMAGE_ID, data.getImageId());
        hashtagBundle.putString(FirebaseConstants.KEY_IMAGE_TAG, data.getImgTags().replace("\"", ""));

        HomeActivity.firebaseAnalytics.logEvent("HashTag_Clicked", hashtagBundle);
        HomeActivity.facebookAnalytics.logEvent("HashTag_Clicked", hashtagBundle);
    }

    /**
     * Same identity fields as the other events, logged under EVENT_EDIT_IMAGE_CLICKED when the
     * edit button is tapped.
     */
    private void logAddLogoClickEvent(ImageData data) {
        Bundle addLogoBundle = new Bundle();
        addLogoBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        addLogoBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        addLogoBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        addLogoBundle.putString(FirebaseConstants.KEY_IMAGE_ID, data.getImageId());
        addLogoBundle.putString(FirebaseConstants.KEY_IMAGE_TAG, data.getImgTags().replace("\"", ""));

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_EDIT_IMAGE_CLICKED, addLogoBundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_EDIT_IMAGE_CLICKED, addLogoBundle);
    }

    /**
     * Sends the same bundle to both analytics clients. cost carries the cost label and buttonType
     * the share channel.
     */
    private void logEventsOnServer(ImageData data, Context context, String cost, String buttonType) {
        Bundle shareBundle = new Bundle();
        shareBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        shareBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        shareBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        shareBundle.putString(FirebaseConstants.KEY_IMAGE_ID, data.getImageId());
        shareBundle.putString(FirebaseConstants.KEY_IMAGE_TAG, data.getImgTags().replace("\"", ""));
        // String.valueOf of a Class gives "class " followed by the full class name, which
        // identifies the screen the card is shown in.
        shareBundle.putString(FirebaseConstants.KEY_CONTEXT, String.valueOf(context.getClass()));
        shareBundle.putString(FirebaseConstants.KEY_IMAGE_COST, cost);
        shareBundle.putString(FirebaseConstants.KEY_IMAGE_SHARE_BUTTON_TYPE, buttonType);
        // getContentType is wrapped so a failure there drops only that field and the event is
        // still logged.
        try {
            shareBundle.putString(FirebaseConstants.KEY_CONTENT_TYPE, data.getContentType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, shareBundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, shareBundle);
    }

    /**
     * Records the add-phone-number action with a fixed USER_ACTION value and no image fields.
     */
    private void logCheckBoxClickEvent() {
        Bundle checkBoxBundle = new Bundle();
        checkBoxBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        checkBoxBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        checkBoxBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        checkBoxBundle.putString("USER_ACTION", "ADD_PHONE_NUMBER_CLICKED");

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ADD_PHONE_NUMBER, checkBoxBundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ADD_PHONE_NUMBER, checkBoxBundle);
    }

    private void logImageSetEvent(ImageData data) {
        Bundle setImageBundle = new Bundle();
        setImageBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        setImageBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        setImageBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        setImageBundle.putString(FirebaseConstants.KEY_IMAGE_ID, data.getImageId());
        // Unlike the other events, the cost is the numeric base price as text and the tag is sent
        // as stored, quotes included.
        setImageBundle.putString(FirebaseConstants.KEY_IMAGE_COST, String.valueOf(data.getBasePrice()));

        setImageBundle.putString(FirebaseConstants.KEY_IMAGE_TAG, data.getImgTags());

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SET, setImageBundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SET, setImageBundle);
    }

    /**
     * Exact, case-sensitive lookup. default shares the logo case, so an unknown or empty key such
     * as "xyz" gives SERVICE_TYPE_LOGO, while "poster" gives SERVICE_TYPE_ORDER_POSTER. A null key
     * throws NullPointerException from the string switch.
     */
    private String getServiceTypeCorrespondingToDesignType(String designType) {
        String serviceType;
        switch (designType) {
            case DESIGN_TYPE_LOGO:
            default:
                serviceType = SERVICE_TYPE_LOGO;
                break;
            case DESIGN_TYPE_ORDER_BADGES:
                serviceType = SERVICE_TYPE_ORDER_BADGES;
                break;
            case DESIGN_TYPE_TEMPLATE:
                serviceType = SERVICE_TYPE_ORDER_TEMPLATE;
                break;
            case DESIGN_TYPE_POSTER:
                serviceType = SERVICE_TYPE_ORDER_POSTER;
                break;
            case DESIGN_TYPE_CERTIFICATE:
                serviceType = SERVICE_TYPE_ORDER_CERTIFICATE;
                break;
            case DESIGN_TYPE_LETTERHEAD:
                serviceType = SERVICE_TYPE_ORDER_LETTERHEAD;
                break;
            case DESIGN_TYPE_MAGAZINE:
                serviceType = SERVICE_TYPE_ORDER_MAGAZINE;
                break;
            case DESIGN_TYPE_BUSINESS_CARD:
                serviceType = SERVICE_TYPE_BUSINESS_CARD;
                break;
            case DESIGN_TYPE_EBOOK:
                serviceType = SERVICE_TYPE_EBOOK;
                break;
            case DESIGN_TYPE_ANIMATED_LOGOS:
                serviceType = SERVICE_TYPE_ANIMATE_LOGOS;
                break;
            case DESIGN_TYPE_ANIMATED_SM_POST:
                serviceType = SERVICE_TYPE_ANIMATED_SM_POST;
                break;
            case DESIGN_TYPE_AUDIO_MESSAGES:
                serviceType = SERVICE_TYPE_AUDIO_MESSAGES;
                break;
            case DESIGN_TYPE_VIDEO_MESSAGES:
                serviceType = SERVICE_TYPE_VIDEO_MESSAGES;
                break;
            case DESIGN_TYPE_WHATSAPP_DP:
                serviceType = SERVICE_TYPE_WHATSAPP_DP;
                break;
            case DESIGN_TYPE_CREATE_ICONS:
                serviceType = SERVICE_TYPE_CREATE_ICONS;
                break;
            case DESIGN_TYPE_PRODUCT_IMAGE:
                serviceType = SERVICE_TYPE_PRODUCT_IMAGE;
                break;
            case DESIGN_TYPE_PRODUCT_VIDEO:
                serviceType = SERVICE_TYPE_PRODUCT_VIDEO;
                break;
            case DESIGN_TYPE_INSTAGRAM_STORIES:
                serviceType = SERVICE_TYPE_INSTAGRAM_STORIES;
                break;
            case DESIGN_TYPE_VIP_IMAGES:
                serviceType = SERVICE_TYPE_VIP_IMAGES;
                break;
            case DESIGN_TYPE_FACEBOOK_BANNERS:
                serviceType = SERVICE_TYPE_FACEBOOK_BANNERS;
                break;
            case DESIGN_TYPE_FACEBOOK_ADS:
                serviceType = SERVICE_TYPE_FACEBOOK_ADS;
                break;
        }
        return serviceType;
    }


}
