/*
 * Shows a scrollable list of orders, one row per Order.OrderItem, and opens OrderDetailsActivity
 * for the row that is tapped. RecyclerView calls onCreateViewHolder to inflate an order_adapter
 * row and look up its six text views in MyViewHolder. It then calls onBindViewHolder to fill those
 * views from the item at that position, and getItemCount limits the positions to myList's size.
 * The status string chooses a text colour and a marker drawable, and the row's id and status go to
 * the details screen as Intent extras named "id" and "status".
 */
package com.belnotro.factory.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.factory.R
import com.belnotro.factory.activity.OrderDetailsActivity
import com.belnotro.factory.model.Order
import com.belnotro.factory.utils.MyPref

/**
 * context has to be an Activity because it is used to inflate rows, resolve colours and drawables,
 * and call startActivity. myList is read only during binding and when a row is tapped, so rows
 * show whatever the list held when they were last bound.
 */
class OrderListAdapter(var context: Activity, var myList: List<Order.OrderItem>)
    : RecyclerView.Adapter<OrderListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    /**
     * Each row's views are looked up once, when the row is inflated, so binding only sets text,
     * colours and backgrounds.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var tvOrderColor = itemView.findViewById<TextView>(R.id.tvOrderColor)
        var tvOrderNumber = itemView.findViewById<TextView>(R.id.tvOrderNumber)
        var tvOrderStatus = itemView.findViewById<TextView>(R.id.tvOrderStatus)
        var tvOrderDate = itemView.findViewById<TextView>(R.id.tvOrderDate)
        var tvOrderName = itemView.findViewById<TextView>(R.id.tvOrderName)
        var tvOrderPrice = itemView.findViewById<TextView>(R.id.tvOrderPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        val view = LayoutInflater.from(context).inflate(R.layout.order_adapter,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return myList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // For example, orderNo 105 with status Pending shows as "#105" and "(Pending)".
        holder.tvOrderNumber.text = "#"+myList[position].orderNo
        holder.tvOrderStatus.text = "("+myList[position].status+")"
        holder.tvOrderDate.text = myList[position].orderDate
        holder.tvOrderName.text = myList[position].firm_name
        holder.tvOrderPrice.text = "₹ "+myList[position].totalAmount

        // Colour the status text and the side marker by order status
        if (myList[position].status!=null){
            // Status values are matched exactly and case-sensitively. A status other than these
            // four leaves the text colour and marker background unchanged.
            when(myList[position].status){
                "Disapproved"->{
                    holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.red))
                    holder.tvOrderColor.background = ContextCompat.getDrawable(context,R.drawable.order_status_red)
                }
                "Dispatched"->{
                    holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.gray_))
                    holder.tvOrderColor.background = ContextCompat.getDrawable(context,R.drawable.order_status_gray)
                }
                "Pending"->{
                    holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.orange))
                    holder.tvOrderColor.background = ContextCompat.getDrawable(context,R.drawable.order_status_orange)
                }
                "Approved"->{
                    holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.green))
                    holder.tvOrderColor.background = ContextCompat.getDrawable(context,R.drawable.order_status_green)
                }
            }
        }

        // The click handler reads myList at the position captured when the row was bound. It
        // passes the order id and the raw status string, not the chosen colour.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, OrderDetailsActivity::class.java)
            intent.putExtra("id",myList[position].id)
            intent.putExtra("status",myList[position].status)
            context.startActivity(intent)
        }

    }

}
