package com.qualetia.relaxhome.data.items

import com.google.gson.annotations.SerializedName

data class Collection(
    val id: String,
    val title: String? = null,
    /**
     * Where the collection's videos are listed, absolute or relative to the API endpoint.
     */
    val url: String,
    @SerializedName("skip_from")
    val skipFrom: Int? = null,
    private val skip: Boolean? = false
) {
    /**
     * Collections with no URL are skipped, as are those with the skip flag set.
     */
    val shouldSkip: Boolean
        get() = url.isNullOrEmpty() || skip == true
}
