/*
 * Asks the activity to try fetching SKU details once a non-null app config arrives; null configs
 * are ignored.
 */
package com.qualetia.relaxhome.ui

import com.qualetia.relaxhome.data.items.AppConfig

internal class VideosBindingConfigCallback(private val activity: MainActivity) :
    ((AppConfig?) -> Unit) {
    override fun invoke(config: AppConfig?) {
        if (config != null) {
            activity.tryToGetSkuDetails()
        }
    }
}
