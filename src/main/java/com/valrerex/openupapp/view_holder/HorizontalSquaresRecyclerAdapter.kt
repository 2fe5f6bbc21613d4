/*
 * Shows a list of SquareItemData as square image cards in a horizontal RecyclerView.
 * onCreateViewHolder inflates the square item layout into a HorizontalSquareViewHolder.
 * onBindViewHolder then hands that holder the item at its position. The holder loads the item's
 * image URL with Picasso and sets a click listener on the card.
 */
package com.valrerex.openupapp.view_holder

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.valrerex.openupapp.R

/**
 * Items are read by position from data, and its size is the item count; context is passed through
 * to each bind.
 */
class HorizontalSquaresRecyclerAdapter(
    val context: Context?,
    val data: ArrayList<SquareItemData>
) : RecyclerView.Adapter<HorizontalSquaresRecyclerAdapter.HorizontalSquareViewHolder>() {

    class HorizontalSquareViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val TAG = "HorizontalSquareVH"
        val card: CardView = itemView.findViewById(R.id.horizontal_square_item_card_view)
        val image: ImageView = itemView.findViewById(R.id.horizontal_square_item_image_view)

        fun bindData(context: Context?, data: SquareItemData) {
            // Picasso shows the logo drawable until the image at the parsed URL arrives.
            Picasso.get().load(Uri.parse(data.imageUrl)).placeholder(R.drawable.openuplogo).into(image)

            // A click only logs the holder's current adapter position.
            card.setOnClickListener {
                Log.d(TAG, "bindData: at position = $adapterPosition")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalSquareViewHolder {
        return HorizontalSquareViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.layout_item_horizontal_square,
                    parent, false
                )
        )
    }

    override fun onBindViewHolder(holder: HorizontalSquareViewHolder, position: Int) {
        holder.bindData(context, data[position])
    }

    override fun getItemCount(): Int = data.size
}
