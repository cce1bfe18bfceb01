package com.qualetia.relaxhome.data.items

/**
 * The content API's configuration; endpoints["collections"] is where the collections are listed.
 */
data class AppConfig(
    val endpoints: Map<String, String> = mapOf()
)
