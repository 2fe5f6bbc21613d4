/*
 * Holds the image URL and click action for one square in the horizontal list.
 */
package com.valrerex.openupapp.view_holder

data class SquareItemData(
    val imageUrl: String,
    val clickAction: String
)
