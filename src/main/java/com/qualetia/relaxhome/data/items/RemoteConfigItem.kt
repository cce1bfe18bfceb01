package com.qualetia.relaxhome.data.items

data class RemoteConfigItem(
    val configEndpointUrl: String
)
