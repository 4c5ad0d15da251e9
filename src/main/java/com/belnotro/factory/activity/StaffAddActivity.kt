/*
 * Collects a name and an active or inactive status for a new staff member, then submits them to
 * the server along with the user and factory ids from preferences. The spinner listener keeps
 * staffStatusId in step with the chosen row. The submit handler checks the status first, then the
 * name, before enqueuing the request. A response with status 1 shows the server message and closes
 * the screen, so the staff list reloads on return. Any other status shows the message and leaves
 * the form open for another try.
 */
package com.belnotro.factory.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class StaffAddActivity : AppCompatActivity() {
    /**
     * Mirrors the spinner position. 0 is the placeholder row and blocks submission, while 1 and 2
     * are sent as the status.
     */
    var staffStatusId = 0;
    lateinit var myPref: MyPref
    /**
     * Row order matters because each index is used directly as the status id, so Active is sent as
     * 1 and Inactive as 2.
     */
    private val staffStatusArray =
        arrayOf("Select Status", "Active", "Inactive")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.staff_add)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        val staffStatusSpinnerAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, staffStatusArray)
        staffStatusSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.staffStatusSpinner).adapter = staffStatusSpinnerAdapter

        findViewById<Spinner>(R.id.staffStatusSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?, position: Int, id: Long
            ) {
                // Position maps one to one onto the id; for example, choosing Inactive at index 2
                // sets staffStatusId to 2.
                when (position) {
                    0 -> {
                        staffStatusId = 0
                    }

                    1 -> {
                        staffStatusId = 1
                    }

                    2 -> {
                        staffStatusId = 2
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        findViewById<TextView>(R.id.tvStaffAdd).setOnClickListener {
            // Status is checked before the name, so if both are missing only the status toast
            // appears and the name field is not flagged.
            if (staffStatusId == 0) {
                Toast.makeText(applicationContext, "Please Select Status", Toast.LENGTH_SHORT)
                    .show()
            } else if (findViewById<EditText>(R.id.edtStaffName).text.isEmpty()) {
                findViewById<EditText>(R.id.edtStaffName).error = "Name is Required"
            } else if (findViewById<EditText>(R.id.edtStaffName).text.isNotEmpty() && staffStatusId != 0) {
                myPref.myProgressDialogShow()
                val retrofit = ApiClient.client!!
                val api = retrofit.create(Api::class.java)
                val call = api.addStaff(
                    myPref.getPref(myPref.USER_ID).toString(),
                    myPref.getPref(myPref.UID).toString(),
                    findViewById<EditText>(R.id.edtStaffName).text.toString(),
                    myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
                    staffStatusId.toString()
                )
                call.enqueue(object : Callback<InsertModel> {
                    override fun onResponse(
                        call: Call<InsertModel>,
                        response: Response<InsertModel>
                    ) {
                        myPref.myProgressDialogDismiss()
                        // A null body is routed to onFailure as an HttpException and onResponse
                        // returns, so transport errors and error statuses share one toast path.
                        val dataValue = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES_Staff", dataValue.toString())
                        if (dataValue.status == 1) {
                            Toast.makeText(
                                applicationContext,
                                dataValue.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            // Closing returns to StaffActivity, whose onResume refetches the list
                            // with the new entry.
                            finish()
                        } else {
                            // Any status other than 1 keeps the form filled in so the user can
                            // correct it and resubmit.
                            Toast.makeText(
                                applicationContext,
                                dataValue.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        Log.d("RES_Staff_error", t.toString())
                        Toast.makeText(
                            applicationContext,
                            "Failed to load data",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        // Dismissed here as well as in onResponse, so the dialog also closes after
                        // a failed call.
                        myPref.myProgressDialogDismiss()
                    }
                })
            }
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }
}
