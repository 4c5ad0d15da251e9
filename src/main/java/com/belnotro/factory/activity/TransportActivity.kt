/*
 * Shows the transport orders of the selected factory in a list, with a search box and a button
 * that opens the add screen. getTransportList fetches the list. It runs in onResume, so the list
 * reloads on first display and on each return to this screen, and it runs again whenever a search
 * is submitted or closed. The search field carries the query between the SearchView callbacks and
 * the request, and it stays set across resumes until the search is closed. Each non-empty reply
 * gets a new adapter; an empty one swaps the list for the no-data layout.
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
import com.belnotro.factory.adapter.TransportListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.TransportOrderList
import com.belnotro.factory.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class TransportActivity : AppCompatActivity() {

    lateinit var myPref: MyPref

    /**
     * Last list returned by the server; it stays null until the first reply with a body.
     */
    var myList: TransportOrderList? = null
    private lateinit var transportListAdapter: TransportListAdapter
    /**
     * Empty until a query is submitted, and reset to empty when the search is closed.
     */
    var search = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transport_activity)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)
        val mLayoutManager = LinearLayoutManager(this.applicationContext)

        findViewById<RecyclerView>(R.id.transportRecycleView).layoutManager = mLayoutManager

        findViewById<RelativeLayout>(R.id.addTransport).setOnClickListener {
            startActivity(Intent(this, TransportAddActivity::class.java))
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Tapping the collapsed search view expands it for typing.
        findViewById<SearchView>(R.id.searchView).setOnClickListener {
            findViewById<SearchView>(R.id.searchView).isIconified = false
        }

        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Only a submitted query triggers a fetch. Returning false lets the SearchView run its
            // default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.d("Search_txt", query)
                search = query
                getTransportList()
                return false
            }

            // Typing alone does not refetch; the list changes only on submit or close.
            override fun onQueryTextChange(query: String): Boolean {
                return false
            }
        })

        // Closing clears the query and refetches with an empty search. Returning false keeps the
        // SearchView's default close behavior.
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            search = ""
            findViewById<SearchView>(R.id.searchView).clearFocus()
            getTransportList()
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes the list each time the screen comes
        // back, for example after adding a transport.
        getTransportList()
    }

    private fun getTransportList() {
        myPref.myProgressDialogShow()
        val api: Api = ApiClient.client!!.create(Api::class.java)
        // User id, uid, selected factory id and search text are all read at call time, so a
        // changed query or factory takes effect on the next fetch.
        val call: Call<TransportOrderList> = api.getOrderTransportList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
            search
        )
        call.enqueue(object : Callback<TransportOrderList?> {
            override fun onResponse(call: Call<TransportOrderList?>, response: Response<TransportOrderList?>) {
                myPref.myProgressDialogDismiss()
                // A null body goes to onFailure as an HttpException before the assignment, so
                // myList keeps its previous value and the failure toast is shown.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", myList.toString())
                // An empty list shows the no-data layout and hides the RecyclerView, leaving the
                // old adapter attached but invisible.
                if (myList!!.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.transportRecycleView).visibility = View.VISIBLE
                    Log.d("RES_OrderList", "if")
                    // A fresh adapter is built over the returned list for every non-empty reply,
                    // rather than the existing one being updated.
                    transportListAdapter = TransportListAdapter(this@TransportActivity, myList)
                    findViewById<RecyclerView>(R.id.transportRecycleView).adapter = transportListAdapter
                    transportListAdapter.notifyDataSetChanged()
                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.transportRecycleView).visibility = View.GONE
                    Log.d("RES_OrderList", "else")
                }
            }

            override fun onFailure(call: Call<TransportOrderList?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_OrderList_error", t.message.toString())
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }
}
