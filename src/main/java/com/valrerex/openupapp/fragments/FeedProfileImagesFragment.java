/*
 * Shows the user's uploaded pictures in a three-column grid and lets the user add one.
 * getProfileImages fetches the profile with Volley, rebuilds imageLinkArrayList with a blank entry
 * at index 0, and installs whatever adapter newAdapter() returns, which a subclass overrides to
 * change what a tap does. A finished crop reaches updateList. It uploads the file to Firebase
 * Storage, resolves the download URL, sends that URL to the server with a PUT in
 * uploadProfilePicLink, and then appends it to the grid through addImageLink. The progress dialog
 * made in updateList is passed along these calls and dismissed by the upload failure handler or by
 * either outcome of the PUT.
 */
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
import com.valrerex.openupapp.adapters.FeedProfileImagesAdapter;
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
 * The profile pictures the user has uploaded, opened from a feed image, in a grid of three. The
 * first tile adds a new picture: the cropped image is uploaded to storage, its link is added to
 * the user's uploaded pictures, and it joins the grid. Tapping any other tile makes it the current
 * profile picture (FeedProfileImagesAdapter).
 */
public class FeedProfileImagesFragment extends Fragment {

    private static final String TAG = "FeedProfileImagesFragme";
    Context context;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * After a load, index 0 holds the blank add-tile entry and the picture links follow in server
     * order; it is handed to the adapter on creation, and addImageLink appends to it.
     */
    ArrayList<String> imageLinkArrayList = new ArrayList<>();
    /**
     * Null until the first successful profile response; addImageLink relies on that to ignore
     * uploads that finish before the grid exists.
     */
    RecyclerView.Adapter<?> imagesAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_profile_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.feed_profile_images_recycler_view);
        progressBar = view.findViewById(R.id.feed_profile_images_progress_bar);

        // Tiles are a third of the screen wide, so three fit a row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        // Hidden again by both the success and the error handler of getProfileImages.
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
                // Cleared first so that a repeated load does not append to the previous entries.
                imageLinkArrayList.clear();
                // The adapter draws the add tile at index 0 and never loads this entry.
                imageLinkArrayList.add("");
                try {
                    // Only the first profile object is read; an empty array or malformed body
                    // throws JSONException. That is logged and leaves just the blank entry, so the
                    // grid still shows the add tile.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    if (jsonObject.has("userUploadedImageforImageOverLaySourceLink")) {
                        JSONArray links = jsonObject.getJSONArray("userUploadedImageforImageOverLaySourceLink");
                        // e.g. a links array of two URLs gives a list of size 3: "", url1, url2.
                        for (int i = 0; i < links.length(); i++)
                            imageLinkArrayList.add(links.getString(i));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                }
                // A new adapter is built on every response rather than notifying an old one.
                imagesAdapter = newAdapter();
                recyclerView.setAdapter(imagesAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No adapter is set here, so after a failed first load the grid shows no tiles,
                // not even the add tile, and imagesAdapter stays null.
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
            // Read before the result code is checked, but used only in the RESULT_OK branch.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // The host activity owns the progress dialog and the toasts of the whole upload
                // chain.
                updateList(getActivity(), result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(context, "Error occurred, try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The grid's adapter; a tap on a picture makes it the current profile picture. */
    protected RecyclerView.Adapter<?> newAdapter() {
        return new FeedProfileImagesAdapter(context, imageLinkArrayList, this);
    }

    /** Uploads a cropped picture, adds it to the user's pictures, and then to this grid. */
    public void updateList(final Activity activity, Uri imageUri) {
        // Not cancelable, so the user waits until one of the handlers below dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Uploading...");
        progressDialog.show();

        // The object name joins Constants.USER with the current milliseconds, e.g. user u1 at
        // 12345 gives uploads/u112345.jpg.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference("uploads")
                .child(Constants.USER + System.currentTimeMillis() + ".jpg");
        storageReference.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The upload does not yield a link itself; a second call resolves the stored
                // object's download URL, and only that URL goes to the server.
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.e(TAG, "onSuccess: profile image download url= " + uri);
                        // The progress dialog stays up across this server request.
                        uploadProfilePicLink(activity, uri.toString(), progressDialog);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "onFailure: profile image upload failed " + e.getMessage());
                // The chain ends here: no server request is made and the grid is unchanged.
                progressDialog.dismiss();
                Toast.makeText(activity, "Error occurred, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void uploadProfilePicLink(final Activity activity, final String imageLink, final ProgressDialog progressDialog) {
        String url = Api.uploadProfilePic();
        // Volley sends the map from getParams as the form-encoded body of this PUT.
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                progressDialog.dismiss();
                // The grid changes only after the server has accepted the link, so it matches what
                // a reload would show.
                addImageLink(imageLink);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                Toast.makeText(activity, "Error occurred", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The link goes under the same key the profile uses for its list, with the user id
                // beside it.
                map.put("userUploadedImageforImageOverLaySourceLink", imageLink);
                map.put("user", Constants.USER);
                Log.e(TAG, "getParams: " + map);
                return map;
            }
        };
        MySingleton.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Adds the new picture at the end, as the profile lists it once reloaded. Nothing to add to
     * before the grid has loaded.
     */
    private void addImageLink(String imageLink) {
        if (imagesAdapter == null)
            return;
        // Appended after the blank entry and the existing links, never at index 0.
        imageLinkArrayList.add(imageLink);
        imagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so context is set before the layout manager and
        // request queue use it.
        this.context = context;
    }
}
