/*
 * Edits an existing transport record: it loads the record's attached orders and the selectable
 * orders and transporters from the server, lets the user attach or remove orders and pick a
 * transporter, and then saves or deletes the record or creates a new transporter. onCreate reads
 * id and transportRefId from the intent and starts getOrderList and getTransportDetails. Once
 * getTransportDetails knows transportID, it calls getTransportList so the transporter spinner can
 * preselect it. The attached orders live in five index-aligned lists: the RecyclerView adapter
 * draws them, and the save handler turns them into a Gson JSON payload for updateTransport.
 * Spinner listeners keep orderId and transportID current, with 0 meaning nothing is picked, and
 * every request runs asynchronously through Retrofit enqueue and reports failures by toast.
 */
package com.belnotro.factory.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.belnotro.factory.R
import com.belnotro.factory.adapter.TransportOrderListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.model.TransportDetails
import com.belnotro.factory.model.TransportList
import com.belnotro.factory.model.TransportOrder
import com.belnotro.factory.model.TransportOrderListModel
import com.belnotro.factory.other.SearchableSpinner
import com.belnotro.factory.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Screen state lives in fields shared between the click handlers and the Retrofit callbacks, so
 * whichever callback arrives last decides what the lists and selected ids hold.
 */
class TransportEditActivity : AppCompatActivity() {
    /**
     * Supplies the user, UID and factory ids sent with each request, and shows or hides the
     * progress dialog around most calls.
     */
    lateinit var myPref: MyPref
    /**
     * Id of the order picked in orderSpinner. It is 0 while the placeholder is selected and again
     * after Add More has moved the pick into the attached lists.
     */
    var orderId = 0
    /**
     * Set from the details reply and from the transporter spinner. updateTransport refuses to send
     * while it is 0.
     */
    var transportID = 0
    /**
     * Wraps transportOrderListModel so Gson serialises it as the update request's order payload.
     */
    private var transportList: TransportOrderListModel? = null
    /**
     * Created in onCreate and replaced in getTransportDetails. Both versions draw the same list
     * instances held in the fields below.
     */
    private lateinit var transportOrderListAdapter: TransportOrderListAdapter

    /**
     * orderArrayListName, orderArrayListID, orderArrayListOrderID, orderArrayListIsUpdate and
     * billArrayList are index-aligned: position i in each describes the same attached order. Each
     * add appends to all five, and orderDeleteClicked removes the same position from all five.
     */
    var orderArrayListName = ArrayList<String>()
    /**
     * Server row id of each attachment, sent by orderDeleteClicked to delete that row.
     */
    var orderArrayListID = ArrayList<Int>()
    /**
     * Order id of each attached row, sent as the first field of its payload entry.
     */
    var orderArrayListOrderID = ArrayList<Int>()
    /**
     * Update flag copied from the server's isUpdated, or "0" for rows added on this screen. It is
     * sent as the third field of each payload entry.
     */
    var orderArrayListIsUpdate = ArrayList<String>()
    /**
     * Bill number of each attached row. Rows for non-GST orders added here carry "".
     */
    var billArrayList = ArrayList<String>()
    /**
     * orderNameArray, orderIDArray and isGSTArray are index-aligned with orderSpinner positions.
     * Index 0 is the placeholder, with id "0" and GST "0".
     */
    var orderNameArray: ArrayList<String> = ArrayList()
    var orderIDArray: ArrayList<String> = ArrayList()
    /**
     * A value of "1" marks an order that needs a bill number before it can be added or saved.
     */
    var isGSTArray: ArrayList<String> = ArrayList()

    /**
     * Rebuilt from scratch on every save tap, so it only ever mirrors the current lists plus any
     * pending spinner pick.
     */
    private val transportOrderListModel = ArrayList<TransportOrderListModel.Order>()
    /**
     * Record id from the intent, used only for the details request.
     */
    var id = ""
    /**
     * Record reference from the intent, sent with the details, update and delete requests.
     */
    var transportRefId = ""
    /**
     * transportNameArray and transportIDArray are index-aligned with transportSpinner positions,
     * with the placeholder id "0" at index 0.
     */
    var transportNameArray: ArrayList<String> = ArrayList()
    var transportIDArray: ArrayList<String> = ArrayList()
    /**
     * getOrderList is started before the intent is read, so the order spinner and the details
     * reply load in parallel and either may arrive first. Each fills its own set of lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transport_add)
        supportActionBar!!.hide()
        // setDefaultNightMode is process-wide, so this forces light mode for the whole app, not
        // only this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        getOrderList()

        // getting value from intent
        val intent = intent
        // The screen switches to update mode: the delete button is shown, and the title and action
        // text are replaced.
        if (intent != null) {
            // Concatenating with "" turns a missing extra into the text "null" instead of a Kotlin
            // null, so the request always receives a string.
            id = "" + intent.getStringExtra("id")
            transportRefId = "" + intent.getStringExtra("transportRefId")

            findViewById<TextView>(R.id.tvTransportDelete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.transportToolbarTitle).text = getString(R.string.update_transport)
            findViewById<TextView>(R.id.tvTransportAdd).text = getString(R.string.update)

            // Fills the attached-order lists from the server and then loads the transporter
            // spinner.
            getTransportDetails(id)

        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val linearLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.orderList).layoutManager = linearLayoutManager
        // The adapter holds the same name and bill list objects as the fields, so
        // notifyDataSetChanged after changing them is enough to redraw. The lambda routes each
        // row's delete tap to orderDeleteClicked with that row's position.
        transportOrderListAdapter = TransportOrderListAdapter(
            this,
            orderArrayListName,
            billArrayList
        ) { orderName, position ->
            orderDeleteClicked(
                orderName,
                position
            )
        }
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.orderList)
        recyclerView.adapter = transportOrderListAdapter
        transportOrderListAdapter.notifyDataSetChanged()

        // Save collects the attached rows and any order still picked in the spinner into one JSON
        // payload for updateTransport.
        findViewById<TextView>(R.id.tvTransportAdd).setOnClickListener {

            // Cleared first so repeated taps, for example after a rejected request, do not
            // duplicate entries.
            transportOrderListModel.clear()
            // One entry per attached row, built as (orderId, bill, isUpdate) from the aligned
            // lists.
            for (i in orderArrayListOrderID.indices) {
                transportOrderListModel.add(
                    TransportOrderListModel.Order(
                        orderArrayListOrderID[i].toString(),
                        billArrayList[i],
                        orderArrayListIsUpdate[i]
                    )
                )
            }

            // An order picked in the spinner but not yet added with Add More is saved too, under
            // the same bill-number rule as Add More.
            if (orderId != 0) {
                // orderId came from orderIDArray through the spinner position, so the lookup finds
                // it. For example, picking position 3 gives orderIDArray[3], and indexOf returns 3
                // unless an earlier entry holds the same id.
                val index = orderIDArray.indexOf(orderId.toString())
                var isGst = isGSTArray[index]

                // A GST order with an empty bill field only gets the field error, and nothing is
                // sent.
                if (isGst == "1") {
                    if (findViewById<EditText>(R.id.edtBillNo).text.length > 0) {
                        transportOrderListModel.add(
                            TransportOrderListModel.Order(
                                orderId.toString(),
                                findViewById<EditText>(R.id.edtBillNo).text.toString(),
                                "0"
                            )
                        )
                        // Example: rows for orders 12 and 15 plus a GST pick 20 with bill "B7"
                        // give three entries, the last being (20, "B7", "0").
                        transportList = TransportOrderListModel(transportOrderListModel)
                        updateTransport(Gson().toJson(transportList))
                    } else {
                        findViewById<EditText>(R.id.edtBillNo).error = "Bill No is Require"
                    }
                } else {
                    // A non-GST pick is sent with an empty bill number.
                    transportOrderListModel.add(
                        TransportOrderListModel.Order(
                            orderId.toString(),
                            "",
                            "0"
                        )
                    )
                    transportList = TransportOrderListModel(transportOrderListModel)
                    updateTransport(Gson().toJson(transportList))
                }
            } else {
                // With no pending pick, only the attached rows are sent. updateTransport rejects
                // the save if there are none.
                transportList = TransportOrderListModel(transportOrderListModel)
                updateTransport(Gson().toJson(transportList))
            }
        }
        // Add More moves the spinner pick into the attached lists so it shows as a row, then
        // resets the picker for the next order.
        findViewById<RelativeLayout>(R.id.tvTransportAddMore).setOnClickListener {
            if (orderId != 0) {
                val index = orderIDArray.indexOf(orderId.toString())
                if (isGSTArray[index] == "1") {
                    if (findViewById<EditText>(R.id.edtBillNo).text.length > 0) {
                        // The row label is the spinner text, in the form
                        // "#orderNo-name-orderDate".
                        orderArrayListName.add(findViewById<Spinner>(R.id.orderSpinner).selectedItem.toString())
                        orderArrayListOrderID.add(orderId)
                        orderArrayListIsUpdate.add("0")
                        // A row added here has no server row yet.
                        orderArrayListID.add(0)
                        billArrayList.add(findViewById<EditText>(R.id.edtBillNo).text.toString())
                        // Setting a fresh adapter puts the spinner back on the placeholder at
                        // position 0.
                        val adapter = ArrayAdapter(
                            applicationContext,
                            android.R.layout.simple_spinner_item,
                            orderNameArray
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.orderSpinner).adapter = adapter
                        transportOrderListAdapter.notifyDataSetChanged()
                        // Zeroed directly so a save right after this does not add the same order
                        // again as a pending pick.
                        orderId = 0
                        // Clears the bill field for the next pick.
                        findViewById<EditText>(R.id.edtBillNo).text = Editable.Factory.getInstance().newEditable("")
                    } else {
                        findViewById<EditText>(R.id.edtBillNo).error = "Bill No is Require"
                    }
                } else {
                    // Same steps as the GST branch, except no bill is needed and "" is stored.
                    orderArrayListName.add(findViewById<Spinner>(R.id.orderSpinner).selectedItem.toString())
                    orderArrayListOrderID.add(orderId)
                    orderArrayListIsUpdate.add("0")
                    orderArrayListID.add(0)
                    billArrayList.add("")
                    val adapter = ArrayAdapter(
                        applicationContext,
                        android.R.layout.simple_spinner_item,
                        orderNameArray
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.orderSpinner).adapter = adapter
                    transportOrderListAdapter.notifyDataSetChanged()
                    orderId = 0
                    findViewById<EditText>(R.id.edtBillNo).text = Editable.Factory.getInstance().newEditable("")
                }
            } else {
                // Reached while the placeholder is selected.
                Toast.makeText(applicationContext, "Select Order", Toast.LENGTH_SHORT).show()
            }
        }
        // Deletes the whole transport record, but only after the user confirms in the dialog.
        findViewById<TextView>(R.id.tvTransportDelete).setOnClickListener {

            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(
                    applicationContext.getString(R.string.no)
                ) { dialog, which -> dialog.dismiss() }
                .setPositiveButton(
                    applicationContext.getString(R.string.yes)
                ) { dialog, which ->
                    dialog.dismiss()
                    // The progress dialog stays up until the reply or failure arrives.
                    myPref.myProgressDialogShow()
                    val apiInterface = ApiClient.client!!.create(Api::class.java)
                    val req = apiInterface.deleteTransport(
                        "${myPref.getPref(myPref.USER_ID)}",
                        "${myPref.getPref(myPref.UID)}",
                        transportRefId
                    )
                    req.enqueue(object : Callback<InsertModel?> {
                        override fun onResponse(
                            call: Call<InsertModel?>,
                            response: Response<InsertModel?>
                        ) {
                            myPref.myProgressDialogDismiss()
                            // Retrofit gives no body for a non-2xx response. That case is routed
                            // to onFailure, so the user still sees a toast.
                            val res = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_staff_delete", res.toString())
                            // Status 1 counts as success and closes the screen. Any other status
                            // shows the server message and keeps the screen open.
                            if (res.status == 1) {
                                Toast.makeText(
                                    applicationContext,
                                    "" + res.message,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                                finish()
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    "" + res.message,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        }

                        override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_staff_delete_error", t.toString())
                            Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                        }
                    })
                }
                .show()
        }
        findViewById<TextView>(R.id.tvAddTransportDialog).setOnClickListener { transportDialog() }
    }

    /**
     * Fetches the record and fills the attached-order lists and transportID from its first
     * element, then chains into getTransportList.
     */
    private fun getTransportDetails(id: String) {
        myPref.myProgressDialogShow()
        val apiInterface = ApiClient.client!!.create(Api::class.java)
        val req = apiInterface.getTransportDetails(
            "${myPref.getPref(myPref.USER_ID)}",
            "${myPref.getPref(myPref.UID)}",
            id,
            transportRefId
        )

        req.enqueue(object : Callback<TransportDetails?> {
            override fun onResponse(
                call: Call<TransportDetails?>,
                response: Response<TransportDetails?>
            ) {
                myPref.myProgressDialogDismiss()
                val detailsModel = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_transport_details", detailsModel.toString())
                // An empty reply leaves the lists untouched and skips getTransportList, so the
                // transporter spinner stays unfilled.
                if (!detailsModel.isEmpty()) {
                    orderArrayListName.clear()
                    orderArrayListOrderID.clear()
                    orderArrayListIsUpdate.clear()
                    orderArrayListID.clear()

                    // The ids arrive as strings and are parsed with toInt, so a non-numeric value
                    // throws NumberFormatException inside this callback.
                    transportID = detailsModel[0].id.toInt()
                    // Only the first record's orders are used, in reply order, which becomes row
                    // order.
                    for (order in detailsModel[0].order) {
                        orderArrayListName.add(order.order_name)
                        orderArrayListOrderID.add(order.orderId.toInt())
                        orderArrayListID.add(order.id.toInt())
                        orderArrayListIsUpdate.add("" + order.isUpdated)
                        billArrayList.add(order.billNo)
                    }
                    // A new adapter is built over the same list instances.
                    transportOrderListAdapter = TransportOrderListAdapter(
                        this@TransportEditActivity,
                        orderArrayListName,
                        billArrayList
                    ) { orderName, position -> orderDeleteClicked(orderName, position) }
                    val recyclerView = findViewById<RecyclerView>(R.id.orderList)
                    recyclerView.adapter = transportOrderListAdapter
                    transportOrderListAdapter.notifyDataSetChanged()
                    // Called only after transportID is set, so the reloaded spinner can find and
                    // preselect this transporter.
                    getTransportList()
                }
            }

            override fun onFailure(call: Call<TransportDetails?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_transport_error", t.toString())
                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The order argument is the JSON payload. The checks run in order: a transporter must be
     * picked, then at least one entry must exist.
     */
    private fun updateTransport(order: String) {
        if (transportID == 0) {
            Toast.makeText(applicationContext, "Please Select Transporter", Toast.LENGTH_SHORT)
                .show()
        } else if (transportOrderListModel.isEmpty()) {
            Toast.makeText(applicationContext, "Please Select atleast 1 order", Toast.LENGTH_SHORT)
                .show()
        } else if (transportID != 0) {
            myPref.myProgressDialogShow()
            val apiInterface = ApiClient.client!!.create(Api::class.java)
            // Sends the user ids, the selected transporter, the record reference and the JSON
            // payload.
            val req = apiInterface.updateTransportOrderDetail(
                "${myPref.getPref(myPref.USER_ID)}",
                "${myPref.getPref(myPref.UID)}",
                transportID.toString(),
                transportRefId,
                order
            )

            req.enqueue(object : Callback<InsertModel?> {
                override fun onResponse(
                    call: Call<InsertModel?>,
                    response: Response<InsertModel?>
                ) {
                    myPref.myProgressDialogDismiss()
                    val res = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_transport", res.toString())
                    // On success the screen closes. Otherwise the server message is shown, and the
                    // lists stay as they were for another try.
                    if (res.status == 1) {
                        Toast.makeText(
                            applicationContext,
                            "" + res.message,
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "" + res.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Log.d("RES_transport_error", t.toString())
                    Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * position is the adapter row, which is the same index in all five aligned lists.
     */
    fun orderDeleteClicked(orderName: String?, position: Int) {
        // Read before removeAt shifts the lists. Rows added with Add More carry 0 here.
        val id = orderArrayListID[position]
        // The local rows are removed and redrawn before the request is sent, and they are not put
        // back if the request fails.
        orderArrayListName.removeAt(position)
        orderArrayListOrderID.removeAt(position)
        orderArrayListIsUpdate.removeAt(position)
        orderArrayListID.removeAt(position)
        billArrayList.removeAt(position)
        transportOrderListAdapter.notifyDataSetChanged()
        myPref.myProgressDialogShow()
        Log.d("user_id", "${myPref.getPref(myPref.USER_ID)}")
        Log.d("user_uid", "${myPref.getPref(myPref.UID)}")
        Log.d("RES_transport_delete_id", id.toString())
        val apiInterface = ApiClient.client!!.create(Api::class.java)
        // Only the attachment's row id is sent; the order itself is not named.
        val req = apiInterface.deleteTransportOrder(
            "${myPref.getPref(myPref.USER_ID)}",
            "${myPref.getPref(myPref.UID)}",
            id.toString()
        )

        req.enqueue(object : Callback<InsertModel?> {
            override fun onResponse(
                call: Call<InsertModel?>,
                response: Response<InsertModel?>
            ) {
                myPref.myProgressDialogDismiss()
                val res = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_transport_delete", res.toString())
                if (res.status == 1) {
                    Toast.makeText(
                        applicationContext,
                        "" + res.message,
                        Toast.LENGTH_LONG
                    )
                        .show()

                    // The lists were already changed before the request, so this only redraws.
                    transportOrderListAdapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(
                        applicationContext,
                        "" + res.message,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

            override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_transport_delete_er", t.toString())
                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Called once from onCreate, so its arrays are filled only once. No progress dialog is shown
     * for this load.
     */
    private fun getOrderList() {

        val apiInterface = ApiClient.client!!.create(Api::class.java)
        val call = apiInterface.getTransportOrderList(
            "${myPref.getPref(myPref.USER_ID)}",
            "${myPref.getPref(myPref.UID)}",
            "${myPref.getPref(myPref.SELECTED_FACTORY_ID)}"
        )

        call.enqueue(object : Callback<TransportOrder?> {
            override fun onResponse(
                call: Call<TransportOrder?>,
                response: Response<TransportOrder?>
            ) {
                val res = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", res.toString())
                // The placeholder at index 0 keeps each spinner position equal to its array index.
                orderNameArray.add("Select Order")
                orderIDArray.add("0")
                isGSTArray.add("0")
                if (!res.isEmpty()) {
                    for (i in res.indices) {
                        // For example, an order with orderNo 7 and name "X" is shown as "#7-X-"
                        // followed by its orderDate.
                        val s = "#" + res[i].orderNo + "-" + res[i].name + "-" +
                                res[i].orderDate
                        orderNameArray.add(s)
                        orderIDArray.add(res[i].id)
                        isGSTArray.add(res[i].is_gst)
                    }
                }
                val adapter = ArrayAdapter(
                    applicationContext,
                    android.R.layout.simple_spinner_item,
                    orderNameArray
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.orderSpinner).adapter = adapter
                findViewById<Spinner>(R.id.orderSpinner).onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Position 0 maps to 0. Any other position parses the aligned id, so a
                        // non-numeric id would throw here.
                        orderId =
                            if (position != 0) orderIDArray[position].toInt() else 0
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
            }

            // Only a generic toast is shown. The spinner stays empty, and no order can be picked.
            override fun onFailure(call: Call<TransportOrder?>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * Lets the user create a transporter for the selected factory. On success, it reloads the
     * transporter spinner.
     */
    private fun transportDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.add_transport_dialog)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvAddTransport).setOnClickListener {
            // Fields are checked in order, driver name, then number, then truck number, and only
            // the first empty one gets an error.
            if (dialog.findViewById<EditText>(R.id.edtDriverName).text.length == 0) {
                dialog.findViewById<EditText>(R.id.edtDriverName).error = "Driver Name is Require"
            } else if (dialog.findViewById<EditText>(R.id.edtDriverNumber).text.length == 0) {
                dialog.findViewById<EditText>(R.id.edtDriverNumber).error = "Driver Number is Require"
            } else if (dialog.findViewById<EditText>(R.id.edtTruckNo).text.length == 0) {
                dialog.findViewById<EditText>(R.id.edtTruckNo).error = "Truck Number is Require"
            } else {
                if (dialog.findViewById<EditText>(R.id.edtDriverName).text.length > 0
                    && dialog.findViewById<EditText>(R.id.edtDriverNumber).text.length > 0
                    && dialog.findViewById<EditText>(R.id.edtTruckNo).text.length > 0
                ) {
                    myPref.myProgressDialogShow()
                    val apiInterface = ApiClient.client!!.create(Api::class.java)
                    // Sends the driver name, driver number and truck number together with the
                    // selected factory id.
                    val req = apiInterface.addTransport(
                        "${myPref.getPref(myPref.USER_ID)}",
                        "${myPref.getPref(myPref.UID)}",
                        dialog.findViewById<EditText>(R.id.edtDriverName).text.toString(),
                        dialog.findViewById<EditText>(R.id.edtDriverNumber).text.toString(),
                        dialog.findViewById<EditText>(R.id.edtTruckNo).text.toString(),
                        "${myPref.getPref(myPref.SELECTED_FACTORY_ID)}"
                    )

                    req.enqueue(object : Callback<InsertModel?> {
                        override fun onResponse(
                            call: Call<InsertModel?>,
                            response: Response<InsertModel?>
                        ) {
                            myPref.myProgressDialogDismiss()
                            val res = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_transport", res.toString())
                            // The dialog closes on any parsed reply, success or not. After
                            // onFailure it stays open so the user can try again.
                            dialog.dismiss()
                            if (res.status == 1) {
                                Toast.makeText(
                                    applicationContext,
                                    "" + res.message,
                                    Toast.LENGTH_LONG
                                ).show()
                                // Reset so the reloaded spinner preselects the placeholder. The
                                // user must pick a transporter again before saving.
                                transportID = 0
                                getTransportList()
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    "" + res.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_transport_error", t.toString())
                            Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                        }
                    })
                }
            }
        }
        dialog.show()
    }

    /**
     * Used after details load and after a transporter is added. Each reply rebuilds the spinner
     * from scratch.
     */
    fun getTransportList() {
        val apiInterface = ApiClient.client!!.create(Api::class.java)
        val call = apiInterface.getTransportList(
            "${myPref.getPref(myPref.USER_ID)}",
            "${myPref.getPref(myPref.UID)}",
            "${myPref.getPref(myPref.SELECTED_FACTORY_ID)}",
            ""
        )

        call.enqueue(object : Callback<TransportList?> {
            override fun onResponse(
                call: Call<TransportList?>,
                response: Response<TransportList?>
            ) {
                val res = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_TransportList", res.toString())
                Log.d("RES_TransportList_id", transportID.toString())
                // The arrays are cleared when the reply arrives, just before the new adapter is
                // set, so a reload (after adding a transporter) does not append the placeholder
                // and entries a second time.
                transportNameArray.clear()
                transportIDArray.clear()
                transportNameArray.add("Select Transport")
                transportIDArray.add("0")
                if (!res.isEmpty()) {
                    for (i in res.indices) {
                        // The label is "name - driverNumber".
                        val s = res[i].name + " - " + res[i].driverNumber
                        transportNameArray.add(s)
                        transportIDArray.add(res[i].id)
                    }
                }
                val adapter = ArrayAdapter(
                    applicationContext,
                    android.R.layout.simple_spinner_item,
                    transportNameArray
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<SearchableSpinner>(R.id.transportSpinner).adapter = adapter
                // Preselects by id lookup, without animation. For example, transportID 42 with ids
                // ["0","17","42"] selects position 2, and transportID 0 selects the placeholder.
                findViewById<SearchableSpinner>(R.id.transportSpinner).setSelection(
                    transportIDArray.indexOf(transportID.toString()),
                    false
                )
                // Position 0 resets transportID to 0. Any other position parses the aligned id,
                // which updateTransport then sends.
                findViewById<SearchableSpinner>(R.id.transportSpinner).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            if (position != 0) {
                                transportID = transportIDArray[position].toInt()
                            } else {
                                transportID = 0
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {}
                    }
            }

            // A failed reload leaves the spinner as it was and only shows a generic toast.
            override fun onFailure(call: Call<TransportList?>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                    .show()
            }
        })
    }
}
