/*
 * Lists transport orders from myList, one transport_adapter row each with name, creation date,
 * driver number and truck number, and opens TransportEditActivity for the tapped row. Rows are
 * inflated in onCreateViewHolder and filled in onBindViewHolder, which also sets the click
 * handler, and getItemCount reads the same list.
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
import com.belnotro.factory.activity.TransportEditActivity
import com.belnotro.factory.model.TransportOrderList
import com.belnotro.factory.utils.MyPref

/**
 * myList may be declared null, yet each member uses !!, so a null list throws as soon as the
 * RecyclerView asks for the item count.
 */
class TransportListAdapter(
    var context: Activity,
    var myList: TransportOrderList?
) : RecyclerView.Adapter<TransportListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTransportName: TextView = itemView.findViewById(R.id.tvTransportName)
        var tvTransportDate: TextView = itemView.findViewById(R.id.tvTransportDate)
        var tvTransportMobile: TextView = itemView.findViewById(R.id.tvTransportMobile)
        var tvTransportNumber: TextView = itemView.findViewById(R.id.tvTransportNumber)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.transport_adapter, null)
        )
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tvTransportName.text = myList!![position].name
        holder.tvTransportDate.text = myList!![position].createdDate
        // The number is always shown with a fixed "+91 " prefix, so a driverNumber of "9876543210"
        // displays as "+91 9876543210".
        holder.tvTransportMobile.text = "+91 " + myList!![position].driverNumber
        holder.tvTransportNumber.text = myList!![position].truckNo

        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    TransportEditActivity::class.java
                ).apply {
                    // Only id and transportRefId are passed, both read from the list at the bound
                    // position at the moment the row is tapped.
                    putExtra("id", myList!![position].id)
                    putExtra("transportRefId", myList!![position].transportRefId)
                }
            )
        }
    }

    override fun getItemCount(): Int {
        return myList!!.size
    }
}
