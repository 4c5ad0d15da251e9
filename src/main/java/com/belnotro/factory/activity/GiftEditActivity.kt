/*
 * Edits an existing gift on the same layout used for adding: intent extras fill the form, and the
 * quantity moves into a read-only stock field. Save sends the new name and minimum quantity to
 * updateGift. Delete asks for confirmation before calling deleteGift. Add Stock opens a small
 * dialog whose amount goes to addStock. All three actions share the gift id read in onCreate and
 * the MyPref progress dialog, and each closes the screen only when the server returns status 1.
 */
package com.belnotro.factory.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref
import android.util.Log
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

@Suppress("NAME_SHADOWING", "DEPRECATION")
class GiftEditActivity : AppCompatActivity() {

    lateinit var myPref: MyPref
    /**
     * Gift id from the intent, set once in onCreate. The update, delete and add-stock requests all
     * read it, so it must be assigned before any listener fires.
     */
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gifts_add)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        // Reuse the add layout in edit mode: show the stock field and prefill the gift's values
        intent?.also {
            // toString turns a missing extra into the text "null", which would then be sent as the
            // id.
            id = it.getStringExtra("id").toString()
            val name = it.getStringExtra("name")
            val quantity = it.getStringExtra("quantity")
            val min_quantity = it.getStringExtra("min_quantity")

            // The editable quantity field is hidden and its value is shown in the disabled stock
            // field, so the stock count can only change through the add-stock dialog.
            findViewById<RelativeLayout>(R.id.quantityLayout).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtQuantity).visibility = View.GONE
            findViewById<EditText>(R.id.edtStock).isEnabled = false
            findViewById<EditText>(R.id.edtName).setText(Editable.Factory.getInstance().newEditable(name))
            findViewById<EditText>(R.id.edtStock).setText(Editable.Factory.getInstance().newEditable(quantity))
            findViewById<EditText>(R.id.edtMinQuantity).setText(Editable.Factory.getInstance().newEditable(min_quantity))
            // The add layout keeps Delete hidden and uses add titles, so both are switched to
            // their edit forms here.
            findViewById<TextView>(R.id.tvGiftDelete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.giftToolbarTitle).text = getString(R.string.update_gift)
            findViewById<TextView>(R.id.tvGiftSave).text = getString(R.string.update)

        }


        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }


        findViewById<TextView>(R.id.tvGiftSave).setOnClickListener {
            // Quantity is not checked because edtQuantity is hidden here. Only name and minimum
            // quantity are required, and the first empty one gets the error.
            if (findViewById<EditText>(R.id.edtName).text!!.isEmpty()) {
                findViewById<EditText>(R.id.edtName).error = "Full Name is Required"
            }
            else if (findViewById<EditText>(R.id.edtMinQuantity).text!!.isEmpty()) {
                findViewById<EditText>(R.id.edtMinQuantity).error = "Min Quantity Number is Require"
            } else if (findViewById<EditText>(R.id.edtName).text!!.isNotEmpty()
                && (findViewById<EditText>(R.id.edtMinQuantity).text!!.isNotEmpty()))
            {

                myPref.myProgressDialogShow()
                // Sends user id, uid, gift id, name and minimum quantity; quantity is not part of
                // an update.
                ApiClient.client!!.create(Api::class.java)
                    .updateGift(
                        "${myPref.getPref(myPref.USER_ID)}",
                        "${myPref.getPref(myPref.UID)}",
                        id,
                        findViewById<EditText>(R.id.edtName).text.toString(),
                        findViewById<EditText>(R.id.edtMinQuantity).text.toString()
                    )
                    .enqueue(object : Callback<InsertModel> {
                        override fun onResponse(
                            call: Call<InsertModel>,
                            response: Response<InsertModel>
                        ) {
                            myPref.myProgressDialogDismiss()
                            // A null body, as for a non-2xx reply, is routed to onFailure with an
                            // HttpException, the same as in the other two requests.
                            val res = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES", res.toString())
                            if (res.status == 1) {
                                Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG).show()
                                finish()
                            } else {
                                Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG).show()

                            }
                        }

                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES", t.toString())
                            Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                        }
                    })
            }
        }

        // Nothing is sent until Yes is tapped; No only closes the prompt.
        findViewById<TextView>(R.id.tvGiftDelete).setOnClickListener {
            MaterialAlertDialogBuilder(
                this,
                R.style.MyDialogStyle
            ).setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    // The confirmation is dismissed first, so the progress dialog is the only one
                    // shown while the delete runs.
                    myPref.myProgressDialogShow()

                    ApiClient.client!!.create(Api::class.java).deleteGift(
                        "${myPref.getPref(myPref.USER_ID)}",
                        "${myPref.getPref(myPref.UID)}",
                        id
                    ).enqueue(object : Callback<InsertModel> {
                        override fun onResponse(
                            call: Call<InsertModel>,
                            response: Response<InsertModel>
                        ) {
                            myPref.myProgressDialogDismiss()

                            val res = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_gift_delete", res.toString())
                            if (res.status == 1) {
                                Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG)
                                    .show()
                                // After a successful delete the gift no longer exists, so the
                                // screen closes instead of showing stale values.
                                finish()
                            } else {
                                Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG)
                                    .show()
                            }
                        }

                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_gift_delete_error", t.toString())
                            Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                        }
                    })
                }.show()


        }

        findViewById<TextView>(R.id.tvAddStock).setOnClickListener {
            // A new Dialog is built on each tap, so its amount field starts empty every time.
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.add_stock_dialog)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setCancelable(true)

            dialog.findViewById<TextView>(R.id.tvAddStockSubmit).setOnClickListener {
                // The amount is read from the dialog's own field, as typed, when Submit is tapped,
                // and is sent with the gift id.
                myPref.myProgressDialogShow()

                ApiClient.client!!.create(Api::class.java).addStock(
                    "${myPref.getPref(myPref.USER_ID)}",
                    "${myPref.getPref(myPref.UID)}",
                    id,
                    dialog.findViewById<EditText>(R.id.edtQuantityStock).text.toString()
                ).enqueue(object : Callback<InsertModel> {
                    override fun onResponse(
                        call: Call<InsertModel>,
                        response: Response<InsertModel>
                    ) {
                        myPref.myProgressDialogDismiss()
                        // The stock dialog closes as soon as any response arrives, including a
                        // null body. A network failure goes straight to onFailure and leaves it
                        // open for another try.
                        dialog.dismiss()
                        val res = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES", res.toString())
                        if (res.status == 1) {
                            Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG).show()
                            // On success the whole edit screen closes, not just the dialog, so the
                            // disabled stock field here is never refreshed in place.
                            finish()
                        } else {
                            Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG).show()

                        }
                    }

                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        Log.d("RES", t.toString())
                        Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                    }
                })

            }

            // Shown only after the submit listener is attached, so the button works from the first
            // tap.
            dialog.show()
        }



    }
}
