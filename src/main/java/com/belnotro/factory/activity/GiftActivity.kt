/*
 * Acts as a menu screen whose four image buttons each open a separate screen: gift list, add gift,
 * add distribution and distribution list. A back button returns to the previous screen, light mode
 * is forced and the action bar is hidden.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.belnotro.factory.R

class GiftActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gift_activity)
        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        findViewById<ImageView>(R.id.imgViewitem).setOnClickListener {
            startActivity(Intent(this, GiftListActivity::class.java))
        }

        findViewById<ImageView>(R.id.imgGiftAdd).setOnClickListener {
            startActivity(Intent(this, GiftAddActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgDistributeAdd).setOnClickListener {
            startActivity(Intent(this, DistributeAddActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgDistributeView).setOnClickListener {
            startActivity(Intent(this, DistributeActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }
}
