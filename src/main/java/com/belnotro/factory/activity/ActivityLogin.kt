/*
 * Shows the sign-in screen that starts the mobile-number login flow. onCreate first checks the
 * stored login flag in MyPref and opens MainActivity if it is set. It then subscribes to a
 * messaging topic and wires the register, privacy-policy and login controls. Tapping login calls
 * apiCall, which sends the typed mobile number through the Retrofit Api. On a status of 1 it hands
 * that number to ActivityOTP as the "mobile" extra. A progress dialog from MyPref is shown before
 * the request and dismissed in both callbacks.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.belnotro.factory.MainActivity
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.Login
import com.belnotro.factory.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ActivityLogin : AppCompatActivity() {
    /**
     * Created in onCreate before any listener can fire, so apiCall and its callbacks can use it.
     */
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        // finish() does not return from onCreate, so the topic subscription and listeners below
        // are still set up for this instance.
        if (myPref.isLogin) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        // The listener only logs whether the subscription succeeded, and the screen does not wait
        // for it.
        Firebase.messaging.subscribeToTopic("android")
            .addOnCompleteListener { task ->
                var msg: String = "Subscribe Success"
                if (!task.isSuccessful) {
                    msg = "Subscribe Fail"
                }
                Log.d("subscribeToTopic", msg)
            }

        findViewById<TextView>(R.id.tvVersion).text = "V.6.0"

        findViewById<TextView>(R.id.tvRegisterNow).setOnClickListener {
            startActivity(Intent(this, ActivityRegister::class.java))
        }

        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            val url = ApiClient.PRIVACY_POLICY_URL
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        findViewById<RelativeLayout>(R.id.relLogin).setOnClickListener(View.OnClickListener {
            apiCall();
        })
    }

    private fun apiCall() {
        myPref.myProgressDialogShow()
        val api = ApiClient.client!!.create(Api::class.java)
        val call: Call<Login> = api.getLogin(findViewById<EditText>(R.id.edtMobile).text.toString())
        call.enqueue(object : Callback<Login?> {
            override fun onResponse(
                call: Call<Login?>,
                response: Response<Login?>
            ) {
                myPref.myProgressDialogDismiss()
                // Retrofit gives a null body for an unsuccessful HTTP status, and that case goes
                // to onFailure with an HttpException so it gets the same dismiss, log and toast.
                val dataModal: Login = response.body() ?: return onFailure(call, HttpException(response))
                if (dataModal.status == 1) {
                    Toast.makeText(applicationContext, "" + dataModal.message, Toast.LENGTH_LONG)
                        .show()
                    val intent = Intent(applicationContext, ActivityOTP::class.java)
                    // The number is read from the field again when the response arrives, so it is
                    // the field's current text rather than the value that was sent.
                    intent.putExtra("mobile", findViewById<EditText>(R.id.edtMobile).text.toString())
                    startActivity(intent)
                } else {
                    Toast.makeText(applicationContext, "" + dataModal.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Login?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_login_error", t.toString())
                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
            }
        })
    }
}
