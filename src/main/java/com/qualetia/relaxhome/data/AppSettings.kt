package com.qualetia.relaxhome.data

/**
 * Both ids null means nothing has been stored yet. A null showClock leaves the stored clock setting
 * as it is.
 */
data class AppSettings(
    val lastVideoId: String? = null,
    val lastCollectionsId: String? = null,
    val showClock: ShowClock? = null
) {
    /**
     * Stored by ordinal, so the order is fixed: 0 Hide, 1 ShowInDaydream, 2 ShowAlways.
     */
    enum class ShowClock {
        Hide, ShowInDaydream, ShowAlways
    }
}
