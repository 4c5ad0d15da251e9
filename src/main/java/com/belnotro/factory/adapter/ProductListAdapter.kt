/*
 * Lists the products of one order with name, bag quantity and rate, and lets the caller edit a
 * product's rate through the function callback. Whether the edit icon shows depends only on the
 * exFactory and orderStatus strings passed in, so every row gets the same result. Tapping the icon
 * passes the row's product_id and current rate to function, and the adapter itself changes
 * nothing.
 */
package com.belnotro.factory.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.factory.R
import com.belnotro.factory.model.OrderDetails

/**
 * exFactory and orderStatus are compared as strings with "1". Changing them after creation affects
 * only rows bound afterwards.
 */
class ProductListAdapter(var context: Activity, var listData: List<OrderDetails.OrderDetailsItem.Product>,
                         var exFactory: String, var orderStatus: String, var function:(productId: String,rate: String)->Unit)
    : RecyclerView.Adapter<ProductListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var tvProductName = itemView.findViewById<TextView>(R.id.tvProductName)
        var tvNoOfBags = itemView.findViewById<TextView>(R.id.tvNoOfBags)
        var tvRate = itemView.findViewById<TextView>(R.id.tvRate)
        var imgEdit = itemView.findViewById<ImageView>(R.id.imgEdit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.product_adapter,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tvProductName.text = listData[position].product_name
        holder.tvNoOfBags.text = listData[position].quantity
        holder.tvRate.text = listData[position].rate

        // Rate editing is only offered for ex-factory orders with status "1"
        if (exFactory == "1" && orderStatus == "1"){
            holder.imgEdit.visibility = View.VISIBLE
        }else{
            // GONE rather than INVISIBLE, so the hidden icon takes up no space in the row.
            holder.imgEdit.visibility = View.GONE
        }

        // The listener is attached even when the icon is hidden. A GONE view receives no taps, so
        // the callback fires only when editing is offered.
        holder.imgEdit.setOnClickListener {
            function.invoke(listData[position].product_id,listData[position].rate)
        }
    }

}
