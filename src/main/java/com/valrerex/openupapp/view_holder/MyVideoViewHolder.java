/*
 * Binds one video item to a list card and handles the card's actions: play, like, share, the price
 * badge and tag navigation. bindData must run first, because it stores the Context, the video URL
 * and a fresh progress dialog in fields that the click handlers and request helpers read later. A
 * share click downloads the video bytes with Volley, writes them to one cache file, exposes that
 * file through FileProvider and opens a send chooser. Two more requests record the share and
 * refresh the purchase flag and wallet amount. Likes are copied into the bound ImageData and sent
 * to the server as absolute counts. Several handlers read or write static state that all cards
 * share: the checkbox flag in MyAdapter and the user values in Constants.
 */
package com.valrerex.openupapp.view_holder;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.activities.VideoActivity;
import com.valrerex.openupapp.adapters.MyAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.DownloadVideoVolleyRequest;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyVideoViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "MyVideoViewHolder";
    private ImageView imageViewThumbnail;
    private TextView imagePrice;
    private ImageButton shareVideoFree;
    private Button shareVideoOnWhatsApp;
    private TextView tvImageTag, tvImageDescription;
    private ProgressBar progressBar;
    /**
     * imagePurchased holds the item's purchase flag as the string "true" or "false" and is
     * reloaded from the data by setWalletValue.
     */
    private String imagePurchased, trending;
    private CheckBox checkBox;
    /**
     * Screen size in pixels, read each time the price dialog opens and used only to size that
     * dialog.
     */
    private float phoneWidth, phoneHeight;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private CheckBox likeButton;
    /**
     * Set by bindData and read by appInstalledOrNot, the request helpers and setWalletValue, so
     * none of these may run before the first bind.
     */
    private Context context;
    private TextView tvShareOnWhatsApp, tvLike, tvShare, tvViews, tvPostedBy;
    private ImageButton imageButtonPlay;
    /**
     * Source link of the item bound most recently; downloadVideo fetches from this field, so after
     * a rebind a share downloads the new item's video.
     */
    private String vidUrl;
    private Uri uri;
    private ImageView ivSubscribedFreeTag;

    public MyVideoViewHolder(View itemView) {
        super(itemView);
        imageViewThumbnail = itemView.findViewById(R.id.imageViewThumbnail);
        imagePrice = itemView.findViewById(R.id.tvimagePrice);
        shareVideoFree = itemView.findViewById(R.id.btnShareVideoFree);
        shareVideoOnWhatsApp = itemView.findViewById(R.id.btnshareWhatsapp);
        likeButton = itemView.findViewById(R.id.like_button);
        tvImageTag = itemView.findViewById(R.id.tvImageTag);
        tvImageDescription = itemView.findViewById(R.id.tvImageDescription);
        progressBar = itemView.findViewById(R.id.progressBarMyCard);
        tvShareOnWhatsApp = itemView.findViewById(R.id.tv_number_of_share_whatsapp);
        tvLike = itemView.findViewById(R.id.tv_number_of_like);
        tvShare = itemView.findViewById(R.id.tv_number_of_share);
        tvViews = itemView.findViewById(R.id.tv_views);
        tvPostedBy = itemView.findViewById(R.id.tv_posted_by);
        imageButtonPlay = itemView.findViewById(R.id.imageButtonPlay);
        ivSubscribedFreeTag = itemView.findViewById(R.id.ivSubscribedFreeTag);
        checkBox = itemView.findViewById(R.id.cbNeedPhoneNumber);
    }

    /**
     * Fills every view from data and attaches fresh listeners on each call, so a recycled holder
     * never keeps handlers for a previous item. Each listener captures this call's data. Handlers
     * that change data, such as like and share, change the object the adapter holds.
     */
    public void bindData(Context context, final ImageData data) {
        // A new dialog on each bind, tied to the Context just passed in. downloadVideo shows it,
        // and the download error listener or prepareShareIntent dismisses it.
        progressDialog = new ProgressDialog(context);
        this.context = context;
        vidUrl = data.getSourceLink();
        uri = Uri.parse(vidUrl);
        // An empty thumbnail link skips loading, and the image view is left as it was. Picasso
        // shows the app icon while a real link loads.
        if (!data.getThumbNailSourceLink().equals("")) {
            Picasso.get().load(data.getThumbNailSourceLink()).placeholder(R.drawable.openupicon).into(imageViewThumbnail);
        }
        // ImageData goes as a Serializable under "data", inside a Bundle stored as the
        // "video_data" extra, so VideoActivity has to read it through both levels.
        imageButtonPlay.setOnClickListener(v -> {
            Intent intent = new Intent(context, VideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            intent.putExtra("video_data", bundle);
            context.startActivity(intent);
        });
        // A view count of zero is shown as "1", so the label never shows zero. Any other count
        // goes through Constants.format first.
        if (data.getViews() != 0) {
            tvViews.setVisibility(View.VISIBLE);
            String views = Constants.format(data.getViews());
            tvViews.setText(context.getResources().getString(R.string.all_views, views));
        } else {
            tvViews.setVisibility(View.VISIBLE);
            String views = "1";
            tvViews.setText(context.getResources().getString(R.string.all_views, views));
        }

        tvLike.setText(context.getResources().getString(R.string.all_like_share, Constants.format(data.getLikes())));
        tvShare.setText(context.getResources().getString(R.string.all_like_share, Constants.format(data.getShare())));
        tvShareOnWhatsApp.setText(context.getResources().getString(R.string.all_like_share, Constants.format(data.getWhatsappshare())));

        // The old listener is removed before the stored state is restored. Otherwise setChecked
        // would trigger it, and a plain rebind would send a like update and log an event.
        likeButton.setOnCheckedChangeListener(null);
        if (data.getLiked().equals("true")) {
            likeButton.setChecked(true);
            tvLike.setTextColor(Color.RED);
        } else {
            likeButton.setChecked(false);
            int color = Color.parseColor("#a3a3a3");
            tvLike.setTextColor(color);
        }
        // setStateListAnimator exists only from API 21 (LOLLIPOP), so the scale animation is
        // skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            likeButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.like_scale));
        }
        likeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                likeButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.like_scale));
            }
            Bundle logBundle = new Bundle();
            logBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
            logBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
            logBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
            logBundle.putString(FirebaseConstants.KEY_VIDEO_ID, data.getImageId());
            logBundle.putString(FirebaseConstants.KEY_VIDEO_TAG, data.getImgTags().replace("\"", ""));
            // The item keeps the new state, so the card shows it again when bound again.
            data.setLiked(String.valueOf(isChecked));
            if (isChecked) {
                // The count sent is an absolute value derived from the bound data, which follows
                // each toggle. With likes = 10, checking sends "11" and unchecking then sends "10".
                // tvLike's text is not changed, only its colour.
                int likes = data.getLikes();
                likes++;
                data.setLikes(likes);
                tvLike.setTextColor(Color.RED);
                likeShareUpdate("like", String.valueOf(likes), data.getImageId());
                logBundle.putString(FirebaseConstants.KEY_LIKE_BUTTON_CLICKED, FirebaseConstants.VALUE_LIKE);
                // The logged cost class depends only on whether the base price is zero, not on
                // purchase or subscription state.
                if (data.getBasePrice() == 0) {
                    logBundle.putString(FirebaseConstants.KEY_VIDEO_COST, FirebaseConstants.VALUE_IMAGE_COST_FREE);
                } else {
                    logBundle.putString(FirebaseConstants.KEY_VIDEO_COST, FirebaseConstants.VALUE_IMAGE_COST_PAID);
                }
            } else {
                int likes = data.getLikes();
                likes--;
                data.setLikes(likes);
                tvLike.setTextColor(Color.parseColor("#a3a3a3"));
                likeShareUpdate("like", String.valueOf(likes), data.getImageId());
                logBundle.putString(FirebaseConstants.KEY_LIKE_BUTTON_CLICKED, FirebaseConstants.VALUE_UN_LIKE);
                if (data.getBasePrice() == 0) {
                    logBundle.putString(FirebaseConstants.KEY_VIDEO_COST, FirebaseConstants.VALUE_VIDEO_COST_FREE);
                } else {
                    logBundle.putString(FirebaseConstants.KEY_VIDEO_COST, FirebaseConstants.VALUE_VIDEO_COST_PAID);
                }
            }
            // The same bundle goes to both analytics loggers held statically by HomeActivity, so
            // HomeActivity must have set them before any card is clicked.
            HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_LIKE_BUTTON_CLICKED, logBundle);
            HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_LIKE_BUTTON_CLICKED, logBundle);
        });
        // Same pattern as the like button. The listener is removed while the card is synced to the
        // shared flag, so restoring the state logs no click.
        checkBox.setOnCheckedChangeListener(null);
        if (MyAdapter.checkBoxState) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The flag is static, so one card's change applies to every card and to every later share
        // text. Other visible cards show the new state only when they are bound again.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            MyAdapter.checkBoxState = isChecked;
            checkBox.setChecked(isChecked);
            logCheckBoxClickEvent();
        });

        trending = data.getTrending();
        imagePurchased = data.getImagePurchased();
        // setWalletValue attaches the same listener again, so either call alone would be enough to
        // open the price dialog.
        imagePrice.setOnClickListener(view -> setWalletLayout(data));
        setWalletValue(data);
        // The three requests are queued one after another and run asynchronously, so they can
        // finish in any order. The analytics event is logged at once, whether or not the download
        // later succeeds.
        shareVideoOnWhatsApp.setOnClickListener(v -> {
            downloadVideo("whatsapp", data);
            freeShareApi(data);
            shareActionApi(data);
            if (data.getBasePrice() == 0) {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_VIDEO_COST_FREE, FirebaseConstants.VALUE_VIDEO_SHARE_WHATSAPP);
            } else {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_VIDEO_COST_PAID, FirebaseConstants.VALUE_VIDEO_SHARE_WHATSAPP);
            }
        });
        shareVideoFree.setOnClickListener(v -> {
            downloadVideo("", data);
            freeShareApi(data);
            shareActionApi(data);
            if (data.getBasePrice() == 0) {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_VIDEO_COST_FREE, FirebaseConstants.VALUE_VIDEO_SHARE);
            } else {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_VIDEO_COST_PAID, FirebaseConstants.VALUE_VIDEO_SHARE);
            }
        });
        tvImageDescription.setText(data.getImgDescription());
        // Quotes are stripped here but brackets are kept. Tags stored as "travel", with quotes,
        // are shown as #travel.
        String tagText = "#" + data.getImgTags();
        tagText = tagText.replace("\"", "");
        tvImageTag.setText(tagText);
        // The tag passed to TagsActivity has its quotes stripped, matching the text shown.
        tvImageTag.setOnClickListener(v -> {
            logHashTagClickEvent(data);
            Intent intent = new Intent(context, TagsActivity.class);
            String tag_selected = data.getImgTags().replace("\"", "");
            intent.putExtra("TAG", tag_selected);
            // The following cast requires the bound Context to be an Activity. Any other Context
            // would throw a ClassCastException after the activity has already started.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
        });
        // Logged on every bind, so an item scrolled back into view is logged again.
        logVideoSetEvent(data);
    }

    /**
     * whereToShare is passed through to prepareShareIntent. Only "whatsapp" narrows the target
     * app; any other value, such as "", leaves the chooser open to all apps.
     */
    private void downloadVideo(final String whereToShare, ImageData data) {
        progressDialog.setMessage("Downloading...");
        progressDialog.show();
        DownloadVideoVolleyRequest downloadVideoVolleyRequest = new DownloadVideoVolleyRequest(Request.Method.GET, vidUrl,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        prepareShareIntent(response, context, whereToShare, data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
            }
        }, null);
        // The request goes through the app-wide queue from MySingleton, so it outlives this
        // holder. The response still uses this holder's fields, which a later rebind may have
        // replaced.
        MySingleton.getInstance(context).addToRequestQueue(downloadVideoVolleyRequest);
    }

    /**
     * Turns the downloaded bytes into a content URI and sends it with the item's message. The text
     * also carries a call line when the shared checkbox flag is set.
     */
    private void prepareShareIntent(byte[] response, Context context, String whereToShare, ImageData data) {
        try {
            Uri uri = getLocalVideoUri(response, context);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // With the flag set, the text becomes the message, then "\nCall: +91-" and the phone
            // number, then a newline and the referral text. Without it, the referral text follows
            // the message directly.
            if (MyAdapter.checkBoxState) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, data.getImgMessage() + "\nCall: +91-" + Constants.PHONE_NUMBER + "\n" + context.getString(R.string.all_share_image_text, Constants.REFER_CODE));
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, data.getImgMessage() + context.getString(R.string.all_share_image_text, Constants.REFER_CODE));
            }
            sendIntent.setType("video/*");
            // The receiving app can open the FileProvider URI only with this read grant.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The first package is preferred when installed, then the second. If neither is
            // installed, no package is set and the chooser lists every app that can take a video.
            if (whereToShare.equals("whatsapp")) {
                boolean appInstalled = appInstalledOrNot("com.whatsapp");
                boolean appInstalledBusiness = appInstalledOrNot("com.whatsapp.w4b");
                if (appInstalled) {
                    sendIntent.setPackage("com.whatsapp");
                } else if (appInstalledBusiness) {
                    sendIntent.setPackage("com.whatsapp.w4b");
                }
            }
            // Dismissed before the chooser starts. An exception thrown earlier in the try block
            // skips this call.
            progressDialog.dismiss();
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_opportunity)));
        } catch (Exception e) {
            Log.e(TAG, "prepareShareIntent: exception e " + e.getMessage());
            Toast.makeText(context, "prepare share intent went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception alone is turned into false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Always writes to the same path, videos/video.mp4 in the cache directory, so each download
     * overwrites the previous one. Two downloads running together therefore share one file. The
     * mkdirs result is ignored, since the directory usually exists after the first call.
     */
    public static Uri getLocalVideoUri(byte[] response, Context context) {
        File file = new File(context.getCacheDir(), "videos");
        file.mkdirs();
        // A File child that starts with a slash still resolves under the parent directory, so this
        // is the same file rebuilt by name a few lines below.
        File videoFile = new File(file, "/video.mp4");
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(videoFile);
            outputStream.write(response);
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
        }
        File videoDirectory = new File(context.getCacheDir(), "videos");
        Uri videoURI = null;
        try {
            // getUriForFile throws when the authority or path is not covered by a configured
            // FileProvider. In that case the exception is logged and null is returned.
            videoURI = FileProvider.getUriForFile(context,
                    "com.valrerex.okkapp.fileprovider",
                    new File(videoDirectory, "video.mp4"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onResponse: exception " + e.getMessage());
        }
        return videoURI;
    }


    /**
     * Posts a form-encoded record of the share. Volley calls getParams when it builds the request
     * body, so the values are read at send time, not when the request is queued.
     */
    private void freeShareApi(final ImageData data) {
        String url = Api.freeShare();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, response -> {
            Log.e(TAG, "onResponse: freeShareApi " + response);
        }, error -> {
            error.printStackTrace();
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user", Constants.USER);
                params.put("phoneNumber", Constants.PHONE_NUMBER);
                params.put("displayName", Constants.BRAND_NAME);
                params.put("imageId", data.getImageId());
                params.put("sourceLink", data.getSourceLink());
                // Brackets and quotes are removed so a JSON-style list becomes plain text. For
                // example, ["a","b"] becomes a,b.
                String tags = (data.getImgTags());
                tags = tags.replace("[", "");
                tags = tags.replace("]", "");
                tags = tags.replace("\"", "");
                params.put("tags", tags);
                params.put("imageBasePrice", String.valueOf(data.getBasePrice()));
                // The share counts as free ("videoF") when the item has no base price or the user
                // is subscribed. Otherwise it is "videoP".
                if (data.getBasePrice() == 0 || Constants.SUBSCRIBED.equals("true"))
                    params.put("freeImages", "videoF");
                else
                    params.put("freeImages", "videoP");
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the share as a GET to a URL built from the item. The response updates the item's
     * purchase flag and triggers a wallet refresh.
     */
    private void shareActionApi(final ImageData data) {
        String url = Api.shareAction(data);
        // The URL is cleaned by hand. Spaces become %20, and brackets and quotes are removed, so a
        // segment like ["x y"] ends up as x%20y.
        url = url.replace(" ", "%20");
        url = url.replace("[", "");
        url = url.replace("]", "");
        url = url.replace("\"", "");
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url, response -> {
            try {
                Log.e(TAG, "onResponse: shareActionApi " + response);
                JSONObject jsonObject = new JSONObject(response);
                // getString throws when the key is missing or the body is not JSON. The catch
                // below then leaves data unchanged. The card's badge is not redrawn here; the new
                // flag shows on the next bind.
                String imagePurchased = jsonObject.getString("imagePurchased");
                data.setImagePurchased(imagePurchased);
            } catch (Exception e) {
                Log.e(TAG, "onResponse: " + e.getMessage());
            }
            // Placed after the try block, so the wallet refresh runs for every successful HTTP
            // response, even one that could not be parsed.
            Constants.setWalletAmount(context);
        }, error -> {
            error.printStackTrace();
        }
        );
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends a PUT with a single key/value pair plus the user id as form parameters. The like
     * handler passes "like" and the new absolute count.
     */
    private void likeShareUpdate(final String keyUpdate, final String valueUpdate, String imageId) {
        String url = Api.feedUpdate(imageId);
        StringRequest stringRequest = new StringRequest(
                Request.Method.PUT, url, response -> {
            Log.e(TAG, "onResponse: likeShareUpdate " + response);
        }, error -> {
            Log.e(TAG, "onErrorResponse: likeShareUpdate " + error.getMessage());
            error.printStackTrace();
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(keyUpdate, valueUpdate);
                params.put("userId", Constants.USER);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Chooses the badge text and background from the base price and the purchase flag. The flag is
     * compared only with "true" and "false"; any other value changes the badge only through the
     * zero-price step.
     */
    private void setWalletValue(final ImageData data) {
        imagePurchased = data.getImagePurchased();
        imagePrice.setOnClickListener(view -> setWalletLayout(data));
        // A zero price shows the free label first. The "false" branch below repeats it, so a free
        // item reads free unless it is marked purchased.
        if (data.getBasePrice() == 0) {
            imagePrice.setText(context.getResources().getString(R.string.all_free));
            imagePrice.setBackgroundResource(R.drawable.walletbag);
        }
        // Worked cases: price 0 and "false" shows the free label with the bag background; price 50
        // and "false" shows "50"; any price with "true" shows empty text with the tick background.
        if (imagePurchased.equals("false")) {
            if (data.getBasePrice() == 0) {
                imagePrice.setText(context.getResources().getString(R.string.all_free));
            } else {
                imagePrice.setText(String.valueOf(data.getBasePrice()));
            }
            imagePrice.setBackgroundResource(R.drawable.walletbag);
        } else if (imagePurchased.equals("true")) {
            imagePrice.setText("");
            imagePrice.setBackgroundResource(R.drawable.walletwithtick);
        }
        // The subscribed tag is only made visible here, never hidden, and it uses the value of
        // Constants.SUBSCRIBED at the time of the bind.
        if (Constants.SUBSCRIBED.equals("true")) {
            ivSubscribedFreeTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and shows a new price dialog on each tap. Its text depends on price, purchase and
     * subscription state, in that order of checks.
     */
    private void setWalletLayout(ImageData data) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        phoneWidth = displayMetrics.widthPixels;
        phoneHeight = displayMetrics.heightPixels;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialogue_pay_once, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        alertDialog.setView(layout);
        TextView tvppotext1 = layout.findViewById(R.id.tvppotext1);
        TextView tvppotext2 = layout.findViewById(R.id.tvppotext2);
        FloatingActionButton fabppo = layout.findViewById(R.id.fabppo);
        Button button = layout.findViewById(R.id.textViewOk);
        button.setOnClickListener(view -> alertDialog.dismiss());
        // A zero price takes priority over the purchase flag. Only a paid item can show the
        // already-paid text.
        if (data.getBasePrice() == 0) {
            tvppotext1.setText(context.getString(R.string.all_free_free));
            tvppotext2.setText(context.getString(R.string.abhi_share_kare));
            fabppo.setImageResource(R.drawable.rupee);
        } else if (data.getImagePurchased().equals("true")) {
            tvppotext1.setText(context.getString(R.string.already_paid));
            tvppotext2.setText(context.getString(R.string.share_as_many_times));
            fabppo.setImageResource(R.drawable.heart_outline);
        } else {
            tvppotext1.setText(context.getString(R.string.pay_once));
            tvppotext2.setText(context.getString(R.string.download_and_share_image_to_purchase));
            fabppo.setImageResource(R.drawable.rupee);
        }
        // Rereads the subscription flag from shared preferences and writes it back to the static
        // field, so later binds and freeShareApi also see the fresh value.
        Constants.SUBSCRIBED = SharedPref.getSharedPref(context).getString(Constants.KEY_SUBSCRIBED, "false");
        // For subscribers this overrides whatever text the branches above set, including for free
        // or already-paid items.
        if (Constants.SUBSCRIBED.equals("true")) {
            tvppotext1.setText(context.getString(R.string.pay_once));
            tvppotext2.setText(context.getString(R.string.download_and_share_video_to_purchase) + " Free for Gold User");
        }
        alertDialog.show();
        // The size is set after show(), once the dialog window exists. On a 1080 by 1920 screen
        // the dialog is 864 by 1152 pixels, which is 80% of the width and 60% of the height.
        alertDialog.getWindow().setLayout((int) (phoneWidth * 8 / 10), (int) (phoneHeight * 6 / 10));
    }

    /**
     * Records which item's tag was tapped, with quotes stripped from the tag, on both analytics
     * loggers.
     */
    private void logHashTagClickEvent(ImageData data) {
        Bundle tagBundle = new Bundle();
        tagBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        tagBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        tagBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        tagBundle.putString(FirebaseConstants.KEY_VIDEO_ID, data.getImageId());
        tagBundle.putString(FirebaseConstants.KEY_VIDEO_TAG, data.getImgTags().replace("\"", ""));
        HomeActivity.firebaseAnalytics.logEvent("HashTag_Clicked", tagBundle);
        HomeActivity.facebookAnalytics.logEvent("HashTag_Clicked", tagBundle);
    }

    /**
     * Logged on every change of the checkbox, whether it was checked or unchecked, with a fixed
     * action value.
     */
    private void logCheckBoxClickEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        bundle.putString("USER_ACTION", "ADD_PHONE_NUMBER_CLICKED");
        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ADD_PHONE_NUMBER, bundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ADD_PHONE_NUMBER, bundle);
    }

    /**
     * Despite its name, this sends the share event only to the two analytics loggers and makes no
     * request of its own.
     */
    private void logEventsOnServer(ImageData data, Context context, String cost, String shareButtonType) {
        Bundle imageShareBundle = new Bundle();
        imageShareBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        imageShareBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        imageShareBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        imageShareBundle.putString(FirebaseConstants.KEY_VIDEO_ID, data.getImageId());
        imageShareBundle.putString(FirebaseConstants.KEY_VIDEO_TAG, data.getImgTags().replace("\"", ""));
        // Records the runtime class of the Context, such as the hosting activity's class name
        // prefixed with "class ".
        imageShareBundle.putString(FirebaseConstants.KEY_CONTEXT, String.valueOf(context.getClass()));
        imageShareBundle.putString(FirebaseConstants.KEY_VIDEO_COST, cost);
        imageShareBundle.putString(FirebaseConstants.KEY_VIDEO_SHARE_BUTTON_TYPE, shareButtonType);
        // An exception while reading the content type is printed, and the event is still logged
        // without that key.
        try {
            imageShareBundle.putString(FirebaseConstants.KEY_CONTENT_TYPE, data.getContentType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, imageShareBundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, imageShareBundle);
    }

    /**
     * Logs that an item was bound. The cost is the numeric base price, unlike the free or paid
     * labels used in other events.
     */
    private void logVideoSetEvent(ImageData data) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        bundle.putString(FirebaseConstants.KEY_VIDEO_ID, data.getImageId());
        bundle.putString(FirebaseConstants.KEY_VIDEO_COST, String.valueOf(data.getBasePrice()));
        // The tags are logged unaltered here, quotes included, while the other events strip them.
        bundle.putString(FirebaseConstants.KEY_VIDEO_TAG, data.getImgTags());
        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_VIDEO_SET, bundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_VIDEO_SET, bundle);
    }
}
