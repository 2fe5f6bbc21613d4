/*
 * Downloads a batch of images for a tag, decorates each one and saves it to the device's shared
 * Pictures folder, running as a foreground service with a notification. A start command sends a
 * GET request, and the JSON reply is parsed into ImageData objects. Each image then passes through
 * a chain of Volley callbacks: the main image, a centred logo, an optional circled overlay, an
 * optional corner watermark, a template or white strip below, and finally saveImage. Each image is
 * also reported with a POST to a share endpoint. The imagesLeft counter rises by the batch size
 * and falls as each image's chain ends in a save or a handled failure, and it decides when the
 * service stops itself.
 */
package com.valrerex.openupapp.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;
import com.valrerex.openupapp.util.ImageUtils;
import com.valrerex.openupapp.util.MyApplication;
import com.valrerex.openupapp.util.SharedPref;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A started service only; all per-image work runs in Volley callbacks, and the fields here are
 * shared by every image in flight and by every start command.
 */
public class MyImagesDownloadService extends Service {
    private static final String TAG = "MyImagesDownloadService";
    /**
     * Filled by parseJsonData from the latest tag response and cleared before each parse. Queued
     * per-image work holds its own ImageData references, so clearing the list later does not touch
     * images already in progress.
     */
    private ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    /** Images queued and not yet saved or failed; the service stops when none are left. */
    private int imagesLeft;

    /**
     * Binding is not supported; the service is only started, so bind attempts get no interface
     * back.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per service instance, before the first onStartCommand, so the foreground
     * notification is posted before any network request is queued, and it stays while the service
     * runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "onCreate: called");

        // Build the notification for the service
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, MyApplication.SERVICES_NOTIFICATION_CHANNEL_ID)
                .setContentTitle("OpenUp") // Set the title
                .setContentText("Downloading Images...") // Set the text
                .setSmallIcon(R.drawable.openuplogo); // Set the small icon

        // Build the notification and start the service in the foreground
        startForeground(1, notificationBuilder.build());
    }

    /**
     * Each start command begins its own batch. A missing NUMBER extra defaults to 1, and a missing
     * TAG_NAME extra passes null on to Api.tagsApi.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: called");
        String tagName = intent.getStringExtra("TAG_NAME");
        Log.e(TAG, "onStartCommand: tagName " + tagName);

        int number = intent.getIntExtra("NUMBER", 1);
        getTagImages(tagName, number);

        return START_NOT_STICKY; //This flag dont restart the service if killed abnormally
    }

    /**
     * Fetches the tag's image list as text. On success the shared list is emptied and refilled by
     * parseJsonData, which then starts the downloads. On a network or HTTP error the user sees a
     * toast and the service stops, and imagesLeft is left unchanged.
     */
    private void getTagImages(String tagName, int number) {

        // The fixed first argument, the requested count and the tag go to Api.tagsApi, which
        // builds the GET address.
        String tagUrl = Api.tagsApi(1,number,tagName);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, tagUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        imageDataArrayList.clear();
                        parseJsonData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting images" + error.getMessage());
                Toast.makeText(MyImagesDownloadService.this, "Couldn't download images", Toast.LENGTH_SHORT).show();
                // No images from this request were queued, so nothing is waiting on imagesLeft for
                // it.
                stopSelf();
            }
        });

        // MySingleton supplies the shared request queue; the callbacks above run when the queue
        // delivers the reply.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /*Parses response and updates the imageDataArrayList*/
    private String logoSizeString;

    /**
     * Expects an object whose "Result" array holds one entry per image, each with a "result"
     * object of image fields and, for the listed content types, a "logoResult" object. Any field
     * read with a plain getter is required: if it is missing or of the wrong type, the exception
     * reaches the outer catch, the whole batch is dropped with a toast and the service stops.
     * Fields wrapped in their own try fall back to defaults instead.
     */
    private void parseJsonData(String response) {
        Log.d(TAG, "parseJsonData: " + response);
        try{
            //creating a json object from response
            JSONObject resultJsonObject = new JSONObject(response);
            JSONArray jsonArrayResult = resultJsonObject.getJSONArray("Result");
            for (int i = 0; i < jsonArrayResult.length(); i++) {
                ImageData imageData = new ImageData();
                //creating a json object for each object

                JSONObject completeResultJsonObject = jsonArrayResult.getJSONObject(i);
                // Read from the entry itself rather than from "result"; both values are stored as
                // unparsed strings.
                String imagePurchased = (completeResultJsonObject.getString("imagePurchased"));
                imageData.setImagePurchased(imagePurchased);

                String liked = (completeResultJsonObject.getString("like"));
                imageData.setLiked(liked);

                JSONObject resultJsonObjectData = completeResultJsonObject.getJSONObject("result");

                String sourceLinkData = resultJsonObjectData.getString("sourceLink");
                imageData.setSourceLink(sourceLinkData);

                String contentType = resultJsonObjectData.getString("contentType");
                imageData.setContentType(contentType);

                // Only these five content types get price, id, tags, logo, description and overlay
                // data. Any other type keeps just the source link, content type, purchase and like
                // flags and the thumbnail link, and its overlay flag is forced to "false".
                if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") || contentType.equals("imageService") || contentType.equals("imageLink")) {

                    int basePriceData = resultJsonObjectData.getInt("basePrice");
                    imageData.setBasePrice(basePriceData);

                    String idData = resultJsonObjectData.getString("_id");
                    imageData.setImageId(idData);

                    String tagsData = resultJsonObjectData.getString("tags");
                    imageData.setImgTags(tagsData);

                    //Logo yValue
                    int yValue = resultJsonObjectData.getInt("yValue");
                    imageData.setLogoYValue(yValue);

                    String trending = resultJsonObjectData.getString("trending");
                    imageData.setTrending(trending);

                    // A missing or non-numeric count falls back to 1 instead of failing the entry;
                    // likes, shares and WhatsApp shares below follow the same pattern.
                    try {
                        int imageViewCount = resultJsonObjectData.getInt("imageViewShow");
                        imageData.setViews(imageViewCount);
                    } catch (Exception e) {
                        imageData.setViews(1);
                    }

                    try {
                        // This "like" is the numeric count inside "result", separate from the
                        // "like" string read from the entry into setLiked.
                        int imageLikeCount = resultJsonObjectData.getInt("like");
                        imageData.setLikes(imageLikeCount);
                    } catch (Exception e) {
                        imageData.setLikes(1);
                    }

                    try {
                        int imageShareCount = resultJsonObjectData.getInt("shared");
                        imageData.setShare(imageShareCount);
                    } catch (Exception e) {
                        imageData.setShare(1);
                    }

                    try {
                        // A missing "background" is stored as an empty string, so later readers do
                        // not get null for this field.
                        String adToWhere = resultJsonObjectData.getString("background");
                        imageData.setAdToWhere(adToWhere);
                        Log.d(TAG, "parseJsonData: ad to where is available");
                    } catch (Exception e) {
                        Log.d(TAG, "parseJsonData: background or where ad to where not available should go not available");
                        imageData.setAdToWhere("");
                    }

                    try {
                        int whatsappCount = resultJsonObjectData.getInt("whatsAppShare");
                        imageData.setWhatsappshare(whatsappCount);
                    } catch (Exception e) {
                        imageData.setWhatsappshare(1);
                    }

                    //description json array
                    JSONArray descriptionJsonArray = resultJsonObjectData.getJSONArray("description");
                    // Only the first description entry is used. An empty or missing array throws
                    // and aborts the whole batch. For the message below, the array is also
                    // required, but its textM falls back to a fixed default.
                    JSONObject descriptionJsonObject = descriptionJsonArray.getJSONObject(0);
                    String description = descriptionJsonObject.getString("textD");
                    imageData.setImgDescription(description);

                    //message json array
                    JSONArray messageJsonArray = resultJsonObjectData.getJSONArray("message");
                    JSONObject messageJsonObject = messageJsonArray.getJSONObject(0);
                    try {
                        String message = messageJsonObject.getString("textM");
                        imageData.setImgMessage(message);
                    } catch (Exception e) {
                        imageData.setImgMessage("OpenUP App");
                    }

                    //retrive logo Url
                    JSONObject jsonObjectLogoResult = completeResultJsonObject.getJSONObject("logoResult");
                    String logoSourceLink = jsonObjectLogoResult.getString("logoSourceLink");
                    imageData.setLogoSourceLink(logoSourceLink);


                    //retrive logo width and height
                    String logoSize = jsonObjectLogoResult.getString("size");
                    this.logoSizeString = logoSize;
                    // "width,height"
                    String[] separateWidthAndHeightValue = logoSize.split(",", 2);
                    imageData.setLogoWidth(Float.valueOf(separateWidthAndHeightValue[0]));
                    imageData.setLogoHeight(Float.valueOf(separateWidthAndHeightValue[1]));

                    try {
                        // Everything in this try is optional. Any exception, such as a missing
                        // overlay array or field, is logged, and the entry is still kept with
                        // whatever overlay fields were set before the failure.
                        String overlayedImage = resultJsonObjectData.getString("overLayedImageExists");
                        imageData.setOverLayedImage(overlayedImage);
                        // trim tolerates surrounding spaces, but the comparison is case-sensitive,
                        // so only lowercase "true" loads the overlay position, size and source
                        // link.
                        if (overlayedImage.trim().equals("true")) {
                            Log.e(TAG, "parseJsonData: overlayedImage " + overlayedImage);
                            //it has json array
                            JSONArray overLayedImageJsonArray = resultJsonObjectData.getJSONArray("overLayedImage");
                            JSONObject resultOverLayedImage = overLayedImageJsonArray.getJSONObject(0);
                            //store x y width length
                            String x = resultOverLayedImage.getString("xOfOI");
                            imageData.setX(x);

                            String y = resultOverLayedImage.getString("yOfOI");
                            imageData.setY(y);

                            String width = resultOverLayedImage.getString("widthOfOI");
                            String length = resultOverLayedImage.getString("lengthOfOI");

                            imageData.setIoiWidth(width);
                            imageData.setIoiHeight(length);

                            // The overlay's source link is read from the entry, not from "result".
                            // The x, y, width and length values stay strings until they are parsed
                            // as floats at drawing time.
                            String sourceLink = completeResultJsonObject.getString("currentUploadedImageforImageOverLaySourceLink");
                            imageData.setIoiSourceLink(sourceLink);

                        } else {
                            Log.d(TAG, "parseJsonData: overlayedImage " + overlayedImage);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "parseJsonData: parseJsonData overLayedImage exception " + e.getMessage());
                        e.printStackTrace();
                    }

                } else {
                    // Setting "false" makes setBrandNameOverImage take its non-overlay branch for
                    // these entries.
                    imageData.setOverLayedImage("false");
                }

                // Read for every entry whatever its content type; a missing link becomes an empty
                // string.
                try {
                    String thumbNailSourceLink = resultJsonObjectData.getString("thumbNailSourceLink");
                    Log.d(TAG, "onResponse: thumbNailSourceLink " + thumbNailSourceLink);
                    imageData.setThumbNailSourceLink(thumbNailSourceLink);
                } catch (Exception e) {
                    imageData.setThumbNailSourceLink("");
                    e.printStackTrace();
                }

                // Inserting at index i amounts to appending, because the list was cleared before
                // parsing and one item is added per iteration.
                imageDataArrayList.add(i, imageData);
            }
            // Reached only when every entry has parsed, so a batch is queued whole or not at all.
            downloadImagesAndSave();
        } catch(Exception e){
            Log.e(TAG, "parseJsonData: exception " + e.getMessage());
            Toast.makeText(this, "Couldn't download images", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    private void downloadImagesAndSave() {
        Log.e(TAG, "downloadImagesAndSave: called");
        Toast.makeText(this, "Downloading images", Toast.LENGTH_SHORT).show();
        // This loop only queues requests. Each image's rendering and saving carry on later in
        // Volley callbacks; the service stops when the last image is saved or has failed.
        imagesLeft += imageDataArrayList.size();
        for(ImageData imageData : imageDataArrayList){
            // The same ImageData is passed both as the source of the decorations and as the record
            // later used to name the saved file; position 0 and "download" are carried through the
            // chain unchanged.
            setBrandNameOverImage(imageData,0,"download",imageData);
            // The share report runs alongside the download and is not counted in imagesLeft, so it
            // neither delays nor triggers stopping.
            freeShareApi(imageData);
        }
        // An empty "Result" array queues nothing and imageDone would never be reached, so the
        // service stops here at once.
        if (imagesLeft == 0) stopSelf();
    }

    /**
     * Called at the end of each image's chain, whether that image was saved or failed. Because of
     * the pre-decrement, the call that takes the counter from 1 to 0 stops the service: with 3
     * images, the third completion stops it.
     */
    private void imageDone() {
        if (--imagesLeft == 0) stopSelf();
    }
    /**
     * First stage of the per-image chain. It downloads the main image, then downloads the logo
     * inside that callback, draws the logo centred horizontally at the server-given y, and hands
     * the result on to the overlay, watermark or strip stage. A failure of either download ends
     * the image's chain through imageDone.
     */
    private void setBrandNameOverImage(ImageData imageData, int position, String downLoadOrShare, ImageData positionIteratedImageData) {
        // Only spaces are percent-encoded before the request; any other character in the link is
        // used as it is.
        String imageUrlLink = imageData.getSourceLink().replace(" ","%20");
        // Both size limits are 0, which tells Volley not to scale the decoded bitmap, so the
        // server's pixel positions apply to the image at its original size.
        ImageRequest imageRequest = new ImageRequest(imageUrlLink, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A Canvas needs a mutable bitmap, so drawing is done on a mutable ARGB_8888 copy.
                // The canvas created here is used later, inside the logo callback.
                Bitmap finalBitmapImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(finalBitmapImage);

                //display link of logo
                String logoLink = imageData.getLogoSourceLink().replace(" ","%20");
                //get logo image
                ImageRequest logoImageRequest = new ImageRequest(logoLink, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmapLogoT) {
                        Bitmap bitmapLogo = bitmapLogoT.copy(Bitmap.Config.ARGB_8888, true);

                        double bitmapWidth = finalBitmapImage.getWidth();
                        double logoWidth = bitmapLogo.getWidth();
                        // Centres the logo: on a 1080-pixel-wide image with a 200-pixel logo,
                        // logoX is 540 - 100 = 440. The y position is the server's yValue, in
                        // pixels of the decoded image.
                        float logoX = (float) ((bitmapWidth/2) - (logoWidth/2));
                        //adding logo to bitmap
                        if(Constants.SHOW_BRAND_NAME_ON_IMAGE){
                            canvas.drawBitmap(bitmapLogo, logoX, imageData.getLogoYValue(), null);
                        }
                        // The value must be exactly "true"; entries outside the five content types
                        // were set to "false" during parsing.
                        if (imageData.getOverLayedImage().equals("true")) {
                            setImageOverImage(imageData, position, downLoadOrShare, finalBitmapImage,positionIteratedImageData);

                        } else {//check for watermark
                            // Watermark rule: a base price of zero or more, with watermark removal
                            // not paid ("false" in any case), adds the corner logo first.
                            // Otherwise the image goes straight to the strip or template stage.
                            // setImageOverImage repeats the same test.
                            if (imageData.getBasePrice() >= 0 && Constants.PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false")) {
                                setOpenUpLogoOverImage(position, downLoadOrShare, finalBitmapImage,positionIteratedImageData);
                            } else {
                                setWhiteStripBelowImage(position, downLoadOrShare, finalBitmapImage,positionIteratedImageData);
                            }
                        }

                    }
                }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        // A failed logo download drops this image: nothing is saved and only the
                        // counter is lowered.
                        imageDone();
                    }
                });

                // Queued only after the main image arrives, so the logo request always follows it.
                MySingleton.getInstance(MyImagesDownloadService.this).addToRequestQueue(logoImageRequest);

            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                // A failed main image download ends this image's chain without saving.
                imageDone();
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(imageRequest);
    }

    /**
     * Draws the circled overlay image onto the decorated bitmap at the parsed position and size,
     * then applies the same watermark rule as setBrandNameOverImage. With no overlay link it skips
     * the download and goes straight to the watermark or strip stage.
     */
    private void setImageOverImage(ImageData imageData, int position, String downLoadOrShare, Bitmap bitmap, ImageData positionIteratedImageData) {
        Log.e(TAG, "setImageOverImage: " + imageData.getOverLayedImage());
        if (imageData.getOverLayedImage() != null) {
            Log.e(TAG, "setImageOverImage: not null ");
            // An empty or blank overlay link skips the overlay download entirely.
            if (imageData.getIoiSourceLink().trim().equals("")) {
                Log.e(TAG, "setImageOverImage: source link \"\"");
                //call bottom openup logo over image
                if (imageData.getBasePrice() >= 0 && Constants.PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false")) {//display water Mark
                    setOpenUpLogoOverImage(position, downLoadOrShare, bitmap,positionIteratedImageData);
                } else {
                    setWhiteStripBelowImage(position, downLoadOrShare, bitmap,positionIteratedImageData);
                }

            } else {
                String ioImageLink = imageData.getIoiSourceLink();
                Log.e(TAG, "setImageOverImage: link " + ioImageLink);
                ImageRequest ioiImageRequest = new ImageRequest(ioImageLink, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmapOverImage) {
                        try {
                            // A new bitmap of the same size is filled with white and the base
                            // image is drawn over it, so transparent pixels of the base end up
                            // white in the saved JPEG.
                            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(resultBitmap);
                            canvas.drawARGB(255, 255, 255, 255);
                            canvas.drawBitmap(bitmap, 0f, 0f, null);

                            //get image
                            Bitmap bitmapIoi = bitmapOverImage.copy(Bitmap.Config.ARGB_8888, true);
                            // The overlay is circled, scaled to the parsed width and length plus
                            // one, and drawn at the parsed x and y plus one. For example, width
                            // "199.6" becomes (int)199.6 + 1 = 200 pixels, and x "40.5" becomes
                            // 41.5. A value that is not a number throws NumberFormatException,
                            // which is caught below.
                            canvas.drawBitmap(Bitmap.createScaledBitmap(new ImageUtils().getCircledBitmap(bitmapIoi),
                                            (int) Float.parseFloat(imageData.getIoiWidth()) + 1, (int) Float.parseFloat(imageData.getIoiHeight()) + 1, false),
                                    Float.parseFloat(imageData.getX()) + 1, Float.parseFloat(imageData.getY()) + 1, null);

                            if (imageData.getBasePrice() >= 0 && Constants.PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false")) {
                                setOpenUpLogoOverImage(position, downLoadOrShare, resultBitmap,positionIteratedImageData);
                            } else {
                                setWhiteStripBelowImage(position, downLoadOrShare, resultBitmap,positionIteratedImageData);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: exception in ioi " + e.getMessage());
                            // An overlay value that cannot be parsed drops this image without
                            // saving.
                            imageDone();
                        }
                    }
                }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: " + error.getMessage());
                        Toast.makeText(MyImagesDownloadService.this, "Error occurred", Toast.LENGTH_SHORT).show();
                        // A failed overlay download also drops the image, with a toast shown in
                        // addition to the log entry.
                        imageDone();
                    }
                });
                MySingleton.getInstance(this).addToRequestQueue(ioiImageRequest);
            }
        } else {
            if (imageData.getBasePrice() >= 0 && Constants.PAID_FOR_WATERMARK_REMOVAL.equalsIgnoreCase("false")) {
                setOpenUpLogoOverImage(position, downLoadOrShare, bitmap,positionIteratedImageData);
            } else {
                setWhiteStripBelowImage(position, downLoadOrShare, bitmap,positionIteratedImageData);
            }
        }
    }

    /**
     * Downloads the fixed watermark logo from Api and draws it in the bottom-right corner of a
     * white-backed copy of the image, then passes the result to the strip or template stage. If
     * the logo download fails, the undecorated bitmap is passed on instead, so a watermark failure
     * does not end the image's chain.
     */
    private void setOpenUpLogoOverImage(int position, String downloadOrShare, Bitmap bitmapImage, ImageData positionIteratedImageData) {
        Log.d(TAG, "setOpenUpLogoOverImage: ");
        ImageRequest imageRequest = new ImageRequest(Api.OPENUP_LOGO_URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmapLogo) {
                //draw logo in the bottom right corner of the image
                float logoX = bitmapImage.getWidth() - bitmapLogo.getWidth();
                // With a 1080 x 1350 image and a 150 x 60 logo, the corner position is (930,
                // 1290), so the logo's right and bottom edges meet the image's edges. A logo
                // larger than the image gives negative coordinates and is clipped.
                float logoY = bitmapImage.getHeight() - bitmapLogo.getHeight();
                // Drawing onto a new bitmap leaves the input untouched, and the white fill means
                // transparent areas are saved as white.
                Bitmap resultBitmap = Bitmap.createBitmap(bitmapImage.getWidth(), bitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                //add white
                canvas.drawARGB(255, 255, 255, 255);
                //add bitmap image
                canvas.drawBitmap(bitmapImage, 0f, 0f, null);
                //add logo
                canvas.drawBitmap(bitmapLogo, logoX, logoY, null);

                //add white strip below image
                setWhiteStripBelowImage(position, downloadOrShare, resultBitmap,positionIteratedImageData);
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyImagesDownloadService.this, "Error occurred in openup logo image", Toast.LENGTH_SHORT).show();
                setWhiteStripBelowImage(position, downloadOrShare, bitmapImage,positionIteratedImageData);
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(imageRequest);
    }

    /**
     * Chooses the final decoration from the saved template preference. In template mode with a
     * usable address, one of three fixed layouts is picked by exact address match, and any other
     * address gets a plain append. Otherwise the image is optionally padded with white and saved
     * at once. Every path ends in saveImage or imageDone.
     */
    private void setWhiteStripBelowImage(int position, String downloadOrShare, Bitmap bitmap, ImageData imageData) {
        Log.e(TAG, "setWhiteStripBelowImage: ");
        // The stored type defaults to "text", so without a saved preference the template branch is
        // never taken.
        String typeOfTemplate = SharedPref.getSharedPref(this).getString(Constants.KEY_DEFAULT_TEMPLATE_TYPE, "text");
        // The address must be non-null and non-empty, and the literal text "null" is treated like
        // a missing address.
        if ("template".equals(typeOfTemplate) && Constants.USER_DEFAULT_TEMPLATE_URL != null && !Constants.USER_DEFAULT_TEMPLATE_URL.isEmpty() && !Constants.USER_DEFAULT_TEMPLATE_URL.equalsIgnoreCase("null")) {
            // The comparison is exact: an address that differs in any character, even in case,
            // falls through to the generic append path.
            if (Constants.USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021201.jpg")) {
                //template 1
                placeTemplateOneBelowImage(position, downloadOrShare, bitmap,imageData);
            } else if (Constants.USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021202.jpg")) {
                //template 2
                placeTemplateTwoBelowImage(position, downloadOrShare, bitmap,imageData);
            } else if (Constants.USER_DEFAULT_TEMPLATE_URL.equals("https://storage.example/BGaaTemplate021203.jpg")) {
                //template 3
                placeTemplateThreeBelowImage(position, downloadOrShare, bitmap,imageData);
            } else {//any other template is appended without texts
                setNewTemplateBelowImage(position, downloadOrShare, bitmap,imageData);
            }
        } else {
            Log.e(TAG, "setWhiteStripBelowImage: either template set to text or template url not available = " + Constants.USER_DEFAULT_TEMPLATE_URL);
            //either template set to text or template url not available
            //default openup padding
            ImageUtils imageUtils = new ImageUtils();
            // The white strip is added only when this flag is true; the image is saved either way.
            if(Constants.SHOW_TEMPLATE_ON_IMAGE){
                bitmap = imageUtils.appendBitmapWithWhitePadding(bitmap);
            }
            saveImage(bitmap, imageData);//save after creating white strip below image
        }
    }

    /**
     * Appends the first template image beneath the picture and writes the brand name and phone
     * number centred on it. The canvas grows by the template's height, so a 1080 x 1080 image with
     * a 250-pixel template gives 1080 x 1330. A template wider than the image is clipped on the
     * right, and a narrower one leaves white on the right. A drawing failure saves the picture
     * without the template; a download failure drops the image without saving.
     */
    private void placeTemplateOneBelowImage(int position, String downloadOrShare, Bitmap bitmapImage, ImageData imageData) {
        int bitmapWidth = bitmapImage.getWidth();
        int bitmapHeight = bitmapImage.getHeight();

        // The address is fixed here instead of being read from Constants; it is the same one that
        // selected this layout.
        String templateUrl = "https://storage.example/BGaaTemplate021201.jpg";
        Log.d(TAG, "setNewTemplateBelowImage: template 1 called url= " + templateUrl);
        ImageRequest templateBitmapImageRequest = new ImageRequest(templateUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0f, 0f, null);
                    canvas.drawBitmap(templateBitmap, 0f, bitmapHeight, null);
                    canvas.drawARGB(0, 0, 0, 0);
                    Log.d(TAG, "onResponse: template successfully added");
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(50); // Set the text size
                    paint.setFakeBoldText(true);
                    String brandName = Constants.BRAND_NAME;
                    // Text is centred by subtracting half its measured width, truncated to an int,
                    // from the middle: on a 1080-wide image with a 300-pixel brand name, x = 540 -
                    // 150 = 390. The baseline is 70 pixels below the picture's bottom edge, inside
                    // the template, and the phone number follows at 140.
                    float widthOfText = paint.measureText(brandName);
                    Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + brandName + " " + widthOfText);
                    //draw brand name centered
                    canvas.drawText(brandName, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 70, paint);

                    //draw contact
                    String phoneNumber = "+91-" + Constants.PHONE_NUMBER;
                    // The phone number is drawn with the fixed prefix shown and the same 50-pixel
                    // bold black paint as the brand name.
                    widthOfText = paint.measureText(phoneNumber);
                    Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + phoneNumber + " " + widthOfText);
                    canvas.drawText(phoneNumber, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 140, paint);

                    saveImage(resultBitmap, imageData);
                } catch (Exception e) {
                    //template could not be appended, save without it
                    Log.e(TAG, "onResponse: image response error in appending template");
                    // Any exception while drawing saves the undecorated picture instead, so the
                    // image still finishes through saveImage.
                    saveImage(bitmapImage, imageData);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                // Unlike the other template layouts, a failed download of this template ends the
                // image's chain without saving.
                imageDone();
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(templateBitmapImageRequest);
    }

    /**
     * Uses the same stacking as the first layout, but the template comes from the stored user
     * address and three centred lines are drawn: the brand name at 60, the phone number at 120 and
     * the email at 180 pixels below the picture. Both a drawing failure and a download failure
     * save the picture without the template.
     */
    private void placeTemplateTwoBelowImage(int position, String downloadOrShare, Bitmap bitmapImage, ImageData imageData) {
        int bitmapWidth = bitmapImage.getWidth();
        int bitmapHeight = bitmapImage.getHeight();

        String templateUrl = Constants.USER_DEFAULT_TEMPLATE_URL;
        Log.d(TAG, "setNewTemplateBelowImage: called url= " + templateUrl);
        ImageRequest templateBitmapImageRequest = new ImageRequest(templateUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0f, 0f, null);
                    canvas.drawBitmap(templateBitmap, 0f, bitmapHeight, null);
                    Log.d(TAG, "onResponse: template successfully added");
                    Paint paint = new Paint();

                    paint.setColor(Color.BLACK);
                    paint.setTextSize(50); // Set the text size
                    paint.setFakeBoldText(true);
                    String brandName = Constants.BRAND_NAME;
                    float widthOfText = paint.measureText(brandName);
                    Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + brandName + " " + widthOfText);
                    //draw brand name centered
                    canvas.drawText(brandName, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 60, paint);
                    //draw contact
                    String phoneNumber = "+91-" + Constants.PHONE_NUMBER.trim();

                    // Here the phone number is trimmed before the prefix is added, unlike in the
                    // first and third layouts.
                    widthOfText = paint.measureText(phoneNumber);
                    paint.setTextSize(40); // Set the text size 40 for phone number
                    Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + phoneNumber + " " + widthOfText);
                    canvas.drawText(phoneNumber, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 120, paint);

                    //draw email
                    String emailId = Constants.EMAIL;
                    // The email line uses 40-pixel text and is centred using its width measured at
                    // that size.
                    paint.setTextSize(40); // Set the text size 40 for email
                    widthOfText = paint.measureText(emailId);
                    Log.d(TAG, "showTemplateInFeedImage:email text and size= " + emailId + " " + widthOfText);
                    canvas.drawText(emailId, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 180, paint);

                    saveImage(resultBitmap, imageData);
                } catch (Exception e) {
                    //template could not be appended
                    Log.e(TAG, "onResponse: image response error in appending template");

                    //save without template
                    saveImage(bitmapImage, imageData);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                //save without template
                saveImage(bitmapImage, imageData);

            }
        });

        MySingleton.getInstance(this).addToRequestQueue(templateBitmapImageRequest);
    }

    /**
     * Uses the same stacking again. The brand name is centred 70 pixels below the picture, the
     * phone number is left-aligned and the email right-aligned on one line at 130, and the address
     * is centred at 180. All lines use 30-pixel text except the 50-pixel brand name. Either
     * failure saves the picture without the template.
     */
    private void placeTemplateThreeBelowImage(int position, String downloadOrShare, Bitmap bitmapImage, ImageData imageData) {
        int bitmapWidth = bitmapImage.getWidth();
        int bitmapHeight = bitmapImage.getHeight();

        String templateUrl = Constants.USER_DEFAULT_TEMPLATE_URL;
        Log.d(TAG, "setNewTemplateBelowImage: called url= " + templateUrl);
        ImageRequest templateBitmapImageRequest = new ImageRequest(templateUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0f, 0f, null);
                    canvas.drawBitmap(templateBitmap, 0f, bitmapHeight, null);
                    Log.d(TAG, "onResponse: template successfully added");
                    Paint paint = new Paint();
                    // Both side lines keep a 50-pixel margin from the image's edges.
                    float leftAlign = 50;
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(50); // Set the text size
                    paint.setFakeBoldText(true);
                    String brandName = Constants.BRAND_NAME;
                    float widthOfText = paint.measureText(brandName);
                    Log.d(TAG, "showTemplateInFeedImage:brand name text and size= " + brandName + " " + widthOfText);
                    //draw brand name centered
                    canvas.drawText(brandName, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 70, paint);
                    //draw contact on the left
                    String phoneNumber = "+91-" + Constants.PHONE_NUMBER;

                    widthOfText = paint.measureText(phoneNumber);
                    paint.setTextSize(30); // text size 30
                    Log.d(TAG, "showTemplateInFeedImage:phone number text and size= " + phoneNumber + " " + widthOfText);
                    canvas.drawText(phoneNumber, leftAlign, bitmapHeight + 130, paint);

                    //draw email on the right
                    String emailId = Constants.EMAIL;
                    paint.setTextSize(30); // Set the text size 30
                    widthOfText = paint.measureText(emailId);
                    Log.d(TAG, "showTemplateInFeedImage:email text and size= " + emailId + " " + widthOfText);
                    // Right alignment: on a 1080-wide image with a 400-pixel email, x = 1080 - 400
                    // - 50 = 630, so the text ends 50 pixels from the right edge.
                    float rightAlign = ((bitmapWidth) - widthOfText) - leftAlign;
                    canvas.drawText(emailId, rightAlign, bitmapHeight + 130, paint);

                    //draw addres centered
                    String address = Constants.USER_ADDRESS;
                    paint.setTextSize(30); // Set the text size 30
                    widthOfText = paint.measureText(address);
                    Log.d(TAG, "showTemplateInFeedImage:email text and size= " + address + " " + widthOfText);
                    canvas.drawText(address, (bitmapWidth) / 2f - ((int) widthOfText) / 2f, bitmapHeight + 180, paint);

                    saveImage(resultBitmap, imageData);
                } catch (Exception e) {
                    //template could not be appended
                    Log.e(TAG, "onResponse: image response error in appending template");

                    //save without template
                    saveImage(bitmapImage, imageData);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                //save without template
                saveImage(bitmapImage, imageData);

            }
        });

        MySingleton.getInstance(this).addToRequestQueue(templateBitmapImageRequest);
    }

    /**
     * Generic layout for any other template address: the template is stacked under the picture
     * with no text. A failure at either step saves the picture without the template.
     */
    private void setNewTemplateBelowImage(int position, String downloadOrShare, Bitmap bitmapImage, ImageData imageData) {
        int bitmapWidth = bitmapImage.getWidth();
        int bitmapHeight = bitmapImage.getHeight();

        String templateUrl = Constants.USER_DEFAULT_TEMPLATE_URL;
        Log.d(TAG, "setNewTemplateBelowImage: called url= " + templateUrl);
        ImageRequest templateBitmapImageRequest = new ImageRequest(templateUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap templateBitmap) {
                try {
                    int templateHeight = templateBitmap.getHeight();
                    // The width stays the picture's, whatever the template's own width; the height
                    // is the picture's height plus the template's.
                    Bitmap resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight + templateHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawARGB(255, 255, 255, 255);
                    canvas.drawBitmap(bitmapImage, 0f, 0f, null);
                    canvas.drawBitmap(templateBitmap, 0f, bitmapHeight, null);
                    Log.d(TAG, "onResponse: template successfully added");
                    saveImage(resultBitmap, imageData);
                } catch (Exception e) {
                    //template could not be appended
                    Log.e(TAG, "onResponse: image response error in appending template");

                    //save without template
                    saveImage(bitmapImage, imageData);
                }
            }
        }, 0, 0, null, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in getting template bitmap");
                //save without template
                saveImage(bitmapImage, imageData);

            }
        });

        MySingleton.getInstance(this).addToRequestQueue(templateBitmapImageRequest);
    }

    /**
     * Writes the bitmap as a full-quality JPEG into a dedicated subfolder of the shared Pictures
     * directory, then lowers the pending count. Write errors are only logged, and imageDone runs
     * afterwards either way, so a failed save still counts the image as finished.
     */
    private void saveImage(Bitmap imageBitmap, ImageData imageData) {
        // From Android 10 (Q) onwards files go through MediaStore, which places them by
        // RELATIVE_PATH; older versions write straight to the public directory and ask the media
        // scanner to index the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The name is the raw tags string followed by the current time in milliseconds, so
            // images with the same tags saved in different milliseconds get different names.
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageData.getImgTags() + System.currentTimeMillis() + ".jpg");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/OpenUp Images");

            // Create a new image file
            Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // Save the image to the file
                OutputStream fos = contentResolver.openOutputStream(imageUri);
                // Quality 100 is the highest JPEG setting. JPEG has no alpha channel, which is why
                // the earlier stages draw onto white.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "saveImage: file not found exception");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            //          /storage/emulated/0/Pictures/OpenUp Images
            File folder = new File(picturesDir.getAbsolutePath() + "/OpenUp Images");
            // mkdir creates only the last folder level; if the folder already exists the call has
            // no effect.
            folder.mkdir();
            File file = new File(folder, imageData.getImgTags() + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                //add image to gallery to view it in gallery
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "saveImage: file not found exception " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageDone();
    }

    /**
     * Reports each downloaded image to the share endpoint as a form POST carrying the user, brand
     * and image details. A successful reply moves this device from the "noShare" messaging topic
     * to the "Share" topic; failures are only printed.
     */
    private void freeShareApi(ImageData imageData) {
        Log.e(TAG, "freeShareApi: called");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.freeShare(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: freeShareApi " + response);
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
                HashMap<String, String> params = new HashMap<>();
                params.put("user", Constants.USER);
                params.put("phoneNumber", Constants.PHONE_NUMBER);
                params.put("displayName", Constants.BRAND_NAME);
                params.put("imageId", imageData.getImageId());
                params.put("sourceLink", imageData.getSourceLink());
                //strip brackets and quotes from the tags
                //[Hello, hi, where]
                String updatedTags = imageData.getImgTags();
                // Removes brackets and double quotes, so ["Hello","hi"] becomes Hello,hi; commas
                // and spaces are kept.
                updatedTags = updatedTags.replace("[", "");
                updatedTags = updatedTags.replace("]", "");
                updatedTags = updatedTags.replace("\"", "");
                params.put("tags", updatedTags);
                params.put("imageBasePrice", String.valueOf(imageData.getBasePrice()));
                // An image is sent as free when its base price is exactly 0 or the user is
                // subscribed. A price of 50 with SUBSCRIBED "false" sends "paid", and so does a
                // negative price without a subscription.
                if (imageData.getBasePrice() == 0 || Constants.SUBSCRIBED.equals("true")) {
                    params.put("freeImages", "free");
                } else {
                    params.put("freeImages", "paid");
                }
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Only logs; stopping the service also removes its foreground notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: called");
    }
}
