/*
 * Shows the staff list for the factory saved in preferences. It fetches the list from the server
 * each time the screen resumes, and again whenever a search is submitted or cleared. The search
 * text is kept in a field and sent with every request, so a filter stays in effect across resumes
 * until the search view is closed. Each successful response either installs a new list adapter or,
 * when the list is empty, swaps the list for the no-data layout. A missing body is handled as a
 * failure.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnotro.factory.R
import com.belnotro.factory.adapter.StaffListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.StaffList
import com.belnotro.factory.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class StaffActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    private lateinit var staffListAdapter: StaffListAdapter
    var myList: StaffList? = null
    /**
     * Filter sent with every request. It is empty until a query is submitted and is reset to empty
     * when the search view closes.
     */
    var search: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.staff_activity)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        val linearLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.staffRecycleView).layoutManager = linearLayoutManager
        findViewById<RelativeLayout>(R.id.addStaff).setOnClickListener {
            startActivity(Intent(this, StaffAddActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<SearchView>(R.id.searchView).setOnClickListener {
            findViewById<SearchView>(R.id.searchView).isIconified = false
        }
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.d("Search_txt", query)
                // The query is stored before fetching because getStaffList reads this field, not
                // the argument. Returning false keeps the SearchView's default submit handling.
                search = query
                getStaffList()
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                return false
            }
        })
        // Closing drops the filter and refetches the full list. Returning false lets the
        // SearchView still clear its text and collapse.
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            search = ""
            findViewById<SearchView>(R.id.searchView).clearFocus()
            getStaffList()
            false
        }
    }

    /**
     * Fetching here rather than in onCreate also reloads the list after StaffAddActivity finishes,
     * so a newly added staff member shows on return.
     */
    override fun onResume() {
        super.onResume()
        getStaffList()
    }

    private fun getStaffList() {
        // Both callbacks dismiss this dialog, so it closes whether the call succeeds or fails.
        myPref.myProgressDialogShow()
        val retrofit = ApiClient.client!!
        val api = retrofit.create(Api::class.java)
        val call = api.getStaffList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
            search
        )
        call.enqueue(object : Callback<StaffList> {
            override fun onResponse(call: Call<StaffList>, response: Response<StaffList>) {
                myPref.myProgressDialogDismiss()
                // A null body, as on an error HTTP status, is passed to onFailure as an
                // HttpException and onResponse returns. The user then sees the failure toast, not
                // a stale list.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_StaffList", myList.toString())
                if (myList!!.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.staffRecycleView).visibility = View.VISIBLE
                    Log.d("RES_StaffList", "if")
                    // A fresh adapter is built from each response and replaces whatever the
                    // previous search or resume showed.
                    staffListAdapter = StaffListAdapter(this@StaffActivity, myList)
                    findViewById<RecyclerView>(R.id.staffRecycleView).adapter = staffListAdapter
                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.staffRecycleView).visibility = View.GONE
                    Log.d("RES_StaffList", "else")
                }
            }

            override fun onFailure(call: Call<StaffList>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                    .show()
            }
        })
    }
}
