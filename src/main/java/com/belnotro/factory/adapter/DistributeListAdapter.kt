/*
 * Shows each entry of a DistributeList as a row of four text fields, and a tap on a row opens
 * DistributeEditActivity with that entry's fields as intent extras. Rows are read from myList by
 * index on every bind and on every count, so the list must be non-null before the RecyclerView
 * lays out; a null list throws at the !! in getItemCount. The adapter only reads the list and
 * never writes back to it.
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
import com.belnotro.factory.activity.DistributeEditActivity
import com.belnotro.factory.model.DistributeList
import com.belnotro.factory.utils.MyPref

/**
 * myList is a var, so a caller that swaps it must also notify the adapter, since RecyclerView only
 * rereads the count and rows after a change notification.
 */
class DistributeListAdapter(
    var context: Activity,
    var myList: DistributeList?
) :
    RecyclerView.Adapter<DistributeListAdapter.MyViewHolder>() {
    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDistributeName: TextView = itemView.findViewById(R.id.tvDistributeName)
        var tvGiftName: TextView = itemView.findViewById(R.id.tvGiftName)
        var tvDistributeDate: TextView = itemView.findViewById(R.id.tvDistributeDate)
        var tvDistributeGiftQuantity: TextView = itemView.findViewById(R.id.tvDistributeGiftQuantity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        val v = LayoutInflater.from(context).inflate(R.layout.distribute_adapter, null)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvDistributeName.text = myList!![position].dName
        holder.tvGiftName.text = myList!![position].gName
        holder.tvDistributeDate.text = myList!![position].date
        holder.tvDistributeGiftQuantity.text = myList!![position].quantity
        // Each bind replaces the row's listener, so a recycled holder opens the entry it currently
        // shows rather than the one it was first bound to.
        holder.itemView.setOnClickListener {
            val i = Intent(context, DistributeEditActivity::class.java)
            // These key strings must match the ones DistributeEditActivity reads, or that field
            // reaches the editor unset.
            i.putExtra("id", myList!![position].id)
            i.putExtra("name", myList!![position].dName)
            i.putExtra("quantity", myList!![position].quantity)
            i.putExtra("gift_id", myList!![position].giftId)
            i.putExtra("date", myList!![position].date)
            i.putExtra("remark", myList!![position].remark)
            context.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        return myList!!.size
    }

}
