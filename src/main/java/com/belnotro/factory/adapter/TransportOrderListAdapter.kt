/*
 * Shows paired order and bill-number strings as rows and hands delete taps back to the caller
 * through function. myList and billArrayList are parallel: row n shows myList[n] beside
 * billArrayList[n], while getItemCount follows myList alone.
 */
package com.belnotro.factory.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnotro.factory.R
import com.belnotro.factory.utils.MyPref

class TransportOrderListAdapter(
    var context: Activity, var myList: ArrayList<String>,var billArrayList: ArrayList<String>,var function: (String,Int) -> Unit
) : RecyclerView.Adapter<TransportOrderListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOrder: TextView = itemView.findViewById(R.id.tvOrder)
        /**
         * The view is looked up as an EditText but held as a TextView, so only its text is set
         * here.
         */
        var tvBillNo: TextView = itemView.findViewById<EditText>(R.id.tvBillNo)
        var imgDelete: ImageView = itemView.findViewById(R.id.imgDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.transport_order_list_adapter, null)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tvOrder.text = myList[position]
        // billArrayList must be at least as long as myList, or this index throws.
        holder.tvBillNo.text = billArrayList[position]
        // The adapter removes nothing itself; function gets the order string and its position, and
        // must change the lists and notify the adapter for the row to go.
        holder.imgDelete.setOnClickListener { function.invoke(myList[position],position) }
    }

    override fun getItemCount(): Int {
        return myList.size
    }
}
