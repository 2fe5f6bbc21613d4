/*
 * Composes a shareable image from the ImageData passed in the launching intent. The base picture,
 * a logo bitmap and an overlay bitmap are loaded and placed as layers in a MyPhotoEditor. The user
 * can add text, reuse saved logos, or pick and crop a gallery image that becomes a layer and is
 * stored as a new logo file. On share, the editor is rendered to a bitmap and analytics events are
 * logged. For priced images reached through the app-specific button, the wallet is checked first.
 * A downloaded watermark may be drawn in the corner, then a share chooser opens and the server is
 * notified.
 */
package com.valrerex.openupapp.edit_image;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.edit_image.needed_pkg.BaseActivity;
import com.valrerex.openupapp.edit_image.needed_pkg.LogoAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditImageActivity extends BaseActivity implements View.OnClickListener, LogoAdapter.OnLogoClickListener {
    private static final String TAG = "EditImageActivity";

    /**
     * Request code that onActivityResult uses to tell the gallery pick apart from the cropper's
     * own result, which arrives under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public final static int PICK_IMAGE_REQUEST_CODE = 220;
    /**
     * Matched in onRequestPermissionsResult; only this code leads to the logo list being built.
     */
    final int EXTERNAL_STORAGE_REQUEST_CODE = 10;

    /**
     * Every layer added and the final render pass through this editor; it is created in initViews,
     * so click handlers depend on initViews having run.
     */
    private MyPhotoEditor mPhotoEditor;
    private RecyclerView mRvLogoImages;

    RelativeLayout relativeLayout;

    Button brandNameButton;
    Button overlayImageButton;
    Button addTextButton;

    private LogoAdapter logoAdapter;

    ImageData imageData;

    File[] listFile;
    /**
     * getArrayListLogos clears and refills this same list instance instead of replacing it, and
     * the adapter is constructed from it, so onActivityResult can reload it and then call
     * notifyDataSetChanged.
     */
    ArrayList<String> arrayListLogos = new ArrayList<>();

    /**
     * Both stay null until their Picasso loads deliver; the button handlers pass whatever value is
     * current at click time.
     */
    Bitmap userBrandName;
    Bitmap overlayImageBitmap;
    /**
     * Mutable ARGB_8888 copy of the rendered image, needed because a Canvas can only draw into a
     * mutable bitmap.
     */
    Bitmap mutableBitmapImage;
    // Picasso holds its targets weakly: these fields keep the two loads' targets until they deliver.
    Target brandNameTarget, overlayTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_image);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The permission prompt is asynchronous: initViews runs at once, while the logo strip is
        // only built later, from onRequestPermissionsResult.
        checkPermission();
        initViews();
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tvAddImage);
        ImageButton imgGallery = findViewById(R.id.imgGallery);
        mRvLogoImages = findViewById(R.id.rvLogoImages);
        MyPhotoEditorView mPhotoEditorView = findViewById(R.id.photoEditorView);
        ImageButton imgShare = findViewById(R.id.fabShare);
        ImageButton imgShareWhatsapp = findViewById(R.id.fabShareWapp);
        ImageView imgClose = findViewById(R.id.imgClose);

        relativeLayout = findViewById(R.id.relative_layout_edit_image);

        brandNameButton = findViewById(R.id.brand_name_button);
        overlayImageButton = findViewById(R.id.overlay_image_button);
        addTextButton = findViewById(R.id.add_text_button);

        imgShare.setOnClickListener(this);
        imgShareWhatsapp.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        mPhotoEditor = new MyPhotoEditor.Builder(this, mPhotoEditorView)
                .build();
        mPhotoEditorView.getSource();

        // Everything below dereferences this extra; if the intent lacks "editable_image_data", the
        // next line throws.
        imageData = (ImageData) getIntent().getSerializableExtra("editable_image_data");

        Picasso.get().load(imageData.getSourceLink()).into(mPhotoEditorView.getSource());

        // The logo goes in as a layer as soon as it arrives and is also cached in userBrandName so
        // the brand-name button can add it again.
        Picasso.get().load(imageData.getLogoSourceLink()).into(brandNameTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                userBrandName = bitmap;
                mPhotoEditor.addImage(userBrandName, true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "onBitmapFailed: Brand name could not be loaded");
                Toast.makeText(EditImageActivity.this, "Error loading brand name", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        String overlayImageUrl;
        // A link that is non-null but blank after trimming falls back to the profile URL; for
        // example "  " trims to "" and is replaced. A null link is passed to Picasso unchanged.
        if (imageData.getIoiSourceLink() != null && (imageData.getIoiSourceLink().trim().equals(""))) {
            overlayImageUrl = Api.OPENUP_PROFILE_URL;
        } else {
            overlayImageUrl = imageData.getIoiSourceLink();
        }

        // Same pattern as the logo load: cache the bitmap for the overlay button and add it
        // immediately, with false as the second argument where the logo used true.
        Picasso.get().load(overlayImageUrl).into(overlayTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                overlayImageBitmap = bitmap;
                mPhotoEditor.addImage(overlayImageBitmap, false);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "onBitmapFailed: Brand name could not be loaded");
                Toast.makeText(EditImageActivity.this, "Error loading brand name", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

        brandNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.addImage(userBrandName, true);
            }
        });

        // The flag is a string compared case-sensitively after trimming, so only "true" keeps the
        // button; "True" or "yes" hides it.
        if (imageData.getOverLayedImage().trim().equals("true")) {
            overlayImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoEditor.addImage(overlayImageBitmap, false);
                }
            });
        } else {
            overlayImageButton.setVisibility(View.GONE);
        }

        // Each confirmed dialog adds one text layer in the bundled Poppins font with the colour
        // chosen in the dialog.
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextEditorDialogFragment.show(EditImageActivity.this)
                        .setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                            @Override
                            public void onDone(String inputText, int colorCode) {
                                mPhotoEditor.addText(ResourcesCompat.getFont(EditImageActivity.this, R.font.poppins), inputText, colorCode);
                            }
                        });
            }
        });


    }

    /**
     * Called only after storage permission is granted, so until then logoAdapter stays null and no
     * saved logos are shown.
     */
    private void setLogoRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvLogoImages.setLayoutManager(linearLayoutManager);
        getArrayListLogos();
        if (arrayListLogos != null) {
            logoAdapter = new LogoAdapter(arrayListLogos, this);
            mRvLogoImages.setAdapter(logoAdapter);
        }
    }

    /**
     * Logos are kept in an "OpenUp Logos" folder in app-private storage, the same folder
     * getArrayListLogos reads; the boolean result of mkdir is not checked.
     */
    public void setArrayListOfLogos(Bitmap imageBitmap) {
//        file represents the directory where all the openUp logos are to be stored in the app
        File file = new File(getFilesDir() + "/OpenUp Logos");
        if (!file.exists()) {
            file.mkdir();
        }
        storeImageToOpenUpFolder(imageBitmap, file);
    }

    private void storeImageToOpenUpFolder(Bitmap imageBitmap, File file) {
        // The file name is made unique by the current time in milliseconds, e.g.
        // openUpImage1234.png for a timestamp of 1234.
        File imageFile = new File(file, "openUpImage" + System.currentTimeMillis() + ".png");

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "storeImageToOpenUpFolder: couldn't save image IO Exception = " + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "storeImageToOpenUpFolder: couldn't save image File not found Exception = " + e.getMessage());
        }
    }

    /**
     * Rebuilds arrayListLogos from scratch with the absolute path of every entry in the logo
     * folder. If the folder does not exist the list is left empty, and File.listFiles gives no
     * ordering guarantee, so the strip's order is not fixed.
     */
    public void getArrayListLogos() {
        arrayListLogos.clear();
        File file = new File(getFilesDir(), "OpenUp Logos");
        if (file.isDirectory()) {
            if ((listFile = file.listFiles()) != null) {
                Log.e(TAG, "getArrayListLogos: listOfFile " + listFile.length);
                for (File tempFile : listFile) {
                    Log.e(TAG, "getArrayListLogos: saved logos path= " + tempFile.getAbsolutePath());
                    arrayListLogos.add(tempFile.getAbsolutePath());
                }
            } else {
                Log.e(TAG, "getArrayListLogos: list of files is null");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two share buttons differ only by the tag string, which saveImage uses to pick
        // analytics values and prepareShareIntent uses to pin the target package.
        switch (v.getId()) {
            case R.id.fabShare:
                saveImage("share");
                break;

            case R.id.fabShareWapp:
                saveImage("whatsapp");
                break;

            case R.id.imgClose:
                onBackPressed();
                break;

            case R.id.imgGallery:
                fetchImage();
                break;

            case R.id.tvAddImage:
                fetchImage();
                break;
        }
    }

    /**
     * Without the storage permission a tap only re-requests it, and the user must tap again after
     * granting to reach the gallery.
     */
    private void fetchImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            checkPermission();
        } else {
            getImageFromGallery();
        }
    }

    /**
     * The loading dialog shown here is dismissed in prepareShareIntent, in the watermark
     * download's error handler, or in onFailure below.
     */
    private void saveImage(final String fromShareBtn) {
        showLoading(getResources().getString(R.string.dialogue_sharing_message));

        MySaveSettings mySaveSettings = new MySaveSettings.Builder()
                .setClearViewsEnabled(true)
                .setTransparencyEnabled(true)
                .build();

        // The bitmap is rendered asynchronously, so all sharing work happens inside these
        // callbacks rather than after this call returns.
        mPhotoEditor.saveAsBitmap(mySaveSettings, new MyOnSaveBitmap() {
            @Override
            public void onBitmapReady(Bitmap saveBitmap) {

                // A base price of 0 marks a free image: both buttons share it straight away and
                // only the cost value in the analytics events differs.
                if (imageData.getBasePrice() == 0) {
                    if (fromShareBtn.equals("whatsapp")) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_ID, imageData.getImageId());
                        bundle.putString(FirebaseConstants.KEY_IMAGE_TAG, imageData.getImgTags().replace("\"", ""));
                        // Only this event, free image through the app-specific button, also
                        // records the activity class as context.
                        bundle.putString(FirebaseConstants.KEY_CONTEXT, String.valueOf(getClass()));
                        bundle.putString(FirebaseConstants.KEY_IMAGE_COST, FirebaseConstants.VALUE_IMAGE_COST_FREE);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_SHARE_BUTTON_TYPE, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                        // The same bundle is sent to the two static analytics loggers held by
                        // HomeActivity.
                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_ID, imageData.getImageId());
                        bundle.putString(FirebaseConstants.KEY_IMAGE_TAG, imageData.getImgTags().replace("\"", ""));
                        bundle.putString(FirebaseConstants.KEY_IMAGE_COST, FirebaseConstants.VALUE_IMAGE_COST_FREE);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_SHARE_BUTTON_TYPE, FirebaseConstants.VALUE_IMAGE_SHARE);
                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);

                    }

                    setLogoOnImage(saveBitmap, fromShareBtn);
                } else {

                    if (fromShareBtn.equals("whatsapp")) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_ID, imageData.getImageId());
                        bundle.putString(FirebaseConstants.KEY_IMAGE_TAG, imageData.getImgTags().replace("\"", ""));
                        bundle.putString(FirebaseConstants.KEY_IMAGE_COST, FirebaseConstants.VALUE_IMAGE_COST_PAID);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_SHARE_BUTTON_TYPE, FirebaseConstants.VALUE_IMAGE_SHARE_WHATSAPP);
                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);

                        // The wallet amount is a string parsed on each share, so a non-numeric
                        // value throws here. With a wallet of "40" and a price of 50 the user only
                        // sees the balance toast; at 50 or more the image is shared and
                        // shareActionApi records the purchase.
                        if (Integer.parseInt(Constants.WALLET_AMOUNT) < imageData.getBasePrice()) {
                            Toast.makeText(EditImageActivity.this, getResources().getString(R.string.toast_balance_error), Toast.LENGTH_LONG).show();
                        } else {
                            setLogoOnImage(saveBitmap, fromShareBtn);
                            shareActionApi(imageData);
                        }

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_ID, imageData.getImageId());
                        bundle.putString(FirebaseConstants.KEY_IMAGE_TAG, imageData.getImgTags().replace("\"", ""));
                        bundle.putString(FirebaseConstants.KEY_IMAGE_COST, FirebaseConstants.VALUE_IMAGE_COST_PAID);
                        bundle.putString(FirebaseConstants.KEY_IMAGE_SHARE_BUTTON_TYPE, FirebaseConstants.VALUE_IMAGE_SHARE);
                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_IMAGE_SHARE_CLICKED, bundle);

                        // This branch shares a priced image without the wallet comparison and
                        // without calling shareActionApi.
                        setLogoOnImage(saveBitmap, fromShareBtn);
                    }

                }
            }


            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }
        });
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Second stage of adding an image: the cropped result is read back, resized through
        // ImageUtils, added as a layer and saved as a logo file, and the list is reloaded. If
        // logoAdapter is still null, the notify call throws into the catch below after the layer
        // and file have already been made.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    ImageUtils imgUtils = new ImageUtils();
                    Bitmap resizeImgBitmap = imgUtils.getResizedBitmap(imgBitmap, 500);
                    mPhotoEditor.addImage(resizeImgBitmap, true);
                    setArrayListOfLogos(resizeImgBitmap);
                    getArrayListLogos();
                    logoAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: " + e.getMessage());
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Error Occurred, try again", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "onActivityResult: edit image activity data= " + data);
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .setActivityTitle("OpenUp Edit Image")
                        .start(this);
            }
        }
    }

    /**
     * Builds a send intent whose text is the image's message followed by a formatted string
     * carrying the referral code, with the image attached as EXTRA_STREAM.
     */
    private void prepareShareIntent(Bitmap bitmap, String fromBtn) {
        try {
            ImageUtils imgUtil = new ImageUtils();

            Uri localUri = imgUtil.getLocalBitmapUri(bitmap, this);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, imageData.getImgMessage() + getResources().getString(R.string.all_share_image_text, Constants.REFER_CODE));
            shareIntent.putExtra(Intent.EXTRA_STREAM, localUri);
            shareIntent.setType("image/*");
            // Lets the receiving app read the attached Uri even though it holds no read permission
            // of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The "whatsapp" tag pins the intent to that one package, so the chooser offers only
            // that app.
            if (fromBtn.equals("whatsapp")) {
                shareIntent.setPackage("com.whatsapp");
            }
            // The loading dialog is hidden just before the chooser opens; if building the intent
            // throws, only the toast below runs.
            hideLoading();
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_opportunity)));
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
        }

    }

    private void getImageFromGallery() {
        Intent intent = new Intent();
// Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
// Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onLogoClick(Bitmap bmp) {
        // Called by LogoAdapter with the bitmap of a tapped saved logo, which is added as one more
        // layer.
        mPhotoEditor.addImage(bmp, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQUEST_CODE: {
                // The permission is checked again directly instead of reading grantResults, so the
                // outcome reflects the current grant state.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    setLogoRv();
                }
            }
            break;
        }
    }

    /**
     * Stamps the watermark only when the flag string equals "false", ignoring case; any other
     * value, including "FALSE" spelled differently, sends the unmodified image.
     */
    private void setLogoOnImage(final Bitmap bitmap, final String fromShareBtn) {

        if (Constants.PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false")) {
            Log.e(TAG, "setLogoOnImage: user has not paid for watermark removal");
            // Volley's ImageRequest with max width and height 0 decodes the logo at full size,
            // using RGB_565.
            ImageRequest imageRequest = new ImageRequest(Api.OPENUP_LOGO_URL, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {

                    mutableBitmapImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(mutableBitmapImage);

                    int width = mutableBitmapImage.getWidth();

                    int height = mutableBitmapImage.getHeight();

                    // The watermark's top-left corner is placed so it sits flush with the
                    // bottom-right corner. For a 1080x1080 image and a 200x100 logo it is drawn at
                    // (880, 980); a logo larger than the image gets negative offsets and is
                    // clipped.
                    canvas.drawBitmap(response, width - response.getWidth(), height - response.getHeight(), null);

                    prepareShareIntent(mutableBitmapImage, fromShareBtn);

                    // The server call is queued after the chooser is launched and does not wait
                    // for the user to finish sharing.
                    freeShareApi(imageData);

                }
            }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideLoading();
                    Toast.makeText(EditImageActivity.this, getResources().getString(R.string.all_internet_slow), Toast.LENGTH_SHORT).show();
                }
            });
            MySingleton.getInstance(EditImageActivity.this).addToRequestQueue(imageRequest);
        } else {
            Log.e(TAG, "setLogoOnImage: user has paid for watermark removal");
            prepareShareIntent(bitmap, fromShareBtn);
            freeShareApi(imageData);
        }

    }

    /**
     * Fire-and-forget POST. The response body is ignored and errors are only printed.
     */
    private void freeShareApi(final ImageData imageData) {

        String url = Api.freeShare();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user", Constants.USER);
                params.put("phoneNumber", Constants.PHONE_NUMBER);
                params.put("displayName", Constants.BRAND_NAME);
                params.put("imageId", imageData.getImageId());
                params.put("sourceLink", imageData.getSourceLink());
                params.put("tags", imageData.getImgTags().replace("[", "").replace("]", "").replace("\"", ""));
                params.put("imageBasePrice", String.valueOf(imageData.getBasePrice()));

                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
        return;
    }

    private void shareActionApi(final ImageData imageData) {

        // Spaces in the built URL are percent-encoded and brackets and quotes are stripped. For
        // example, a tag part of ["summer sale"] becomes summer%20sale.
        String shareApi = Api.shareAction(imageData).
                replace(" ", "%20")
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "");
        Log.e(TAG, "shareActionApi: api " + shareApi);

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, shareApi,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Parsing and the wallet refresh are in separate try blocks, so the wallet
                        // is refreshed even when the response is not JSON or lacks
                        // "imagePurchased".
                        try {
                            Log.e(TAG, "onResponse: response shareAction " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String purchased = jsonObject.getString("imagePurchased");
                            // This is the same ImageData object held in the field, so the
                            // purchased flag is visible to later shares in this activity.
                            imageData.setImagePurchased(purchased);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: exception " + e.getMessage());
                        }

                        try {
                            Constants.setWalletAmount(EditImageActivity.this);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: exception wallet " + e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e(TAG, "onErrorResponse: shareAction " + error.getMessage());
                    }
                }
        );

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Runtime permission requests exist only from API 23; on older versions nothing is requested
     * and onRequestPermissionsResult is not called.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

}
