/*
 * Shows drawable icons loaded through Glide and reports a tap by passing the matching string id to
 * the clicked callback. imageList and imageIdList are parallel lists: the count comes from
 * imageList alone, so imageIdList needs at least as many entries, or a tap on a later row throws
 * IndexOutOfBoundsException.
 */
package com.belnotro.factory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnotro.factory.R

class HomeIconAdapter(var context: Context,
                      private var imageList: ArrayList<Int>,
                      var imageIdList: ArrayList<String>,
                      var clicked: (id: String) -> Unit) : RecyclerView.Adapter<HomeIconAdapter.MyView>(){

    class MyView(item: View) : RecyclerView.ViewHolder(item){
        var img: ImageView = item.findViewById(R.id.imgView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyView {
        // Inflating against parent with attachToRoot false gives the item the RecyclerView's
        // layout params without adding it to the parent here.
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.image_list, parent,false)
        return MyView(v)
    }

    override fun onBindViewHolder(holder: MyView, position: Int) {
        // The loading drawable shows as a thumbnail until the icon loads; skipMemoryCache makes
        // Glide load the icon again instead of reusing its in-memory copy.
        Glide.with(context)
            .load(imageList[position])
            .thumbnail(Glide.with(context).load(R.drawable.loading_static))
            .skipMemoryCache(true)
            .into(holder.img)

        holder.itemView.setOnClickListener {
            clicked(imageIdList[position])
        }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }
}
