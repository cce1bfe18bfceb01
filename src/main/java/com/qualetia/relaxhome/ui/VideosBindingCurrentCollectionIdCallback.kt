/*
 * Single shared instance taking collection ids; its empty invoke body leaves all state unchanged.
 */
package com.qualetia.relaxhome.ui

internal object VideosBindingCurrentCollectionIdCallback : ((String) -> Unit) {
    override fun invoke(collectionId: String) {
    }
}
