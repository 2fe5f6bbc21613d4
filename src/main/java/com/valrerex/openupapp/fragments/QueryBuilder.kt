package com.valrerex.openupapp.fragments

/**
 * Builds the query string that the downloadable fonts provider takes for one font family, e.g.
 * "name=Lobster".
 */
class QueryBuilder(private val familyName: String) {

    fun build(): String {
        return "name=$familyName"
    }
}
