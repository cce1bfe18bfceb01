package com.qualetia.relaxhome.data

/**
 * Both ids null means nothing has been stored yet.
 */
data class AppSettings(
    val lastVideoId: String? = null,
    val lastCollectionsId: String? = null
)
