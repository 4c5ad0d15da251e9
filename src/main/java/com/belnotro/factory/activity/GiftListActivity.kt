/*
 * Shows the gifts the server returns for the logged-in user and the selected factory, optionally
 * filtered by a search term. onCreate sets up the layout, the add button that opens
 * GiftAddActivity, the back button and a SearchView. Submitting a query stores it in `search` and
 * refetches. Closing the search view clears `search` and refetches. getGiftList runs on every
 * onResume and on each search change, and the Retrofit callback either binds a fresh
 * GiftListAdapter or shows the empty-state layout. Failures and null bodies both end in a toast.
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
import com.belnotro.factory.adapter.GiftListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.GiftList
import com.belnotro.factory.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class GiftListActivity : AppCompatActivity() {
    /**
     * Holds the body of the latest successful response; it stays null until the first response
     * arrives and is replaced on every fetch.
     */
    var myList: GiftList? = null
    private lateinit var giftListAdapter: GiftListAdapter
    lateinit var myPref: MyPref
    /**
     * The search filter sent with every request; the close listener resets it, so a collapsed
     * search view fetches unfiltered again.
     */
    var search: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gift_list_activity)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this@GiftListActivity)
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.giftRecycleView).layoutManager = layoutManager
        findViewById<RelativeLayout>(R.id.addGift).setOnClickListener {
            startActivity(Intent(this@GiftListActivity, GiftAddActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Expands the search field when the view itself is tapped, not only when its icon is
        // tapped.
        findViewById<SearchView>(R.id.searchView).setOnClickListener {
            findViewById<SearchView>(R.id.searchView).setIconified(false)
        }
        findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    Log.d("Search_txt", query)
                    search = query
                    getGiftList()
                    // Returning false lets the SearchView also run its default submit handling.
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    return false
                }

            })
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            search = ""
            findViewById<SearchView>(R.id.searchView).clearFocus()
            getGiftList()
            // Returning false keeps the SearchView's default close behaviour of clearing and
            // collapsing the field.
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here covers the first display, since onResume follows onCreate, and also
        // reloads the list on return from GiftAddActivity.
        getGiftList()
    }

    private fun getGiftList() {
        myPref.myProgressDialogShow()
        // The client is force-unwrapped, so a null ApiClient.client throws before any request is
        // made; a new service instance is created on each fetch.
        val retrofit: Retrofit = ApiClient.client!!
        val apiService: Api = retrofit.create(
            Api::class.java
        )
        val call: Call<GiftList> = apiService.getGift(myPref.getPref(myPref.USER_ID).toString(),myPref.getPref(myPref.UID).toString(),myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),search)
        call.enqueue(object : Callback<GiftList> {
            override fun onResponse(call: Call<GiftList>, response: Response<GiftList>) {
                myPref.myProgressDialogDismiss()
                // A null body, such as from a non-2xx response, returns early through onFailure
                // with an HttpException, so it gets the same toast as a network error.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", myList.toString())
                if (myList!!.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.giftRecycleView).visibility = View.VISIBLE
                    Log.d("RES_GiftList", "if")
                    // A new adapter is created on every non-empty result rather than updating the
                    // existing one's data.
                    giftListAdapter =
                        GiftListAdapter(this@GiftListActivity, myList)
                    val recyclerView = findViewById<RecyclerView>(R.id.giftRecycleView)
                   recyclerView.adapter = giftListAdapter
                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.giftRecycleView).visibility = View.GONE
                    Log.d("RES_GiftList", "else")
                }

            }

            override fun onFailure(call: Call<GiftList>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()            }

        })
    }

}
