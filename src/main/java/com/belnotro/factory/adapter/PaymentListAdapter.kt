/*
 * Lists payments, one row per PaymentList.PaymentListItem, showing firm name, date, payment mode
 * and amount, and opens PaymentEditActivity for the row that is tapped. onCreateViewHolder
 * inflates payment_adapter rows, onBindViewHolder fills them by position, and getItemCount limits
 * the positions to myList's size. A tap packs the payment's fields into Intent extras for the edit
 * screen.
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
import com.belnotro.factory.activity.PaymentEditActivity
import com.belnotro.factory.model.PaymentList
import com.belnotro.factory.utils.MyPref

class PaymentListAdapter(var context: Activity, var myList: List<PaymentList.PaymentListItem>)
    : RecyclerView.Adapter<PaymentListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    /**
     * Holds the four text views of a row, found once when the row is inflated.
     */
    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var tvPaymentName = itemView.findViewById<TextView>(R.id.tvPaymentName)
        var tvPaymentDate = itemView.findViewById<TextView>(R.id.tvPaymentDate)
        var tvPaymentMode = itemView.findViewById<TextView>(R.id.tvPaymentMode)
        var tvPaymentAmount = itemView.findViewById<TextView>(R.id.tvPaymentAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        myPref = MyPref(context)
        val view = LayoutInflater.from(context).inflate(R.layout.payment_adapter,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return myList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tvPaymentName.text = myList[position].firm_name
        holder.tvPaymentDate.text = myList[position].paymentDate
        holder.tvPaymentMode.text = myList[position].payment_mode
        // The amount is shown after a rupee sign and a space, so an amount of 2500 appears as "₹
        // 2500".
        holder.tvPaymentAmount.text = "₹ "+myList[position].amount


        // Some extra keys do not match the field names: payment_mode is sent as "payment_type",
        // bank_id as "received_bank" and paymentDate as "date". The receiving screen has to read
        // these keys.
        holder.itemView.setOnClickListener {
            val intent = Intent(context,PaymentEditActivity::class.java)
            intent.putExtra("id",myList[position].id)
            intent.putExtra("amount",myList[position].amount)
            intent.putExtra("dealer_id",myList[position].dealer_id)
            intent.putExtra("payment_type",myList[position].payment_mode)
            intent.putExtra("received_bank",myList[position].bank_id)
            intent.putExtra("from_bank",myList[position].from_bank)
            intent.putExtra("cheque_no",myList[position].cheque_no)
            intent.putExtra("date",myList[position].paymentDate)
            intent.putExtra("remark",myList[position].remark)
            
            context.startActivity(intent)
        }

    }

}
