/*
 * Models a JSON array of payment records for Gson, one PaymentListItem per element, with every
 * field, including amount and date, kept as unparsed text.
 */
package com.belnotro.factory.model

import com.google.gson.annotations.SerializedName

/**
 * Subclassing ArrayList with a fixed element type lets Gson read the whole array from
 * PaymentList::class.java, with no TypeToken needed.
 */
class PaymentList : ArrayList<PaymentList.PaymentListItem>(){
    data class PaymentListItem(
        @SerializedName("amount")
        val amount: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("firm_name")
        val firm_name: String,
        @SerializedName("payment_date")
        val paymentDate: String,
        @SerializedName("payment_mode")
        val payment_mode: String,
        @SerializedName("dealer_id")
        val dealer_id: String,
        @SerializedName("cheque_no")
        val cheque_no: String,
        @SerializedName("from_bank")
        val from_bank: String,
        @SerializedName("bank_id")
        val bank_id: String,
        @SerializedName("remark")
        val remark: String
    )
}
