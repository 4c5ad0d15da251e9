/*
 * An account menu with back, profile and logout actions. Logout first asks for confirmation in a
 * Material dialog. On "yes" it nulls the stored session preferences, then starts ActivityLogin in
 * a fresh task so the back button cannot return to signed-in screens.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.factory.R
import com.belnotro.factory.utils.MyPref

class MyAccountActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_account_activity)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this@MyAccountActivity)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<ImageView>(R.id.imgMyProfile).setOnClickListener {
            startActivity(Intent(this@MyAccountActivity, MyProfileActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgLogout).setOnClickListener {
            // "No" only dismisses the dialog; nothing is cleared unless "yes" is chosen.
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.logoutMsg))
                .setNegativeButton(
                    applicationContext.getString(R.string.no)
                ) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, which ->
                    dialog.dismiss()
                    // Setting these keys to null is how logout drops the session; other screens
                    // read values such as UID and USER_ID from the same preferences.
                    myPref.setPref(myPref.UID, null)
                    myPref.setPref(myPref.USER_ID, null)
                    myPref.setPref(myPref.USER_CODE, null)
                    myPref.setPref(myPref.NAME, null)
                    myPref.setPref(myPref.FACTORY_ID,null)
                    myPref.setPref(myPref.POSITION,null)
                    myPref.setPref(myPref.MOBILE,null)
                    val intent = Intent(this@MyAccountActivity, ActivityLogin::class.java)
                    // NEW_TASK together with CLEAR_TASK empties the current task before
                    // ActivityLogin starts, so pressing back from login leaves the app instead of
                    // reopening account screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent)
                    finish()
                }
                .show()
        }
    }
}
