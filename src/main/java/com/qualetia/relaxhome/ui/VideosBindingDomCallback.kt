/*
 * Builds and refreshes the collection rows under llCollections from binding.dom, a list of pairs
 * of a collection and its videos. On the first call it inflates one list_videos row per
 * collection, with a horizontal TV layout manager, a title, a snap helper and a VideosAdapter. On
 * every call it then passes each non-empty video list to the adapter of the row at the same index.
 * Finally it asks the activity to try fetching SKU details.
 */
package com.qualetia.relaxhome.ui

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManagerTv
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.data.items.Collection
import com.qualetia.relaxhome.data.items.Video
import com.qualetia.relaxhome.ui.custom.ExtendedRecyclerView
import com.qualetia.relaxhome.util.Log

internal class VideosBindingDomCallback(
    private val activity: MainActivity,
    private val binding: MainActivity.VideosBinding
) : ((List<Pair<Collection, List<Video>>>) -> Unit) {
    override fun invoke(dom: List<Pair<Collection, List<Video>>>) {
        // Rows are made only while llCollections has no children, so later calls reuse the
        // existing rows and depend on binding.dom keeping its order and size.
        val firstStart =
            activity.findViewById<LinearLayout>(R.id.llCollections).childCount == 0

        binding.dom.forEachIndexed { idx, pair ->
            val collection = pair.first
            val videos = pair.second
            if (firstStart) {
                val llVideos =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.list_videos, null) as LinearLayout
                llVideos.findViewById<ExtendedRecyclerView>(R.id.rvVideos).layoutManager =
                    LinearLayoutManagerTv.horizontal(activity)
                llVideos.findViewById<TextView>(R.id.tvCollectionTitle).text =
                    collection.title
                llVideos.id = collection.id.hashCode()
                llVideos.findViewById<RecyclerView>(R.id.rvVideos).adapter =
                    VideosAdapter(
                        activity,
                        collection.id,
                        activity.apiBaseEndpoint
                    ) { video, selected ->
                        if (selected) {
                            // A selected video goes to the view model with its collection id and
                            // the lists are hidden; otherwise the list selection is restored for
                            // that collection and video.
                            activity.viewModel.handleSelectVideo(video, collection.id)
                            activity.showHideVideos(false)
                        } else {
                            activity.restoreListSelection(collection.id, video.id)
                        }
                    }
                llVideos.findViewById<ExtendedRecyclerView>(R.id.rvVideos)
                    .setOnFocusChangeListener { v, hasFocus ->
                        Log.d("MainActivity", "Focused: ($hasFocus) $v ")
                    }
                LinearSnapHelper().attachToRecyclerView(
                    llVideos.findViewById<ExtendedRecyclerView>(
                        R.id.rvVideos
                    )
                )
                activity.findViewById<LinearLayout>(R.id.llCollections)
                    .addView(llVideos)
            }
            // Rows are found by position, so child idx must belong to pair idx; an empty list
            // leaves the row's current items as they are.
            if (videos.isNotEmpty()) {
                (activity.findViewById<LinearLayout>(R.id.llCollections)[idx]
                    .findViewById<ExtendedRecyclerView>(R.id.rvVideos)?.adapter as? VideosAdapter)?.updateItems(
                    videos
                )
            }
        }

        activity.tryToGetSkuDetails()
    }
}
