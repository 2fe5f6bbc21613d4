/*
 * Binds one NewServiceData row as a nested horizontal list of squares. bindData pairs image links
 * with click actions by index into SquareItemData items. On every bind it then gives the inner
 * RecyclerView a fresh horizontal LinearLayoutManager and a fresh adapter over those items.
 */
package com.valrerex.openupapp.view_holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrerex.openupapp.R
import com.valrerex.openupapp.model.NewServiceData

class HorizontalSquaresViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val recyclerView: RecyclerView

    init {
        recyclerView = itemView.findViewById(R.id.horizontal_squares_recycler_view)
    }

    fun bindData(context: Context?, data: NewServiceData) {
        val dataList = arrayListOf<SquareItemData>()
        // The loop runs over imageSourceLinks, so clickActions must be at least as long or
        // indexing throws; extra actions are dropped.
        for (i in data.imageSourceLinks.indices) {
            dataList.add(
                SquareItemData(
                    data.imageSourceLinks[i],
                    data.clickActions[i]
                )
            )
        }

        recyclerView.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL, false
            )
        recyclerView.adapter =
            HorizontalSquaresRecyclerAdapter(context, dataList)
    }
}
