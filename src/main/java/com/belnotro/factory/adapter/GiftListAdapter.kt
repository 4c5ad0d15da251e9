/*
 * Lists each GiftList entry as a name and quantity row, and a tap opens GiftEditActivity with the
 * entry's id, name, quantity and min_quantity as extras. The adapter reads myList by index on
 * every bind and in getItemCount, so the list has to be non-null before the RecyclerView lays out.
 */
package com.belnotro.factory.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnotro.factory.R
import com.belnotro.factory.activity.GiftEditActivity
import com.belnotro.factory.model.GiftList
import com.belnotro.factory.utils.MyPref

class GiftListAdapter(
    var context: Activity,
    var myList: GiftList?
) :
    RecyclerView.Adapter<GiftListAdapter.MyViewHolder>() {
    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvGiftName: TextView = itemView.findViewById(R.id.tvGiftName)
        var tvQuantity: TextView = itemView.findViewById(R.id.tvQuantity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        val v = LayoutInflater.from(context).inflate(R.layout.gifts_adapter, null)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvGiftName.text = myList!![position].name
        holder.tvQuantity.text = myList!![position].quantity
        // The listener is set again on each bind, so a reused holder always sends the entry now at
        // its position.
        holder.itemView.setOnClickListener {
            val i = Intent(context, GiftEditActivity::class.java)
            i.putExtra("id", myList!![position].id)
            i.putExtra("name", myList!![position].name)
            i.putExtra("quantity", myList!![position].quantity)
            // min_quantity is never shown in the row, so this extra is the only way the edit
            // screen receives it.
            i.putExtra("min_quantity", myList!![position].min_quantity)
            context.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        return myList!!.size
    }

}
