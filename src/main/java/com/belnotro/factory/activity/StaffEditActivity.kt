/*
 * Edits or deletes one staff record. onCreate reads id, name and status from the launching Intent,
 * fills the name field and a three-entry status spinner, and switches the shared staff layout into
 * update mode by showing the delete link and relabeling the title and button. The staffStatusId
 * field is the shared state: the intent's status text seeds it, the spinner listener keeps it in
 * step, and the update handler reads it and sends it with the name and id. Both the update and
 * delete requests run asynchronously through Retrofit's enqueue. Each shows a progress dialog
 * first, dismisses it in either callback, and closes the screen only when the reply's status
 * equals 1.
 */
package com.belnotro.factory.activity

import android.os.Bundle
import android.text.Editable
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class StaffEditActivity : AppCompatActivity() {

    lateinit var myPref: MyPref
    /**
     * This is both the spinner position and the server status code: 0 means nothing chosen, 1 is
     * Active and 2 is Inactive, matching the indices of staffStatusArray.
     */
    var staffStatusId = 0
    /**
     * Server id of the staff record, taken from the intent and sent unchanged with both the update
     * and delete calls.
     */
    var id = ""
    /**
     * Index 0 is a placeholder prompt, so a valid choice is always position 1 or 2.
     */
    private var staffStatusArray = arrayOf("Select Status", "Active","Inactive")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the add-staff layout, and the lines below relabel it for editing.
        setContentView(R.layout.staff_add)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        supportActionBar!!.hide()
        myPref = MyPref(this)

        val intent = intent
        if (intent != null) {
            id = intent.getStringExtra("id").toString()
            val name = intent.getStringExtra("name")
            val isActive = intent.getStringExtra("isActive")
            findViewById<EditText>(R.id.edtStaffName).text =  Editable.Factory.getInstance().newEditable(name)

            findViewById<TextView>(R.id.tvStaffDelete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.staffToolbarTitle).text = getString(R.string.update_staff)
            findViewById<TextView>(R.id.tvStaffAdd).text = getString(R.string.update)

            val adapter = ArrayAdapter<CharSequence?>(this,
                android.R.layout.simple_spinner_item, staffStatusArray)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.staffStatusSpinner).adapter = adapter
            // Maps the status text to a spinner index; for example, "Inactive" gives 2. Any other
            // text, including a missing extra, gives 0, which forces the user to pick a status
            // before saving.
            staffStatusId = when (isActive) {
                "Active" -> 1
                "Inactive" -> 2
                else -> {
                    0
                }
            }
            // Passing false skips the selection animation. The listener is attached only
            // afterwards, so this seeding is not reported to it.
            findViewById<Spinner>(R.id.staffStatusSpinner).setSelection(staffStatusId, false)
            findViewById<Spinner>(R.id.staffStatusSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Positions map one to one onto status codes, so choosing the placeholder
                    // again resets the id to 0 and blocks saving.
                    when (position) {
                        0 -> staffStatusId = 0
                        1 -> staffStatusId = 1
                        2 -> staffStatusId = 2
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<TextView>(R.id.tvStaffAdd).setOnClickListener {
            // Status is checked before the name, so when both are missing only the status toast
            // appears.
            if (staffStatusId == 0) {
                Toast.makeText(
                    applicationContext, "Please Select Status", Toast.LENGTH_SHORT).show()
            } else if (findViewById<EditText>(R.id.edtStaffName).text.isEmpty()) {
                findViewById<EditText>(R.id.edtStaffName).error = "Name is Required"
            } else if (findViewById<EditText>(R.id.edtStaffName).text.isNotEmpty() && staffStatusId != 0) {
                myPref.myProgressDialogShow()
                val api: Api = ApiClient.client!!.create(Api::class.java)
                // Sends user id, uid, record id, the name text as typed, and the status code as a
                // string, for example "2" for Inactive.
                val call: Call<InsertModel> = api.updateStaff(
                    myPref.getPref(myPref.USER_ID).toString(),
                    myPref.getPref(myPref.UID).toString(),
                    id,
                    findViewById<EditText>(R.id.edtStaffName).text.toString(),
                    staffStatusId.toString()
                )
                call.enqueue(object : Callback<InsertModel?> {
                    override fun onResponse(
                        call: Call<InsertModel?>,
                        response: Response<InsertModel?>
                    ) {
                        myPref.myProgressDialogDismiss()
                        // A null body, which Retrofit gives for a non-2xx reply, is routed to
                        // onFailure wrapped in an HttpException, so the user sees the same failure
                        // toast as for a network error.
                        val myModel = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES_Staff", myModel.toString())
                        // Status 1 means success and closes the screen. Any other status shows the
                        // server message and leaves the form open for another try.
                        if (myModel.status == 1) {
                            Toast.makeText(
                                applicationContext,
                                myModel.message,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                myModel.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                        Log.d("RES_Staff_error", t.toString())
                        Toast.makeText(applicationContext, "Failed to load data",
                            Toast.LENGTH_LONG).show()
                        myPref.myProgressDialogDismiss()
                    }
                })
            }
        }

        findViewById<TextView>(R.id.tvStaffDelete).setOnClickListener {
            // Deletion runs only from the confirmation dialog's positive button; the negative
            // button just closes the dialog.
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }.setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    myPref.myProgressDialogShow()
                    val api: Api = ApiClient.client!!.create(Api::class.java)
                    val call: Call<InsertModel> = api.deleteStaff(
                        myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(),
                        id
                    )
                    call.enqueue(object : Callback<InsertModel> {
                        override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                            myPref.myProgressDialogDismiss()
                            // Same null-body routing as the update call, but here onFailure shows
                            // the throwable's text instead of a fixed message.
                            val myModel = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_staff_delete", myModel.toString())
                            if (myModel.status == 1) {
                                Toast.makeText(applicationContext,  "" + myModel.message, Toast.LENGTH_LONG).show()
                                finish()
                            } else {
                                Toast.makeText(applicationContext, "" + myModel.message, Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_staff_delete_error", t.toString())
                            Toast.makeText(applicationContext,  "" + t, Toast.LENGTH_LONG).show()
                        }
                    })
                }.show()
        }
    }
}
