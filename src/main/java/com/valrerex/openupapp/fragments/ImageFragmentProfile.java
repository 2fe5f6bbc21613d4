/*
 * Shows one shared image with the user's profile picture placed over it as a circle, and builds
 * and shares a branded copy of that image. Each resume lays out the circle from the image data's
 * coordinates; from the second resume onward the main image, both share buttons and the current
 * profile-picture link are loaded too. A share click logs an analytics event and reports the share
 * to the server. It then starts a chain of Volley image requests: the main image, its logo,
 * optionally the user's picture and the OpenUp logo, an optional white strip, then the share
 * intent. The steps pass their work through the fields bitmapImage and canvas, so each step must
 * run after the one before it has drawn.
 */
package com.valrerex.openupapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.ImageUtils;
import com.valrerex.openupapp.util.SharedPref;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.valrerex.openupapp.activities.ServicesActivity.EXTRA_SERVICES_TITLE;
import static com.valrerex.openupapp.adapters.MyAdapter.checkBoxState;
import static com.valrerex.openupapp.helper.Api.OPENUP_APP_URL;
import static com.valrerex.openupapp.helper.Api.OPENUP_PROFILE_URL;
import static com.valrerex.openupapp.helper.Constants.KEY_DONT_SHOW_RATING_DIALOGUE_BOX;
import static com.valrerex.openupapp.helper.Constants.REFER_CODE;
import static com.valrerex.openupapp.util.FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_APP_TYPE;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_CONTEXT;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_IMAGE_COST;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_IMAGE_ID;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_IMAGE_SHARE_BUTTON_TYPE;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_IMAGE_TAG;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_PHONE_NUMBER;
import static com.valrerex.openupapp.util.FirebaseConstants.KEY_USER;
import static com.valrerex.openupapp.util.FirebaseConstants.VALUE_APP_TYPE;

public class ImageFragmentProfile extends Fragment {

    private static final String TAG = "ImageFragmentProfile";
    private ImageView photoView;
    private CircleImageView circleImageView;
    private ImageButton shareImageFree;
    private Button shareImageOnWhatsapp;
    /**
     * bitmapImage holds the mutable main image that every share step draws onto. bittsUserImage
     * holds the circled, scaled user picture drawn onto it. Both are replaced on each share.
     */
    private Bitmap bitmapImage, bittsUserImage;
    private ImageData data;
    private String trending, imagePurchased;
    /**
     * Wraps bitmapImage and is created when the main image arrives; the later steps draw through
     * it, so it is only usable after that response.
     */
    private Canvas canvas;
    private AlertDialog alertDialog;
    /**
     * False until the first onResume finishes; it makes initializeData and getData skip the first
     * resume and run on every later one.
     */
    private boolean resumedBefore;
    private ProgressDialog progressDialog;
    /**
     * Screen size in pixels, read in setData; phoneWidth scales the overlay circle, and both
     * values size the rating dialog.
     */
    private float phoneWidth, phoneHeight, newLogoWidth, newLogoHeight;
    private float logoPositionFromLeft, logoPositionFromTop;
    private RelativeLayout relativeLayout;

    /**
     * Captured in onAttach, which runs before onViewCreated, so every later callback can use it.
     */
    private Context context;


    /**
     * Only inflates the layout; views are looked up in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        return inflater.inflate(R.layout.fragment_image_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens ServicesActivity with a fixed title each time the view is created, before the
        // views are bound.
        Intent feedProfileImages_serviceIntent = new Intent(context, ServicesActivity.class);
        feedProfileImages_serviceIntent.putExtra(EXTRA_SERVICES_TITLE, "Feed_Profile_Images_List");
        context.startActivity(feedProfileImages_serviceIntent);

        initializeViews(view);
        // Read after the views are bound; setData in onResume depends on it, and this throws a
        // NullPointerException if the fragment has no arguments.
        data = (ImageData) getArguments().getSerializable("data");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        Log.e(TAG, "onAttach: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: data " + data + " arguments " + getArguments());
        // The overlay is rebuilt on every resume; setData clears the layout first, so the circles
        // do not stack.
        setData();
        // Skipped on the first resume after creation; each later resume reloads the main image,
        // rebinds the share buttons and fetches the current profile-picture link.
        if (resumedBefore) {
            initializeData();
            getData();
        }
        resumedBefore = true;
    }

    /**
     * The ProgressDialog is created once here and reused by every share. It is dismissed only in
     * shareImageIntent, on the insufficient-coins path or when the main image fails.
     */
    private void initializeViews(View view) {
        progressDialog = new ProgressDialog(context);
        photoView = view.findViewById(R.id.photo_view_fip);
        shareImageFree = view.findViewById(R.id.btnShareImageFree_fip);
        shareImageOnWhatsapp = view.findViewById(R.id.btnshareWhatsapp_fip);
        relativeLayout = view.findViewById(R.id.relative_layout_item_card_fip);
    }

    /**
     * Loads the main image and binds both share buttons; called only from the second resume
     * onward.
     */
    private void initializeData() {
        // Load failures are only printed, and the placeholder stays.
        Picasso.get().load(data.getSourceLink()).placeholder(R.drawable.openupicon).into(photoView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        trending = data.getTrending();
        imagePurchased = data.getImagePurchased();

        shareImageOnWhatsapp.setOnClickListener(v -> {
            Log.e(TAG, "onClick: ");
            showRatingDialogue(context);
            // The wallet string is parsed on each click, so a non-numeric value throws
            // NumberFormatException. For example, wallet "5" with price 10 stops here with a
            // toast, and wallet "20" with price 10 takes the paid branch. A negative price passes
            // none of the branches, so nothing is shared. The rating prompt above runs either way.
            if (Integer.parseInt(Constants.WALLET_AMOUNT) < data.getBasePrice()) {
                progressDialog.dismiss();
                Toast.makeText(context, "No sufficient coins", Toast.LENGTH_SHORT).show();
            } else if (data.getBasePrice() == 0) {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_FREE, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                setBrandNameOverImage(data, "whatsapp");
                freeShareApi(data);
            } else if (data.getBasePrice() > 0) {
                logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_PAID, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                setBrandNameOverImage(data, "whatsapp");
                shareActionApi(data);
            }

        });

        // This button skips the wallet check and always logs the share as free, whatever the base
        // price.
        shareImageFree.setOnClickListener(v -> {
            showRatingDialogue(context);
            logEventsOnServer(data, context, FirebaseConstants.VALUE_IMAGE_COST_FREE, FirebaseConstants.VALUE_IMAGE_SHARE);
            setBrandNameOverImage(data, "share");
            freeShareApi(data);
        });

    }

    /**
     * Rebuilds the overlay circle on the image card: it positions and sizes the circle from data,
     * loads its picture, and makes it open ServicesActivity when tapped.
     */
    private void setData() {
        relativeLayout.removeAllViews();
        Log.e(TAG, "setData: ");
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        phoneWidth = displayMetrics.widthPixels;
        phoneHeight = displayMetrics.heightPixels;

        circleImageView = new CircleImageView(context);
        // x, y, width and height are all multiplied by phoneWidth/1000, height included, so the
        // circle keeps its aspect ratio. On a 1080-pixel-wide screen, x "500" becomes a 540-pixel
        // left margin and width "200" becomes 216.
        int circleImageViewPositionFromLeftMargin = (int) (Float.parseFloat(data.getX()) * (phoneWidth / 1000));    // Here we fix the width of image to 1000 pixels. So use this phoneWidth/1000 for relative position to be used on phone.
        int circleImageViewPositionFromTopMargin = (int) (Float.parseFloat(data.getY()) * (phoneWidth / 1000));
        int width = (int) (Float.parseFloat(data.getIoiWidth()) * (phoneWidth / 1000));
        int height = (int) (Float.parseFloat(data.getIoiHeight()) * (phoneWidth / 1000));
        // A blank or whitespace-only overlay link falls back to the default profile image.
        if (data.getIoiSourceLink().trim().equals("")) {
            Picasso.get().load(OPENUP_PROFILE_URL).into(circleImageView);
        } else
            Picasso.get().load(data.getIoiSourceLink()).into(circleImageView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(circleImageViewPositionFromLeftMargin, circleImageViewPositionFromTopMargin, 0, 0);
        circleImageView.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circleImageView.setElevation(50);
        }
        relativeLayout.addView(circleImageView);

        circleImageView.setOnClickListener(v -> {
            Intent imageFragmentProfileService = new Intent(context, ServicesActivity.class);
            Bundle bundle = new Bundle();
            // The current ImageData travels to ServicesActivity inside a nested bundle under the
            // "bundle" extra.
            bundle.putSerializable("data", data);
            imageFragmentProfileService.putExtra("bundle", bundle);
            imageFragmentProfileService.putExtra(EXTRA_SERVICES_TITLE, "Image_Fragment_Profile");
            context.startActivity(imageFragmentProfileService);
        });


    }

    /**
     * Fetches the user's profile and, on success, swaps the circle's picture and writes the link
     * back into data, so the next share overlays the same picture.
     */
    private void getData() {
        String url = Api.userProfile();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first array element is read; an empty array or a missing key raises
                    // JSONException, which is printed and leaves data unchanged.
                    String imageOverlayProfileUrl = jsonArray.getJSONObject(0).getString("currentUploadedImageforImageOverLaySourceLink");
                    Log.e(TAG, "onResponse: " + imageOverlayProfileUrl);
                    Picasso.get().load(imageOverlayProfileUrl).into(circleImageView);
                    data.setIoiSourceLink(imageOverlayProfileUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
            }
        });

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Starts the share chain: it downloads the main image, draws its logo onto a mutable copy,
     * then picks the next step. Every branch that succeeds ends in setWhiteStripBelowImage and
     * shareImageIntent. buttonClicked is "share" or "whatsapp" and is passed down unchanged.
     */
    private void setBrandNameOverImage(final ImageData data, String buttonClicked) {

        progressDialog.setTitle(context.getString(R.string.dialogue_sharing_title));
        progressDialog.setMessage(context.getString(R.string.dialogue_sharing_message));
        progressDialog.setCancelable(true);
        // Cancelable, because a failed request later in the chain never dismisses it.
        progressDialog.show();

        // Only spaces are percent-encoded; every other character in the link is sent as it is.
        String imageURL = data.getSourceLink().replace(" ", "%20");

        // Creating the Image request
        ImageRequest imageRequest = new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {

                Log.e(TAG, "onResponse: setBrandNameOverImage " + response);
                bitmapImage = response;
                bitmapImage = bitmapImage.copy(Bitmap.Config.ARGB_8888, true);         // Mutable copy so it can be drawn on.
                canvas = new Canvas(bitmapImage);                                           // To create canvas from the bitmap
                String logoUrl = data.getLogoSourceLink().replace(" ", "%20");

                ImageRequest logoRequest = new ImageRequest(logoUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap logoResponse) {
                        logoResponse = logoResponse.copy(Bitmap.Config.ARGB_8888, true);      // Mutable copy of the logo bitmap.

                        // Each half uses integer division: a 1000-pixel image and a 200-pixel logo
                        // give 500 - 100 = 400.
                        float leftMargin = bitmapImage.getWidth() / 2 - logoResponse.getWidth() / 2;          // Left margin that centers the logo horizontally.
                        canvas.drawBitmap(logoResponse, leftMargin, data.getLogoYValue(), null);      // x centers the logo as '(pixels/2) - (logoWidth/2)'; y comes from the image data.

                        // The below condition means that if we have to overlay some user's image over the bittsman's image.
                        if (data.getOverLayedImage().equals("true")) {
                            setImageOverImage(data, buttonClicked);
                        } else if (data.getBasePrice() >= 0 && buttonClicked.equals("share")) {
                            setOpenUpLogoOverImage(buttonClicked);
                        } else {
                            setWhiteStripBelowImage(buttonClicked);
                        }

                    }
                }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed logo request ends the chain here: nothing more is drawn or
                        // shared.
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    }
                });
                // Adding the image request to request queue so that the request will be fulfilled.
                MySingleton.getInstance(context).addToRequestQueue(logoRequest);


            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            // If the main image fails, the chain stops here: the dialog closes with a message.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding the image request to request queue so that the request will be fulfilled.
        MySingleton.getInstance(context).addToRequestQueue(imageRequest);

    }

    // Overlays the user's profile image over the main image when a link for it is set, then continues with the logo or the white strip.
    private void setImageOverImage(ImageData data, String buttonClicked) {

        String imageUrl;

        // With no user picture set, the overlay is skipped and the same logo-or-strip choice as in
        // setBrandNameOverImage runs directly.
        if (data.getIoiSourceLink().trim().equals("")) {

            if (data.getBasePrice() >= 0 && buttonClicked.equals("share")) {
                setOpenUpLogoOverImage(buttonClicked);
            } else {
                setWhiteStripBelowImage(buttonClicked);
            }


        } else {
            imageUrl = data.getIoiSourceLink();
            // Creating the Image request
            ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    bittsUserImage = response.copy(Bitmap.Config.ARGB_8888, true);          // Mutable copy of the user's image.
                    bittsUserImage = new ImageUtils().getCircledBitmap(bittsUserImage);
                    // Unlike setData, here x, y, width and height are raw pixels of the full-size
                    // image, with no phoneWidth scaling; width "200" scales the circled picture to
                    // exactly 200 pixels.
                    int bittsUserimageWidth = (int) Float.parseFloat(data.getIoiWidth());                           // Getting bittsman's profile image width
                    int bittsUserimageHeight = (int) Float.parseFloat(data.getIoiHeight());                       // Getting bittsman's profile image height
                    // Passing false scales without bilinear filtering.
                    bittsUserImage = Bitmap.createScaledBitmap(bittsUserImage, bittsUserimageWidth, bittsUserimageHeight, false);         // To scale the original bitmap to the desired width and height.
                    canvas.drawBitmap(bittsUserImage, Float.parseFloat(data.getX()), Float.parseFloat(data.getY()), null);      // x and y are the position saved by the admin.

                    if (data.getBasePrice() >= 0 && buttonClicked.equals("share")) {
                        setOpenUpLogoOverImage(buttonClicked);
                    } else {
                        setWhiteStripBelowImage(buttonClicked);
                    }
                }
            }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed user-picture request only shows a toast, and the chain stops before
                    // sharing.
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                }
            });
            // Adding the image request to request queue so that the request will be fulfilled.
            MySingleton.getInstance(context).addToRequestQueue(imageRequest);
        }

    }

    // In this method, we will overlay the OpenUp logo over the main image.
    private void setOpenUpLogoOverImage(String buttonClicked) {

        String url = Api.OPENUP_LOGO_URL;

        // Creating the Image request
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                int logoWidth = response.getWidth();                           // Getting the logo width
                int logoHeight = response.getHeight();                       // Getting the logo height
                // Places the logo in the bottom-right corner: a 1000x800 image with a 150x60 logo
                // gives x 850, y 740.
                float x = bitmapImage.getWidth() - logoWidth;
                float y = bitmapImage.getHeight() - logoHeight;
                canvas.drawBitmap(response, x, y, null);      // The logo goes into the bottom-right corner.

                // The logo is drawn as received; it is only read, so no mutable copy is needed.
                setWhiteStripBelowImage(buttonClicked);
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error occurred in openup logo image", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding the image request to request queue so that the request will be fulfilled.
        MySingleton.getInstance(context).addToRequestQueue(imageRequest);

    }

    // In this method, we will add a white strip below the image when the checkbox is set, then share the image.
    private void setWhiteStripBelowImage(String buttonClicked) {
        // checkBoxState is a static flag shared with MyAdapter; the same flag later adds the phone
        // number to the share text.
        if (checkBoxState) {
            bitmapImage = new ImageUtils().appendBitmapWithWhitePadding(bitmapImage);
        }
        shareImageIntent(bitmapImage, buttonClicked);
    }

    // This is the final intent where the user will face the screen to share the photo also text.
    private void shareImageIntent(Bitmap bit, String buttonClicked) {

        try {
            // Any exception while saving the bitmap or starting the chooser is caught below and
            // shown as a slow-internet toast.
            Uri photoUri = new ImageUtils().getLocalBitmapUri(bit, context);
            Intent sendImageIntent = new Intent();
            sendImageIntent.setAction(Intent.ACTION_SEND);
            if (checkBoxState) {
                // With the flag set, the text is the image message, then a line with the phone
                // number prefixed by +91-, then the referral string.
                sendImageIntent.putExtra(Intent.EXTRA_TEXT, data.getImgMessage() + "\nCall: +91-" + Constants.PHONE_NUMBER + "\n" + context.getString(R.string.all_share_image_text, REFER_CODE));
            } else {
                sendImageIntent.putExtra(Intent.EXTRA_TEXT, data.getImgMessage() + context.getString(R.string.all_share_image_text, REFER_CODE));
            }
            sendImageIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            sendImageIntent.setType("image/*");
            // Lets the receiving app read the image Uri.
            sendImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // For the "whatsapp" button the intent is limited to the single package named below;
            // it is still wrapped in a chooser.
            if (buttonClicked.equals("whatsapp")) {
                sendImageIntent.setPackage("com.whatsapp");
            }
            // The progress dialog closes just before the chooser opens.
            progressDialog.dismiss();
            context.startActivity(Intent.createChooser(sendImageIntent, context.getString(R.string.share_opportunity)));

        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a share as a form POST. The response is ignored and errors are only printed, so the
     * image share never waits on this call.
     */
    private void freeShareApi(ImageData data) {
        String url = Api.freeShare();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user", Constants.USER);
                params.put("phoneNumber", Constants.PHONE_NUMBER);
                params.put("displayName", Constants.BRAND_NAME);
                params.put("imageId", data.getImageId());
                params.put("sourceLink", data.getSourceLink());
                // Strips JSON array syntax from the tag string, so ["a","b"] becomes a,b.
                String cleanTags = data.getImgTags().replace("[", "").replace("]", "").replace("\"", "");
                params.put("tags", cleanTags);
                params.put("imageBasePrice", String.valueOf(data.getBasePrice()));
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    private void shareActionApi(ImageData data) {
        // The URL from Api.shareAction is patched by hand: spaces are encoded, and brackets and
        // quotes are removed, wherever they appear in the URL.
        String url = Api.shareAction(data);
        url = url.replace(" ", "%20");
        url = url.replace("[", "");
        url = url.replace("]", "");
        url = url.replace("\"", "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String imgPurchased = jsonObject.getString("imagePurchased");
                    // Stores the server's purchase flag in data; a reply that is not JSON or lacks
                    // the key is only logged.
                    data.setImagePurchased(imgPurchased);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                }

                // Runs after every successful response, even when parsing failed.
                Constants.setWalletAmount(context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void showRatingDialogue(Context context) {

        // Random number generator
        Random random = new Random();
        // Combined with the k == 1 test below, this gives a 1-in-19 chance of the prompt per share
        // click.
        int k = random.nextInt(19);                  // k will be from 0 to 18

        // True means the user opted out, and the dialog is shown only when it is false.
        boolean ratingDialogueOptedOut = SharedPref.getSharedPref(context).getBoolean(KEY_DONT_SHOW_RATING_DIALOGUE_BOX, false);

        if (k == 1 && !ratingDialogueOptedOut) {

            LayoutInflater inflater = LayoutInflater.from(context);                                           // Inflating our custom view for the alert dialog
            View dialogueView = inflater.inflate(R.layout.dialogue_rating_app, null);

            alertDialog = new AlertDialog.Builder(context).create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            alertDialog.setView(dialogueView);

            alertDialog.show();
            // Sized after show to 80% of the screen width and 40% of its height, which is 864 x
            // 768 on a 1080 x 1920 screen.
            alertDialog.getWindow().setLayout((int) (8 * phoneWidth / 10), (int) (4 * phoneHeight / 10)); //dialog will be of custom height n width
            Button buttonLater = dialogueView.findViewById(R.id.buttonLater);
            Button buttonNow = dialogueView.findViewById(R.id.buttonNow);
            RatingBar ratingBar = dialogueView.findViewById(R.id.ratingBar);

            buttonLater.setOnClickListener(v1 -> {
                alertDialog.dismiss();
            });

            buttonNow.setOnClickListener(v -> {

                // If the user gave 5 stars, we will open the app link; otherwise just close the dialog.
                if (ratingBar.getRating() == 5) {
                    Intent shareOpportunityIntent = new Intent();
                    shareOpportunityIntent.setAction(Intent.ACTION_VIEW);
                    shareOpportunityIntent.setData(Uri.parse(OPENUP_APP_URL));
                    context.startActivity(shareOpportunityIntent);
                    alertDialog.dismiss();
                    // A five-star rating also opts out of future prompts.
                    SharedPref.getSharedPrefEditor(context).putBoolean(KEY_DONT_SHOW_RATING_DIALOGUE_BOX, true).apply();

                } else {
                    alertDialog.dismiss();

                }

            });

            CheckBox checkBox = dialogueView.findViewById(R.id.checkbox);
            // The checkbox writes the opt-out flag both ways, so unchecking it turns the prompt
            // back on.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    SharedPref.getSharedPrefEditor(context).putBoolean(KEY_DONT_SHOW_RATING_DIALOGUE_BOX, true).apply();
                } else {
                    SharedPref.getSharedPrefEditor(context).putBoolean(KEY_DONT_SHOW_RATING_DIALOGUE_BOX, false).apply();
                }
            });

        }
    }

    /**
     * The same bundle goes to both analytics clients. The static fields on HomeActivity are set
     * when the app's process starts (MyApplication).
     */
    private void logEventsOnServer(ImageData data, Context context, String cost, String shareButtonType) {
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString(KEY_APP_TYPE, VALUE_APP_TYPE);
        firebaseBundle.putString(KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        firebaseBundle.putString(KEY_USER, Constants.USER);
        firebaseBundle.putString(KEY_IMAGE_ID, data.getImageId());
        // Only quotes are removed here, so the brackets stay, unlike the tags sent by
        // freeShareApi.
        firebaseBundle.putString(KEY_IMAGE_TAG, data.getImgTags().replace("\"", ""));
        // String.valueOf of a Class gives "class " followed by the host's fully qualified class
        // name.
        firebaseBundle.putString(KEY_CONTEXT, String.valueOf(context.getClass()));
        firebaseBundle.putString(KEY_IMAGE_COST, cost);
        firebaseBundle.putString(KEY_IMAGE_SHARE_BUTTON_TYPE, shareButtonType);

        HomeActivity.firebaseAnalytics.logEvent(EVENT_IMAGE_SHARE_CLICKED, firebaseBundle);
        HomeActivity.facebookAnalytics.logEvent(EVENT_IMAGE_SHARE_CLICKED, firebaseBundle);
    }
}
