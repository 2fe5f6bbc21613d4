/*
 * Binds one ordered design row, showing a preview image, the amount, the order status and a button
 * whose action depends on the design type. For template rows the button stores the template as the
 * default, both in SharedPref and in the static Constants.USER_DEFAULT_TEMPLATE_URL. For other
 * types it downloads the file through the system DownloadManager into the public Downloads folder,
 * once write-storage permission is granted. If permission is missing, the tap only requests it
 * from the hosting Activity, so the user must tap again after granting.
 */
package com.valrerex.openupapp.view_holder;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.OrderedLogoItemData;
import com.valrerex.openupapp.util.SharedPref;

public class OrderedLogoItemViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "OrderedLogoItemViewHold";
    private Button downloadLogoButton;
    private ImageView logoPreviewImage;
    private TextView orderStatus, amountPaid;
    private DownloadManager downloadManager;
    /**
     * Passed with the permission request so that the hosting Activity's result callback can tell
     * this request apart.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 199;

    public OrderedLogoItemViewHolder(@NonNull View itemView) {
        super(itemView);
        logoPreviewImage = itemView.findViewById(R.id.logo_ordered_image_view);
        amountPaid = itemView.findViewById(R.id.logo_order_amount_text_view);
        orderStatus = itemView.findViewById(R.id.logo_order_status_text_view);
        downloadLogoButton = itemView.findViewById(R.id.logo_download_button);
    }

    /**
     * context must be an Activity whenever a tap leads to a permission request, because
     * requestPermissions casts it.
     */
    public void bindData(final Context context, final OrderedLogoItemData orderedLogoItemData) {

        final String designType = orderedLogoItemData.getDesignType();

        // Audio, ebook and video types show fixed local images, and every other type loads its
        // preview URL. These checks compare designType case-sensitively, while the checks below
        // ignore case.
        if(designType.equals("amessage")){
            Picasso.get().load(R.drawable.audio_image).into(logoPreviewImage);
        }else if(designType.equals("ebook")){
            logoPreviewImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ebook_image));
        }else if(designType.equals("vmessage") || designType.equals("prodvideo")){
                Picasso.get().load(R.drawable.video_image).into(logoPreviewImage);

        }else{
            Picasso.get().load(orderedLogoItemData.getPreviewLogoUrl())
                    .placeholder(R.drawable.openuplogo).into(logoPreviewImage);
        }


        amountPaid.setText("\u20B9 " + orderedLogoItemData.getAmount());
        orderStatus.setText(orderedLogoItemData.getOrderStatus());
        // For completed orders the button is visible. Templates label it "Set Default"; other
        // types label it "Download".
        if (orderedLogoItemData.getOrderStatus().equalsIgnoreCase("Complete")) {
            downloadLogoButton.setVisibility(View.VISIBLE);
            if (designType.equalsIgnoreCase("template")) {
                downloadLogoButton.setText("Set Default");
            } else {
                downloadLogoButton.setText("Download");
            }
            orderStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_circle, 0, 0, 0);
        }


      else {
            // A free template counts as complete whatever status arrived: the status text is
            // replaced with "Complete" and the button offers Set Default.
            if (orderedLogoItemData.getAmount().equals("0") && designType.equalsIgnoreCase("template")) {
                downloadLogoButton.setVisibility(View.VISIBLE);
                downloadLogoButton.setText("Set Default");
                orderStatus.setText("Complete");
                orderStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_circle, 0, 0, 0);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so row heights stay the
                // same across statuses.
                downloadLogoButton.setVisibility(View.INVISIBLE);
                orderStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yellow_circle, 0, 0, 0);
            }
                }
               // Runs after the status branches and overrides them: wadp and ebook rows always
               // show Complete, a green marker and a Download button.
               if(designType.equalsIgnoreCase("wadp") || designType.equalsIgnoreCase("ebook")){

                   downloadLogoButton.setVisibility(View.VISIBLE);
                   orderStatus.setText("Complete");
                   downloadLogoButton.setText("Download");
                   orderStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_circle,0,0,0);
               }

        downloadLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Template taps never check storage permission, since they only write preferences.
                if (designType.equalsIgnoreCase("template")) {
                    setDefaultTemplate(context, orderedLogoItemData);
                } else {
                    if (checkPermissions(context)) {
                        // wadp and ebook download the preview URL; every other type downloads the
                        // final URL.
                        if(designType.equalsIgnoreCase("wadp") || designType.equalsIgnoreCase("ebook")){
                            downloadFinalDesign(context, orderedLogoItemData.getPreviewLogoUrl(), designType);
                        }else {
                            downloadFinalDesign(context, orderedLogoItemData.getFinalLogoUrl(), designType);
                        }
                    }else{
                        Log.e(TAG, "onClick: storage permissions not available");
                    }
                }
            }
        });
    }

    /**
     * First records "template" as the default type, then picks the URL. A free template (amount
     * "0") whose preview URL contains one of three known ids maps to a fixed background image, and
     * a paid template uses its final URL. A free template that matches none of the ids changes
     * only the type key and keeps the previous URL. Each branch writes the URL both to the
     * in-memory static field and to SharedPref, which outlasts the process.
     */
    private void setDefaultTemplate(Context context, OrderedLogoItemData orderedLogoItemData) {

        SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DEFAULT_TEMPLATE_TYPE,"template").apply();

        if(orderedLogoItemData.getAmount().equals("0")) {

            // Free templates map to fixed background images
            if (orderedLogoItemData.getPreviewLogoUrl().contains("aaTemplate021201")) {
                Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/BGaaTemplate021201.jpg";
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DEFAULT_TEMPLATE_URL, "https://storage.example/BGaaTemplate021201.jpg").apply();
            } else if (orderedLogoItemData.getPreviewLogoUrl().contains("aaTemplate021202")) {
                Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/BGaaTemplate021202.jpg";
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DEFAULT_TEMPLATE_URL, "https://storage.example/BGaaTemplate021202.jpg").apply();
            } else if (orderedLogoItemData.getPreviewLogoUrl().contains("aaTemplate021203")) {
                Constants.USER_DEFAULT_TEMPLATE_URL = "https://storage.example/BGaaTemplate021203.jpg";
                SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DEFAULT_TEMPLATE_URL, "https://storage.example/BGaaTemplate021203.jpg").apply();
            }

            Toast.makeText(context, "Default template set", Toast.LENGTH_SHORT).show();
        }else{
            Constants.USER_DEFAULT_TEMPLATE_URL = orderedLogoItemData.getFinalLogoUrl();
            SharedPref.getSharedPrefEditor(context).putString(Constants.KEY_DEFAULT_TEMPLATE_URL, orderedLogoItemData.getFinalLogoUrl()).apply();
            Toast.makeText(context, "Default template set", Toast.LENGTH_SHORT).show();
        }
            // Logs whatever the static field holds after the branches, which is the earlier value
            // when no branch set it.
            Log.e(TAG, "setDefaultTemplate: default template url set to " + Constants.USER_DEFAULT_TEMPLATE_URL );

    }

    /**
     * Only links starting with http: or https: are queued; anything else, including an empty
     * string, shows a toast and is logged.
     */
    private void downloadFinalDesign(Context context, String url, String designType) {
        if (url.startsWith("https:") || url.startsWith("http:")) {
            Toast.makeText(context, "Downloading", Toast.LENGTH_SHORT).show();
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request downloadManagerRequest = new DownloadManager.Request(Uri.parse((url)));
            downloadManagerRequest.setTitle("OpenUp");
            downloadManagerRequest.setDescription("Downloading Design");
            // The system notification shows while the download runs and stays after it completes.
            downloadManagerRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Pick the file name and extension from the design type
            int designCode = -1;
            // Example: "prodvideo" gives code 3 and a file named
            // open_up_design_video_<millis>.mp4. A type not listed here, such as "wadp", keeps -1
            // and falls to the default .jpeg name.
            switch (designType) {
                case "alogo":
                    designCode = 4;
                    break;
                case "ebook":
                    designCode = 1;
                    break;
                case "vmessage":
                    designCode = 2;
                    break;
                case "prodvideo":
                    designCode = 3;
                    break;
                case "amessage":
                    designCode = 0;
                        break;
            }

            switch (designCode) {
                case 0:
                    // Adding the current time in milliseconds to each name keeps repeated
                    // downloads of the same type from reusing one file name.
                    downloadManagerRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "open_up_audio_message_" + System.currentTimeMillis() + ".mp3");
                    break;
                case 1:
                    downloadManagerRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "open_up_ebook_" + System.currentTimeMillis() + ".pdf");
                    break;
                case 2:
                case 3:
                    downloadManagerRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "open_up_design_video_" + System.currentTimeMillis() +  ".mp4");
                    break;
                case 4:
                    downloadManagerRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "open_up_animated_logo_" + System.currentTimeMillis() +  ".gif");
                    break;
                default:
                    downloadManagerRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "open_up_design_" + System.currentTimeMillis() +  ".jpeg");
            }

            // enqueue hands the request to the system service, which downloads in the background
            // after this method returns.
            downloadManager.enqueue(downloadManagerRequest);
        } else {
            Toast.makeText(context, "Problem parsing link", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "downloadFinalDesign: problem parsing link url= " + url);
        }
    }

    /**
     * Only a DENIED result triggers the request and returns false. Nothing resumes the download
     * after the user grants permission.
     */
    private boolean checkPermissions(final Context context) {
        Log.d(TAG, "checkPermissions: called");
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(context);
            return false;
        }
        return true;
    }

    private void requestPermissions(final Context context) {
        Log.d(TAG, "requestPermissions: called");
        // Asks for both read and write storage, though only write is checked above; the cast
        // requires context to be an Activity.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }
}
