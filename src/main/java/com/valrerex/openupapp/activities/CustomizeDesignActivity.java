/*
 * Collects one design request (logo, flyer, other design, social post or audio), uploads the
 * chosen file to Firebase Storage and posts the request to the app's server with Volley. The
 * option checkboxes act as a single choice. onCheckboxClicked shows the chosen option's panel and
 * clears the rest, and the same checked box decides both which preview gets a picked image and
 * which title submitData sends. submitData fills title and message, logs an analytics event and
 * calls uploadData. The upload's success listener fetches the download URL and only then calls
 * callApi, whose answer closes the progress dialog. The fields mUri, fileType, title, message and
 * downloadImgUrl carry state between these asynchronous steps, so each step relies on the earlier
 * one having set them.
 */
package com.valrerex.openupapp.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.ImageUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CustomizeDesignActivity extends AppCompatActivity {

    /**
     * Preview images, one per image option; each is made visible by onActivityResult when an image
     * is picked for its option.
     */
    private ImageView ivLogo, ivFlyer, ivOther, ivWhatsapp;
    /**
     * Request codes that onActivityResult uses to tell an image pick (1) apart from an audio
     * recording (0).
     */
    private int IMAGE_REQUEST_CODE = 1;
    private int AUDIO_REQUEST_CODE = 0;
    private EditText etMessagelogo, etMessageFlyer, etMessageOther, etMessageWhatsApp, etMessageWhatsAppAudio;
    /**
     * Last picked image or recorded audio, from any section; a later pick replaces an earlier one,
     * so only the most recent file is uploaded.
     */
    private Uri mUri;
    private ProgressDialog progressDialog;
    private CheckBox checkBoxLogo, checkBoxFlyer, checkBoxOther, checkBoxWhatsApp, checkBoxWhatsAppAudio;
    private LinearLayout llLogo, llFlyer, llOther, llWhatsApp, llWhatsAppAudio;
    /**
     * Kept so submitData can refuse a second submit while a previous upload is still running.
     */
    private StorageTask uploadTask;
    private StorageReference storageReference;
    /**
     * Extension of the uploaded file, set by uploadData and read in callApi's getParams to choose
     * between the imageMessage and audioMessage keys.
     */
    private String fileType = "";
    /**
     * Set by submitData from the checked option and its text field; read later by getParams when
     * the request body is built.
     */
    private String title = "", message = "";

    /**
     * Download URL of the finished upload; it is set just before callApi runs, so getParams sends
     * the URL of this upload.
     */
    private String downloadImgUrl;
    private static final String TAG = "CustomizeDesignActivity";
    private String COIN_ICON_VERSION = "COIN_ICON_VERSION";
    private String COIN_ICON_URL = "COIN_ICON_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_design);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_customized_design);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(this);
        ivLogo = findViewById(R.id.ivLogo);
        ivFlyer = findViewById(R.id.ivFlyer);
        ivOther = findViewById(R.id.ivOther);
        ivWhatsapp = findViewById(R.id.ivWhatsApp);
        checkBoxLogo = findViewById(R.id.cblogo);
        checkBoxFlyer = findViewById(R.id.cbFlyer);
        checkBoxOther = findViewById(R.id.cbOther);
        checkBoxWhatsApp = findViewById(R.id.cbWhatsApp);
        checkBoxWhatsAppAudio = findViewById(R.id.cbWhatsAppAudio);
        llLogo = findViewById(R.id.llMoreLogo);
        llFlyer = findViewById(R.id.llMoreFlyer);
        llOther = findViewById(R.id.llMoreOther);
        llWhatsApp = findViewById(R.id.llMoreWhatsApp);
        llWhatsAppAudio = findViewById(R.id.llMoreWhatsAppAudio);
        Button btLogo = findViewById(R.id.btnCustomizeMoreAddTextLogo);
        Button btFlyer = findViewById(R.id.btnCustomizeMoreAddTextFlyer);
        Button btOther = findViewById(R.id.btnCustomizeMoreAddTextOther);
        Button btWhatsApp = findViewById(R.id.btnCustomizeMoreAddTextWhatsApp);
        Button btWhatsAppAudio = findViewById(R.id.btnCustomizeMoreAddTextWhatsAppAudio);
        Button btAddImageLogo = findViewById(R.id.btnCustomizeMoreChooseImageLogo);
        Button btAddImageFlyer = findViewById(R.id.btnCustomizeMoreChooseImageFlyer);
        Button btAddImageOther = findViewById(R.id.btnCustomizeMoreChooseImageOther);
        Button btAddImageWhatsApp = findViewById(R.id.btnCustomizeMoreChooseImageWhatsApp);
        Button btAddAudioWhatsAppAudio = findViewById(R.id.btnCustomizeMoreChooseAudioWhatsAppAudio);
        etMessagelogo = findViewById(R.id.etCustomizeMoreMessageLogo);
        etMessageFlyer = findViewById(R.id.etCustomizeMoreMessageFlyer);
        etMessageOther = findViewById(R.id.etCustomizeMoreMessageOther);
        etMessageWhatsApp = findViewById(R.id.etCustomizeMoreMessageWhatsApp);
        etMessageWhatsAppAudio = findViewById(R.id.etCustomizeMoreMessageWhatsAppAudio);
        Button btSubmit = findViewById(R.id.btnCustomizeMoreSubmit);

        // Submitting runs the whole chain: option check, analytics, upload, then the API call.
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
        // All option panels start hidden; only onCheckboxClicked makes one visible.
        llLogo.setVisibility(View.GONE);
        llFlyer.setVisibility(View.GONE);
        llOther.setVisibility(View.GONE);
        llWhatsApp.setVisibility(View.GONE);
        llWhatsAppAudio.setVisibility(View.GONE);

        // The add-text buttons only reveal the message field of their section; nothing here hides
        // it again.
        btLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMessagelogo.setVisibility(View.VISIBLE);
            }
        });

        btFlyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMessageFlyer.setVisibility(View.VISIBLE);
            }
        });

        btOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMessageOther.setVisibility(View.VISIBLE);
            }
        });

        btWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMessageWhatsApp.setVisibility(View.VISIBLE);
            }
        });

        btWhatsAppAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMessageWhatsAppAudio.setVisibility(View.VISIBLE);
            }
        });

        // Uploads go under the "uploads" folder of the default Firebase Storage bucket.
        storageReference = FirebaseStorage.getInstance().getReference("uploads");

        // Each choose-image button opens the same picker; which preview receives the result
        // depends on which checkbox is checked when the result comes back, not on the button
        // pressed.
        btAddImageLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchImage();
            }
        });

        btAddImageFlyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchImage();
            }
        });

        btAddImageOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchImage();
            }
        });

        btAddImageWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchImage();
            }
        });

        btAddAudioWhatsAppAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks another app to record sound; its result arrives in onActivityResult under
                // AUDIO_REQUEST_CODE.
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                // startActivityForResult throws when no app handles the recording action, so that
                // case becomes a toast instead of a crash.
                try {
                    startActivityForResult(intent, AUDIO_REQUEST_CODE);
                } catch (Exception e) {
                    Toast.makeText(CustomizeDesignActivity.this, "Voice Recorder App is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        return true;
    }


    /**
     * Opens a chooser for content with an image MIME type; the picked Uri comes back in
     * onActivityResult under IMAGE_REQUEST_CODE.
     */
    private void fetchImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_REQUEST_CODE);
    }

    /**
     * Without a selected file it stops with a toast; otherwise the file is stored first, and the
     * server request is sent only after its download URL is known.
     */
    private void uploadData() {
        if (mUri != null) {
            // The progress dialog stays until the request is answered; callApi's answer replaces it
            // with the confirmation dialog.
            fileType = Constants.getFileExtension(this, mUri);
            // The stored name is the current time in milliseconds plus the file's extension, e.g.
            // 1234567890123.png, so uploads started in different milliseconds get different names.
            uploadTask = storageReference.child(System.currentTimeMillis() + "." + Constants.getFileExtension(this, mUri)).putFile(mUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The upload's snapshot only gives a storage reference; the URL needs
                            // a second asynchronous call, so callApi is started from inside that
                            // call's listener.
                            taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    downloadImgUrl = uri.toString();
                                    Log.e(TAG, "onSuccess: image url" + downloadImgUrl);
                                    callApi();
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // On a failed upload the dialog is closed and the exception text is
                            // shown; title, message and mUri stay set, so pressing submit again
                            // retries the same file.
                            progressDialog.dismiss();
                            Toast.makeText(CustomizeDesignActivity.this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot snapshot) {
                        }
                    });
        } else {
            Toast.makeText(CustomizeDesignActivity.this, "No file is selected", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the request as a form-encoded POST through the shared Volley queue; both listeners
     * close the progress dialog, and only a response leads to the confirmation dialog.
     */
    private void callApi() {

        String url = Api.supportMessage();
        Log.e(TAG, "submitData: url callApi " + url);
        // Volley delivers these listeners on the main thread, so they can dismiss the dialog and
        // show toasts directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: callApi " + response);
                progressDialog.dismiss();
                showDialogueBox();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "onErrorResponse: callApi " + error);
                Toast.makeText(CustomizeDesignActivity.this, "An error occurred, please retry.", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, after uploadData has set
                // fileType and downloadImgUrl, so the values reflect the finished upload.
                Map<String, String> params = new HashMap<>();
                params.put("user", Constants.USER);
                params.put("title", title);
                params.put("message", message);
                params.put("displayName", Constants.BRAND_NAME);
                params.put("phoneNumber", Constants.PHONE_NUMBER);
                Log.e(TAG, "getParams: fileType " + fileType);
                // The match is exact and case-sensitive: "png" sends the URL as imageMessage,
                // while "PNG", "gif", "3gp" or an empty extension send it as audioMessage.
                if (fileType.equals("jpg") || fileType.equals("png") || fileType.equals("jpeg")) {
                    params.put("imageMessage", downloadImgUrl);
                } else {
                    params.put("audioMessage", downloadImgUrl);
                }
                return params;
            }
        };
        MySingleton.getInstance(CustomizeDesignActivity.this).addToRequestQueue(request);
    }


    private void showDialogueBox() {
        // The dialog cannot be closed by back or outside taps. Its OK button closes it and
        // finishes this activity, returning to whatever screen lies below without starting
        // HomeActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("OpenUp Response")
                .setMessage("Your Request is successfully submitted, We will call you shortly")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.all_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results are handled: an image pick and an audio recording. A cancelled pick, a
        // missing Intent or any other request code only shows a toast and leaves mUri unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == IMAGE_REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {
            // mUri is stored before the checkbox test, so an image picked while no image option
            // (or only the audio option) is checked is still uploaded even though no preview shows
            // it.
            mUri = data.getData();
            // The first checked option in the order logo, flyer, other, social post receives the
            // preview; onCheckboxClicked keeps the boxes exclusive, so normally only one matches.
            if (checkBoxLogo.isChecked()) {
                ivLogo.setVisibility(View.VISIBLE);{
                    try {
                        // The full bitmap is decoded and passed with 500 to
                        // ImageUtils.getResizedBitmap before display; if reading the image fails,
                        // the view falls back to loading the Uri directly.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUri);
                        Bitmap scaledBitmap = new ImageUtils().getResizedBitmap(bitmap, 500);
                        ivLogo.setImageBitmap(scaledBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ivLogo.setImageURI(mUri);
                    }
                }
            } else if (checkBoxFlyer.isChecked()) {
                ivFlyer.setVisibility(View.VISIBLE);{
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUri);
                        Bitmap scaledBitmap = new ImageUtils().getResizedBitmap(bitmap, 500);
                        ivFlyer.setImageBitmap(scaledBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ivFlyer.setImageURI(mUri);
                    }
                }
            } else if (checkBoxOther.isChecked()) {
                ivOther.setVisibility(View.VISIBLE);{
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),mUri);
                        Bitmap scaledBitmap = new ImageUtils().getResizedBitmap(bitmap, 500);
                        ivOther.setImageBitmap(scaledBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ivOther.setImageURI(mUri);
                    }
                }
            } else if (checkBoxWhatsApp.isChecked()) {
                ivWhatsapp.setVisibility(View.VISIBLE);{
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mUri);
                        Bitmap scaledBitmap = new ImageUtils().getResizedBitmap(bitmap, 500);
                        ivWhatsapp.setImageBitmap(scaledBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ivWhatsapp.setImageURI(mUri);
                    }
                }

            }
        } else if ((requestCode == AUDIO_REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {
            // An audio result only records the Uri and confirms with a toast; no preview is shown.
            mUri = data.getData();
            Toast.makeText(this, "Your Audio file is selected", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No data is fetched", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Uses request code 5 for READ_EXTERNAL_STORAGE. A granted result for code 5 ends the
        // exchange; a denial, an empty result or any other request code asks for the permission
        // again with code 5.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        String[] permissionRequested = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissionRequested, 5);
    }

    public void onCheckboxClicked(View view) {
        // Read before the other boxes are changed, so it is the state right after the user's
        // click.
        boolean checked = ((CheckBox) view).isChecked();
        // Makes the five checkboxes behave as a single choice: the clicked box clears the other
        // four and hides their panels, then its own panel follows its new state. Unchecking the
        // clicked box leaves every panel hidden and no option selected, which submitData answers
        // with "Select atleast one option". A new option needs its own case here and a
        // clear-and-hide line in every other case.
        switch (view.getId()) {
            case R.id.cblogo:
                try {
                    checkBoxFlyer.setChecked(false);
                    checkBoxOther.setChecked(false);
                    checkBoxWhatsApp.setChecked(false);
                    checkBoxWhatsAppAudio.setChecked(false);
                    llWhatsApp.setVisibility(View.GONE);
                    llFlyer.setVisibility(View.GONE);
                    llOther.setVisibility(View.GONE);
                    llWhatsAppAudio.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                if (checked) {
                    llLogo.setVisibility(View.VISIBLE);
                } else {
                    llLogo.setVisibility(View.GONE);
                }
                break;

            case R.id.cbFlyer:
                try {
                    checkBoxLogo.setChecked(false);
                    checkBoxOther.setChecked(false);
                    checkBoxWhatsApp.setChecked(false);
                    checkBoxWhatsAppAudio.setChecked(false);
                    llWhatsApp.setVisibility(View.GONE);
                    llLogo.setVisibility(View.GONE);
                    llOther.setVisibility(View.GONE);
                    llWhatsAppAudio.setVisibility(View.GONE);

                } catch (Exception e) {

                }
                if (checked) {
                    llFlyer.setVisibility(View.VISIBLE);
                } else {
                    llFlyer.setVisibility(View.GONE);
                }
                break;
            case R.id.cbOther:
                try {
                    checkBoxLogo.setChecked(false);
                    checkBoxFlyer.setChecked(false);
                    checkBoxWhatsApp.setChecked(false);
                    checkBoxWhatsAppAudio.setChecked(false);
                    llWhatsApp.setVisibility(View.GONE);
                    llLogo.setVisibility(View.GONE);
                    llFlyer.setVisibility(View.GONE);
                    llWhatsAppAudio.setVisibility(View.GONE);

                } catch (Exception e) {

                }
                if (checked) {
                    llOther.setVisibility(View.VISIBLE);
                } else {
                    llOther.setVisibility(View.GONE);
                }
                break;
            case R.id.cbWhatsApp:
                try {
                    checkBoxLogo.setChecked(false);
                    checkBoxFlyer.setChecked(false);
                    checkBoxOther.setChecked(false);
                    checkBoxWhatsAppAudio.setChecked(false);
                    llLogo.setVisibility(View.GONE);
                    llFlyer.setVisibility(View.GONE);
                    llOther.setVisibility(View.GONE);
                    llWhatsAppAudio.setVisibility(View.GONE);

                } catch (Exception e) {

                }
                if (checked) {
                    llWhatsApp.setVisibility(View.VISIBLE);
                } else {
                    llWhatsApp.setVisibility(View.GONE);
                }
                break;
            case R.id.cbWhatsAppAudio:
                try {
                    checkBoxLogo.setChecked(false);
                    checkBoxFlyer.setChecked(false);
                    checkBoxOther.setChecked(false);
                    checkBoxWhatsApp.setChecked(false);
                    llLogo.setVisibility(View.GONE);
                    llFlyer.setVisibility(View.GONE);
                    llOther.setVisibility(View.GONE);
                    llWhatsApp.setVisibility(View.GONE);

                } catch (Exception e) {

                }
                if (checked) {
                    llWhatsAppAudio.setVisibility(View.VISIBLE);
                } else {
                    llWhatsAppAudio.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the shared wallet amount on every resume, so a balance changed on another
        // screen shows when the user returns here.
        super.onResume();
        final TextView textView = findViewById(R.id.tvtoobar_coins);
        textView.setText(Constants.WALLET_AMOUNT);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and explicitly starts HomeActivity with the app's enter and
        // exit animations, instead of only returning to the screen below.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter, R.animator.exit);
    }

    public void submitData() {
        // Called from the submit button. Shows a non-cancelable progress dialog first, so every
        // path below must dismiss it or hand it on to uploadData.
        progressDialog.setMessage("Uploading Details....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Title and message come from the first checked option in the order logo, flyer, other,
        // social post, audio; the message is the trimmed text of that option's field and may be
        // empty.
        if (checkBoxLogo.isChecked()) {
            title = "Logos";
            message = etMessagelogo.getText().toString().trim();
        } else if (checkBoxFlyer.isChecked()) {
            title = "Flyer";
            message = etMessageFlyer.getText().toString().trim();
        } else if (checkBoxOther.isChecked()) {
            title = "Other Design";
            message = etMessageOther.getText().toString().trim();
        } else if (checkBoxWhatsApp.isChecked()) {
            title = "WhatsApp/Facebook Post";
            message = etMessageWhatsApp.getText().toString().trim();
        } else if (checkBoxWhatsAppAudio.isChecked()) {
            title = "WhatsApp Audio";
            message = etMessageWhatsAppAudio.getText().toString().trim();
        } else {
            title = "";
            message = "";
        }

        // With no option checked the request stops here, before any analytics event or upload.
        if (title.equals("")) {
            progressDialog.dismiss();
            Toast.makeText(this, "Select atleast one option", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The event is logged before the upload checks, so it is recorded even when no file is
            // selected or an upload is already running.
            logFirebaseEvent(title, message);
        }
        // While an earlier upload is still running, this submit is refused with a toast and no new
        // upload starts.
        if (uploadTask != null && uploadTask.isInProgress()) {
            progressDialog.dismiss();
            Toast.makeText(this, "Upload in progress", Toast.LENGTH_SHORT).show();
        } else {
            uploadData();
        }
    }

    /**
     * The same bundle goes to both analytics clients. HomeActivity's static firebaseAnalytics and
     * facebookAnalytics are set when the app's process starts (MyApplication).
     */
    public void logFirebaseEvent(String product, String productMessage) {
        // The bundle carries app type, phone number and user from shared constants, plus the
        // ordered product title and its message.
        Bundle params = new Bundle();
        params.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        params.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        params.putString(FirebaseConstants.KEY_USER, Constants.USER);
        params.putString("ORDERED_PRODUCT", product);
        params.putString("ORDERED_PRODUCT_MESSAGE", productMessage);

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, params);

        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, params);

    }

}
