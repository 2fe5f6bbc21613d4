/*
 * Shows a grid of profile images where the first slot picks a new image and every other slot makes
 * its image the current profile picture. Tapping position 0 goes through checkPermission, which
 * either asks for storage permission or calls fetchImage to open a square cropper whose result
 * goes to the given fragment. Tapping any other position shows the shared progress dialog and
 * calls updateCurrentProfilePicImage. That method sends a PUT through the MySingleton queue and,
 * on success or failure, dismisses the dialog and finishes the services screen.
 */
package com.valrerex.openupapp.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.ServicesActivity;
import com.valrerex.openupapp.activities.TagsActivity;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.SharedPref;
import com.valrerex.openupapp.view_holder.FeedProfileImageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedProfileImagesAdapter extends RecyclerView.Adapter<FeedProfileImageViewHolder> {
    private Context context;
    private ArrayList<String> arrayList=new ArrayList<>();
    /**
     * One dialog, created in the constructor from the given context, is shared by all rows and
     * shown for each upload until the request's listener dismisses it.
     */
    private ProgressDialog progressDialog;
    private static final String TAG = "FeedProfileImagesAdapte";
    private final int FEED_PROFILE_IMAGE_REQUEST_CODE = 40;
    Fragment fragment;
    public FeedProfileImagesAdapter(Context context,ArrayList<String> arrayList,Fragment fragment) {
        this.context=context;
        this.arrayList=arrayList;
        progressDialog=new ProgressDialog(context);
        this.fragment = fragment;
    }
    @Override
    public FeedProfileImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_profile_image,parent,false);
        FeedProfileImageViewHolder holder=new FeedProfileImageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedProfileImageViewHolder holder, final int position) {
        // Each image is a square a third of the screen width wide, so three fit across; on a
        // 1080-pixel-wide display each is 360 by 360.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/3,context.getResources().getDisplayMetrics().widthPixels/3);
        holder.imageView.setLayoutParams(layoutParams);
        // Position 0 always shows the user drawable and never loads arrayList.get(0), so the
        // list's first entry only reserves the pick-image slot.
        if(position==0) {

            holder.imageView.setImageResource(R.drawable.user);
        }else Picasso.get().load(arrayList.get(position)).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position==0){
                    checkPermission();
                }else {
                    progressDialog.show();
                    progressDialog.setMessage("Uploading...");
                    updateCurrentProfilePicImage(arrayList.get(position));
                }
            }
        });
    }
    private void fetchImage(){
        // Starting with the fragment routes the crop result to that fragment rather than to the
        // activity, and setAspectRatio(1,1) fixes the crop to a square.
        CropImage.activity().setActivityTitle("Crop Image").setAspectRatio(1,1).setCropMenuCropButtonTitle("Done").start(context,fragment);
    }
    @Override
    public int getItemCount() {
        return arrayList.size();
    }
    private void updateCurrentProfilePicImage(final String imageLink){
        Log.e(TAG, "updateProfilePicImage: called image link "+imageLink);
        String url= Api.updateCurrentProfilePic();
        StringRequest request=new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: "+response);
                // The success path finishes the services screen and records OnlyOnce as 1 with
                // commit, so the value is written before returning. It then finishes the tags
                // screen if one is held.
                ServicesActivity.servicesActivityReference.finish();
                progressDialog.dismiss();
                SharedPref.getSharedPrefEditor(context).putInt("OnlyOnce",1).commit();
                try{
                    if(TagsActivity.tagsActivity!=null){
                        TagsActivity.tagsActivity.finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context,"Error occurred",Toast.LENGTH_SHORT).show();
                ServicesActivity.servicesActivityReference.finish();
                Log.e(TAG, "onErrorResponse: "+error.getMessage() );
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                // Sent as form parameters of the PUT: the chosen image link and the current user
                // from Constants.USER.
                map.put("currentUploadedImageforImageOverLaySourceLink",imageLink);
                map.put("user", Constants.USER);
                Log.e(TAG, "getParams: "+map);
                return map;
            }
        };
        // Passes 0 as the initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(request);
    }
    private void checkPermission(){
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The request code is 53, and the context must be an Activity for this cast. The crop
            // is not started on this path, so the outcome arrives in that Activity's permission
            // callback.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    53);

        } else {
            fetchImage();
        }
    }
}
