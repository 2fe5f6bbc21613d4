package com.valrerex.openupapp.edit_image.needed_pkg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerex.openupapp.R;

import java.util.ArrayList;

/**
 * Row of the logos saved on the device, one thumbnail per file path. A tap hands that logo's
 * bitmap to the listener. The list is kept by reference, so the caller refills it and notifies.
 */
public class LogoAdapter extends RecyclerView.Adapter<LogoAdapter.ViewHolder> {

    private final ArrayList<String> logoPaths;
    private final OnLogoClickListener mOnLogoClickListener;

    public interface OnLogoClickListener {
        void onLogoClick(Bitmap bmp);
    }

    public LogoAdapter(ArrayList<String> logoPaths, OnLogoClickListener onLogoClickListener) {
        this.logoPaths = logoPaths;
        this.mOnLogoClickListener = onLogoClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logo_thumbnail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A file that cannot be decoded gives null, which shows nothing and is not handed on.
        final Bitmap bitmap = BitmapFactory.decodeFile(logoPaths.get(position));
        holder.imageView.setImageBitmap(bitmap);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null)
                    mOnLogoClickListener.onLogoClick(bitmap);
            }
        });
    }

    @Override
    public int getItemCount() {
        return logoPaths.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.logo_thumbnail_image_view);
        }
    }
}
