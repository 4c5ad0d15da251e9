/*
 * Verifies the one-time code for the mobile number that ActivityLogin passes in the "mobile"
 * extra. onCreate stores that number, shows it, and sets up six one-character boxes through
 * initFun. Their text watchers spread pasted or overflowing input across the boxes and move focus.
 * The verify button joins the boxes into one code for apiCall, and the resend link calls
 * resendOTP. Both send the stored number through the Retrofit Api with a MyPref progress dialog
 * around the request. A status of 1 from verification saves the user's id, uid and number in
 * MyPref and opens MainActivity as a new task.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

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

class ActivityOTP : AppCompatActivity() {
    /**
     * Set in onCreate from the intent extra and used by both network calls, so it must be assigned
     * before either button can be tapped.
     */
    lateinit var mobile: String
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)
        initFun()
        // A missing extra makes getStringExtra return null, and toString() on null gives the text
        // "null", so this never throws but can hold that text.
        mobile = intent.getStringExtra("mobile").toString()
        findViewById<TextView>(R.id.tvMobile).text = "+91 $mobile"

        findViewById<RelativeLayout>(R.id.relVerify).setOnClickListener {
            val digit1 = findViewById<EditText>(R.id.editTextone).text.toString()
            val digit2 = findViewById<EditText>(R.id.editTexttwo).text.toString()
            val digit3 = findViewById<EditText>(R.id.editTextthree).text.toString()
            val digit4 = findViewById<EditText>(R.id.editTextfour).text.toString()
            val digit5 = findViewById<EditText>(R.id.editTextfive).text.toString()
            val digit6 = findViewById<EditText>(R.id.editTextsix).text.toString()
            // Empty boxes add nothing, so the code is only as long as the filled boxes: boxes one
            // and three filled with 4 and 7 give 47.
            val otp = digit1 + digit2 + digit3 + digit4 + digit5 + digit6
            // Only an all-empty code is rejected here, so a code of one to five digits is still
            // sent.
            if (otp.isNotEmpty()) {
                apiCall(otp)
            } else {
                Toast.makeText(this, "Enter OTP", Toast.LENGTH_SHORT).show();
            }
        }

        findViewById<TextView>(R.id.tvResend).setOnClickListener {
            resendOTP()
        }

        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            val url = ApiClient.PRIVACY_POLICY_URL
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
    }

    /**
     * There are six single-character boxes. Each watcher treats its box's text as a code lined up
     * with box one. The character at the box's own index stays (the last one of a shorter text),
     * later characters are copied into later boxes, and focus follows the length.
     */
    private fun initFun() {
        findViewById<TextView>(R.id.tvVersion).text = "V.6.0"

        findViewById<EditText>(R.id.editTextone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("Edittext_before", s.toString())
            }

            // Characters past the first are copied one per box into boxes two to six. Each setText
            // there runs that box's own watcher, which moves focus on.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("Edittext_ontext", s.toString())
                if (s!!.length >= 2) {
                    findViewById<EditText>(R.id.editTexttwo).setText(s[1].toString())
                }
                if (s.length >= 3) {
                    findViewById<EditText>(R.id.editTextthree).setText(s[2].toString())
                }
                if (s.length >= 4) {
                    findViewById<EditText>(R.id.editTextfour).setText(s[3].toString())
                }
                if (s.length >= 5) {
                    findViewById<EditText>(R.id.editTextfive).setText(s[4].toString())
                }
                if (s.length >= 6) {
                    findViewById<EditText>(R.id.editTextsix).setText(s[5].toString())
                }
            }

            // Typing 2 into box one while it holds 1, with the cursor after it, works like this.
            // onTextChanged puts 2 in box two, whose watcher moves focus to box three. Here the
            // length is 2, so the text is cut to 1. That re-enters this watcher and, at length 1,
            // moves focus to box two.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.editTextone).length() == 1) {
                    findViewById<EditText>(R.id.editTexttwo).requestFocus()
                } else if (findViewById<EditText>(R.id.editTextone).length() == 0) {
                    // An emptied first box keeps focus because there is no earlier box to go back
                    // to.
                    findViewById<EditText>(R.id.editTextone).requestFocus()
                } else {
                    findViewById<EditText>(R.id.editTextone).setText(s.toString()[0].toString())
                }
                Log.d("Edittext_s", s.toString())
            }
        })

        findViewById<EditText>(R.id.editTexttwo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Box two only copies characters from index 2 on, since index 0 belongs to box one and
            // index 1 is its own.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 3) {
                    findViewById<EditText>(R.id.editTextthree).setText(s[2].toString())
                }
                if (s.length >= 4) {
                    findViewById<EditText>(R.id.editTextfour).setText(s[3].toString())
                }
                if (s.length >= 5) {
                    findViewById<EditText>(R.id.editTextfive).setText(s[4].toString())
                }
                if (s.length >= 6) {
                    findViewById<EditText>(R.id.editTextsix).setText(s[5].toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.editTexttwo).length() == 1) {
                    findViewById<EditText>(R.id.editTextthree).requestFocus()
                } else if (findViewById<EditText>(R.id.editTexttwo).length() == 0) {
                    // Clearing box two sends focus back to box one, and each later box does the
                    // same with the box before it.
                    findViewById<EditText>(R.id.editTextone).requestFocus()
                } else {
                    // Unlike boxes three to six, this takes index 1 with no fallback: typing 3
                    // after an existing 2 gives 23, and 3 is kept.
                    findViewById<EditText>(R.id.editTexttwo).setText(s.toString()[1].toString())
                }
            }
        })

        findViewById<EditText>(R.id.editTextthree).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 4) {
                    findViewById<EditText>(R.id.editTextfour).setText(s[3].toString())
                }
                if (s.length >= 5) {
                    findViewById<EditText>(R.id.editTextfive).setText(s[4].toString())
                }
                if (s.length >= 6) {
                    findViewById<EditText>(R.id.editTextsix).setText(s[5].toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.editTextthree).length() == 1) {
                    findViewById<EditText>(R.id.editTextfour).requestFocus()
                } else if (findViewById<EditText>(R.id.editTextthree).length() == 0) {
                    findViewById<EditText>(R.id.editTexttwo).requestFocus()
                } else {
                    // getOrElse keeps the character at this box's index in a code lined up with
                    // box one, or the last character of a shorter text. So 45 keeps 5, while 4567
                    // keeps 6 after onTextChanged has already put 7 into box four.
                    findViewById<EditText>(R.id.editTextthree).setText(s!!.getOrElse(2) { s.last() }.toString())
                }
            }
        })

        findViewById<EditText>(R.id.editTextfour).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 5) {
                    findViewById<EditText>(R.id.editTextfive).setText(s[4].toString())
                }
                if (s.length >= 6) {
                    findViewById<EditText>(R.id.editTextsix).setText(s[5].toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.editTextfour).length() == 1) {
                    findViewById<EditText>(R.id.editTextfive).requestFocus()
                } else if (findViewById<EditText>(R.id.editTextfour).length() == 0) {
                    findViewById<EditText>(R.id.editTextthree).requestFocus()
                } else {
                    findViewById<EditText>(R.id.editTextfour).setText(s!!.getOrElse(3) { s.last() }.toString())
                }
            }
        })

        findViewById<EditText>(R.id.editTextfive).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 6) {
                    findViewById<EditText>(R.id.editTextsix).setText(s[5].toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.editTextfive).length() == 1) {
                    findViewById<EditText>(R.id.editTextsix).requestFocus()
                } else if (findViewById<EditText>(R.id.editTextfive).length() == 0) {
                    findViewById<EditText>(R.id.editTextfour).requestFocus()
                } else {
                    findViewById<EditText>(R.id.editTextfive).setText(s!!.getOrElse(4) { s.last() }.toString())
                }
            }
        })

        findViewById<EditText>(R.id.editTextsix).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Box six has no later box, so six or more characters are cut to the one at index
                // 5 directly, which re-runs this watcher with the shorter text.
                if (s!!.length >= 6) {
                    findViewById<EditText>(R.id.editTextsix).setText(s[5].toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.editTextsix).length() == 1) {
                    // A filled last box keeps focus, as there is nowhere further to move.
                    findViewById<EditText>(R.id.editTextsix).requestFocus()
                } else if (findViewById<EditText>(R.id.editTextsix).length() == 0) {
                    findViewById<EditText>(R.id.editTextfive).requestFocus()
                } else {
                    // Two to five characters keep the last one, since getOrElse(5) falls back to
                    // it: 78 keeps 8.
                    findViewById<EditText>(R.id.editTextsix).setText(s!!.getOrElse(5) { s.last() }.toString())
                }
            }
        })
    }

    private fun apiCall(code: String) {
        Log.d("OTP_mobile", mobile)
        myPref.myProgressDialogShow()
        val api = ApiClient.client!!.create(Api::class.java)
        val call: Call<Login> = api.otpVerify(mobile, code)
        call.enqueue(object : Callback<Login?> {
            override fun onResponse(
                call: Call<Login?>,
                response: Response<Login?>
            ) {
                myPref.myProgressDialogDismiss()
                // A null body, which Retrofit gives for an unsuccessful HTTP status, goes to
                // onFailure so it is logged and shown the same way as a network error.
                val dataModal: Login = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OTP", dataModal.toString())
                if (dataModal.status == 1) {
                    Toast.makeText(applicationContext, "" + dataModal.message, Toast.LENGTH_LONG)
                        .show()
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK clears the existing task, so this screen and the
                    // login screen are gone and Back from MainActivity does not return to them.
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // Written before startActivity, using the number held in mobile rather than
                    // any field on this screen.
                    myPref.setPref(myPref.USER_ID, dataModal.id)
                    myPref.setPref(myPref.UID, dataModal.uid)
                    myPref.setPref(myPref.MOBILE, mobile)
                    startActivity(intent)
                    finish()
                } else {
                    Toast.makeText(applicationContext, "" + dataModal.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Login?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_OTP_error", t.toString())
                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Requests a new code for the same stored number. Whatever the status, the server's message is
     * shown as a toast and the screen stays open.
     */
    private fun resendOTP() {
        myPref.myProgressDialogShow()
        val api = ApiClient.client!!.create(Api::class.java)
        val call: Call<Login> = api.resendOTP(mobile)
        call.enqueue(object : Callback<Login?> {
            override fun onResponse(
                call: Call<Login?>,
                response: Response<Login?>
            ) {
                myPref.myProgressDialogDismiss()
                val dataModal: Login = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_resend_otp", dataModal.toString())
                if (dataModal.status == 1) {
                    Toast.makeText(applicationContext, "" + dataModal.message, Toast.LENGTH_LONG)
                        .show()
                } else {
                    Toast.makeText(applicationContext, "" + dataModal.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            // Called by Retrofit for network errors and by onResponse for a null body, so the
            // dialog is dismissed on every path.
            override fun onFailure(call: Call<Login?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_resend_otp_error", t.toString())
                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
            }
        })
    }
}
