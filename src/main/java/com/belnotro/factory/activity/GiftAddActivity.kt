/*
 * Collects a new gift's name, quantity and minimum quantity, checks that each is filled in, and
 * sends them to the addGift endpoint along with the stored user id, uid and selected factory id. A
 * MyPref progress dialog covers the request. Both callback paths close it and show the server
 * message or the error as a toast. Only a status of 1 closes the screen.
 */
package com.belnotro.factory.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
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
class GiftAddActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any listener can fire; every request and the progress dialog go
     * through it.
     */
    lateinit var myPref: MyPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gifts_add)
        supportActionBar!!.hide()
        // setDefaultNightMode applies to the whole process, so this forces the light theme
        // app-wide, not only on this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {

            onBackPressedDispatcher.onBackPressed()
        }


        findViewById<TextView>(R.id.tvGiftSave).setOnClickListener {
            // Checks run in the order name, quantity, minimum quantity, and only the first empty
            // field is flagged; with name and minimum both empty, only name shows an error.
            if (findViewById<EditText>(R.id.edtName).text!!.isEmpty()) {
                findViewById<EditText>(R.id.edtName).error = "Full Name is Required"
            }else if (findViewById<EditText>(R.id.edtQuantity).text!!.isEmpty()) {
                findViewById<EditText>(R.id.edtQuantity).error = "Quantity is Require"
            }else if (findViewById<EditText>(R.id.edtMinQuantity).text!!.isEmpty()) {
                findViewById<EditText>(R.id.edtMinQuantity).error = "Min Quantity Number is Require"
            } else if (findViewById<EditText>(R.id.edtName).text!!.isNotEmpty()
                && (findViewById<EditText>(R.id.edtQuantity).text!!.isNotEmpty())
                && (findViewById<EditText>(R.id.edtMinQuantity).text!!.isNotEmpty()))
            {

                myPref.myProgressDialogShow()

                // Arguments are positional: user id, uid, name, quantity, minimum quantity,
                // factory id. The numbers go out as the raw typed text and are not parsed here.
                ApiClient.client!!.create(Api::class.java)
                    .addGift(
                        "${myPref.getPref(myPref.USER_ID)}",
                        "${myPref.getPref(myPref.UID)}",
                        findViewById<EditText>(R.id.edtName).text.toString(),
                        findViewById<EditText>(R.id.edtQuantity).text.toString(),
                        findViewById<EditText>(R.id.edtMinQuantity).text.toString(),
                        "${myPref.getPref(myPref.SELECTED_FACTORY_ID)}"
                    )
                    .enqueue(object : Callback<InsertModel> {
                        override fun onResponse(
                            call: Call<InsertModel>,
                            response: Response<InsertModel>
                        ) {
                            myPref.myProgressDialogDismiss()
                            // Retrofit gives a null body for a non-2xx reply. That case is passed
                            // to onFailure with an HttpException, so it ends as an error toast.
                            val res = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES", res.toString())
                            // Any status other than 1 keeps the form open with the server's
                            // message, so the user can correct it and resend.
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


    }


}
