package com.belnotro.factory.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnotro.factory.R
import com.belnotro.factory.model.AttendanceList
import com.belnotro.factory.model.AttendanceUpdateModel
import com.belnotro.factory.utils.MyPref

/**
 * Row i shows myList[i] and writes its checkbox state to attendanceUpdateModel[i], so both lists
 * must share order and attendanceUpdateModel must be at least as long as myList.
 */
class AttendanceListAdapter(
    var context: Activity,
    var myList: AttendanceList?,
    var attendanceUpdateModel: ArrayList<AttendanceUpdateModel.Attendance>
) :
    RecyclerView.Adapter<AttendanceListAdapter.MyViewHolder>() {
    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAttendanceName: TextView = itemView.findViewById(R.id.tvAttendanceName)
        var checkAttendance: CheckBox = itemView.findViewById(R.id.checkAttendance)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        val v = LayoutInflater.from(context).inflate(R.layout.attendance_adapter, null)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvAttendanceName.text = myList!![position].name
        // Detach the listener of a recycled holder so setting the state does not update another row
        holder.checkAttendance.setOnCheckedChangeListener(null)
        // Presence is encoded as the string "1"; any other value, including null, shows unchecked.
        // It is read from attendanceUpdateModel, so a rebound row keeps the user's edit.
        holder.checkAttendance.isChecked = attendanceUpdateModel[position].is_present == "1"

        // The position is captured at bind time; edits store "1" or "0".
        holder.checkAttendance.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                attendanceUpdateModel[position].is_present = "1"
            } else {
                attendanceUpdateModel[position].is_present = "0"
            }
        }
        holder.itemView.setOnClickListener { }
    }

    override fun getItemCount(): Int {
        return myList!!.size
    }

}
