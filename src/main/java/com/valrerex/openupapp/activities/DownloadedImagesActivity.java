/*
 * Shows the user's downloaded images as a paged, scrolling list loaded from the server with
 * Volley, five items per request. onCreate wires the views and loads page 1 through getData, which
 * clears the shared list, fills it with parseJsonData and installs a new MyAdapter. The scroll
 * listener calls getMoreData for later pages, which appends to that same list and notifies the
 * existing adapter, so getData must have succeeded before any further page can be shown. Paging is
 * controlled by pageNumber, totalCount, isAlreadyLoading and moreDataAvailable, which
 * swipe-to-refresh resets before reloading page 1.
 */
package com.valrerex.openupapp.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.MyAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.ImageData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadedImagesActivity extends AppCompatActivity {
    Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backs both adapters for the whole activity life: getData clears and refills it, and
     * getMoreData appends to it, so the adapter sees new items without being rebuilt.
     */
    private ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBarBottom;
    private ProgressBar progressBarCenter;
    private FloatingActionButton fabGotoUp;
    private MyAdapter myAdapter;
    /**
     * Starts as the server's "totalCount" and loses pageSize after each loaded page, so it
     * approximates the items not yet requested; for example 12 becomes 7 after page 1, 2 after
     * page 2 and -3 after page 3, which stops paging.
     */
    private int totalCount;
    /**
     * One-based page index; the scroll listener increments it before each getMoreData call, and
     * feedRefresh puts it back to 1.
     */
    private int pageNumber = 1;
    /**
     * True while a page request is in flight; the scroll listener and the gate in getMoreData both
     * refuse to start another load while it is set.
     */
    private boolean isAlreadyLoading = false;
    /**
     * Cleared by any parse or network failure in getMoreData, which stops all further paging until
     * feedRefresh sets it again.
     */
    private boolean moreDataAvailable = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItemCount;
    private LinearLayout emptyLayout;

    //Json parsing variables
    private String contentType;
    private String logoHeight;
    private String logoWidth;
    private String liked;
    private String imagePurchased;
    private String imageLink;
    private String imgDescription;
    private String imgMessage;
    /**
     * Scratch copy of the raw logo "size" value, overwritten for each parsed item by both parsers.
     */
    private String logoSizeString;
    private String logoSourceLink;
    private String imgTags;
    private String imageId;
    private String trending;
    private int likes, share, whatsappshare;
    private int views;


    /**
     * Has 22 characters, which stays within the 23-character limit that older Android versions
     * enforce on log tags.
     */
    private static final String TAG = "DownloadedImagesActivi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_downloaded_images);
        // Portrait is forced only below Android O; on O and later the orientation is left as the
        // manifest or theme sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_your_purchase);
        fabGotoUp = findViewById(R.id.fabTapToTopDownloaded);
        progressBarBottom = findViewById(R.id.progressBarYourPurchaseBottom);
        progressBarCenter = findViewById(R.id.progressBarYourPurchaseCenter);
        recyclerView = findViewById(R.id.downloaded_images_recycler_view);
        emptyLayout = findViewById(R.id.downloaded_images_empty_layout);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        progressBarCenter.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.downloaded_images_activity_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly, which skips this class's onBackPressed override;
                // that override only calls super, so the effect is the same.
                DownloadedImagesActivity.super.onBackPressed();
            }
        });

        progressBarCenter.setVisibility(View.VISIBLE);
        // First page, five items; getData shows the centre spinner and replaces any list content.
        getData(1, 5);

        fabGotoUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolling back to the top brings pastVisibleItemCount to 0, and the listener
                // below keeps the button hidden there.
                recyclerView.smoothScrollToPosition(0);
                fabGotoUp.hide();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                // Subtracting one makes the threshold one item before the last, so loading starts
                // while the last row is still coming into view.
                totalItemCount = layoutManager.getItemCount() - 1;
                pastVisibleItemCount = layoutManager.findFirstVisibleItemPosition();

                // Example: 5 items, 3 rows on screen, first visible index 1 gives 3 + 1 = 4 >= 4,
                // so the next page is requested.
                if ((visibleItemCount + pastVisibleItemCount) >= (totalItemCount)) {
                    // All three must hold: no load running, the last load did not fail, and
                    // totalCount still above zero; otherwise only the state is logged.
                    if (!(isAlreadyLoading) && moreDataAvailable && (totalCount > 0)) {
                        Log.e(TAG, "onScrolled: isALready loading= " + isAlreadyLoading);
                        Log.e(TAG, "onScrolled: more data available= " + moreDataAvailable);
                        Log.e(TAG, "onScrolled: total count= " + totalCount);
                        // The page number is bumped before the request is made and is not rolled
                        // back if that request fails; moreDataAvailable then stops paging instead.
                        pageNumber++;
                        getMoreData(pageNumber, 5);
                    } else {
                        Log.e(TAG, "onScrolled: isALready loading= " + isAlreadyLoading);
                        Log.e(TAG, "onScrolled: more data available= " + moreDataAvailable);
                        Log.e(TAG, "onScrolled: total count= " + totalCount);

                    }

                }
                // The button is shown whenever the first row is off screen, and hidden again at
                // the very top.
                if (pastVisibleItemCount == 0) {
                    fabGotoUp.hide();
                } else {
                    fabGotoUp.show();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on every state change, including the start of a drag, so the button
                // disappears briefly until onScrolled shows it again.
                fabGotoUp.hide();
            }

        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the reload; the spinner below is hidden after a fixed 1.5 seconds whether
                // or not the request has answered by then.
                feedRefresh(DownloadedImagesActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // profileData is called only while Constants.PHONE_NUMBER is an empty string;
        // setWalletAmount below runs on every resume.
        if(Constants.PHONE_NUMBER.equals("")){
            Constants.profileData(this);
        }

        Constants.setWalletAmount(this);

    }

    /**
     * Reloads from the start: after the Constants calls it clears both paging flags, sets page 1,
     * and getData then replaces the list and the adapter.
     */
    public void feedRefresh(Context context) {
        Constants.getUserDetails(context);
        Constants.getUserTags(Constants.TOKEN, Constants.USER, context);
        isAlreadyLoading = false;
        moreDataAvailable = true;
        pageNumber = 1;
        getData(1, 5);
    }

    /**
     * Loads one page as a full replacement of the list; getMoreData appends pages instead. Sets
     * isAlreadyLoading before queuing so that scrolling cannot start a second load while this one
     * runs.
     */
    public void getData(int pageNo, int pageSize) {
        isAlreadyLoading = true;
        progressBarCenter.setVisibility(View.VISIBLE);
        String url = Api.downloadedImages(pageNo, pageSize);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: Response getData " + response);

                try {
                    // The list is cleared inside the response callback, not before the request, so
                    // the old items stay visible until new data arrives.
                    imageDataArrayList.clear();
                    parseJsonData(response);

                    // A fresh adapter is built on each call over the same list object, and
                    // getMoreData later notifies this instance.
                    myAdapter = new MyAdapter(DownloadedImagesActivity.this, imageDataArrayList, "wrong", false, false);
                    recyclerView.setAdapter(myAdapter);

                    progressBarCenter.setVisibility(View.GONE);

                    isAlreadyLoading = false;
                    // parseJsonData has just set totalCount from the server, so this leaves the
                    // count remaining after the first page.
                    totalCount = totalCount - pageSize;


                } catch (Exception e) {
                    // parseJsonData catches its own exceptions, so this branch only covers
                    // failures in building or setting the adapter.
                    isAlreadyLoading = false;
                    Log.e(TAG, "onResponse: getData exception " + e.getMessage());
                }
                // An empty result, whether from no data or a parse failure on the first item,
                // swaps the list for the empty layout.
                if (imageDataArrayList.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    progressBarBottom.setVisibility(View.GONE);
                    progressBarCenter.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    progressBarBottom.setVisibility(View.GONE);
                    progressBarCenter.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the centre spinner; the list and the empty layout
                // keep whatever visibility they had before.
                isAlreadyLoading = false;
                progressBarCenter.setVisibility(View.GONE);
                Log.e(TAG, "onErrorResponse: getData error " + error.getMessage());
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Fills imageDataArrayList from a first-page response and sets totalCount. Any failure outside
     * the inner try blocks ends the whole loop, so that item and every later item are dropped
     * while the earlier ones stay in the list.
     */
    private void parseJsonData(String response) {
        Log.e(TAG, "parseJsonData: " + response);

        try {
            JSONObject object = new JSONObject(response);
            // Read before the array, so a response without "totalCount" adds no items and leaves
            // totalCount at its previous value.
            totalCount = object.getInt("totalCount");
            JSONArray results = object.getJSONArray("Result");
            for (int i = 0; i < results.length(); i++) {
                ImageData imageData = new ImageData();
                JSONObject arrayObj = results.getJSONObject(i);
                imageData.setImagePurchased(arrayObj.getString("imagePurchased"));
                imageData.setLiked(arrayObj.getString("like"));
                JSONObject resultObj = arrayObj.getJSONObject("result");
                imageData.setSourceLink(resultObj.getString("sourceLink"));

                // Only the five content types tested below get the detailed fields; any other type
                // gets just the purchase, like, source, content type and thumbnail values.
                contentType = resultObj.getString("contentType");
                imageData.setContentType(contentType);

                //content type either image or video..its content Link
                if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") || contentType.equals("imageService") || contentType.equals("imageLink")) {
                    //the response is image media
                    imageData.setBasePrice(resultObj.getInt("basePrice"));
                    // From here to the logo size, each field is required: a missing key or a
                    // non-numeric price or yValue throws and stops the parse at this item.
                    imageData.setImageId(resultObj.getString("_id"));
                    imageData.setImgTags(resultObj.getString("tags"));

                    imageData.setLogoYValue(resultObj.getInt("yValue"));

                    imageData.setTrending(resultObj.getString("trending"));
                    // Views, likes, shares and WhatsApp shares are optional: each falls back to 1
                    // when the key is missing or not a number.
                    try {
                        imageData.setViews(resultObj.getInt("imageViewShow"));
                    } catch (Exception e) {
                        imageData.setViews(1);
                    }
                    try {
                        imageData.setLikes(resultObj.getInt("like"));
                    } catch (Exception e) {
                        imageData.setLikes(1);
                    }
                    try {
                        imageData.setShare(resultObj.getInt("shared"));
                    } catch (Exception e) {
                        imageData.setShare(1);
                    }
                    try {
                        imageData.setWhatsappshare(resultObj.getInt("whatsAppShare"));
                    } catch (Exception e) {
                        imageData.setWhatsappshare(1);
                    }

                    // Only the first entry of the description and message arrays is read; an empty
                    // array throws and ends the parse.
                    JSONArray descriptionArray = resultObj.getJSONArray("description");
                    JSONObject description = descriptionArray.getJSONObject(0);
                    imageData.setImgDescription(description.getString("textD"));

                    JSONArray messageArray = resultObj.getJSONArray("message");
                    JSONObject message = messageArray.getJSONObject(0);
                    // A missing "textM" falls back to the fixed text, which differs from the
                    // fallback used in getMoreData.
                    try {
                        imageData.setImgMessage(message.getString("textM"));
                    } catch (Exception e) {
                        imageData.setImgMessage("OpenUP App");
                    }
                    JSONObject logoResult = arrayObj.getJSONObject("logoResult");
                    imageData.setLogoSourceLink(logoResult.getString("logoSourceLink"));
                    //split size-> width,length
                    logoSizeString = logoResult.getString("size");
                    // Splits on the first comma only: "120,45.5" gives width 120.0 and height
                    // 45.5. A value without a comma, or with a second comma, throws and ends the
                    // parse.
                    String[] parts = logoSizeString.split(",", 2);
                    imageData.setLogoWidth((Float.valueOf(parts[0])));
                    imageData.setLogoHeight(Float.valueOf(parts[1]));


                    // Overlay fields sit in their own try, so a bad overlay entry is only logged
                    // and the item is still added with the overlay fields set so far.
                    try {
                        String overLayedImageExists = resultObj.getString("overLayedImageExists");
                        imageData.setOverLayedImage(overLayedImageExists);
                        if (overLayedImageExists.trim().equals("true")) {
                            Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImageExists);
                            //item has overlayed image
                            JSONArray overLayedImageJsonArray = resultObj.getJSONArray("overLayedImage");
                            JSONObject overLayedImageJsonObject = overLayedImageJsonArray.getJSONObject(0);
                            imageData.setX(overLayedImageJsonObject.getString("xOfOI"));
                            imageData.setY(overLayedImageJsonObject.getString("yOfOI"));
                            String ioiWidth = overLayedImageJsonObject.getString("widthOfOI");
                            String ioiLength = overLayedImageJsonObject.getString("lengthOfOI");
                            imageData.setIoiWidth(ioiWidth);
                            imageData.setIoiHeight(ioiLength);
                            // The overlay image link comes from the outer array entry, not from
                            // "result" like the other overlay fields.
                            imageData.setIoiSourceLink(arrayObj.getString("currentUploadedImageforImageOverLaySourceLink"));

                        } else {
                            Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImageExists);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "parseJsonData: parseJsonData overLayedImage exception " + e.getMessage());
                        e.printStackTrace();

                    }
                } else {
                    // Types outside the list are marked as having no overlay, so no overlay fields
                    // are read for them.
                    imageData.setOverLayedImage("false");
                }

                // The thumbnail is optional for every content type; when it is missing, an empty
                // link is stored and the item is still kept.
                try {
                    Log.e(TAG, "onResponse: thumbNailSourceLink " + resultObj.getString("thumbNailSourceLink"));
                    imageData.setThumbNailSourceLink(resultObj.getString("thumbNailSourceLink"));
                } catch (Exception e) {
                    imageData.setThumbNailSourceLink("");
                    e.printStackTrace();

                }
                // The list was cleared just before parsing, so index i always equals the current
                // size and this appends in server order.
                imageDataArrayList.add(i, imageData);
            }
        } catch (Exception e) {
            // The error is only logged, so getData still shows whatever items were parsed before
            // the failure.
            Log.e(TAG, "parseJsonData: exception " + e.getMessage());
        }

    }

    /**
     * Appends one more page to the list. It uses its own copy of the parsing rules, without
     * reading "totalCount", so changes to field handling need to be made both here and in
     * parseJsonData.
     */
    private void getMoreData(int pageNumber, int pageSize) {
        progressBarBottom.setVisibility(View.VISIBLE);
        String url = Api.downloadedImages(pageNumber, pageSize);
        // Reset before the gate below, which then sets the flag again when the request is really
        // queued.
        isAlreadyLoading = false;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: getMoreData " + response);
                // Cleared as soon as any answer arrives, so the next scroll can trigger a load
                // even if this response turns out to be malformed.
                isAlreadyLoading = false;
                try {

                    JSONObject object = new JSONObject(response);
                    // A missing "Result" array throws before any item is added, which ends paging
                    // through the catch below.
                    JSONArray results = object.getJSONArray("Result");
                    for (int i = 0; i < results.length(); i++) {
                        ImageData imageData = new ImageData();
                        JSONObject arrayObj = results.getJSONObject(i);
                        imageData.setImagePurchased(arrayObj.getString("imagePurchased"));
                        imageData.setLiked(arrayObj.getString("like"));
                        JSONObject resultObj = arrayObj.getJSONObject("result");
                        imageData.setSourceLink(resultObj.getString("sourceLink"));

                        contentType = resultObj.getString("contentType");
                        imageData.setContentType(contentType);

                        //content type either image or video..its content Link
                        if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") || contentType.equals("imageService") || contentType.equals("imageLink")) {
                            //the response is image media
                            imageData.setBasePrice(resultObj.getInt("basePrice"));
                            imageData.setImageId(resultObj.getString("_id"));
                            imageData.setImgTags(resultObj.getString("tags"));

                            imageData.setLogoYValue(resultObj.getInt("yValue"));

                            imageData.setTrending(resultObj.getString("trending"));
                            try {
                                imageData.setViews(resultObj.getInt("imageViewShow"));
                            } catch (Exception e) {
                                imageData.setViews(1);
                            }
                            try {
                                imageData.setLikes(resultObj.getInt("like"));
                            } catch (Exception e) {
                                imageData.setLikes(1);
                            }
                            try {
                                imageData.setShare(resultObj.getInt("shared"));
                            } catch (Exception e) {
                                imageData.setShare(1);
                            }
                            try {
                                imageData.setWhatsappshare(resultObj.getInt("whatsAppShare"));
                            } catch (Exception e) {
                                imageData.setWhatsappshare(1);
                            }
                            JSONArray descriptionArray = resultObj.getJSONArray("description");
                            JSONObject description = descriptionArray.getJSONObject(0);
                            imageData.setImgDescription(description.getString("textD"));

                            JSONArray messageArray = resultObj.getJSONArray("message");
                            JSONObject message = messageArray.getJSONObject(0);
                            try {
                                imageData.setImgMessage(message.getString("textM"));
                            } catch (Exception e) {
                                // This fallback text differs from the one used in parseJsonData.
                                imageData.setImgMessage("OpenUp");
                            }

                            JSONObject logoResult = arrayObj.getJSONObject("logoResult");
                            imageData.setLogoSourceLink(logoResult.getString("logoSourceLink"));
                            //split size-> width,length
                            logoSizeString = logoResult.getString("size");
                            // Same rule as the first page: the first comma separates width and
                            // height, and a malformed size throws and drops this item and the rest
                            // of the page.
                            String[] parts = logoSizeString.split(",", 2);
                            imageData.setLogoWidth((Float.valueOf(parts[0])));
                            imageData.setLogoHeight(Float.valueOf(parts[1]));
                            try {
                                String overLayedImageExists = resultObj.getString("overLayedImageExists");
                                imageData.setOverLayedImage(overLayedImageExists);
                                if (overLayedImageExists.trim().equals("true")) {
                                    Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImageExists);
                                    //item has overlayed image
                                    JSONArray overLayedImageJsonArray = resultObj.getJSONArray("overLayedImage");
                                    JSONObject overLayedImageJsonObject = overLayedImageJsonArray.getJSONObject(0);
                                    imageData.setX(overLayedImageJsonObject.getString("xOfOI"));
                                    imageData.setY(overLayedImageJsonObject.getString("yOfOI"));
                                    String ioiWidth = overLayedImageJsonObject.getString("widthOfOI");
                                    String ioiLength = overLayedImageJsonObject.getString("lengthOfOI");
                                    imageData.setIoiWidth(ioiWidth);
                                    imageData.setIoiHeight(ioiLength);
                                    imageData.setIoiSourceLink(arrayObj.getString("currentUploadedImageforImageOverLaySourceLink"));

                                } else {
                                    Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImageExists);
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "parseJsonData: parseJsonData overLayedImage exception " + e.getMessage());
                                e.printStackTrace();

                            }
                        } else {
                            imageData.setOverLayedImage("false");
                        }

                        try {
                            Log.e(TAG, "onResponse: thumbNailSourceLink " + resultObj.getString("thumbNailSourceLink"));
                            imageData.setThumbNailSourceLink(resultObj.getString("thumbNailSourceLink"));
                        } catch (Exception e) {
                            imageData.setThumbNailSourceLink("");
                            e.printStackTrace();

                        }


                        // Plain append keeps the earlier pages in place, so the shared adapter
                        // only needs a notify.
                        imageDataArrayList.add(imageData);
                    }
                    // Example: 7 remaining minus 5 gives 2, which still allows one more page; -3
                    // would stop the scroll listener.
                    totalCount = totalCount - pageSize;
                    Log.e(TAG, "onResponse: total count= " + totalCount);

                } catch (Exception e) {
                    // Items added before the failure stay in the list, but no further pages are
                    // requested until a refresh.
                    moreDataAvailable = false;
                    isAlreadyLoading = false;
                    Log.e(TAG, "onResponse: total count= " + totalCount);
                    Log.e(TAG, "onResponse: exception getMoreData " + e.getMessage());
                }
                // Called after both success and failure so that any items appended before an
                // exception are still drawn; this relies on getData having created myAdapter.
                myAdapter.notifyDataSetChanged();

                progressBarBottom.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page stops all further paging until feedRefresh sets moreDataAvailable
                // back to true.
                moreDataAvailable = false;
                isAlreadyLoading = false;
                progressBarBottom.setVisibility(View.GONE);
                Log.e(TAG, "onResponse: total count= " + totalCount);
                Log.e(TAG, "onErrorResponse: getMoreData " + error.getMessage());
            }
        });
        // The request is queued only when the same conditions as the scroll listener hold, and
        // marks a load as running until it is answered. Otherwise it is built and dropped, and no
        // network call is made.
        if (!(isAlreadyLoading) && moreDataAvailable && (totalCount > 0)) {
            isAlreadyLoading = true;
            MySingleton.getInstance(this).addToRequestQueue(request);
        }
    }
}
