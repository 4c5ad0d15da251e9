/*
 * Lists distribute records for the selected factory, filtered by a search text that is sent to the
 * server, and opens DistributeAddActivity to add a record. A submitted query is stored in search
 * and used by getDistributeList together with the user and factory ids. Closing the search view
 * empties it and reloads. Loading also runs in onResume, so the list is fetched on first display
 * and again after returning from the add screen.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnotro.factory.R
import com.belnotro.factory.adapter.DistributeListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.DistributeList
import com.belnotro.factory.utils.MyPref

import android.widget.Toast

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

class DistributeActivity: AppCompatActivity() {
    var myList: DistributeList? = null;
    /**
     * Assigned only when a response is non-empty; reading it before then would throw.
     */
    private lateinit var distributeListAdapter: DistributeListAdapter
    lateinit var myPref: MyPref;
    /**
     * Sent unchanged with every request; it starts empty and is reset to empty when the search
     * view closes.
     */
    var search = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.distribute_activity)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)
        val layoutManager = LinearLayoutManager(applicationContext,RecyclerView.VERTICAL,false);
        findViewById<RecyclerView>(R.id.distributeRecycleView).layoutManager = layoutManager;
        findViewById<RelativeLayout>(R.id.addDistribute).setOnClickListener {
            val intent = Intent(this,DistributeAddActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Clicking anywhere on the collapsed view expands it for typing.
        findViewById<SearchView>(R.id.searchView).setOnClickListener {
            findViewById<SearchView>(R.id.searchView).isIconified = false
        }

        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Only a submit updates search and reloads. Returning false leaves SearchView's
            // default submit behaviour in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.d("Search_txt",query)

                search = query
                getDistributeList()
                return false;
            }

            // Typing alone never filters; the list changes only on submit or close.
            override fun onQueryTextChange(query: String): Boolean {
                return false
            }
        })

        // Returning false lets SearchView also run its normal close handling after the filter is
        // cleared.
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            search = ""
            findViewById<SearchView>(R.id.searchView).clearFocus()

            getDistributeList()
            false
        }
    }

    /**
     * Runs after onCreate as well, so this is also the first load; no load call exists in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        getDistributeList()
    }

    private fun getDistributeList() {
        myPref.myProgressDialogShow()
        val call = ApiClient.client!!.create(Api::class.java)
            .getDistribute(myPref.getPref(myPref.USER_ID).toString(),myPref.getPref(myPref.UID).toString(),myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),search)
        call.enqueue(object : retrofit2.Callback<DistributeList> {
            override fun onResponse(
                call: Call<DistributeList>,
                response: Response<DistributeList>
            ) {
                myPref.myProgressDialogDismiss()
                // A missing body, including any non-2xx response, goes to onFailure as an
                // HttpException; myList keeps its previous value.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", myList.toString());
                if (myList!!.isNotEmpty()) {

                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.distributeRecycleView).visibility =
                        View.VISIBLE

                    Log.d("RES_DistributeList", "if")
                    // A fresh adapter is created for each non-empty response.
                    distributeListAdapter = DistributeListAdapter(this@DistributeActivity, myList)
                    findViewById<RecyclerView>(R.id.distributeRecycleView).adapter =
                        distributeListAdapter
                    distributeListAdapter.notifyDataSetChanged()
                } else {

                    // The last adapter stays attached to the hidden RecyclerView, so its old rows
                    // reappear only when a later non-empty load replaces it.
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.distributeRecycleView).visibility = View.GONE

                    Log.d("RES_DistributeList", "else")
                }


            }

            override fun onFailure(call: Call<DistributeList>, t: Throwable) {
                myPref.myProgressDialogDismiss()

                Toast.makeText(
                    applicationContext,
                    "Failed to load data",
                    Toast.LENGTH_LONG
                ).show()
            }

        })


    }

}
