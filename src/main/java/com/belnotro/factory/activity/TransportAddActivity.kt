/*
 * Screen that assigns one or more orders to a transport and submits them in one request. On
 * creation it fetches the transports and the orders at the same time into two spinners, each led
 * by a placeholder at index 0 whose id is "0", and the spinner listeners keep transportID and
 * orderId at the chosen id or 0. "Add more" moves the selected order and its bill number into
 * three parallel lists shown in a RecyclerView, and a row's delete removes the same index from all
 * three. Submitting rebuilds the order list from those lists plus any order still selected,
 * serializes it with Gson and sends it with the transport id. A dialog can create a new transport,
 * after which the transport list reloads.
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.belnotro.factory.R
import com.belnotro.factory.adapter.TransportOrderListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.model.TransportList
import com.belnotro.factory.model.TransportOrder
import com.belnotro.factory.model.TransportOrderListModel
import com.belnotro.factory.utils.MyPref

import kotlinx.android.synthetic.main.transport_add.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Holds two kinds of order state: the pending orders already added with "Add more", and the single
 * order currently chosen in the spinner. Submitting sends both kinds together.
 */
class TransportAddActivity : AppCompatActivity() {

    lateinit var myPref: MyPref

    /**
     * orderArrayListName, orderArrayListID and billArrayList form one pending row per index. They
     * are added to and removed from together, so the submit loop can read billArrayList at every
     * index of orderArrayListID.
     */
    var orderArrayListName=ArrayList<String>()
    var orderArrayListID=ArrayList<Int>()
    var billArrayList=ArrayList<String>()
    /**
     * orderNameArray, orderIDArray and isGSTArray are aligned by index with the order spinner's
     * positions, including the placeholder at 0.
     */
    var orderNameArray=ArrayList<String>()
    var orderIDArray=ArrayList<String>()
    var isGSTArray=ArrayList<String>()

    /**
     * Aligned by index with the transport spinner's positions. Index 0 holds the "Select
     * Transport" placeholder with id "0".
     */
    var transportNameArray=ArrayList<String>()
    var transportIDArray=ArrayList<String>()

    /**
     * 0 means no order is selected. Otherwise it holds the id parsed from orderIDArray at the
     * spinner position.
     */
    var orderId=0
    /**
     * 0 means no transport is selected, and addTransport refuses to send in that case.
     */
    var transportID=0
    private var transportList: TransportOrderListModel? = null
    private lateinit var transportOrderListAdapter: TransportOrderListAdapter
    /**
     * Rebuilt from scratch on every submit tap, so entries from an earlier rejected tap are not
     * sent twice.
     */
    private val transportOrderListModel=ArrayList<TransportOrderListModel.Order>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transport_add)
        supportActionBar!!.hide()

        // Forces the light theme for the app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        myPref= MyPref(this)
        // Both requests run asynchronously and can finish in either order. Only getOrderList shows
        // and dismisses the progress dialog.
        getTransportList()
        getOrderList()

        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        val layoutManager=
            LinearLayoutManager(
                applicationContext,
            )
        orderList.layoutManager=layoutManager
        transportOrderListAdapter =
            TransportOrderListAdapter(
                this,
                orderArrayListName,
                billArrayList,
            ){
                    // The row's delete action passes its position, and orderDeleteClicked uses
                    // that position as the index into all three pending lists.
                    orderName,position-> orderDeleteClicked(orderName,position)
            }
        orderList.adapter=transportOrderListAdapter
        transportOrderListAdapter.notifyDataSetChanged()

        tvTransportAdd.setOnClickListener {
            transportOrderListModel.clear()
            // Example: pending ids [12, 15] with bills ["B1", ""] become Order("12","B1","0") and
            // Order("15","","0"). The third field is always "0".
            repeat(orderArrayListID.size){
                transportOrderListModel.add(
                    TransportOrderListModel.Order(
                    orderArrayListID[it].toString(),
                        billArrayList[it],
                        "0")
                )
            }

            // A still-selected order is sent along with the pending ones without pressing "Add
            // more" first.
            if (orderId!= 0){
                // orderId came from orderIDArray, so its string form is looked up again to find
                // the matching isGSTArray entry at the same index.
                val pos=orderIDArray.indexOf(orderId.toString())
                val check=isGSTArray[pos]
                // GST orders need a bill number
                if (check=="1"){
                    if (edtBillNo.text.isNotEmpty()){
                        transportOrderListModel.add(
                            TransportOrderListModel.Order(
                                orderId.toString(),
                                edtBillNo.text.toString(),
                                "0")
                        )
                        transportList= TransportOrderListModel(transportOrderListModel)
                        addTransport(Gson().toJson(transportList))
                    }else{
                        // Nothing is sent in this case. The pending rows stay in place, and the
                        // user can fill in the bill number and tap again.
                        edtBillNo.error="Bill No is Require"
                    }
                }else{
                    // For a non-GST order, the bill field is sent as typed, even when it is empty.
                    transportOrderListModel.add(
                        TransportOrderListModel.Order(
                            orderId.toString(),
                            edtBillNo.text.toString(),
                            "0")
                    )
                    transportList= TransportOrderListModel(transportOrderListModel)
                    addTransport(Gson().toJson(transportList))
                }

            }else{
                // With no order selected, only the pending rows are sent. If there are none,
                // addTransport shows the "at least 1 order" message instead.
                transportList= TransportOrderListModel(transportOrderListModel)
                addTransport(Gson().toJson(transportList))
            }
        }

        tvTransportAddMore.setOnClickListener {
            if (orderId!= 0){
                val pos=orderIDArray.indexOf(orderId.toString())
                val check=isGSTArray[pos]
                if (check=="1"){
                    if (edtBillNo.text.isNotEmpty()){
                        // The stored name is the spinner label, formatted
                        // "#orderNo-name-orderDate" by getOrderList.
                        orderArrayListName.add(orderSpinner.selectedItem.toString())
                        orderArrayListID.add(orderId)
                        billArrayList.add(edtBillNo.text.toString())
                        val adapter=
                            ArrayAdapter(
                                applicationContext,
                                android.R.layout.simple_spinner_item,
                                orderNameArray
                            )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        // Setting a fresh adapter returns the spinner to the "Select Order"
                        // placeholder. orderId is also zeroed directly below, so the next tap sees
                        // no selection without waiting for the listener.
                        orderSpinner.adapter=adapter
                        transportOrderListAdapter.notifyDataSetChanged()
                        orderId=0
                        edtBillNo.text= Editable.Factory.getInstance().newEditable("")
                    }else{
                        edtBillNo.error="Bill No is Require"
                    }
                }else{
                    orderArrayListName.add(orderSpinner.selectedItem.toString())
                    orderArrayListID.add(orderId)
                    // Non-GST orders always get an empty bill in the pending list, even if the
                    // bill field holds text.
                    billArrayList.add("")
                    val adapter=
                        ArrayAdapter(
                            applicationContext,
                            android.R.layout.simple_spinner_item,
                            orderNameArray
                        )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    orderSpinner.adapter=adapter
                    transportOrderListAdapter.notifyDataSetChanged()
                    orderId=0
                    edtBillNo.text= Editable.Factory.getInstance().newEditable("")
                }

            }else{
                Toast.makeText(applicationContext,"Select Order",Toast.LENGTH_SHORT).show()
            }
        }

        tvAddTransportDialog.setOnClickListener {
            transportDialog()
        }

    }

    /**
     * The transport check runs before the empty-list check, so with neither present the user is
     * asked for a transport first. toJson is passed through unchanged as the last request field.
     */
    private fun addTransport(toJson: String) {
        if (transportID==0){
            Toast.makeText(applicationContext,"Please Select Transport",Toast.LENGTH_SHORT).show()
        }else if (transportOrderListModel.isEmpty()){
            Toast.makeText(applicationContext,"Please Select at least 1 order",Toast.LENGTH_SHORT).show()
        }else{
            if (transportID!=0){
                myPref.myProgressDialogShow()
                // The request is sent with the stored user id, uid, the transport id, the selected
                // factory id and the JSON order list.
                ApiClient.client!!.create(Api::class.java).addTransportDetail(
                    myPref.getPref(myPref.USER_ID).toString(),
                    myPref.getPref(myPref.UID).toString(),
                    transportID.toString(),
                    myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
                    toJson
                ).enqueue(object : Callback<InsertModel>{
                    override fun onResponse(
                        call: Call<InsertModel>,
                        response: Response<InsertModel>
                    ) {
                        myPref.myProgressDialogDismiss()
                        // A missing body, as on a non-2xx reply, is wrapped in an HttpException
                        // and handled by onFailure, so the user sees one error path.
                        val res=response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES_transport",res.toString())
                        // Only status 1 closes the screen. Any other status shows the server
                        // message and keeps the pending rows so the user can retry.
                        if (res.status==1){
                            Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                            finish()
                        }else{
                            Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                        }
                    }

                    // This path handles both network errors and the HttpException built above. The
                    // pending lists are left untouched.
                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        t.printStackTrace()
                        Log.d("RES_transport_error",t.toString())
                        Toast.makeText(applicationContext,""+t,Toast.LENGTH_LONG).show()
                    }

                })
            }
        }
    }

    /**
     * position is the row position. It removes the same index from all three parallel lists to
     * keep them aligned.
     */
    private fun orderDeleteClicked(orderName: String, position: Int) {
        orderArrayListName.removeAt(position)
        orderArrayListID.removeAt(position)
        billArrayList.removeAt(position)
        transportOrderListAdapter.notifyDataSetChanged()
    }

    /**
     * Appends to the three order arrays without clearing them first. In this activity it is called
     * only from onCreate.
     */
    private fun getOrderList() {
        myPref.myProgressDialogShow()
        ApiClient.client!!.create(Api::class.java).getTransportOrderList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
        ).enqueue(object : Callback<TransportOrder>{
            override fun onResponse(
                call: Call<TransportOrder>,
                response: Response<TransportOrder>
            ) {
                myPref.myProgressDialogDismiss()
                val res=response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList",res.toString())
                // The placeholder goes in at index 0 of all three arrays, so a spinner position
                // indexes each of them directly. Its GST flag is "0".
                orderNameArray.add("Select Order")
                orderIDArray.add("0")
                isGSTArray.add("0")
                // With an empty reply, the spinner shows only the placeholder, and orderId can
                // never become non-zero.
                if (res.isNotEmpty()){
                    repeat(res.size){
                        val name=
                            "#"+res[it].orderNo+"-"+res[it].name+"-"+res[it].orderDate
                        orderNameArray.add(name)
                        orderIDArray.add(res[it].id)
                        isGSTArray.add(res[it].is_gst)
                    }
                    Log.d("isGST_array",isGSTArray.toString())
                }
                val adapter=
                    ArrayAdapter(
                        applicationContext,
                        android.R.layout.simple_spinner_item,
                        orderNameArray
                    )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                orderSpinner.adapter=adapter
                // The listener is attached after the adapter, and it reports the initial position
                // 0 as orderId 0.
                orderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (position != 0) {
                            // Example: picking position 2 reads orderIDArray[2], the id of the
                            // second order in the reply, because index 0 is the placeholder.
                            orderId=Integer.parseInt(orderIDArray[position])
                        }else{
                            orderId=0
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
            }

            // On failure, the order spinner gets no adapter and orderId stays 0, so only a submit
            // with no order selected can reach addTransport.
            override fun onFailure(call: Call<TransportOrder>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext,"Failed to load data",Toast.LENGTH_LONG).show()
            }
        })
    }
    /**
     * The selection is cleared first and the lists when the reply arrives, so reloading after a
     * transport is added does not duplicate entries. It also forces the transport to be picked again.
     */
    fun getTransportList(){
        transportID=0
        ApiClient.client!!.create(Api::class.java).getTransportList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
            ""
        ).enqueue(object :
            Callback<TransportList> {
            override fun onResponse(
                call: Call<TransportList>,
                response: Response<TransportList>
            ) {
                val res=response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList",res.toString())
                // The lists are cleared only when a reply arrives. A failed reload leaves the
                // previous entries in the lists while transportID stays 0.
                transportNameArray.clear()
                transportIDArray.clear()
                transportNameArray.add("Select Transport")
                transportIDArray.add("0")
                if (res.isNotEmpty()){
                    repeat(res.size){
                        // The label shows the transport's name and driver number, for example
                        // "name - driverNumber". Only the id is kept for the request.
                        val name=res[it].name+" - "+res[it].driverNumber
                        transportNameArray.add(name)
                        transportIDArray.add(res[it].id)
                    }
                }
                val adapter=
                    ArrayAdapter(
                        applicationContext,
                        android.R.layout.simple_spinner_item,
                        transportNameArray
                    )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                transportSpinner.adapter=adapter
                transportSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (position != 0) {
                            // Example: position 3 parses transportIDArray[3], the third transport
                            // in the reply.
                            transportID=Integer.parseInt(transportIDArray[position])
                        }else{
                            transportID=0
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
            }

            // No progress dialog is dismissed here, because this request never shows one. When it
            // is called from the dialog flow, that progress dialog has already been dismissed.
            override fun onFailure(call: Call<TransportList>, t: Throwable) {
                Toast.makeText(applicationContext,"Failed to load data",Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * A new Dialog and fresh listeners are built on each tap. The entered values are read straight
     * from its EditText fields when the add button is pressed.
     */
    private fun transportDialog(){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.add_transport_dialog)
        // Clears the window's own background, so only the layout's drawing shows.
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvAddTransport).setOnClickListener {
            // The fields are checked in order: driver name, driver number, truck number. Only the
            // first empty one gets an error on each tap.
            if (dialog.findViewById<EditText>(R.id.edtDriverName).text.isEmpty()){
                dialog.findViewById<EditText>(R.id.edtDriverName).error="Driver Name is Require"
            }else if (dialog.findViewById<EditText>(R.id.edtDriverNumber).text.isEmpty()){
                dialog.findViewById<EditText>(R.id.edtDriverNumber).error="Driver Number is Require"
            }else if (dialog.findViewById<EditText>(R.id.edtTruckNo).text.isEmpty()){
                dialog.findViewById<EditText>(R.id.edtTruckNo).error="Truck Number is Require"
            }else if (dialog.findViewById<EditText>(R.id.edtDriverName).text.isNotEmpty() &&
                dialog.findViewById<EditText>(R.id.edtDriverNumber).text.isNotEmpty() &&
                dialog.findViewById<EditText>(R.id.edtTruckNo).text.isNotEmpty()){
                myPref.myProgressDialogShow()
                // This is the Api's addTransport, not this activity's method of the same name. It
                // sends the user id, uid, driver name, driver number, truck number and selected
                // factory id.
                ApiClient.client!!.create(Api::class.java).addTransport(
                    myPref.getPref(myPref.USER_ID).toString(),
                    myPref.getPref(myPref.UID).toString(),
                    dialog.findViewById<EditText>(R.id.edtDriverName).text.toString(),
                    dialog.findViewById<EditText>(R.id.edtDriverNumber).text.toString(),
                    dialog.findViewById<EditText>(R.id.edtTruckNo).text.toString(),
                    myPref.getPref(myPref.SELECTED_FACTORY_ID).toString()
                ).enqueue(object : Callback<InsertModel>{
                    override fun onResponse(
                        call: Call<InsertModel>,
                        response: Response<InsertModel>
                    ) {
                        myPref.myProgressDialogDismiss()
                        val res=response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES_transport",res.toString())
                        // The dialog closes on any server status. On a network failure or an HTTP
                        // error it stays open and keeps what was typed.
                        dialog.dismiss()
                        if (res.status==1){
                            Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                            // A successful add reloads the spinner, so the new transport appears.
                            // Any transport chosen before must be chosen again.
                            getTransportList()
                        }else{
                            Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        Log.d("RES_transport_error",t.toString())
                        Toast.makeText(applicationContext,""+t,Toast.LENGTH_LONG).show()
                    }

                })
            }
        }
        // The dialog can be cancelled by back or by an outside touch, because setCancelable is
        // true. Nothing is sent in that case.
        dialog.show()
    }

}
