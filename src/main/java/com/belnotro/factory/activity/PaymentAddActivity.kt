/*
 * Records a new dealer payment. The screen loads dealers and then banks from the server into
 * spinners, collects the amount, payment type, bank details, date and remarks, checks them, and
 * posts them with addPayment. Selection listeners copy spinner positions into the integer id
 * fields, where 0 always means no choice, and the Save click reads those fields. The bank list is
 * requested only from inside the dealer list's success callback, so the two loads run one after
 * the other. A payment reply with status 1 closes the screen; any other reply or a network failure
 * leaves it open with a toast.
 */
package com.belnotro.factory.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.BankList
import com.belnotro.factory.model.Dealer
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref

import java.util.Calendar

import kotlinx.android.synthetic.main.payment_add.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Holds form state in fields shared by the spinner listeners, the date dialog and the Save click,
 * all running on the main thread.
 */
class PaymentAddActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any request, because every request reads the user id, UID or
     * factory id from it and uses it to show its progress dialog.
     */
    lateinit var myPref: MyPref

    /**
     * Each id stays 0 until the user picks a real row, and validation treats 0 as missing.
     */
    var dealerId: Int = 0
    var paymentTypeId: Int = 0
    var bankId: Int = 0

    /**
     * Null until the date dialog sets it to yyyy-MM-dd. The Save click refuses to send while it is
     * null or empty.
     */
    private var date: String? = null

    /**
     * Parallel lists: index i of the name list is the label at spinner position i, and index i of
     * the ID list is the id sent for it. Index 0 holds the placeholder label and "0".
     */
    var dealerNameArray = ArrayList<String>()
    var dealerIDArray = ArrayList<String>()

    var bankNameArray = ArrayList<String>()
    var bankIDArray = ArrayList<String>()


    /**
     * Index 0 is the prompt, so each position equals the payment type id sent to the server: Cash
     * 1, Cheque 2, Online 3.
     */
    private val paymentTypeNameArray = arrayOf("Payment Type", "Cash", "Cheque", "Online")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_add)
        // The !! throws if the activity theme supplies no action bar.
        supportActionBar!!.hide()

        // This sets the night mode for the whole app process, not just for this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        myPref = MyPref(this)

        var adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, paymentTypeNameArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        paymentTypeSpinner.adapter = adapter

        // A spinner reports position 0 as soon as its adapter is set, so paymentTypeId stays 0
        // until a real type is picked.
        paymentTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>, view: View?,
                position: Int, id: Long
            ) {
                // Position and id are the same number here; any position outside 0..3 would leave
                // the previous value.
                when (position) {
                    0 -> paymentTypeId = 0
                    1 -> paymentTypeId = 1
                    2 -> paymentTypeId = 2
                    3 -> paymentTypeId = 3
                }
            }
        }

        // Starts the dealer load, which in turn starts the bank load.
        getDealerList()

        // Checks run in a fixed order and stop at the first failure, which is shown as a field
        // error or a toast.
        tvPaymentAdd.setOnClickListener {

            val amount = edtAmount.text

            if (amount.isEmpty()) {
                edtAmount.error = "Amount is Required"
                return@setOnClickListener
            }

            if (dealerId == 0) {
                Toast.makeText(applicationContext, "Please Select Dealer", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (paymentTypeId == 0) {
                Toast.makeText(applicationContext, "Please Select payment Type", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // Every type other than Cash (id 1) needs a received bank, a from bank and a cheque
            // number. This applies to Cheque and Online alike.
            if (paymentTypeId != 1) {
                if (bankId == 0) {
                    Toast.makeText(
                        applicationContext,
                        "Please Select Received Bank",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            }
            if (paymentTypeId != 1) {
                val fromBank = edtFromBank.text

                if (fromBank.isEmpty()) {
                    edtFromBank.error = "From Bank is Required"
                    return@setOnClickListener
                }
            }

            if (paymentTypeId != 1) {
                val checkNo = edtChequeNo.text

                if (checkNo.isEmpty()) {
                    edtChequeNo.error = "Cheque No is Required"
                    return@setOnClickListener
                }
            }

            // The date is checked last, so a missing date is reported only after all other fields
            // pass.
            if (date == "" || date == null) {
                Toast.makeText(applicationContext, "Please Select Date", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                // Every earlier check returns on failure, so this condition holds whenever
                // execution reaches it.
                if (amount.length > 0 && dealerId != 0 && paymentTypeId != 0) {
                    myPref.myProgressDialogShow()
                    // ApiClient.client!! throws if the shared client is null.
                    val api: Api = ApiClient.client!!.create(Api::class.java)
                    // Arguments are positional. For Cash, bankId may still be 0, and the from bank
                    // and cheque fields are sent as whatever text they hold, possibly empty.
                    api.addPayment(
                        myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(),
                        edtAmount.text.toString(),
                        dealerId.toString(),
                        paymentTypeId.toString(),
                        bankId.toString(),
                        edtFromBank.text.toString(),
                        edtChequeNo.text.toString(),
                        date!!,
                        edtRemarks.text.toString(),
                        myPref.getPref(myPref.SELECTED_FACTORY_ID).toString()
                    )
                        .enqueue(object : Callback<InsertModel> {
                            override fun onResponse(
                                call: Call<InsertModel>,
                                response: Response<InsertModel>
                            ) {
                                myPref.myProgressDialogDismiss()
                                // A null body, such as one from an HTTP error code, becomes an
                                // HttpException routed through onFailure, so both cases end with
                                // the same toast.
                                val res = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_Payment_add", res.toString())

                                // Status 1 counts as saved: the server message is shown and the
                                // screen finishes. Otherwise the message is shown and the filled
                                // form stays for another try.
                                if (res.status == 1) {
                                    Toast.makeText(
                                        applicationContext,
                                        res.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    finish()
                                } else {
                                    Toast.makeText(
                                        applicationContext,
                                        res.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                            // Logs the error, shows a generic toast and closes the progress
                            // dialog; the form stays as entered.
                            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                                Log.d("RES_Payment_add_error", t.toString())

                                Toast.makeText(
                                    applicationContext,
                                    "Failed to load data",
                                    Toast.LENGTH_LONG
                                ).show()
                                myPref.myProgressDialogDismiss()
                            }
                        })
                }
            }
        }

        dateLayout.setOnClickListener {
            // The dialog opens on today's date on each click.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val datePickerDialog = DatePickerDialog(
                this@PaymentAddActivity, R.style.DialogTheme,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        view: DatePicker?,
                        year: Int,
                        monthOfYear: Int,
                        dayOfMonth: Int
                    ) {
                        // DatePicker months run 0 to 11, so one is added, and day and month are
                        // padded to two digits. Example: monthOfYear 2 and dayOfMonth 5 in year Y
                        // give date "Y-03-05" and show "05-03-Y".
                        var day: String = dayOfMonth.toString()
                        var month: String = (monthOfYear + 1).toString()
                        if (dayOfMonth < 10) {
                            day = "0$dayOfMonth"
                        }
                        if (monthOfYear + 1 < 10) {
                            month = "0" + (monthOfYear + 1)
                        }
                        // sent as yyyy-MM-dd, shown as dd-MM-yyyy
                        date = "$year-$month-$day"
                        tvDate.text = "$day-$month-$year"
                    }
                }, year, month, day
            )
            if (!datePickerDialog.isShowing)
                datePickerDialog.show()
        }
        // Routes the back image through the dispatcher, so registered back callbacks run as they
        // would for the system back button.
        imgBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

    }


    /**
     * Fetches dealers for the current user. On a non-empty reply it fills the dealer spinner and
     * then calls getBankList.
     */
    private fun getDealerList() {
        myPref.myProgressDialogShow()
        val api: Api = ApiClient.client!!.create(Api::class.java)
        api.getDealerList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString()
        )
            .enqueue(object : Callback<Dealer> {
                override fun onResponse(
                    call: Call<Dealer>,
                    response: Response<Dealer>
                ) {

                    // Dismissed before the body check, so the dialog also closes on the null-body
                    // path.
                    myPref.myProgressDialogDismiss()
                    val res = response.body() ?: return onFailure(call, HttpException(response))

                    // On an empty list nothing is added, no listener is set and getBankList is not
                    // called. dealerId and bankId then stay 0, and Save stops at "Please Select
                    // Dealer".
                    if (res.isNotEmpty()) {

                        // The placeholder goes in first so that spinner position 0 maps to id "0".
                        dealerNameArray.add("Select Dealer")
                        dealerIDArray.add("0")

                        for (i in 0 until res.size) {
                            // The label joins firm name and dealer code with " - ", so firm "A"
                            // with code "7" shows "A - 7".
                            dealerNameArray.add(res[i].firm_name + " - " + res[i].dealer_code)
                            dealerIDArray.add(res[i].id)
                        }

                        val adapter: ArrayAdapter<String> =
                            ArrayAdapter(
                                applicationContext,
                                android.R.layout.simple_spinner_item,
                                dealerNameArray
                            )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        dealerSpinner.adapter = adapter

                        dealerSpinner.onItemSelectedListener = object :
                            AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }

                            override fun onItemSelected(
                                parent: AdapterView<*>, view: View?,
                                position: Int, id: Long
                            ) {
                                // toInt throws NumberFormatException if a server id is not a plain
                                // integer.
                                dealerId = dealerIDArray[position].toInt()
                            }
                        }
                        // Called here so the bank request starts only once the dealer spinner is
                        // filled.
                        getBankList()
                    }
                }

                // Shows the generic toast; no bank list is requested after a dealer failure.
                override fun onFailure(call: Call<Dealer>, t: Throwable) {

                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

    /**
     * Fetches banks into the received-bank spinner, in the same way as getDealerList, with "Select
     * Received Bank" at position 0.
     */
    private fun getBankList() {
        myPref.myProgressDialogShow()
        val api: Api = ApiClient.client!!.create(Api::class.java)
        api.getBankList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString()
        )
            .enqueue(object : Callback<BankList> {
                override fun onResponse(
                    call: Call<BankList>,
                    response: Response<BankList>
                ) {

                    myPref.myProgressDialogDismiss()
                    val res = response.body() ?: return onFailure(call, HttpException(response))

                    // With an empty list the bank spinner gets no adapter, so non-Cash payments
                    // cannot pass validation.
                    if (res.isNotEmpty()) {

                        bankNameArray.add("Select Received Bank")
                        bankIDArray.add("0")

                        for (i in 0 until res.size) {
                            bankNameArray.add(res[i].bankName)
                            bankIDArray.add(res[i].id)
                        }

                        val adapter: ArrayAdapter<String> =
                            ArrayAdapter(
                                applicationContext,
                                android.R.layout.simple_spinner_item,
                                bankNameArray
                            )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        bankSpinner.adapter = adapter

                        bankSpinner.onItemSelectedListener = object :
                            AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }

                            override fun onItemSelected(
                                parent: AdapterView<*>, view: View?,
                                position: Int, id: Long
                            ) {
                                // Uses the same mapping as dealers, so position 0 gives bankId 0.
                                bankId = bankIDArray[position].toInt()
                            }
                        }
                    }
                }

                // A failure leaves bankId at 0; Cash payments can still be saved because they skip
                // the bank check.
                override fun onFailure(call: Call<BankList>, t: Throwable) {

                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                        .show()
                }
            })
    }


}
