/*
 * Lets the user edit or delete one existing distribution record whose values arrive as intent
 * extras. onCreate fills the form from those extras and converts the incoming date with
 * setDateFormat. It then calls giftList to fill a locked gift spinner. The save button validates
 * the form and sends updateDistribute; the delete panel asks for confirmation before sending
 * deleteDistribute. The fields id, giftId and date carry the record key, the chosen gift and the
 * yyyy-MM-dd date between the intent, the date picker, the spinner listener and both requests.
 * Each request closes the screen only when the response status is 1.
 */
package com.belnotro.factory.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.GiftList
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref
import java.time.Month
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DistributeEditActivity : AppCompatActivity() {

    lateinit var myPref: MyPref
    var giftNameArray = ArrayList<String>()
    var giftIDArray = ArrayList<String>()
    /**
     * Record key taken from the "id" extra and sent with both the update and the delete request.
     */
    var id = ""
    var gift_id = ""
    /**
     * Date in yyyy-MM-dd form as sent to the server; an empty value blocks saving.
     */
    var date = ""
    /**
     * Chosen gift id; 0 matches the "Select Gift" placeholder row and blocks saving.
     */
    var giftId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.distribute_add)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        val intent = intent
        if (intent != null) {
            id = "${intent.getStringExtra("id")}"
            val name = intent.getStringExtra("name")
            val quantity= intent.getStringExtra("quantity")
            // The extra must be a decimal integer string; an absent extra becomes "null" through
            // the template, and toInt then throws NumberFormatException.
            giftId = "${intent.getStringExtra("gift_id")}".toInt()
            date= "${intent.getStringExtra("date")}"
            val remarks = intent.getStringExtra("remark")
            // This sets both the visible dd-MM-yyyy text and the stored yyyy-MM-dd value, so an
            // untouched date still passes validation.
            setDateFormat(date)

            findViewById<EditText>(R.id.edtName).setText(Editable.Factory.getInstance().newEditable(name))
            findViewById<EditText>(R.id.edtQuantity).setText(Editable.Factory.getInstance().newEditable(quantity))
            findViewById<EditText>(R.id.edtRemarks).setText(Editable.Factory.getInstance().newEditable(remarks))

            // Only this edit screen shows the delete panel and switches the title and button text
            // to update wording.
            findViewById<RelativeLayout>(R.id.deleteDistribute).visibility =View.VISIBLE
            findViewById<TextView>(R.id.distributeToolbarTitle).text = getString(R.string.update_distribute)
            findViewById<TextView>(R.id.tvDistributeAdd).text = getString(R.string.update)
            // Runs after giftId is assigned, because giftList selects the spinner row by that id.
            giftList()

        }


        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Checks run in the order name, quantity, gift, date; the first failing check shows its
        // message and stops. Reaching the last branch means all four are set.
        findViewById<TextView>(R.id.tvDistributeAdd).setOnClickListener {
            val name = findViewById<EditText>(R.id.edtName).text
            val quantity = findViewById<EditText>(R.id.edtQuantity).text
            if (name.isEmpty()){
                findViewById<EditText>(R.id.edtName).error = "Name is Required"
            }else if (quantity.isEmpty()){
                findViewById<EditText>(R.id.edtQuantity).error = "Quantity is Required"
            }else if ( giftId == 0){
                Toast.makeText(applicationContext, "Please Select Gift", Toast.LENGTH_SHORT).show()
            }else if (date == ""){
                Toast.makeText(applicationContext, "Please Select Date", Toast.LENGTH_SHORT).show()
            }else if (findViewById<EditText>(R.id.edtName).text.isNotEmpty() && findViewById<EditText>(R.id.edtQuantity).text.isNotEmpty() &&  giftId != 0){
                myPref.myProgressDialogShow()
                val apiInterface = ApiClient.client!!.create(Api::class.java)
                // Arguments go in the order user id, uid, record id, name, quantity, gift id,
                // date, remarks, all as strings.
                val call: Call<InsertModel> = apiInterface.updateDistribute("" + myPref.getPref(myPref.USER_ID), "" + myPref.getPref(myPref.UID),""+id, findViewById<EditText>(R.id.edtName).text.toString(),findViewById<EditText>(R.id.edtQuantity).text.toString(),""+ giftId,date,findViewById<EditText>(R.id.edtRemarks).text.toString())
                call.enqueue(object : Callback<InsertModel> {
                    override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                        myPref.myProgressDialogDismiss()
                        // A missing body is routed into onFailure with an HttpException, so it
                        // gets the same log and toast as a network error.
                        val res = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES_Distribute", res.toString())
                        // Status 1 closes the screen; any other status keeps the form open and
                        // shows the server message.
                        if (res.status == 1) {
                            Toast.makeText(applicationContext, res.message, Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            Toast.makeText(applicationContext, res.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        Log.d("RES_Distribute_error", t.toString())
                        Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                        myPref.myProgressDialogDismiss()
                    }
                })
            }

        }

        // The picker opens on today's date, not on the record's current date.
        findViewById<RelativeLayout>(R.id.dateLayout).setOnClickListener {

            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            val dpd = DatePickerDialog(this, R.style.DialogTheme, { view, year, monthOfYear, dayOfMonth ->

                val dayInString = if (dayOfMonth < 10) "0${dayOfMonth}" else "$dayOfMonth"
                // DatePickerDialog months are zero-based; monthOfYear 2 with dayOfMonth 7 gives
                // "03" and "07".
                val monthNo = monthOfYear+1
                val monInString = if (monthNo < 10) "0${monthNo}" else "$monthNo"
                // Stored as yyyy-MM-dd for the API, while the label shows dd-MM-yyyy.
                date = "$year-$monInString-$dayInString"
                findViewById<TextView>(R.id.tvDate).text = "$dayInString-$monInString-$year"

            }, year, month, day)
            if (!dpd.isShowing) {
                dpd.show()
            }
        }

        // The delete request is sent only from the positive button; the negative button only
        // dismisses.
        findViewById<RelativeLayout>(R.id.deleteDistribute).setOnClickListener {

            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle).setTitle(applicationContext.getString(R.string.DeleteMsg)).setNegativeButton(applicationContext.getString(R.string.no), { dialogInterface, which ->
                dialogInterface.dismiss()
            }).setPositiveButton(applicationContext.getString(R.string.yes), { dialogInterface, which ->
                dialogInterface.dismiss()
                myPref.myProgressDialogShow()
                val apiInterface = ApiClient.client!!.create(Api::class.java)
                // Only user id, uid and record id identify the record to delete.
                val call: Call<InsertModel> = apiInterface.deleteDistribute("" + myPref.getPref(myPref.USER_ID), "" + myPref.getPref(myPref.UID), "" + id)
                call.enqueue(object : Callback<InsertModel> {
                    override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                        myPref.myProgressDialogDismiss()
                        // A missing body is handled as a failure, as in the update call.
                        val res = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES_gift_delete", res.toString())

                        if (res.status == 1) {
                            Toast.makeText(applicationContext, "${res.message}", Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            Toast.makeText(applicationContext, "${res.message}", Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        Log.d("RES_gift_delete_error", t.toString())
                        // Unlike the update path, this shows the raw throwable text.
                        Toast.makeText(applicationContext, "$t", Toast.LENGTH_LONG).show()
                    }
                })


            }).show()
        }

    }

    /**
     * Loads the gifts for the selected factory into two parallel lists, names and ids. Spinner
     * position i maps to giftIDArray[i]. The spinner is then locked on the record's gift.
     */
    private fun giftList() {

        myPref.myProgressDialogShow()
        val apiInterface = ApiClient.client!!.create(Api::class.java)
        // The last query argument is passed as an empty string.
        val call: Call<GiftList> = apiInterface.getGift("" + myPref.getPref(myPref.USER_ID), "" + myPref.getPref(myPref.UID), ""+myPref.getPref(myPref.SELECTED_FACTORY_ID),"")
        call.enqueue(object : Callback<GiftList> {
            override fun onResponse(call: Call<GiftList>, response: Response<GiftList>) {
                myPref.myProgressDialogDismiss()
                val res = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", res.toString())

                // An empty list leaves the spinner without an adapter, and giftId keeps the value
                // from the intent.
                if (res.isNotEmpty()) {

                    // The placeholder with id "0" at index 0 keeps both lists aligned with spinner
                    // positions.
                    giftNameArray.add("Select Gift")
                    giftIDArray.add("0")

                    for (i in res.indices) {
                        giftNameArray.add(res[i].name)
                        giftIDArray.add(res[i].id)
                    }

                    val giftAdapter = ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, giftNameArray)
                    giftAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.giftSpinner).adapter = giftAdapter

                    // Matches giftId as a string against the id list; giftId 12 with ids
                    // "0","5","12" gives position 2.
                    val giftPosition = giftIDArray.indexOf(""+ giftId)
                    findViewById<Spinner>(R.id.giftSpinner).setSelection(giftPosition,false)
                    findViewById<Spinner>(R.id.giftSpinner).onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {

                        // Maps a position back to an id; position 0 resets giftId to 0, which the
                        // save check rejects.
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            giftId = if (position == 0) {
                                0
                            } else {
                                giftIDArray[position].toInt()
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    }

                    // Disabled, so the gift of an existing record cannot be changed here, and
                    // giftId stays as loaded.
                    findViewById<Spinner>(R.id.giftSpinner).isEnabled = false

                }
            }

            // On failure the spinner stays empty, while giftId keeps the intent value.
            override fun onFailure(call: Call<GiftList>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })

    }

    // Input is "day monthName year"; shows it as dd-MM-yyyy and stores it as yyyy-MM-dd
    private fun setDateFormat(date: String) {
        // Needs at least three space-separated tokens; fewer tokens throw
        // ArrayIndexOutOfBoundsException.
        val formatterInput = date.split(" ").toTypedArray()
        val dayIn = formatterInput[0]
        val monNameIn = formatterInput[1]
        val yearIn = formatterInput[2]

        // Month.valueOf accepts only full English month names once uppercased; "march" becomes
        // MARCH, then 3, then "03". An abbreviation such as "Mar" throws IllegalArgumentException.
        val monNoToConvert = monNameIn.uppercase()
        val monNo = Month.valueOf(monNoToConvert).value
        // Only the month is zero-padded; the day token is kept exactly as given.
        val monIn = if (monNo < 10) "0${monNo}" else "$monNo"

        findViewById<TextView>(R.id.tvDate).text = "$dayIn-$monIn-$yearIn"
        // Needs this. because the parameter shadows the field.
        this.date = "$yearIn-$monIn-$dayIn"
    }
}
