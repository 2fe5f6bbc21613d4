/*
 * Shows a paged list of the user's ordered designs of one kind, fetched as JSON over a shared
 * Volley request queue. onCreateView turns the "TYPE" argument into a short design-type code, and
 * onViewCreated finds the views and installs the scroll listener. Each onResume calls feedRefresh,
 * which resets paging and loads page 1 through getJsonData; scrolling near the end loads later
 * pages through getMoreData. Both send their responses to parseJsonData, which appends to one
 * shared list and then builds the adapter through setUpRecyclerView or notifies it. A response
 * whose message is not "successful" stops paging.
 */
package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.OrderedLogosRecyclerAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.model.OrderedLogoItemData;
import com.valrerex.openupapp.util.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderedLogosFragment extends Fragment
{

	/**
	 * Codes passed to Api.orderedDesignsApi as the design type; onCreateView picks exactly one of
	 * them from a matching SERVICE_TYPE_ argument, and setUpRecyclerView compares against the
	 * template code.
	 */
	public static final String DESIGN_TYPE_LOGO = "logo";
	public static final String DESIGN_TYPE_BUSINESS_CARD = "bcard";
	public static final String DESIGN_TYPE_ANIMATED_LOGOS = "alogo";
	public static final String DESIGN_TYPE_POSTER = "poster";
	public static final String DESIGN_TYPE_TEMPLATE = "template";
	public static final String DESIGN_TYPE_CERTIFICATE = "certificate";
	public static final String DESIGN_TYPE_LETTERHEAD = "lhead";
	public static final String DESIGN_TYPE_MAGAZINE = "magazine";
	public static final String DESIGN_TYPE_PRODUCT_IMAGE = "prodimage";
	public static final String DESIGN_TYPE_PRODUCT_VIDEO = "prodvideo";
	public static final String DESIGN_TYPE_WHATSAPP_DP = "wadp";
	public static final String DESIGN_TYPE_CREATE_ICONS = "icon";
	public static final String DESIGN_TYPE_ORDER_BADGES = "badge";
	public static final String DESIGN_TYPE_VIP_IMAGES = "vipimage";
    public static final String DESIGN_TYPE_INSTAGRAM_STORIES = "instastory";
    public static final String DESIGN_TYPE_VIDEO_MESSAGES = "vmessage";
    public static final String DESIGN_TYPE_AUDIO_MESSAGES = "amessage";
    public static final String DESIGN_TYPE_FACEBOOK_BANNERS = "fbb";
    public static final String DESIGN_TYPE_ANIMATED_SM_POST = "asocial";
    public static final String DESIGN_TYPE_FACEBOOK_ADS = "fbad";
    public static final String DESIGN_TYPE_EBOOK = "ebook";

	/**
	 * This instance's own design type. Its onCreateView sets it, and every later request of this
	 * instance uses that value.
	 */
	public String designType;
	/**
	 * Set in onAttach, which runs before onCreateView, so the layout manager, toasts, preferences
	 * and the request queue all get a context.
	 */
	private Context mContext;
	private RecyclerView recyclerView;
	private OrderedLogosRecyclerAdapter adapter;
	private ArrayList<OrderedLogoItemData> orderedLogoItemDataArrayList;
	private boolean hasUserOrderedLogo;
	Button clearDefaultTemplateButton;
	LinearLayout emptyLinearLayout;
	ProgressBar progressBar;

	private static final String TAG = "OrderedLogosFragment";
	LinearLayoutManager layoutManager;

	/**
	 * Paging state: pageNumber is the 1-based page last asked for and limit is the page size.
	 * moreDataAvailable turns false once a response is not "successful". isRequestPending is set
	 * only by getMoreData, while its request is queued.
	 */
	int pageNumber =1;
	int limit =10;
	boolean moreDataAvailable = true;
	boolean isRequestPending = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getArguments()!=null){
			Bundle bundle = getArguments();
			// With no "TYPE" entry the screen falls back to logos.
			String serviceType = bundle.getString("TYPE","SERVICE_TYPE_LOGO");
			Log.d(TAG, "onCreateView: service type= "+serviceType);
			switch (serviceType){

				case "SERVICE_TYPE_LOGO":
					designType = DESIGN_TYPE_LOGO;
					break;
				case "SERVICE_TYPE_BUSINESS_CARD":
					designType = DESIGN_TYPE_BUSINESS_CARD;
					break;
				case "SERVICE_TYPE_ANIMATE_LOGOS":
					designType = DESIGN_TYPE_ANIMATED_LOGOS;
					break;
				case "SERVICE_TYPE_ORDER_POSTER":
					designType = DESIGN_TYPE_POSTER;
					break;
				case "SERVICE_TYPE_ORDER_TEMPLATE":
					designType = DESIGN_TYPE_TEMPLATE;
					break;
				case "SERVICE_TYPE_ORDER_CERTIFICATE":
					designType = DESIGN_TYPE_CERTIFICATE;
					break;
				case "SERVICE_TYPE_ORDER_LETTERHEAD":
					designType = DESIGN_TYPE_LETTERHEAD;
					break;
				case "SERVICE_TYPE_ORDER_MAGAZINE":
					designType = DESIGN_TYPE_MAGAZINE;
					break;
				case "SERVICE_TYPE_PRODUCT_IMAGE":
					designType = DESIGN_TYPE_PRODUCT_IMAGE;
					break;
				case "SERVICE_TYPE_PRODUCT_VIDEO":
					designType = DESIGN_TYPE_PRODUCT_VIDEO;
					break;
				case "SERVICE_TYPE_WHATSAPP_DP":
					designType = DESIGN_TYPE_WHATSAPP_DP;
					break;
				case "SERVICE_TYPE_CREATE_ICONS":
					designType = DESIGN_TYPE_CREATE_ICONS;
					break;
				case "SERVICE_TYPE_ORDER_BADGES":
					designType = DESIGN_TYPE_ORDER_BADGES;
					break;
				case "SERVICE_TYPE_VIP_IMAGES":
					designType = DESIGN_TYPE_VIP_IMAGES;
					break;
				case "SERVICE_TYPE_INSTAGRAM_STORIES":
					designType = DESIGN_TYPE_INSTAGRAM_STORIES;
					break;
				case "SERVICE_TYPE_VIDEO_MESSAGES":
					designType = DESIGN_TYPE_VIDEO_MESSAGES;
					break;
				case "SERVICE_TYPE_AUDIO_MESSAGES":
					designType = DESIGN_TYPE_AUDIO_MESSAGES;
					break;
				case "SERVICE_TYPE_FACEBOOK_BANNERS":
					designType = DESIGN_TYPE_FACEBOOK_BANNERS;
					break;
				case "SERVICE_TYPE_ANIMATED_SM_POST":
					designType = DESIGN_TYPE_ANIMATED_SM_POST;
					break;
                case "SERVICE_TYPE_FACEBOOK_ADS":
                    designType = DESIGN_TYPE_FACEBOOK_ADS;
                    break;
				case "SERVICE_TYPE_EBOOK":
					designType = DESIGN_TYPE_EBOOK;
					break;
				// An unknown service type leaves an empty code, which is still sent in the request
				// URL.
				default:
					designType = "";
					break;
			}
		}else{
			Log.e(TAG, "onCreateView: empty bundle received" );
			designType = "";
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_ordered_logos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated: called");
		progressBar = view.findViewById(R.id.progress_bar);
		// A fresh list for each view; the adapter is built from this same list, and later changes
		// reach the screen through notifyDataSetChanged.
		orderedLogoItemDataArrayList = new ArrayList<>();
		recyclerView = view.findViewById(R.id.logo_orders_recycler_view);
		emptyLinearLayout = view.findViewById(R.id.empty_order_list_view);
		emptyLinearLayout.setVisibility(View.GONE);
		clearDefaultTemplateButton = view.findViewById(R.id.clear_default_template_button);
		// The spinner stays up until the first response or error hides it.
		progressBar.setVisibility(View.VISIBLE);
		// Created here but attached to the RecyclerView only in setUpRecyclerView; the scroll
		// listener reads its counts either way.
		layoutManager = new LinearLayoutManager(mContext);

		clearDefaultTemplateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores "text" as the default template type; apply writes in the background.
				SharedPref.getSharedPrefEditor(mContext)
						.putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE,"text")
						.apply();
				Toast.makeText(mContext, "Default template set to text",Toast.LENGTH_SHORT).show();
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

				if (moreDataAvailable) {
					// Loads the next page once the last visible row is within two rows of the end.
					// Example: with 10 rows loaded, 4 on screen and the first visible at position
					// 4, 4 + 4 + 2 = 10 >= 10, so page 2 is requested.
					// One page at a time: the next is asked for once the pending one has answered.
					if ((visibleItemCount + firstVisibleItemPosition + 2) >= totalItemCount && !isRequestPending) {
						// The field is incremented before the request is sent, and getMoreData's
						// error handler steps it back.
						pageNumber++;
						getMoreData(pageNumber);
					}
				}
			}
		});
	}

	/**
	 * Runs on every resume, so coming back to the screen reloads from page 1 instead of keeping
	 * the earlier pages.
	 */
	private void feedRefresh(){
		Log.d(TAG, "feedRefresh: called");
		moreDataAvailable = true;
		isRequestPending = false;
		pageNumber = 1;
		getJsonData();
	}

	private void getJsonData() {
		String url = Api.orderedDesignsApi(designType,pageNumber,limit);
        Log.d(TAG, "getJsonData: called url= "+url);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Clearing before parsing makes a refresh replace the list rather than
						// append page 1 again.
						orderedLogoItemDataArrayList.clear();
						parseJsonData(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext,"Error occurred in getting data"+ error.getMessage(),
						Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		});
        // The tag lets parseJsonData cancel this fragment's requests with cancelAll(this).
        stringRequest.setTag(this);
		MySingleton.getInstance(mContext).addToRequestQueue(stringRequest);

	}

	/**
	 * The parameter shadows the field, which is why the error handler names
	 * OrderedLogosFragment.this.pageNumber.
	 */
	private void getMoreData(int pageNumber) {
		String url = Api.orderedDesignsApi(designType,pageNumber,limit);
		Log.d(TAG, "getMoreData: called url  and page number= "+url+" "+pageNumber);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response)
					{
						isRequestPending = false;
						parseJsonData(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The failed page is asked for again on the next scroll.
				isRequestPending = false;
				OrderedLogosFragment.this.pageNumber--;
				Toast.makeText(mContext,"Error occurred in getting more data "+ error.getMessage(),
						Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		});
		stringRequest.setTag(this);
		// If paging has stopped since the scroll, the request is built but never queued, and
		// isRequestPending keeps its value.
		if(moreDataAvailable)
		{
			MySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
			isRequestPending = true;
		}


	}

	private void parseJsonData(String retOrders)
	{
        Log.d(TAG, "parseJsonData: called response= "+retOrders);
		try {
			// Any missing key throws JSONException and parsing stops there. Entries read before
			// the bad one stay in the list, but the adapter is not notified of them.
			JSONObject jsonObject= new JSONObject(retOrders);
			String message = jsonObject.getString("message");
			// Matched ignoring case; any other message, even on page 1, is taken as the end of the
			// data.
			if(message.equalsIgnoreCase("successful"))
			{
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject currentOrder = jsonArray.getJSONObject(i);
                    String sourceLink = currentOrder.getString("orderedSourceLink");
                    String currentOrderId = currentOrder.getString("_id");
                    String amountPaid = currentOrder.getString("amountPaid");
                    String currentStatus = currentOrder.getString("status");
                    String mainDesignUrl = currentOrder.getString("mainDesignUrl");
                    String currentOrderType = currentOrder.getString("designType");

                    // The constructor takes id, source link, main design URL, amount, status and
                    // type, which is not the order the fields are read in.
                    OrderedLogoItemData orderedLogoItemData = new OrderedLogoItemData(currentOrderId, sourceLink, mainDesignUrl, amountPaid, currentStatus, currentOrderType);
                    orderedLogoItemDataArrayList.add(orderedLogoItemData);

                }
            }else {
                moreDataAvailable = false;
                // Both request methods tag their requests with this fragment, so this cancels
                // every page request still queued for this screen and no other.
                MySingleton.getInstance(mContext).getRequestQueue().cancelAll(this);
                Log.e(TAG, "parseJsonData: no more data available, cancelling all requests" );
            }
            // The adapter is created only once the list has items. An empty first page leaves it
            // null, so a later response goes through setUpRecyclerView again. Example: page 1
            // returns no orders, so the empty view shows; after the user orders and the screen
            // resumes, page 1 has items and the adapter is built then.
            if(adapter==null){
                setUpRecyclerView();
            }else {
                adapter.notifyDataSetChanged();
            }

			progressBar.setVisibility(View.GONE);


		} catch (JSONException e) {
			Toast.makeText(mContext, "Error parsing data", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);

		}
	}

	private void setUpRecyclerView() {
		// Hidden here as well because setUpRecyclerView is the first view update after a response.
		progressBar.setVisibility(View.GONE);
		Log.d(TAG, "setUpRecyclerView: called");
		// An empty list hides the RecyclerView and shows the placeholder layout instead.
		if(orderedLogoItemDataArrayList.isEmpty()){
			emptyLinearLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}else
		{
			// setHasFixedSize tells RecyclerView that content changes do not resize the view
			// itself, which lets it skip a relayout.
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(layoutManager);
			adapter = new OrderedLogosRecyclerAdapter(mContext,orderedLogoItemDataArrayList);
			recyclerView.setVisibility(View.VISIBLE);
			emptyLinearLayout.setVisibility(View.GONE);
			recyclerView.setAdapter(adapter);
                /*
                 * Check the ordered designs type and set up  button visibility
                 */
			if(designType.equals(DESIGN_TYPE_TEMPLATE)){
				clearDefaultTemplateButton.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume: called" );
		// Called each time the fragment becomes visible, including the first time after
		// onViewCreated, so the first load happens here and not in onViewCreated.
		feedRefresh();
	}
}
