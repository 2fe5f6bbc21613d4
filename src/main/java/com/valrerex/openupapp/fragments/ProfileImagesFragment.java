package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.ProfileImagesAdapter;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile pictures the user has uploaded, opened from the user profile, in a grid of three.
 * The first tile adds a new picture: the cropped image is uploaded to storage, its link is added
 * to the user's uploaded pictures, and it joins the grid. Tapping any other tile makes it the
 * current profile picture (ProfileImagesAdapter).
 */
public class ProfileImagesFragment extends Fragment {

    private static final String TAG = "ProfileImagesFragment";
    Context context;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ArrayList<String> imageLinkArrayList = new ArrayList<>();
    ProfileImagesAdapter profileImagesAdapter;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.profile_images_recycler_view);
        progressBar = view.findViewById(R.id.profile_images_progress_bar);
        progressDialog = new ProgressDialog(context);

        // Tiles are a third of the screen wide, so three fit a row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        progressBar.setVisibility(View.VISIBLE);
        getProfileImages();
    }

    /**
     * Reads the user's uploaded picture links from the profile, a JSON array whose first object
     * holds them under userUploadedImageforImageOverLaySourceLink.
     */
    private void getProfileImages() {
        String url = Api.userProfile();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                imageLinkArrayList.clear();
                // The adapter draws the add tile at index 0 and never loads this entry.
                imageLinkArrayList.add("");
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    if (jsonObject.has("userUploadedImageforImageOverLaySourceLink")) {
                        JSONArray links = jsonObject.getJSONArray("userUploadedImageforImageOverLaySourceLink");
                        for (int i = 0; i < links.length(); i++)
                            imageLinkArrayList.add(links.getString(i));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                }
                profileImagesAdapter = new ProfileImagesAdapter(context, imageLinkArrayList, ProfileImagesFragment.this);
                recyclerView.setAdapter(profileImagesAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Toast.makeText(context, "Error fetching images", Toast.LENGTH_SHORT).show();
            }
        });
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop the adapter starts for this fragment returns here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                uploadProfileImage(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(context, "Error occurred, try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void uploadProfileImage(Uri imageUri) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Uploading...");
        progressDialog.show();

        StorageReference storageReference = FirebaseStorage.getInstance().getReference("uploads")
                .child(Constants.USER + System.currentTimeMillis() + ".jpg");
        storageReference.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.e(TAG, "onSuccess: profile image download url= " + uri);
                        uploadProfilePicLink(uri.toString());
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "onFailure: profile image upload failed " + e.getMessage());
                progressDialog.dismiss();
                Toast.makeText(context, "Error occurred, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void uploadProfilePicLink(final String imageLink) {
        String url = Api.uploadProfilePic();
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                progressDialog.dismiss();
                // Joins at the end, as the profile lists it once reloaded.
                imageLinkArrayList.add(imageLink);
                if (profileImagesAdapter != null)
                    profileImagesAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("userUploadedImageforImageOverLaySourceLink", imageLink);
                map.put("user", Constants.USER);
                Log.e(TAG, "getParams: " + map);
                return map;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
