/*
 * Loads the selected factory's orders from the server, shows them in a list, and lets the user
 * filter them by a search query or re-sort the loaded rows from a popup menu. A resume, a
 * submitted query and closing the search view each call getOrderList. It sends the stored user,
 * uid and factory ids with the current search text. On success it keeps the body in myList and
 * puts in a fresh OrderListAdapter. Sorting only reorders myList on the device, so it needs a
 * loaded list, and search must be set before each reload because the request reads it.
 */
package com.belnotro.factory.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.belnotro.factory.R
import com.belnotro.factory.adapter.OrderListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.Order
import com.belnotro.factory.utils.MyPref
import kotlinx.android.synthetic.main.order_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OrderActivity : AppCompatActivity() {

    /**
     * Holds the last non-null response body and is read by the sort menu; it stays null until the
     * first successful load and is not cleared when a request fails.
     */
    var myList: Order? = null
    private lateinit var orderListAdapter: OrderListAdapter
    lateinit var myPref: MyPref
    /**
     * Sent as the query with every request; it is reset to empty when the search view closes.
     */
    var search: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_activity)

        supportActionBar!!.hide()


        // Forces the light theme for the app no matter what the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        myPref = MyPref(this)


        val layoutManager = LinearLayoutManager(applicationContext)

        orderRecycleView.layoutManager=layoutManager

        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        imgFilter.setOnClickListener {
            val popupMenu = PopupMenu(this, imgFilter)
            val menuInflater: MenuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.filter_menu, popupMenu.menu)
            // Set click listener for menu items
            popupMenu.setOnMenuItemClickListener { item ->
                // Until a list has loaded there is nothing to sort.
                if (myList == null) return@setOnMenuItemClickListener true
                when (item.itemId) {
                    R.id.action_ascending -> {
                        // Ascending shows the rows in the order the server returned them, and
                        // descending shows that same order reversed.
                        orderListAdapter = OrderListAdapter(this, myList!!)
                        orderRecycleView.adapter=orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        true
                    }
                    R.id.action_descending -> {
                        orderListAdapter = OrderListAdapter(this, myList!!.asReversed())
                        orderRecycleView.adapter=orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        true
                    }
                    R.id.action_high_low -> {
                        // Amounts are compared as numbers through toFloat, so totals of 80, 120.5
                        // and 300 sort as 300, 120.5, 80 here and the other way round below.
                        val highToLow = myList!!.sortedByDescending { it.totalAmount.toFloat() }
                        orderListAdapter = OrderListAdapter(this, highToLow)
                        orderRecycleView.adapter=orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        true
                    }
                    R.id.action_low_high -> {
                        val lowToHigh = myList!!.sortedBy { it.totalAmount.toFloat() }
                        orderListAdapter = OrderListAdapter(this, lowToHigh)
                        orderRecycleView.adapter=orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        true
                    }
                    else -> true
                }
            }
            popupMenu.show()
        }

        searchView.setOnClickListener {
            searchView.isIconified=false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.d("Search_txt", query)
                // Set before the reload, because getOrderList reads search when it builds the
                // request.
                search=query
                getOrderList()
                // Returning false lets the SearchView also run its own default submit handling.
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        searchView.setOnCloseListener {
            // Clearing the query makes the reload fetch the unfiltered list, and returning false
            // lets the view collapse as usual.
            search=""
            searchView.clearFocus()
            getOrderList()
            false
        }

    }
    override fun onResume() {
        super.onResume()
        // Runs on the first start right after onCreate and again on every return to the screen, so
        // the list is fetched again each time.
        getOrderList()
    }
    private fun getOrderList(){
        // This dialog is dismissed in both callbacks below, so every request path must end in one
        // of them.
        myPref.myProgressDialogShow()
        val apiInterface = ApiClient.client!!.create(Api::class.java)
        val call: Call<Order> = apiInterface.getOrderList(myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
            search)
        call.enqueue(object : Callback<Order> {
            override fun onResponse(call: Call<Order>, response: Response<Order>) {
                myPref.myProgressDialogDismiss()
                // A null body is passed to onFailure as an HttpException and returns before the
                // assignment, so myList and the shown rows keep their previous values.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", myList.toString())
                    // An empty result shows the placeholder and hides the list, and the old
                    // adapter stays attached but out of view.
                    if (myList!!.isNotEmpty()) {
                        noDataLayout.visibility=View.GONE
                        orderRecycleView.visibility=View.VISIBLE
                        Log.d("RES_OrderList","if")
                        orderListAdapter = OrderListAdapter(this@OrderActivity, myList!!)
                        orderRecycleView.adapter=orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                    } else {
                        noDataLayout.visibility=View.VISIBLE
                        orderRecycleView.visibility=View.GONE
                        Log.d("RES_OrderList","else")
                    }

            }

            // Network or parsing errors and null bodies land here; after the dialog closes and the
            // toast shows, the screen keeps whatever it showed before.
            override fun onFailure(call: Call<Order>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(this@OrderActivity.applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

}
