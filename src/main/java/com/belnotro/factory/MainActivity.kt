/*
 * Shows the dashboard for the logged-in user. On creation it asks for notification permission and
 * calls the home API with the stored user ids. If the account is marked inactive, the stored
 * session keys are cleared and the login screen replaces this task. Otherwise the profile fields
 * are saved, one grid icon is built for each enabled feature, and only then is the factory list
 * fetched. That list is filtered to the user's comma-separated factory ids and shown in a dropdown
 * whose choice is saved under SELECTED_FACTORY_ID.
 */
package com.belnotro.factory

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnotro.factory.activity.ActivityLogin
import com.belnotro.factory.activity.AttendanceActivity
import com.belnotro.factory.activity.GiftActivity
import com.belnotro.factory.activity.MyAccountActivity
import com.belnotro.factory.activity.OrderActivity
import com.belnotro.factory.activity.PaymentActivity
import com.belnotro.factory.activity.StaffActivity
import com.belnotro.factory.activity.TransportActivity
import com.belnotro.factory.adapter.HomeIconAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.Factory
import com.belnotro.factory.model.HomeModel
import com.belnotro.factory.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    /**
     * Created in onCreate before apiCall runs, because both API callbacks read and write through
     * it.
     */
    lateinit var myPref: MyPref

    /**
     * Drawable ids of the dashboard icons, kept index-aligned with imageIdList.
     */
    var imageList: ArrayList<Int> = ArrayList()
    /**
     * String ids "1" to "6" for each icon, the same values that iconClicked switches on.
     */
    var imageIdList: ArrayList<String> = ArrayList()

    /**
     * Every factory name the server returns, in server order, at the same index as its id in
     * factoryIDArray.
     */
    var factoryNameArray: ArrayList<String> = ArrayList()
    var factoryIDArray: ArrayList<String> = ArrayList()

    /**
     * Only the factories named in factoryId. Their indices match the dropdown positions, so a
     * clicked position can be looked up here directly.
     */
    var factorySelectedIDArray: ArrayList<String> = ArrayList()
    var factorySelectedNameArray: ArrayList<String> = ArrayList()

    /**
     * Comma-separated factory ids from the home response. It stays empty until that response
     * arrives.
     */
    var factoryId: String? = ""

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.hide()
        // Forces light mode regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Initializing MyPreferences
        myPref = MyPref(this@MainActivity)

        // The request is made before the API call, so the permission dialog and the progress
        // dialog can overlap.
        askNotificationPermission()

        // calling api for dashboard
        apiCall()

        findViewById<ImageView>(R.id.imgProfile).setOnClickListener {
            startActivity(Intent(this@MainActivity, MyAccountActivity::class.java))
        }
    }


    // Register the permissions callback, which handles the user's response to the
    // system permissions dialog.
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {

        } else {
            // Only a denial is reported; a grant needs no action.
            Toast.makeText(
                this@MainActivity,
                "Notification permission require. Please grant permission",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    // API call for home Dashboard
    private fun apiCall() {
        // Both callbacks dismiss this dialog, so it closes on success and on failure alike.
        myPref.myProgressDialogShow()
        ApiClient.client!!.create(Api::class.java).home(
            user_id = (myPref.getPref(myPref.USER_ID).toString()),
            uid = (myPref.getPref(myPref.UID).toString())
                ).enqueue(object : Callback<HomeModel> {
                override fun onResponse(call: Call<HomeModel>, response: Response<HomeModel>) {
                    myPref.myProgressDialogDismiss()
                    // A missing body, as from a non-2xx reply, is turned into an HttpException and
                    // sent through onFailure. This gives one error path, which also dismisses the
                    // dialog again.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_home", body.toString())

                    // An is_active of "0" logs the user out. Only the listed session keys are
                    // cleared; IMAGE and SELECTED_FACTORY_ID keep their stored values.
                    if (body.is_active=="0"){
                        myPref.setPref(myPref.UID, null)
                        myPref.setPref(myPref.USER_ID, null)
                        myPref.setPref(myPref.USER_CODE, null)
                        myPref.setPref(myPref.NAME, null)
                        myPref.setPref(myPref.FACTORY_ID, null)
                        myPref.setPref(myPref.POSITION, null)
                        myPref.setPref(myPref.MOBILE, null)
                        val intent = Intent(
                            this@MainActivity,
                            ActivityLogin::class.java
                        ).apply {
                            // Clearing the task means Back from the login screen cannot return to
                            // this dashboard.
                            flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(intent)
                        finish()
                    }else{
                        findViewById<TextView>(R.id.tvUserName).text = body.name
                        // Cleared so that a repeated response rebuilds the icons instead of
                        // appending to them.
                        imageList.clear()
                        imageIdList.clear()

                        myPref.setPref(myPref.NAME, body.name)
                        myPref.setPref(myPref.USER_CODE, body.user_code)
                        myPref.setPref(myPref.FACTORY_ID, body.factory_id)
                        myPref.setPref(myPref.POSITION, body.position)
                        myPref.setPref(myPref.IMAGE, body.image)

                        // Stored here because getFactoryList, called at the end of this branch,
                        // filters by it.
                        factoryId = body.factory_id


                        // Each flag equal to "1" adds one icon, always in this fixed order. For
                        // example, isOrder "1" and payment "1", with the others "0", give ids
                        // ["1","3"]. The second grid cell then opens PaymentActivity.
                        if (body.isOrder == "1") {
                            imageList.add(R.drawable.order)
                            imageIdList.add("1")
                        }
                        if (body.transport == "1") {
                            imageList.add(R.drawable.transport)
                            imageIdList.add("2")
                        }
                        if (body.payment == "1") {
                            imageList.add(R.drawable.payment)
                            imageIdList.add("3")
                        }
                        if (body.staff == "1") {
                            imageList.add(R.drawable.staff)
                            imageIdList.add("4")
                        }
                        if (body.attendance == "1") {
                            imageList.add(R.drawable.attendance)
                            imageIdList.add("5")
                        }

                        if (body.gift == "1") {
                            imageList.add(R.drawable.gifts)
                            imageIdList.add("6")
                        }


                        // The grid uses three icons per row.
                        findViewById<RecyclerView>(R.id.homeIconList).layoutManager =
                            GridLayoutManager(applicationContext, 3)
                        // The lambda passes its String argument straight to iconClicked, which
                        // matches it against the ids put in imageIdList.
                        findViewById<RecyclerView>(R.id.homeIconList).adapter =
                            HomeIconAdapter(this@MainActivity.applicationContext, imageList, imageIdList) { position ->
                                iconClicked(position)
                            }

                        // Chained after the home response so that factoryId is already set when
                        // the list arrives.
                        getFactoryList()
                    }
                }

                override fun onFailure(call: Call<HomeModel>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Log.d("RES_home_error", t.toString())
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                        .show()
                }

            })
    }

    // onClick event of dashboard icons
    fun iconClicked(position: String) {
        // Any string outside "1" to "6" is ignored.
        when (position) {
            "1" -> {
                startActivity(Intent(this@MainActivity, OrderActivity::class.java))
            }
            "2" -> {
                startActivity(Intent(this@MainActivity, TransportActivity::class.java))
            }
            "3" -> {
                startActivity(Intent(this@MainActivity, PaymentActivity::class.java))
            }
            "4" -> {
                startActivity(Intent(this@MainActivity, StaffActivity::class.java))
            }
            "5" -> {
                startActivity(Intent(this@MainActivity, AttendanceActivity::class.java))
            }
            "6" -> {
                startActivity(Intent(this@MainActivity, GiftActivity::class.java))
            }
        }
    }

    // API call to get FACTORY name with IDs
    private fun getFactoryList() {
        // No progress dialog is shown for this request, so neither callback dismisses one.
        ApiClient.client!!.create(Api::class.java).getFactoryList().enqueue(object :
            Callback<Factory> {
            override fun onResponse(call: Call<Factory>, response: Response<Factory>) {

                // A null body goes to onFailure, which only shows a toast.
                val body = response.body() ?: return onFailure(call, HttpException(response))
                // With an empty list nothing is stored and no adapter is set.
                if (!body.isEmpty()) {

                    for (i in body.indices) {
                        factoryNameArray.add(body[i].name)
                        factoryIDArray.add(body[i].id)
                    }


                    // An empty factoryId means the user has no assigned factories, so the else
                    // branch stores an empty selection.
                    if (factoryId!!.isNotEmpty()) {
                        // The order follows factoryId, not the server. For example, "12, 7"
                        // against server ids ["7","9","12"] trims to "12" and "7" and finds
                        // positions 2 and 0, giving names in the order 12 then 7.
                        for (id in factoryId!!.split(",")) {
                            val position = factoryIDArray.indexOf(id.trim())
                            // An id the server no longer lists is skipped.
                            if (position < 0) continue

                            factorySelectedNameArray.add(factoryNameArray[position])
                            factorySelectedIDArray.add(factoryIDArray[position])
                        }

                        val factoryListAdapter =
                            ArrayAdapter(this@MainActivity.applicationContext, R.layout.spinner_item, factorySelectedNameArray)
                        findViewById<AutoCompleteTextView>(R.id.autoComplete).setAdapter(factoryListAdapter)

                        // Restores the factory chosen in an earlier session, if any.
                        val defaultID = myPref.getPref(myPref.SELECTED_FACTORY_ID)
                        // With no saved choice, the first match is stored and shown. getOrNull
                        // stores null and shows nothing if no id matched. Passing false to setText
                        // stops the dropdown from filtering on the text.
                        if (defaultID=="" || defaultID==null) {
                            myPref.setPref(myPref.SELECTED_FACTORY_ID, factorySelectedIDArray.getOrNull(0))
                            findViewById<AutoCompleteTextView>(R.id.autoComplete).setText(factorySelectedNameArray.getOrNull(0), false)
                        }else{
                            // A saved id that is still assigned is shown, and the stored
                            // preference is left unchanged.
                            if (factorySelectedIDArray.contains(defaultID)){
                                val position = factorySelectedIDArray.indexOf(defaultID)
                                Log.d("psoition",position.toString())
                                findViewById<AutoCompleteTextView>(R.id.autoComplete).setText(factorySelectedNameArray[position], false)
                            }else{
                                // A saved id that is no longer assigned shows the first name, but
                                // SELECTED_FACTORY_ID keeps the old id until the user picks an
                                // item.
                                findViewById<AutoCompleteTextView>(R.id.autoComplete).setText(factorySelectedNameArray.getOrNull(0), false)
                            }
                        }

                        // The position indexes the filtered list, which is why
                        // factorySelectedIDArray must share the adapter's order.
                        findViewById<AutoCompleteTextView>(R.id.autoComplete).setOnItemClickListener { adapterView, view, position, _ ->
                            myPref.setPref(myPref.SELECTED_FACTORY_ID, factorySelectedIDArray[position])
                        }
                    }else{
                        // Stores an empty string rather than null, so the check at 264 treats it
                        // as "no selection" next time.
                        myPref.setPref(myPref.SELECTED_FACTORY_ID, "")
                    }
                }
            }

            // Only a toast is shown; the dropdown keeps whatever it already showed.
            override fun onFailure(call: Call<Factory>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }

        })
    }

    // Ask for notification permission
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below API 33, notifications need no runtime grant, so nothing is asked. At 33 and
            // above, an existing grant also skips the request.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // Permission already granted
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // The request is launched without first showing any rationale UI, the same as the
                // direct branch below.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
