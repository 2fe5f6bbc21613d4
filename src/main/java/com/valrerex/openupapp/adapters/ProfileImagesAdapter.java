/*
 * Shows a list of image URLs in which the first cell is a fixed placeholder and the remaining
 * cells are earlier uploaded pictures. Tapping the first cell opens the crop-image screen to pick
 * a new square image, and the result is delivered to the given fragment. Tapping any other cell
 * sends a PUT request through the shared Volley queue that makes that URL the current profile
 * picture. A single ProgressDialog, created in the constructor, covers the upload. Both the
 * success and error handlers dismiss it and finish the activity held in
 * ServicesActivity2.servicesActivityReference2.
 */
package com.valrerex.openupapp.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.valrerex.openupapp.activities.ServicesActivity2;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.SharedPref;
import com.valrerex.openupapp.view_holder.ProfileImageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

    public class ProfileImagesAdapter extends RecyclerView.Adapter<ProfileImageViewHolder> {

        ////....................................Variables...........................................
        private static final String TAG = "ProfileImagesAdapter";
        private Context context;
        /**
         * Index 0 is never loaded as an image, so its entry in the caller's list only has to exist
         * for the placeholder cell to be counted.
         */
        private ArrayList<String> arrayList = new ArrayList<>();
        /**
         * Created once with the constructor's context, so that context has to be one that can show
         * a dialog, such as an Activity.
         */
        private ProgressDialog progressDialog;
        private Fragment fragment;
        //........................................................................................

        public ProfileImagesAdapter(Context context, ArrayList<String> arrayList, Fragment fragment)
        {
            this.context = context;
            this.arrayList = arrayList;
            progressDialog = new ProgressDialog(context);
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public ProfileImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_image, parent, false);
            return new ProfileImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileImageViewHolder holder, final int position)
        {
            Log.e(TAG, "onBindViewHolder: position " + position);

            //.............Dynamically set ImageView Height and Width.............
            float width = context.getResources().getDisplayMetrics().widthPixels;
            int imageViewSideLength = (int) (width / 3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewSideLength, imageViewSideLength);
            holder.imageView.setLayoutParams(params);

            //............................Load image with Picasso......................................
            if (position == 0) {
                holder.imageView.setImageResource(R.drawable.user);
            }
            else {
                Picasso.get().load(arrayList.get(position)).into(holder.imageView);
                // getWidth reflects the previous layout pass, so for a newly created holder it
                // does not yet show the size that was just set.
                Log.e(TAG, "onBindViewHolder: image width " + holder.imageView.getWidth());
            }

            //...........................Item Click......................................
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // position is the value captured when the row was bound, not a fresh lookup at
                    // click time.
                    if (position == 0)
                    {
                        fetchImage();
                    } else
                    {
                        // The dialog is shown before the request is queued and is dismissed only
                        // in the response and error handlers.
                        progressDialog.show();
                        progressDialog.setMessage("Uploading...");
                        updateCurrentProfilePicImage(arrayList.get(position)); //upload this image link as profile pic
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        //---------------------Open gallery to pick image---------------------------
        private void fetchImage() {
            // The crop screen is started against the fragment, so the picked image comes back
            // through that fragment's onActivityResult; the 1:1 aspect ratio keeps the cropped
            // picture square.
            CropImage.activity()
                    .setActivityTitle("Crop Image")
                    .setAspectRatio(1, 1)
                    .setCropMenuCropButtonTitle("Done")
                    .start(context, fragment);
        }

        //---------------------Set chosen image as current profile picture------------------------
        private void updateCurrentProfilePicImage(String imageLink) {
            Log.e(TAG, "updateProfilePicImage: called image link " + imageLink);
            String currentProfileImg_Url = Api.updateCurrentProfilePic();
            StringRequest profileImg_Request = new StringRequest(Request.Method.PUT, currentProfileImg_Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    Log.e(TAG, "onResponse: " + response);
                    // On success the ServicesActivity2 screen is closed before the dialog is
                    // dismissed. The OnlyOnce flag is then written with commit, which saves
                    // synchronously; the flag is not set on error.
                    ServicesActivity2.servicesActivityReference2.finish();
                    progressDialog.dismiss();
                    //.............................OneTime...............................
                    SharedPref.getSharedPrefEditor(context).putInt("OnlyOnce", 1).commit();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                    ServicesActivity2.servicesActivityReference2.finish();
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> imageParams = new HashMap<>();

                    // The request body is sent as form parameters: the chosen image URL and the
                    // current user from Constants.USER.
                    imageParams.put("currentUploadedImageforImageOverLaySourceLink", imageLink);
                    imageParams.put("user", Constants.USER);
                    Log.e(TAG, "getParams: " + imageParams);
                    return imageParams;
                }
            };
            // Passes 0 as the initial timeout, together with Volley's default retry count and
            // backoff multiplier.
            profileImg_Request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(profileImg_Request);
        }

    }
