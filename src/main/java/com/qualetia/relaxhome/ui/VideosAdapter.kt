/*
 * Feeds a RecyclerView with a list of videos framed by a spacer row at each end. updateItems wraps
 * the incoming list with two placeholder entries, diffs it against the current items and
 * dispatches the changes. getItemViewType then gives the first and last positions the spacer
 * layout and every other position the video layout. Only video rows are bound: each loads its
 * preview through Glide, shows the title and reports focus and clicks to the listener.
 */
package com.qualetia.relaxhome.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualetia.relaxhome.R
import com.qualetia.relaxhome.data.items.Video
import com.qualetia.relaxhome.util.Log

import java.net.URI

class VideosAdapter(
    context: Context,
    val collectionId: String,
    private val apiEndpoint: String,
    private val listener: (Video, Boolean) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the list from the last updateItems call, with both placeholders included. It is empty
     * until the first update, so nothing is shown before then.
     */
    private var items = listOf<Video>()

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Video, apiEndpoint: String, listener: (Video, Boolean) -> Unit, pos: Int) {
            // A relative preview path is resolved against the endpoint by URI rules, so a base
            // that does not end in a slash loses its last path segment. With no preview, the image
            // is cleared so a recycled row does not keep an earlier thumbnail.
            item.previewUrl?.let {
                val baseURL = URI(apiEndpoint)
                val previewUrl = baseURL.resolve(it)
                // Glide sizes the request to 320 by 180 pixels instead of the view's measured
                // size.
                val thumbnailSize = 320 to 180
                Glide.with(itemView.context)
                    .load(previewUrl.toString())
                    .apply(RequestOptions().override(thumbnailSize.first, thumbnailSize.second))
                    .into(itemView.findViewById<ImageView>(R.id.ivVideoPreview))
            } ?: Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivVideoPreview))
            itemView.findViewById<TextView>(R.id.tvVideoTitle).text = item.title
            // Selection follows focus. When this row gains focus, the listener gets true in touch
            // mode and false otherwise, while a click always passes true.
            itemView.onFocusChangeListener = View.OnFocusChangeListener { v, focused ->
                Log.d("setOnFocusChangeListener", "focused - $focused,  position - $pos, v.isInTouchMode - ${v.isInTouchMode}, v - $v")
                v.isSelected = focused
                if (focused && v == itemView) {
                    if (v.isInTouchMode) {
                        listener.invoke(item, true)
                    } else {
                        listener.invoke(item, false)

                    }
                }
            }
            itemView.setOnClickListener {
                it.isSelected = true
                listener.invoke(item, true)
            }
        }

    }

    class DummyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }

    companion object {
        const val DUMMY_TYPE = 1
        const val VIDEO_TYPE = 2
    }

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            // Because of the placeholders, index 0 and the last index are spacers. For three
            // videos, items has five entries, so positions 0 and 4 are spacers.
            0, items.lastIndex -> DUMMY_TYPE
            else -> VIDEO_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            DUMMY_TYPE -> {
                val view = inflater.inflate(R.layout.dummy_item, parent, false)
                DummyViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.video_item, parent, false)
                VideoViewHolder(view)
            }
        }
    }

    fun updateItems(videosIn: List<Video>) {
        // placeholder items at both ends are shown as spacers
        val videos = listOf(Video("dummy")) + videosIn + listOf(Video("dummy"))
        val diffUtilsCallback = (object : DiffUtil.Callback(){
            override fun getOldListSize(): Int {
                return items.size
            }

            override fun getNewListSize(): Int {
                return videos.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items[oldItemPosition].id == videos[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Contents match when the two Video objects are equal, which decides whether a row
                // is rebound.
                return items[oldItemPosition] == videos[newItemPosition]
            }
        })
        // The diff is computed while items still holds the old list, because the callback reads
        // it. items is swapped before dispatching so the RecyclerView sees the new size as it
        // applies the updates; true enables move detection.
        val result = DiffUtil.calculateDiff(diffUtilsCallback, true)
        items = videos
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer holders have nothing to bind.
        if(holder is VideoViewHolder) {
            holder.bind(items[position], apiEndpoint, listener, position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
