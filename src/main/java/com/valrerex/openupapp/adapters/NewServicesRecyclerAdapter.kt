/*
 * Feeds a list of NewServiceData entries to a RecyclerView and renders every entry with the same
 * horizontal-squares row. The view type, holder creation and binding steps all resolve to that
 * single kind of row. Each position therefore gets a HorizontalSquaresViewHolder, which receives
 * the nullable context and the entry.
 */
package com.valrerex.openupapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrerex.openupapp.R
import com.valrerex.openupapp.model.NewServiceData
import com.valrerex.openupapp.view_holder.HorizontalSquaresViewHolder

import java.util.ArrayList

class NewServicesRecyclerAdapter(
    val context: Context?,
    val data: ArrayList<NewServiceData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val ITEM_TYPE_HORIZONTAL_SQUARES = 3

    /**
     * Both branches return the same constant, so an entry whose contentType is "HorizontalSquare"
     * and an entry with any other contentType, including an unknown one, both map to view type 3.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item.contentType) {
            "HorizontalSquare" -> ITEM_TYPE_HORIZONTAL_SQUARES
            else -> ITEM_TYPE_HORIZONTAL_SQUARES
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_HORIZONTAL_SQUARES -> {
                HorizontalSquaresViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_item_horizontal_squares, parent, false)
                )
            }
            else -> HorizontalSquaresViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_horizontal_squares, parent, false)
            )
        }
    }

    /**
     * The cast holds because onCreateViewHolder returns a HorizontalSquaresViewHolder for every
     * view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        (holder as HorizontalSquaresViewHolder).bindData(context,item)

    }

    override fun getItemCount() = data.size
}
