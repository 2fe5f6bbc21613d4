/*
 * Shows a paged, vertically scrolling feed of images for one tag named in the launching intent,
 * fetched with Volley from Api.tagsApi five items per page. onCreate reads the intent extras, sets
 * up the toolbar, the optional buy label for paid tags and the views, then calls getData for the
 * first page before it attaches the scroll listener that calls getMoreData near the end of the
 * list. getData rebuilds imageDataArrayList through parseJsonData and installs a new MyAdapter,
 * while getMoreData appends to that same list and notifies the adapter. The pageNumber and
 * requestAnswered fields are shared by the scroll listener and both response callbacks; they keep
 * one page request in flight at a time and let a swipe refresh (feedRefresh) discard late pages.
 */
package com.valrerex.openupapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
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
import com.valrerex.openupapp.model.PaidTagsItem;
import com.valrerex.openupapp.services.MyFirebaseMessagingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsActivity extends AppCompatActivity {

    private static final String TAG = "TagsActivity" ;
    private RecyclerView recyclerView ;
    private SwipeRefreshLayout swipeRefreshLayout ;
    private ProgressBar progressBarCenter, progressBarBottom ;

    /**
     * The one list behind MyAdapter: getData clears and refills it, and getMoreData appends to it.
     * The adapter is built over this same list object, so appended items appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ImageData> imageDataArrayList = new ArrayList<>() ;

    private FloatingActionButton fabGoToUp ;
    private String tag ;

    /**
     * Read from the launching intent in onCreate and false when the extra is absent; isTagPaid and
     * isTagPurchased are also passed to every MyAdapter this activity creates.
     */
    boolean isTagPaid = false, isFromDeepLink = false, isTagPurchased = false ;

    TextView buyPaidTagTextView ;
    PaidTagsItem paidTagsItem;

    // variables related to paging
    private int pageNumber = 1, pastVisibleItemCount, visibleItemCount, totalItemCount ;
    /**
     * Kept as a field because onScrolled reads visible and total counts from it and the up button
     * scrolls through it.
     */
    private LinearLayoutManager layoutManager ;

    private TextView tvTagActivityNoImage ;
    private MyAdapter myAdapter ;

    /**
     * isScrolling turns true when the user starts dragging and false when a page load is started.
     * requestAnswered gates scroll-triggered page loads.
     */
    private boolean isScrolling = false, requestAnswered ;

    /**
     * Scratch fields overwritten for each parsed entry; after a parse they hold only the values of
     * the last entry that reached them.
     */
    private String imgTags, contentType, imageId, imgMessage, imgDescription,
            imagePurchased, liked, trending;

    /**
     * Logo fields parsed from logoResult; like the fields above, they are reused for every entry.
     */
    private String logoWidth, logoHeight, imageLink, logoSourceLink, logoSizeString;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_tags);

        // Portrait is forced only below Android O (API 26); on newer versions the orientation is
        // left to the manifest and theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Stores this instance in the public static tagsActivity field; each new TagsActivity
        // overwrites it.
        tagsActivity = TagsActivity.this ;

        tag = getIntent().getStringExtra("TAG") ;

        if(getIntent().hasExtra("IS_TAG_PAID"))
            isTagPaid = getIntent().getBooleanExtra("IS_TAG_PAID", false) ;
        if(getIntent().hasExtra("IS_TAG_PURCHASED"))
            isTagPurchased = getIntent().getBooleanExtra("IS_TAG_PURCHASED", false) ;
        // TAG_DATA is a Bundle extra that holds the PaidTagsItem under the same key. If either
        // level is absent, paidTagsItem stays null and the buy label is never set up.
        if(getIntent().hasExtra("TAG_DATA")){
                if (getIntent().getBundleExtra("TAG_DATA").containsKey("TAG_DATA")){
                    Log.d(TAG, "onCreate: tag data bundle present");
                    paidTagsItem = (PaidTagsItem) getIntent().getBundleExtra("TAG_DATA").
                        getSerializable("TAG_DATA") ;
                Log.e(TAG, "onCreate: tag name and is tag paid and tag pricing= " +
                        tag + ", " + isTagPaid + ", " + paidTagsItem.toString()) ;
            }
        }
        Log.e(TAG, "onCreate: tag name and is tag paid and is tag purchased= " +
                tag + ", " + isTagPaid + ", " + isTagPurchased) ;
        isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false) ;
        // Strips every double quote, so a tag passed as "\"food\"" becomes food before it is used
        // in the title and in every Api.tagsApi URL.
        tag = tag.replace("\"", "") ;
        Toolbar toolbar = findViewById(R.id.toolbar) ;
        toolbar.setTitle("#" + tag);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar) ;

        findViewById(R.id.toolbar_title).setVisibility(View.GONE);

        // The buy label is wired only when tag data arrived, and it is made visible only for a
        // paid tag. For example, a one-month price of 49 gives the text "Buy @49/month".
        if(paidTagsItem != null) {
            buyPaidTagTextView = findViewById(R.id.buy_paid_tag_text_view);
            if (isTagPaid) {
                buyPaidTagTextView.setVisibility(View.VISIBLE);
            }

            String buyText = "Buy @" + paidTagsItem.getTagOneMonthPrice() + "/month" ;
            buyPaidTagTextView.setText(buyText);

            buyPaidTagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens ServicesActivity in BUY_TAG mode and repacks paidTagsItem in the same
                    // nested-bundle form that onCreate reads. It then finishes this screen, so
                    // going back from the purchase does not return here.
                    Intent intent = new Intent(TagsActivity.this, ServicesActivity.class);
                    intent.putExtra("SERVICES", "BUY_TAG");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG_DATA", paidTagsItem);
                    intent.putExtra("TAG_DATA", bundle);
                    startActivity(intent);
                    finish();
                }
            });
        }

        tvTagActivityNoImage = findViewById(R.id.tvTagActivityNoImage) ;
        downloadImagesButton = findViewById(R.id.download_tag_images_button) ;
        // The coins label opens GetCoinsActivity; onResume refreshes its text when the user comes
        // back.
        findViewById(R.id.tvtoobar_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TagsActivity.this, GetCoinsActivity.class);
                startActivity(intent);
            }
        });

        fabGoToUp = findViewById(R.id.fabgotoUpTagsActivity) ;
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_tags_activity) ;
        progressBarBottom = findViewById(R.id.progressBarTagActivityBottom) ;
        progressBarCenter = findViewById(R.id.progressBarTagActivityCenter) ;
        recyclerView = findViewById(R.id.recyclerViewTagsActivity) ;
        // The layout manager is set before getData runs, so the adapter installed by the first
        // response has a layout to attach to.
        layoutManager = new LinearLayoutManager(this) ;
        recyclerView.setLayoutManager(layoutManager);

        if(isTagPaid && !isTagPurchased){
            downloadImagesButton.setVisibility(View.GONE);
        }else {
            downloadImagesButton.setVisibility(View.GONE);
        }

        // The first page is requested before the scroll listener is attached; page loads from
        // scrolling wait for requestAnswered from this request.
        getData() ;

        // Jumps the list back to position 0 and hides the button. The scroll listener shows the
        // button again once the first visible item is past position 0.
        fabGoToUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
                layoutManager.scrollToPositionWithOffset(0, 0);
                fabGoToUp.hide();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This AbsListView constant has the same value as RecyclerView's dragging state,
                // so isScrolling becomes true only when a finger starts a drag, not during a fling
                // alone.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    isScrolling = true ;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // These three counts decide when to load more. For example, with 4 children laid
                // out, the first visible position at 10 and 16 items in total, 4 + 10 + 2 = 16 ≥
                // 16, so the next page is requested while two items are still unseen.
                visibleItemCount = layoutManager.getChildCount() ;
                totalItemCount = layoutManager.getItemCount() ;
                pastVisibleItemCount = layoutManager.findFirstVisibleItemPosition() ;

                if (isScrolling && (visibleItemCount + pastVisibleItemCount + 2) >= totalItemCount){
                    // requestAnswered is false while any request is pending and true again when it
                    // is answered. This allows one page request at a time; after a failed first
                    // page no further page loads until a refresh succeeds.
                    if (requestAnswered){
                        isScrolling = false;
                        // The page number advances before the request is sent; a failed page steps
                        // it back, so the next scroll asks for that page again.
                        pageNumber += 1 ;
                        getMoreData(pageNumber);
                    }
                }
                // The up button is hidden only while the first visible item is position 0.
                if(pastVisibleItemCount == 0){
                    fabGoToUp.hide();
                } else {
                    fabGoToUp.show();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1 through feedRefresh. The refresh spinner is dismissed after a
                // fixed 1500 ms, whether or not getData has answered by then.
                feedRefresh(TagsActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },1500);
            }
        });

    }

    /**
     * Every menu item, including the toolbar's navigation arrow, resets
     * MyFirebaseMessagingService.tag to "home" and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            MyFirebaseMessagingService.tag = "home";
        } catch (Exception e){
            e.printStackTrace();
        }
        finish() ;
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView)findViewById(R.id.tvtoobar_coins)).setText(Constants.WALLET_AMOUNT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Performs the same "home" reset as the toolbar arrow, after the default back handling and
        // finish.
        super.onBackPressed();
        finish() ;
        try {
            MyFirebaseMessagingService.tag = "home";
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks Constants to reload the user's details and tags, then reloads the first page. Resetting
     * pageNumber to 1 here makes any getMoreData response still in flight fail its page check, so
     * it is dropped.
     */
    public void feedRefresh(Context context) {
        Constants.getUserDetails(context);
        Constants.getUserTags(Constants.TOKEN,Constants.USER, context);
        pageNumber = 1;
        getData();
    }

    /**
     * Always requests page 1 with a page size of 5. On success it replaces the list and the
     * adapter; on error it hides the centre spinner, and requestAnswered stays false.
     */
    private void getData() {
        // Blocks scroll-triggered page loads until this first page has answered.
        requestAnswered = false ;
        String url = Api.tagsApi(1, 5, tag) ;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: getData " + response) ;

                // Set before parsing, so further page loads are allowed even when the body below
                // fails to parse.
                requestAnswered = true ;

                try {
                    // validates the response before the list is replaced
                    JSONObject object = new JSONObject(response) ;

                    // Setting pageNumber back to 1 makes the next scroll ask for page 2. It also
                    // makes any older getMoreData response fail its page check.
                    pageNumber = 1 ;
                    imageDataArrayList.clear();

                    parseJsonData(response);

                    // A new adapter over the refilled list replaces the old one. Later getMoreData
                    // calls notify whichever adapter was created here most recently.
                    myAdapter = new MyAdapter(TagsActivity.this, imageDataArrayList, "true", isTagPaid, isTagPurchased) ;
                    recyclerView.setAdapter(myAdapter);
                    // The centre spinner hides here and on a failed request.
                    progressBarCenter.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.e(TAG, "onResponse: exception in res " + e.getMessage()) ;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "onErrorResponse: " + volleyError) ;
                progressBarCenter.setVisibility(View.GONE);
            }
        });
        // Volley's policy here starts with a 5000 ms timeout and retries up to 5 times. With the
        // default backoff multiplier of 1, each retry doubles the timeout: 5000, 10000, 20000 ms
        // and so on.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the app-wide queue from MySingleton, so callbacks run on the main
        // thread after this method returns.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Appends requestedPage (page size 5) to the list. It relies on getData having created
     * myAdapter first.
     */
    private void getMoreData(int requestedPage) {

        requestAnswered = false ;

        // The bottom spinner stays visible until the response or error handler hides it.
        progressBarBottom.setVisibility(View.VISIBLE);

        // requestedPage has already been advanced by the scroll listener.
        String url = Api.tagsApi(requestedPage, 5, tag) ;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a page asked before a refresh does not belong to the reloaded list
                if (requestedPage != pageNumber) {
                    progressBarBottom.setVisibility(View.GONE);
                    return;
                }
                // Only a response for the current page re-enables paging. A discarded stale
                // response leaves requestAnswered to the request that replaced it.
                requestAnswered = true ;

                Log.e(TAG, "onResponse: getMoreData " + response) ;

                try {
                    JSONObject object = new JSONObject(response) ;
                    // Each element of "Result" carries imagePurchased and like strings, a "result"
                    // object with the content fields, and, for the handled content types, a
                    // "logoResult" object.
                    JSONArray results = object.getJSONArray("Result") ;

                    for (int i = 0; i < results.length(); i++) {
                        ImageData imageData = new ImageData();

                        JSONObject entry = results.getJSONObject(i);

                        imagePurchased = entry.getString("imagePurchased");
                        imageData.setImagePurchased(imagePurchased);
                        liked = entry.getString("like");
                        imageData.setLiked(liked);

                        JSONObject result = entry.getJSONObject("result");
                        String sourceLink = result.getString("sourceLink");
                        contentType = result.getString("contentType");

                        imageData.setSourceLink(sourceLink);
                        imageData.setContentType(contentType);

                        // Only these five content types get price, id, tags, counters,
                        // description, message, logo and overlay data. Any other type keeps just
                        // its link, type and thumbnail, with overLayedImage set to "false".
                        if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") ||
                                contentType.equals("imageService") || contentType.equals("imageLink")) {

                            // A missing basePrice, _id, tags, yValue or trending throws, which
                            // ends the whole loop; entries added before this one stay in the list.
                            int basePrice = result.getInt("basePrice");
                            imageId = result.getString("_id");
                            imgTags = result.getString("tags");
                            imageData.setBasePrice(basePrice);
                            imageData.setImageId(imageId);
                            imageData.setImgTags(imgTags);

                            imageData.setLogoYValue(result.getInt("yValue"));

                            trending = result.getString("trending");
                            imageData.setTrending(trending);

                            // views likes share whatsappshare
                            try {
                                int views = result.getInt("imageViewShow");
                                imageData.setViews(views);
                            } catch (Exception e) {
                                imageData.setViews(1);
                            }
                            try {

                                int likes = result.getInt("like");
                                imageData.setLikes(likes);
                            } catch (Exception e) {
                                imageData.setLikes(1);
                            }
                            try {
                                int share = result.getInt("shared");
                                imageData.setShare(share);
                            } catch (Exception e) {
                                imageData.setShare(1);
                            }
                            try {
                                // A missing background is stored as an empty string rather than
                                // null.
                                String background = result.getString("background");
                                imageData.setAdToWhere(background);
                                Log.e(TAG, "parseJsonData: ad to where is available");
                            } catch (Exception e) {
                                Log.d(TAG, "parseJsonData: background or where ad to where not available should go not available");
                                imageData.setAdToWhere("");
                            }
                            try {
                                int whatsappshare = result.getInt("whatsAppShare");
                                imageData.setWhatsappshare(whatsappshare);
                            } catch (Exception e) {
                                imageData.setWhatsappshare(1);
                            }

                            // Only the first element of the description and message arrays is
                            // used. An empty or missing array throws and ends the loop, as above.
                            JSONArray description = result.getJSONArray("description");
                            JSONObject firstDescription = description.getJSONObject(0);
                            imgDescription = firstDescription.getString("textD");
                            imageData.setImgDescription(imgDescription);

                            JSONArray message = result.getJSONArray("message");
                            JSONObject firstMessage = message.getJSONObject(0);
                            try {
                                imgMessage = firstMessage.getString("textM");
                                imageData.setImgMessage(imgMessage);
                            } catch (Exception e) {
                                // A message object without textM gets the fixed text "OpenUp"
                                // instead of ending the parse.
                                imgMessage = "OpenUp";
                                imageData.setImgMessage(imgMessage);
                            }

                            JSONObject logoResult = entry.getJSONObject("logoResult");

                            logoSourceLink = logoResult.getString("logoSourceLink");
                            logoSizeString = logoResult.getString("size");

                            // A size of "120,40" gives a width of 120.0 and a height of 40.0. The
                            // limit of 2 leaves any further commas inside the height part, where
                            // Float.valueOf would then fail. A size with no comma has no index 1
                            // and ends the loop.
                            String[] splitLogoSizeString = logoSizeString.split(",", 2);
                            logoWidth = splitLogoSizeString[0];
                            logoHeight = splitLogoSizeString[1];

                            imageData.setLogoSourceLink(logoSourceLink);
                            imageData.setLogoWidth(Float.valueOf(logoWidth));
                            imageData.setLogoHeight(Float.valueOf(logoHeight));


                            try {
                                // The overlay flag is stored as text. Only "true", after trimming,
                                // reads the position and size from the first overLayedImage
                                // element and the image link from the entry itself. Any failure
                                // here is caught, so the entry is still added without full overlay
                                // data.
                                String overLayedImage = result.getString("overLayedImageExists");
                                imageData.setOverLayedImage(overLayedImage);
                                if (overLayedImage.trim().equals("true")) {
                                    Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImage);
                                    JSONArray overLayPropertiesArray = result.getJSONArray("overLayedImage");
                                    JSONObject overLayPropertiesObject = overLayPropertiesArray.getJSONObject(0);
                                    String xOfOI = overLayPropertiesObject.getString("xOfOI");
                                    String yOfOI = overLayPropertiesObject.getString("yOfOI");
                                    String widthOfOI = overLayPropertiesObject.getString("widthOfOI");
                                    String lengthOfOI = overLayPropertiesObject.getString("lengthOfOI");

                                    imageData.setX(xOfOI);
                                    imageData.setY(yOfOI);

                                    imageData.setIoiWidth(widthOfOI);
                                    imageData.setIoiHeight(lengthOfOI);

                                    String ioiSourceLink = entry.getString("currentUploadedImageforImageOverLaySourceLink");
                                    imageData.setIoiSourceLink(ioiSourceLink);
                                } else {
                                    Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImage);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "parseJsonData: parseJsonData overLayedImage exception " + ex.getMessage());
                                ex.printStackTrace();
                            }

                        } else {
                            imageData.setOverLayedImage("false");
                        }

                        // The thumbnail link is read for every content type and becomes an empty
                        // string when absent.
                        try {
                            Log.e(TAG, "onResponse: thumbNailSourceLink "  + result.getString("thumbNailSourceLink"));
                            imageData.setThumbNailSourceLink(result.getString("thumbNailSourceLink"));
                        }catch (Exception e){
                            imageData.setThumbNailSourceLink("");
                            e.printStackTrace();
                        }

                        // Appended at the end, after the items already shown, so existing
                        // positions do not shift.
                        imageDataArrayList.add(imageData);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "onResponse: exception getMoreData " + e.getMessage()) ;
                }
                // Runs even when parsing failed, so the items added before the failure are shown.
                // The bottom spinner also hides if the request itself fails.
                myAdapter.notifyDataSetChanged();
                progressBarBottom.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "onErrorResponse: getMoreData " + volleyError.getMessage()) ;
                progressBarBottom.setVisibility(View.GONE);
                // the failed page is asked again by the next scroll, unless a refresh has started
                if (requestedPage == pageNumber) {
                    pageNumber -= 1 ;
                    requestAnswered = true ;
                }
            }
        }) ;
        // Allows Volley to store and serve this page URL's response from its cache.
        stringRequest.setShouldCache(true);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fills imageDataArrayList with the same field mapping as getMoreData; the only difference is
     * the message fallback text. Any exception ends the loop, keeping the items already parsed.
     * getData clears the list before calling this method.
     */
    private void parseJsonData(String response) {
        Log.e(TAG, "parseJsonData: " + response);
        try {
            JSONObject object = new JSONObject(response) ;
            JSONArray results = object.getJSONArray("Result") ;

            for (int i = 0; i < results.length(); i++) {
                ImageData imageData = new ImageData();

                JSONObject entry = results.getJSONObject(i);

                imagePurchased = entry.getString("imagePurchased");
                imageData.setImagePurchased(imagePurchased);
                liked = entry.getString("like");
                imageData.setLiked(liked);

                JSONObject result = entry.getJSONObject("result");
                String sourceLink = result.getString("sourceLink");
                contentType = result.getString("contentType");

                imageData.setSourceLink(sourceLink);
                imageData.setContentType(contentType);

                if (contentType.equals("image") || contentType.equals("imageIO") || contentType.equals("videoN") ||
                        contentType.equals("imageService") || contentType.equals("imageLink")) {

                    int basePrice = result.getInt("basePrice");
                    imageId = result.getString("_id");
                    imgTags = result.getString("tags");
                    imageData.setBasePrice(basePrice);
                    imageData.setImageId(imageId);
                    imageData.setImgTags(imgTags);

                    imageData.setLogoYValue(result.getInt("yValue"));

                    trending = result.getString("trending");
                    imageData.setTrending(trending);

                    // views likes share whatsappshare
                    try {
                        int views = result.getInt("imageViewShow");
                        imageData.setViews(views);
                    } catch (Exception e) {
                        imageData.setViews(1);
                    }
                    try {

                        int likes = result.getInt("like");
                        imageData.setLikes(likes);
                    } catch (Exception e) {
                        imageData.setLikes(1);
                    }
                    try {
                        int share = result.getInt("shared");
                        imageData.setShare(share);
                    } catch (Exception e) {
                        imageData.setShare(1);
                    }
                    try {
                        String background = result.getString("background");
                        imageData.setAdToWhere(background);
                        Log.e(TAG, "parseJsonData: ad to where is available");
                    } catch (Exception e) {
                        Log.d(TAG, "parseJsonData: background or where ad to where not available should go not available");
                        imageData.setAdToWhere("");
                    }
                    try {
                        int whatsappshare = result.getInt("whatsAppShare");
                        imageData.setWhatsappshare(whatsappshare);
                    } catch (Exception e) {
                        imageData.setWhatsappshare(1);
                    }

                    JSONArray description = result.getJSONArray("description");
                    JSONObject firstDescription = description.getJSONObject(0);
                    imgDescription = firstDescription.getString("textD");
                    imageData.setImgDescription(imgDescription);

                    JSONArray message = result.getJSONArray("message");
                    JSONObject firstMessage = message.getJSONObject(0);
                    try {
                        imgMessage = firstMessage.getString("textM");
                        imageData.setImgMessage(imgMessage);
                    } catch (Exception e) {
                        imgMessage = "OpenUP App";
                        imageData.setImgMessage(imgMessage);
                    }

                    JSONObject logoResult = entry.getJSONObject("logoResult");

                    logoSourceLink = logoResult.getString("logoSourceLink");
                    logoSizeString = logoResult.getString("size");

                    String[] splitLogoSizeString = logoSizeString.split(",", 2);
                    logoWidth = splitLogoSizeString[0];
                    logoHeight = splitLogoSizeString[1];

                    imageData.setLogoSourceLink(logoSourceLink);
                    imageData.setLogoWidth(Float.valueOf(logoWidth));
                    imageData.setLogoHeight(Float.valueOf(logoHeight));


                    try {
                        String overLayedImage = result.getString("overLayedImageExists");
                        imageData.setOverLayedImage(overLayedImage);
                        if (overLayedImage.trim().equals("true")) {
                            Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImage);
                            JSONArray overLayPropertiesArray = result.getJSONArray("overLayedImage");
                            JSONObject overLayPropertiesObject = overLayPropertiesArray.getJSONObject(0);
                            String xOfOI = overLayPropertiesObject.getString("xOfOI");
                            String yOfOI = overLayPropertiesObject.getString("yOfOI");
                            String widthOfOI = overLayPropertiesObject.getString("widthOfOI");
                            String lengthOfOI = overLayPropertiesObject.getString("lengthOfOI");

                            imageData.setX(xOfOI);
                            imageData.setY(yOfOI);

                            imageData.setIoiWidth(widthOfOI);
                            imageData.setIoiHeight(lengthOfOI);

                            String ioiSourceLink = entry.getString("currentUploadedImageforImageOverLaySourceLink");
                            imageData.setIoiSourceLink(ioiSourceLink);
                        } else {
                            Log.e(TAG, "parseJsonData: overlayedImage " + overLayedImage);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "parseJsonData: parseJsonData overLayedImage exception " + ex.getMessage());
                        ex.printStackTrace();
                    }

                } else {
                    imageData.setOverLayedImage("false");
                }

                try {
                    Log.e(TAG, "onResponse: thumbNailSourceLink "  + result.getString("thumbNailSourceLink"));
                    imageData.setThumbNailSourceLink(result.getString("thumbNailSourceLink"));
                }catch (Exception e){
                    imageData.setThumbNailSourceLink("");
                    e.printStackTrace();
                }

                // Inserting at index i only works because the list was cleared before this loop,
                // where it matches a plain append. On a non-empty list, these items would land in
                // front of the existing ones.
                imageDataArrayList.add(i, imageData);

            }



        } catch (Exception e){
            Log.e(TAG, "parseJsonData: exception " + e.getMessage()) ;
        }
    }

    /**
     * Looked up in onCreate, which sets it to GONE.
     */
    Button downloadImagesButton ;
    int likes, views, share, whatsappshare ;
    static int totalCount, totalRemaining ;
    /**
     * Assigned in onCreate to the most recently created TagsActivity.
     */
    public static Activity tagsActivity ;

}
