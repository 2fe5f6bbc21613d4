/*
 * Holds a content type plus image links and click actions paired by index.
 */
package com.valrerex.openupapp.model

data class NewServiceData(
    val contentType: String,
    val imageSourceLinks: List<String>,
    val clickActions: List<String>,
)
