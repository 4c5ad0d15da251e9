/*
 * Shows each staff entry of myList as a row with its name, its isActive text and a colored status
 * marker, and opens StaffEditActivity when a row is tapped. RecyclerView calls onCreateViewHolder
 * to inflate staff_adapter rows, then onBindViewHolder to fill them and attach the click handler,
 * while getItemCount sizes the list from the same myList.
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
import com.belnotro.factory.activity.StaffEditActivity
import com.belnotro.factory.model.StaffList
import com.belnotro.factory.utils.MyPref

/**
 * myList is declared nullable, but every member dereferences it with !!, so it must be set before
 * the adapter is attached or the first count call throws.
 */
class StaffListAdapter(
    var context: Activity, var myList: StaffList?
) : RecyclerView.Adapter<StaffListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStaffName: TextView = itemView.findViewById(R.id.tvStaffName)
        var tvStaffStatus: TextView = itemView.findViewById(R.id.tvStaffStatus)
        var tvStaffColor: TextView = itemView.findViewById(R.id.tvStaffColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.staff_adapter, null)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvStaffName.text = myList!![position].name
        holder.tvStaffStatus.text = myList!![position].isActive
        // Only the exact strings "Active" and "Inactive" pick a drawable, green or red
        // respectively; any other value, including a different case such as "active", sets no
        // background here.
        when (myList!![position].isActive) {
            "Active" -> {
                holder.tvStaffColor.background = ContextCompat.getDrawable(context, R.drawable.order_status_green)
            }
            "Inactive" -> {
                holder.tvStaffColor.background = ContextCompat.getDrawable(context, R.drawable.order_status_red)
            }
        }

        // The listener reads myList at the bound position when tapped, and sends id, name and
        // isActive as extras under those same key strings.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    StaffEditActivity::class.java
                ).apply {
                    putExtra("id", myList!![position].id)
                    putExtra("name", myList!![position].name)
                    putExtra("isActive", myList!![position].isActive)
                }
            )
        }
    }

    override fun getItemCount(): Int {
        return myList!!.size
    }
}
