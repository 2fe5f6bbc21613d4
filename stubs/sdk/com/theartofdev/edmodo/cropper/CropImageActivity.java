// Stand-in for the image cropper's CropImageActivity (see CropImage.java): shows the source image (after
// letting the user pick one when none was given) and a crop button; the crop is centred at the asked aspect
// ratio (the whole image when none was asked), written as JPEG to the cache dir, and its Uri returned with
// RESULT_OK, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the image can't be read or written.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final String STATE_SOURCE = "source";

    private Uri source;
    private Bitmap bitmap;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) setTitle(title);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cropButton = new Button(this);
        CharSequence buttonTitle = intent.getCharSequenceExtra(CropImage.EXTRA_CROP_BUTTON_TITLE);
        cropButton.setText(buttonTitle != null ? buttonTitle : "Crop");
        cropButton.setOnClickListener(v -> crop());
        layout.addView(cropButton);
        setContentView(layout);

        source = savedInstanceState != null ? savedInstanceState.getParcelable(STATE_SOURCE)
                : intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            load();
        } else if (savedInstanceState == null) {
            try {
                // The library offers a chooser with camera and gallery sources here; this stub
                // asks only for ACTION_GET_CONTENT with image types.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            source = data.getData();
            load();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, source);
    }

    private void load() {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Unlike the library, which turns the image by its EXIF orientation, this decodes the
            // bitmap as stored, so a rotated photo comes back unrotated.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The user cannot move or resize the crop window as in the library; a click crops the largest
     * centred area of the asked ratio, e.g. 4000x3000 at 1:1 gives 3000x3000 from x 500.
     */
    private void crop() {
        if (bitmap == null) return;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
            int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = (int) ((long) height * aspectX / aspectY);
                } else {
                    height = (int) ((long) width * aspectY / aspectX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
        }
        finish();
    }
}
