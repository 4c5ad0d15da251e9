/*
 * Shows one order loaded from the server and lets the user approve or disapprove it, dial the
 * dealer, or change a product's rate. onCreate reads the order id and status from the launching
 * intent, chooses between the status controls and the dispatch block, and starts getOrderDetails,
 * whose callback fills every view, the status spinner and the product list. The spinner writes
 * statusId, which orderStatusChangeApi sends before closing the screen on success. The product
 * list's rate callback opens productRateEditClick, which posts the new rate with orderDetailsId
 * and then reloads the order, so both updates depend on a finished details load.
 */
package com.belnotro.factory.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.belnotro.factory.R
import com.belnotro.factory.adapter.ProductListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.model.OrderDetails
import com.belnotro.factory.utils.MyPref
import kotlinx.android.synthetic.main.order_details.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OrderDetailsActivity : AppCompatActivity() {
    /**
     * Status code sent by orderStatusChangeApi; it is 0 until the order loads, and 0 makes that
     * method show a prompt instead of calling the server.
     */
    var statusId = 0
    lateinit var myPref: MyPref
    /**
     * Order id from the intent, used for loading, status changes and the reload after a rate edit;
     * a missing extra becomes the text "null" through toString.
     */
    var id = ""
    /**
     * Only ever compared with "Dispatched" in onCreate.
     */
    var status = ""
    /**
     * statusNameArray and statusIDArray are parallel: position 0 pairs "Approve" with "2" and
     * position 1 pairs "Disapprove" with "3", so the spinner shows names while its listener reads
     * ids at the same index.
     */
    var statusNameArray = ArrayList<String>()
    var statusIDArray = ArrayList<String>()
    /**
     * Id of the first record in the details response, empty until a load succeeds;
     * updateProductRate sends this rather than the intent id.
     */
    var orderDetailsId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_details)
        // Forces the light theme for the app regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        supportActionBar!!.hide()
        myPref = MyPref(this)

        val i = intent
        if (i != null) {
            id = i.getStringExtra("id").toString()
            status = i.getStringExtra("status").toString()
            getOrderDetails(id)

            // A dispatched order gets no status controls; the driver and truck block is shown in
            // their place.
            if (status == "Dispatched"){
                statusRelativeLayout.visibility = View.GONE
                tvOrderUpdate.visibility = View.GONE
                dispatchedDetails.visibility = View.VISIBLE
            }else{
                statusRelativeLayout.visibility = View.VISIBLE
                tvOrderUpdate.visibility = View.VISIBLE
                dispatchedDetails.visibility = View.GONE
            }

        }

        // These fill after getOrderDetails is enqueued, but its callback runs on the main thread
        // only after onCreate returns, so the arrays are complete before the spinner adapter is
        // built.
        statusNameArray.add("Approve")
        statusNameArray.add("Disapprove")
        statusIDArray.add("2")
        statusIDArray.add("3")

        tvOrderUpdate.setOnClickListener {
            orderStatusChangeApi()
        }
        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        tvDealerMob.setOnClickListener {
            checkPermission()
        }
    }

    /**
     * Dials straight away when CALL_PHONE is granted; otherwise it asks with request code 42 only
     * when no rationale is suggested, and the answer arrives in onRequestPermissionsResult. When a
     * rationale is suggested, this tap neither asks nor dials.
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CALL_PHONE
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    42
                )
            }
        } else {
            callPhone()
        }
    }

    fun callPhone() {
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
        // tvDealerMob holds text from Html.fromHtml, so the underline tags are not part of the
        // number.
        if (tvDealerMob.text.isNotEmpty()) {
            startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + tvDealerMob.text)
                )
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 42 matches the code used in checkPermission; only the first result is read because a
        // single permission was requested.
        if (requestCode == 42) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone()
            }
        }
    }

    private fun orderStatusChangeApi() {
        Log.d("orderstatus_USER_ID",myPref.getPref(myPref.USER_ID).toString())
        Log.d("orderstatus_UID",myPref.getPref(myPref.UID).toString())
        Log.d("orderstatus_id",id)
        Log.d("orderstatus_statusId",statusId.toString())
        Log.d("orderstatus_factoryId",myPref.getPref(myPref.SELECTED_FACTORY_ID).toString())

        // statusId is 0 only before the order has loaded, so this also blocks submitting from an
        // unloaded screen.
        if (statusId != 0){
            myPref.myProgressDialogShow()
            (ApiClient.client!!.create(Api::class.java).changeOrderStatus(
                myPref.getPref(myPref.USER_ID).toString(),
                myPref.getPref(myPref.UID).toString(),
                id,
                myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
                statusId.toString()
            )).enqueue(object : Callback<InsertModel> {
                override fun onResponse(
                    call: Call<InsertModel>,
                    response: Response<InsertModel>
                ) {
                    myPref.myProgressDialogDismiss()
                    // A null body, as Retrofit gives for a non-2xx response, goes to onFailure
                    // wrapped in an HttpException so the same toast appears.
                    val res = response.body() ?: return onFailure(call, HttpException(response))
                    // Status 1 means the change was accepted: the server's message is shown and
                    // the screen closes; any other status shows the message and keeps the screen
                    // open.
                    if (res.status ==1) {
                        Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG)
                            .show()
                        finish()
                    } else {
                        Toast.makeText(applicationContext, "" + res.message, Toast.LENGTH_LONG)
                            .show()
                    }
                }

                override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }

            })
        }else{
            Toast.makeText(applicationContext,"Please Select Status", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called from onCreate and again after each successful rate update; each call rebuilds the
     * spinner adapter, its listener and the product list adapter from the fresh response.
     */
    fun getOrderDetails(id:String) {
        Log.d("factory_order_id",id)
        myPref.myProgressDialogShow()
        (ApiClient.client!!.create(Api::class.java).getOrderDetails(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            id,
        )).enqueue(object : Callback<OrderDetails> {
            override fun onResponse(
                call: Call<OrderDetails>,
                response: Response<OrderDetails>
            ) {

                myPref.myProgressDialogDismiss()
                // The body is a list and only its first element is used; an empty list dismisses
                // the progress dialog and leaves every view unchanged.
                val mOrderDetailsList = response.body() ?: return onFailure(call, HttpException(response))
                if (mOrderDetailsList.isNotEmpty()) {
                    orderDetailsId = mOrderDetailsList[0].id
                    tvDate.text = mOrderDetailsList[0].orderDate
                    tvOrderNo.text = "#"+mOrderDetailsList[0].orderNo
                    tvDealerCode.text = mOrderDetailsList[0].dealer_code
                    tvDealer.text = mOrderDetailsList[0].firm_name
                    // The number is wrapped in underline tags so it reads as tappable; API 24 and
                    // later use the FROM_HTML_MODE_COMPACT overload, older versions the
                    // single-argument form.
                    val htmlString = "<u>" + mOrderDetailsList[0].phone_no + "</u>"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvDealerMob.text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        tvDealerMob.text = Html.fromHtml(htmlString)
                    }
                    tvDistrict.text = mOrderDetailsList[0].district_name
                    tvCenter.text = mOrderDetailsList[0].center
                    tvPlant.text = mOrderDetailsList[0].factoryName
                    tvDeliveryLocation.text = mOrderDetailsList[0].location
                    tvRemarks.text = mOrderDetailsList[0].remark

                    // These branches only switch the checkboxes and GST number layout on; the
                    // isGst "0" case further down hides the whole GST block and its divider.
                    if (mOrderDetailsList[0].isGst =="1"){
                        checkBoxGST.isChecked = true
                        gstNoLayout.visibility = View.VISIBLE
                    }
                    tvGSTNo.text = mOrderDetailsList[0].gst_no

                    if (mOrderDetailsList[0].exFactory == "1"){
                        checkBoxExFacory.isChecked = true
                    }
                    tvDriverName.text = mOrderDetailsList[0].driver_name
                    tvDriverNumber.text = mOrderDetailsList[0].driver_number
                    tvTruckNo.text = mOrderDetailsList[0].truck_no

                    tvTotalAmount.text = "₹ " + mOrderDetailsList[0].totalAmount

                    if (mOrderDetailsList[0].isGst == "0"){
                        gstLayout.visibility = View.GONE
                        viewLine.visibility = View.GONE
                    }

                    // Maps codes "1" to "4" to their labels; any other value leaves whatever text
                    // the view already had.
                    when (mOrderDetailsList[0].orderStatus) {
                        "1"->{
                            tvCurrentStatus.text = "Pending"
                        }
                        "2"->{
                            tvCurrentStatus.text = "Approve"
                        }
                        "3"->{
                            tvCurrentStatus.text = "Disapprove"
                        }
                        "4"->{
                            tvCurrentStatus.text = "Dispatched"
                        }
                    }

                    val adapter = ArrayAdapter(
                        applicationContext,
                        android.R.layout.simple_spinner_item,
                        statusNameArray
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    statusSpinner.adapter = adapter
                    // orderStatus must be numeric text for toInt to succeed.
                    statusId = mOrderDetailsList[0].orderStatus.toInt()
                    // indexOf gives 0 for "2", 1 for "3" and -1 for any other code such as "1";
                    // setSelection is called with animate false, and the listener below is
                    // attached only after this initial selection.
                    val spinnerPosition = statusIDArray.indexOf(mOrderDetailsList[0].orderStatus)
                    statusSpinner.setSelection(spinnerPosition,false)

                    statusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Turns the chosen row into its code, e.g. position 1 reads "3" from
                            // statusIDArray and sets statusId to 3.
                            statusId = statusIDArray[position].toInt()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }
                    }

                    productList.layoutManager = LinearLayoutManager(applicationContext)
                    // The adapter receives the product list, exFactory and orderStatus, and a
                    // lambda that forwards a tapped product's id and current rate to
                    // productRateEditClick.
                    productList.adapter = ProductListAdapter(this@OrderDetailsActivity,mOrderDetailsList[0].product,mOrderDetailsList[0].exFactory,mOrderDetailsList[0].orderStatus){productID,productRate ->
                        productRateEditClick(productID,productRate)
                    }
                }
            }

            override fun onFailure(call: Call<OrderDetails>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }

        })

    }
    /**
     * Opens a cancelable dialog prefilled with the product's current rate; its button posts the
     * typed rate for this product against orderDetailsId.
     */
    fun productRateEditClick(productID: String, productRate: String) {
        val productEditDialog = Dialog(this@OrderDetailsActivity)
        productEditDialog.setContentView(R.layout.rate_update_dialog)
        val window: Window? = productEditDialog.window
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        productEditDialog.setCancelable(true)

        val edtProductRate =  productEditDialog.findViewById<EditText>(R.id.edtProductRate)
        edtProductRate.text = Editable.Factory.getInstance().newEditable(productRate)

        val tvUpdatebt =  productEditDialog.findViewById<TextView>(R.id.tvUpdateProduct)
        tvUpdatebt.setOnClickListener {
            // An empty rate sets an error on the field and keeps the dialog open without calling
            // the server.
            if (edtProductRate.text.isEmpty()) {
                edtProductRate.error = "Rate is Require"
            } else  {
                myPref.myProgressDialogShow()
                (ApiClient.client!!.create(Api::class.java).updateProductRate(
                    myPref.getPref(myPref.USER_ID).toString(),
                    myPref.getPref(myPref.UID).toString(),
                    orderDetailsId,
                    productID,
                    edtProductRate.text.toString()
                )).enqueue(object : Callback<InsertModel> {
                    override fun onResponse(
                        call: Call<InsertModel>,
                        response: Response<InsertModel>
                    ) {
                        myPref.myProgressDialogDismiss()
                        val res = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES",res.toString())
                        if (res.status ==1) {
                            Toast.makeText(
                                applicationContext,
                                "" + res.message,
                                Toast.LENGTH_LONG
                            )
                                .show()
                            // Reloading the order refreshes the product list so the new rate
                            // appears.
                            getOrderDetails(id)
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "" + res.message,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    }

                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        Log.d("RES",t.toString())
                        // Shows the throwable's own text instead of a fixed message.
                        Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                    }

                })
                // The dialog closes as soon as the request is queued, before any response arrives,
                // so results are reported only through toasts.
                productEditDialog.dismiss()
            }
        }
        productEditDialog.show()
    }
}
