/*
 * Screen for recording a gift distribution. On open it fetches the gift list for the selected
 * factory into a spinner. A date picker fills in the date, and tapping the add button checks the
 * fields and posts the record to the API. The spinner listener and the date picker write the
 * giftId and date fields, which the submit handler reads, so a submission needs the gift list
 * loaded and a date picked first. Each network call shows the MyPref progress dialog and dismisses
 * it in its callbacks, and a successful add closes the screen.
 */
package com.belnotro.factory.activity

import android.app.DatePickerDialog
import android.os.Bundle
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

import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.GiftList
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DistributeAddActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    /**
     * Chosen date as yyyy-MM-dd, set only by the date picker; the submit handler rejects it while
     * it is null or empty.
     */
    private var date: String? = null
    /**
     * Parallel to giftIDArray: index 0 holds the "Select Gift" placeholder with ID "0", so a
     * spinner position indexes both lists the same way.
     */
    var giftNameArray = ArrayList<String>()
    var giftIDArray = ArrayList<String>()
    /**
     * Zero means no gift is chosen, and the submit handler refuses to post until the spinner sets
     * a real ID.
     */
    var giftId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.distribute_add)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )

        myPref = MyPref(this)
        // The request is asynchronous, so the spinner is filled and its listener attached after
        // onCreate returns.
        getGiftList()

        // add distribution
        findViewById<TextView>(R.id.tvDistributeAdd).setOnClickListener {

            val name = findViewById<EditText>(R.id.edtName).text
            val quantity = findViewById<EditText>(R.id.edtQuantity).text

            // The checks run in order and only the first failure is reported; with both name and
            // quantity empty, only the name field gets an error.
            if (name.isEmpty()) {
                findViewById<EditText>(R.id.edtName).error = "Name is Required"
            } else if (quantity.isEmpty()) {
                findViewById<EditText>(R.id.edtQuantity).error = "Quantity is Required"
            } else if (giftId == 0) {
                Toast.makeText(applicationContext, "Please Select Gift", Toast.LENGTH_SHORT).show()
            } else if (date == "" || date == null) {
                Toast.makeText(applicationContext, "Please Select Date", Toast.LENGTH_SHORT).show()
            } else {
                if (findViewById<EditText>(R.id.edtName).text.isNotEmpty()
                    && findViewById<EditText>(R.id.edtQuantity).text.isNotEmpty()
                    && giftId != 0
                ) {
                    myPref.myProgressDialogShow()
                    val api: Api = ApiClient.client!!.create(Api::class.java)
                    api.addDistribute(
                        myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(),
                        findViewById<EditText>(R.id.edtName).text.toString(),
                        findViewById<EditText>(R.id.edtQuantity).text.toString(),
                        giftId.toString(),
                        date!!,
                        findViewById<EditText>(R.id.edtRemarks).text.toString()
                    )
                        .enqueue(object : Callback<InsertModel> {
                            override fun onResponse(
                                call: Call<InsertModel>,
                                response: Response<InsertModel>
                            ) {
                                myPref.myProgressDialogDismiss()

                                // A response without a body, such as an HTTP error, is passed to
                                // onFailure wrapped in an HttpException, so it gets the same
                                // toast; onFailure then dismisses the dialog a second time.
                                val res = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_Distribute", res.toString())
                                // Status 1 shows the server message and finishes back to the
                                // previous screen; any other status shows the message and keeps
                                // the form open so the user can correct and resend.
                                if (res.status == 1) {
                                    Toast.makeText(
                                        applicationContext,
                                        res.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    finish()
                                } else {
                                    Toast.makeText(
                                        applicationContext,
                                        res.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            }

                            override fun onFailure(
                                call: Call<InsertModel>,
                                t: Throwable
                            ) {
                                // Both transport errors and empty bodies from onResponse end here.
                                Log.d("RES_Distribute_error", t.toString())
                                Toast.makeText(
                                    applicationContext,
                                    "Failed to load data",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                                myPref.myProgressDialogDismiss()
                            }


                        })
                }
            }

        }

        findViewById<RelativeLayout>(R.id.dateLayout).setOnClickListener {
            val mcurrentDate: Calendar = Calendar.getInstance()
            val mYear: Int = mcurrentDate.get(Calendar.YEAR)
            val mMonth: Int = mcurrentDate.get(Calendar.MONTH)
            val mDay: Int = mcurrentDate.get(Calendar.DAY_OF_MONTH)
            // The picker opens on today's date, and Calendar gives the month zero-based, matching
            // what DatePickerDialog expects.
            val mDatePicker = DatePickerDialog(
                this,
                R.style.DialogTheme,
                { datepicker, selectedyear, selectedmonth, selectedday ->
                    var day = ""
                    var month = ""
                    // Day and month are zero-padded to two digits; for example, selectedmonth 2
                    // and selectedday 5 become month "03" and day "05".
                    if (selectedday < 10) {
                        day = "0$selectedday"
                    } else {
                        day = "" + selectedday
                    }
                    // DatePicker months run 0 to 11, so one is added to get the calendar month.
                    var monthInt = selectedmonth + 1
                    if (monthInt < 10) {
                        month = "0$monthInt"
                    } else {
                        month = "" + monthInt
                    }
                    // yyyy-MM-dd
                    date = "$selectedyear-$month-$day"
                    // The label shows day-month-year, such as "05-03-" followed by the year, while
                    // the stored value sent to the API is year-month-day.
                    findViewById<TextView>(R.id.tvDate).text = "$day-$month-$selectedyear"

                }, mYear, mMonth, mDay
            )
            if (!mDatePicker.isShowing) {
                mDatePicker.show()
            }
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // Routes through the dispatcher so any registered back callbacks run before the
            // activity closes.
            onBackPressedDispatcher.onBackPressed()
        }

    }

    /**
     * Loads the gifts for the stored user, UID and selected factory, builds the parallel name and
     * ID lists, and binds them to the spinner with a listener that keeps giftId in step.
     */
    private fun getGiftList() {
        myPref.myProgressDialogShow()
        val api: Api = ApiClient.client!!.create(Api::class.java)
        api.getGift(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
            ""

        )
            .enqueue(object : Callback<GiftList> {
                override fun onResponse(
                    call: Call<GiftList>,
                    response: Response<GiftList>
                ) {
                    myPref.myProgressDialogDismiss()


                    // A missing body is handled the same way as in the add call, by passing an
                    // HttpException to onFailure.
                    val res = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_OrderList", res.toString())
                    // When the list is empty no adapter is set, giftId stays 0, and every submit
                    // stops at "Please Select Gift".
                    if (!res.isEmpty()) {
                        // The lists are appended to without being cleared; onCreate calls this
                        // method once, so no entries are duplicated.
                        giftNameArray.add("Select Gift")
                        giftIDArray.add("0")
                        for (i in 0 until res.size) {
                            giftNameArray.add(res[i].name)
                            giftIDArray.add(res[i].id)
                        }
                        val dataAdapter =
                            ArrayAdapter(
                                applicationContext,
                                android.R.layout.simple_spinner_item,
                                giftNameArray
                            )
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.giftSpinner).adapter = dataAdapter
                        findViewById<Spinner>(R.id.giftSpinner).onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                // Fires on the initial position 0 as well as on user choices, so
                                // giftId starts at 0.
                                override fun onItemSelected(
                                    parent: AdapterView<*>, view: View?, position: Int, id: Long
                                ) {
                                    if (position != 0) {
                                        // IDs arrive as strings and are parsed here; a non-numeric
                                        // ID would throw NumberFormatException.
                                        giftId = giftIDArray[position].toInt()

                                    } else {
                                        // Choosing the placeholder again clears an earlier choice,
                                        // so submit is blocked once more.
                                        giftId = 0
                                    }
                                }

                                // Leaves giftId at its last value.
                                override fun onNothingSelected(parent: AdapterView<*>) {

                                }
                            }


                    }
                }

                override fun onFailure(
                    call: Call<GiftList>,
                    t: Throwable
                ) {
                    // On failure the spinner stays without an adapter, so the user cannot choose a
                    // gift until the screen is reopened.
                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                        .show()
                }


            })
    }
}
