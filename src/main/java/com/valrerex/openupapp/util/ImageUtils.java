/*
 * Stateless bitmap helpers: branding an image with a white caption strip, saving a bitmap to the
 * cache and exposing it through a FileProvider URI, cropping to a circle, and scaling within a
 * maximum size. No method depends on another or on shared state. Each one returns a new Bitmap or
 * Uri and leaves the input bitmap undrawn on.
 */
package com.valrerex.openupapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.valrerex.openupapp.helper.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG = "ImageUtils";


    /**
     * Returns a copy 160 px taller, with the brand name and phone number centred in the added
     * strip. Example: an 1000×800 input gives 1000×960, with the brand baseline at y=860 and the
     * phone baseline at y=930. If anything throws, the stack trace is printed and the result is
     * either null or partly drawn.
     */
    public Bitmap appendBitmapWithWhitePadding(Bitmap bmp) {

        Bitmap bmOverlay = null;

        try {
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight() + 160, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            // An opaque white fill comes first, so the extra 160 rows are white rather than
            // transparent.
            canvas.drawARGB(255, 255, 255, 255);
            canvas.drawBitmap(bmp, 0, 0, null);

            //The black color
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            //setting a fixed text size
            paint.setTextSize(50);


            String text = Constants.BRAND_NAME;
            float textWidth = paint.measureText(text);
            Log.d(TAG, "appendBitmapWithWhitePadding:brand name text and size= " + text + " " + textWidth);


            // draw the brand name centred in the white strip below the image
            canvas.drawText(text, width / 2.0F - (int) textWidth / 2.0F, height + 60, paint);


            // for phone number text
            String phoneNumber = "+91-" + Constants.PHONE_NUMBER;
            float phoneNumberTextWidth = paint.measureText(phoneNumber);
            Log.d(TAG, "appendBitmapWithWhitePadding:phone number text and size= " + phoneNumber + " " + phoneNumberTextWidth);
            // Centring casts the measured width to int before halving. A text width of 301.7
            // becomes 301, so x = 500 - 150.5 = 349.5 on a 1000-wide image. Text wider than the
            // image starts at a negative x and is clipped.
            canvas.drawText(phoneNumber, width / 2.0F - (int) phoneNumberTextWidth / 2.0F, height + 130, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;


    }


    /**
     * Writes the bitmap as PNG to cacheDir/images/image.png and returns a content URI for that
     * file. Each call overwrites the same file. The quality argument has no effect on PNG.
     * getUriForFile throws unless the authority matches a FileProvider that covers the cache path;
     * that exception is caught and null is returned.
     */
    public Uri getLocalBitmapUri(Bitmap bmp, Context context) {


        //SAVE BITMAP
        try {
            File file = new File(context.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file + "/image.png");
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        //GET URI for BITMAP
        Uri bmpUri = null;
        try {

            File file = new File(context.getCacheDir(), "images");
            File newFile = new File(file, "image.png");

            bmpUri = FileProvider.getUriForFile(context, "com.valrerex.okkapp.fileprovider", newFile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmpUri;
    }



    /**
     * Draws an opaque circle centred on the bitmap with a radius of half the width. SRC_IN then
     * keeps source pixels only where the circle was painted. For a 200×300 bitmap the centre is
     * (100,150) and the radius is 100, so rows above 50 and below 250 end up transparent.
     */
    public Bitmap getCircledBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }



    /**
     * Scales so the longer side equals maxSize and keeps the ratio, truncating the other side. For
     * 1200×800 with max 600, the ratio is 1.5, giving 600×400. For 800×1200, the ratio is about
     * 0.667, giving 400×600. Squares take the else branch and become maxSize×maxSize. Smaller
     * images are scaled up.
     */
    public Bitmap getResizedBitmap(Bitmap source, int maxSize) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Determine the new width and height while maintaining the aspect ratio
        float aspectRatio = (float) width / height;
        int newWidth;
        int newHeight;

        if (aspectRatio > 1) {
            newWidth = maxSize;
            newHeight = (int) (maxSize / aspectRatio);
        } else {
            newHeight = maxSize;
            newWidth = (int) (maxSize * aspectRatio);
        }

        // Resize the bitmap
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);

        return resizedBitmap;
    }

}
