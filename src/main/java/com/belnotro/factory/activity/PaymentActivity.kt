/*
 * Shows the current user's payments for the selected factory in a RecyclerView, fetched through
 * the Retrofit Api with the search text as a filter. getPaymentList is the single loader.
 * onResume, search submit and search close all call it, and each success replaces myList and
 * rebuilds the adapter. The sort menu never refetches: it builds a new adapter over an ordering of
 * whatever myList last held, so after a search it sorts only the filtered results.
 */
package com.belnotro.factory.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.factory.R
import com.belnotro.factory.adapter.PaymentListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.PaymentList
import com.belnotro.factory.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class PaymentActivity : AppCompatActivity() {
    /**
     * Last successful response body, in server order; null until the first load succeeds. The sort
     * options derive their lists from it without changing it.
     */
    var myList: PaymentList? = null
    private lateinit var paymentListAdapter: PaymentListAdapter
    lateinit var myPref: MyPref
    /**
     * Sent as the search argument of every fetch; set on submit and reset to "" when the search
     * view closes.
     */
    var search = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_activity)
        supportActionBar!!.hide()
        // Forces light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        myPref = MyPref(this@PaymentActivity)
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.paymentRecycleView).layoutManager = layoutManager
        // Opening the add screen needs no refresh hook here, because onResume reloads the list on
        // return.
        findViewById<RelativeLayout>(R.id.addPayment).setOnClickListener {
            val intent = Intent(this@PaymentActivity, PaymentAddActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<ImageView>(R.id.imgSort).setOnClickListener {
            val popupMenu = PopupMenu(this@PaymentActivity, findViewById(R.id.imgSort))
            val menuInflater: MenuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.filter_menu, popupMenu.menu)
            // Set the click listener for the menu items
            popupMenu.setOnMenuItemClickListener { menuItem ->
                // Until a list has loaded there is nothing to sort.
                if (myList == null) return@setOnMenuItemClickListener true
                when (menuItem.itemId) {
                    // Rebuilds the adapter from myList itself, which puts back the server order
                    // after any other sort.
                    R.id.action_ascending -> {
                        paymentListAdapter = PaymentListAdapter(this@PaymentActivity, myList!!)
                        findViewById<RecyclerView>(R.id.paymentRecycleView).adapter =
                            paymentListAdapter
                        paymentListAdapter.notifyDataSetChanged()
                    }

                    R.id.action_descending -> {
                        // asReversed gives a reversed view backed by myList, not a copy.
                        val reversedList = myList!!.asReversed()
                        paymentListAdapter =
                            PaymentListAdapter(this@PaymentActivity, reversedList)
                        findViewById<RecyclerView>(R.id.paymentRecycleView).adapter =
                            paymentListAdapter
                        paymentListAdapter.notifyDataSetChanged()
                    }

                    R.id.action_high_low -> {
                        // sortedByDescending returns a new list ordered by amount as Float,
                        // leaving myList untouched. For example, amounts 50, 200 and 75 display as
                        // 200, 75, 50.
                        val filteredList = myList!!.sortedByDescending { it.amount.toFloat() }
                        paymentListAdapter = PaymentListAdapter(this@PaymentActivity, filteredList)
                        findViewById<RecyclerView>(R.id.paymentRecycleView).adapter =
                            paymentListAdapter
                        paymentListAdapter.notifyDataSetChanged()
                    }

                    R.id.action_low_high -> {
                        // Same as high_low in rising order: 50, 200 and 75 display as 50, 75, 200.
                        val filteredList = myList!!.sortedBy { it.amount.toFloat() }
                        paymentListAdapter = PaymentListAdapter(this@PaymentActivity, filteredList)
                        findViewById<RecyclerView>(R.id.paymentRecycleView).adapter =
                            paymentListAdapter
                        paymentListAdapter.notifyDataSetChanged()
                    }
                }
                // Returning true marks the click as handled, including for item ids not matched
                // above.
                true
            }
            // Show the popup menu
            popupMenu.show()
        }
        findViewById<SearchView>(R.id.searchView).setOnClickListener {
            findViewById<SearchView>(R.id.searchView).isIconified = false
        }
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.d("Search_txt", query)
                // Only a submitted query refetches; onQueryTextChange returns false without
                // loading, so typing alone does not filter.
                search = query
                getPaymentList()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        // Clearing search must also reset search to "" before reloading, or the old filter would
        // still be sent.
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            // Handle the close event (clear icon) here
            search = ""
            findViewById<SearchView>(R.id.searchView).clearFocus()
            getPaymentList()
            // Returning false lets SearchView run its default close behaviour after the reload
            // starts.
            false
        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on first display as well as on every return to this screen, so new payments appear
        // without a manual refresh.
        getPaymentList()
    }

    private fun getPaymentList() {
        // The dialog is dismissed in both onResponse and onFailure, so every finished call hides
        // it.
        myPref.myProgressDialogShow()
        ApiClient.client!!.create(Api::class.java)
            .getPaymentList(
                "${myPref.getPref(myPref.USER_ID)}",
                "${myPref.getPref(myPref.UID)}",
                "${myPref.getPref(myPref.SELECTED_FACTORY_ID)}",
                "$search"
            )
            .enqueue(object : Callback<PaymentList> {
                override fun onResponse(call: Call<PaymentList>, response: Response<PaymentList>) {
                    myPref.myProgressDialogDismiss()
                    // Retrofit leaves body null for non-2xx responses. That case is routed to
                    // onFailure with an HttpException, so the user gets the toast and myList keeps
                    // no null value.
                    myList = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_OrderList", "$myList")
                    // An empty result swaps the list for noDataLayout rather than showing an empty
                    // RecyclerView.
                    if (myList!!.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.paymentRecycleView).visibility =
                            View.VISIBLE
                        Log.d("RES_PaymentList", "if")
                        // A fresh adapter on each load discards any sort chosen earlier, so
                        // results appear in server order.
                        paymentListAdapter = PaymentListAdapter(this@PaymentActivity, myList!!)
                        findViewById<RecyclerView>(R.id.paymentRecycleView).adapter =
                            paymentListAdapter
                        paymentListAdapter.notifyDataSetChanged()
                    } else {
                        findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.paymentRecycleView).visibility = View.GONE
                        Log.d("RES_OrderList", "else")
                    }
                }

                override fun onFailure(call: Call<PaymentList>, t: Throwable) {
                    // On failure, myList keeps the previous result and the screen keeps showing
                    // it.
                    myPref.myProgressDialogDismiss()
                    Toast.makeText(
                        this@PaymentActivity.applicationContext,
                        "Failed to load data",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

}
