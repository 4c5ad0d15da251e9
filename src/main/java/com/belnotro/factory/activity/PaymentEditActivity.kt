/*
 * Edits or deletes one payment. The payment's fields come from intent extras and fill the form,
 * and the dealer and bank spinners are loaded one after the other from the API, each preselected
 * from the ids in those extras. Spinner listeners and the date picker keep dealerId,
 * paymentTypeId, bankId and date current. Saving checks these and sends updatePayment, and
 * deleting sends deletePayment after a confirmation dialog. Either call closes the screen when the
 * server answers with status 1.
 */
package com.belnotro.factory.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.BankList
import com.belnotro.factory.model.Dealer
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref

import java.time.Month
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.payment_add.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class PaymentEditActivity : AppCompatActivity() {
    lateinit var myPref : MyPref
    /**
     * Parallel to dealerIDArray: the same index gives a dealer's label and its id, and index 0
     * holds a placeholder with id "0". Spinner positions therefore map straight to ids.
     */
    var dealerNameArray = ArrayList<String>()
    var dealerIDArray = ArrayList<String>()
    /**
     * Zero means no dealer, bank or payment type is chosen, and the save check rejects a zero
     * dealerId or paymentTypeId.
     */
    var dealerId = 0
    var paymentTypeId = 0
    var bankId = 0
    /**
     * Parallel to bankIDArray in the same way as the dealer arrays, with the "0" placeholder at
     * index 0.
     */
    var bankNameArray=ArrayList<String>()
    var bankIDArray=ArrayList<String>()
    /**
     * Holds the date in year-month-day form, which is what updatePayment sends. The label tvDate
     * shows day-month-year instead.
     */
    var date=""

    /**
     * The array index is the payment type id sent to the server: 0 is the placeholder, then 1
     * Cash, 2 Cheque, 3 Online.
     */
    private var paymentTypeNameArray = arrayOf("Payment Type","Cash","Cheque","Online")
    /**
     * Id of the payment being edited, taken from the "id" extra and sent with both update and
     * delete.
     */
    var id=""

    /**
     * The listeners below read the fields filled from the extras, so the extras block must run
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_add)
        supportActionBar!!.hide()
        // Forces the light theme for this screen whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)

        val intent = intent
       if( intent!=null){
           // The dealer and bank extras must be integer strings. A missing extra becomes the text
           // "null" through toString, and toInt then throws NumberFormatException.
           id=intent.getStringExtra("id").toString()
           var amount = intent.getStringExtra("amount")
           dealerId = intent.getStringExtra("dealer_id").toString().toInt()
           var paymentType = intent.getStringExtra("payment_type")
           bankId = intent.getStringExtra("received_bank").toString().toInt()
           var fromBank = intent.getStringExtra("from_bank")
           var chequeNo = intent.getStringExtra("cheque_no")
           date = intent.getStringExtra("date").toString()
           var remark = intent.getStringExtra("remark")
           // dateFormat fills tvDate and returns the year-month-day form kept in date. It throws
           // if the extra is not "day MonthName year".
           date=dateFormat(date)
           edtAmount.text = Editable.Factory.getInstance().newEditable(amount)
           edtFromBank.text = Editable.Factory.getInstance().newEditable(fromBank)
           edtChequeNo.text = Editable.Factory.getInstance().newEditable(chequeNo)
           edtRemarks.text = Editable.Factory.getInstance().newEditable(remark)

           // These views switch the shared payment_add layout into edit mode: the delete control
           // is shown and the title and button read as update.
           deletePayment.visibility=View.VISIBLE
           paymentToolbarTitle.text=getString(R.string.update_payment)
           tvPaymentAdd.text=getString(R.string.update)

           // This starts the chained loads: dealers first, then banks once dealers arrive. The
           // payment type spinner below is set up without waiting for either.
           getDealerList()

           val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, paymentTypeNameArray)
           adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
           paymentTypeSpinner.adapter=adapter

           // Maps the stored type name to its index in paymentTypeNameArray. An unknown or missing
           // name gives 0, so the user must pick a type before saving.
           paymentTypeId=when(paymentType){
               "Cash"->{1}
               "Cheque"->{2}
               "Online"->{3}
               else ->{0}
           }
           // The selection is set before the listener is attached. The listener copies the
           // position as the id, which works because array order equals id order.
           paymentTypeSpinner.setSelection(paymentTypeId,false)
           paymentTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
               override fun onNothingSelected(parent: AdapterView<*>) {
               }
               override fun onItemSelected(
                   parent: AdapterView<*>,
                   view: View?,
                   position: Int,
                   id: Long
               ) {
                   when (position) {
                       0 -> paymentTypeId = 0
                       1 -> paymentTypeId = 1
                       2 -> paymentTypeId = 2
                       3 -> paymentTypeId = 3
                   }

               }
           }
       }

        // Checks run in order and only the first failure is reported. For any type other than Cash
        // (id 1), a received bank, a from-bank and a cheque number are all required. For example,
        // Online with an empty cheque field stops at the cheque error.
        tvPaymentAdd.setOnClickListener {
            val amount = edtAmount.text

            if (amount.isEmpty()) {
                edtAmount.error = "Amount is Required"
            }else if(dealerId==0){
                Toast.makeText(applicationContext, "Please Select Dealer", Toast.LENGTH_SHORT).show()
            }else if( paymentTypeId==0){
                Toast.makeText(applicationContext, "Please Select payment Type", Toast.LENGTH_SHORT).show()
            }else if(paymentTypeId!=1 &&bankId==0){
                Toast.makeText(applicationContext, "Please Select Received Bank", Toast.LENGTH_SHORT).show()
            }else if( paymentTypeId!=1 && edtFromBank.text.isEmpty()){
                edtFromBank.error = "From Bank is Required"
            }else if(paymentTypeId!=1 && edtChequeNo.text.isEmpty()){
                edtChequeNo.error = "Cheque No is Required"
            }else if(date.isEmpty() || date==""){
                Toast.makeText(applicationContext, "Please Select Date", Toast.LENGTH_SHORT).show()
            }else{
                if (edtAmount.text.isNotEmpty() && dealerId != 0 && paymentTypeId != 0) {
                    // The progress dialog shown here is dismissed in both the response and failure
                    // callbacks.
                    myPref.myProgressDialogShow()
                    val apiService = ApiClient.client!!.create(Api::class.java)
                    // The argument order must match the updatePayment declaration in Api. All
                    // values go as strings, and the ids come from the fields kept by the spinners.
                    val call = apiService.updatePayment(
                        myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(),
                        id.toString(),
                        edtAmount.text.toString(),
                        dealerId.toString(),
                        paymentTypeId.toString(),
                        bankId.toString(),
                        edtFromBank.text.toString(),
                        edtChequeNo.text.toString(),
                        date,
                        edtRemarks.text.toString(),
                        myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),
                    )
                    call.enqueue(object : Callback<InsertModel> {
                        override fun onResponse(
                            call: Call<InsertModel>,
                            response: Response<InsertModel>
                        ) {
                            myPref.myProgressDialogDismiss()
                            // A missing body, as with a non-2xx response, is passed to onFailure
                            // wrapped in an HttpException, so the user sees the generic failure
                            // toast.
                            val body = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_Dealer", body.toString())
                            // Status 1 means success: the server message is shown and finish
                            // returns to the previous screen. Any other status shows the message
                            // and leaves the form open for another try.
                            if (body.status == 1) {
                                Toast.makeText(
                                    applicationContext,
                                    body.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()

                            }else{
                                Toast.makeText(
                                    applicationContext,
                                    body.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            Log.d("RES_Dealer_error", t.toString())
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

        //Select Date
        dateLayout.setOnClickListener {
            // The picker opens on today's date, not on the payment's stored date.
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)



            // monthOfYear is zero-based, so 1 is added. For example, day 7 with monthOfYear 2
            // gives "07" and "03": date becomes year-03-07 and the label shows 07-03-year.
            val dpd = DatePickerDialog(this,R.style.DialogTheme,{ view, year, monthOfYear, dayOfMonth ->

                var dayString ="$dayOfMonth"
                if (dayOfMonth<10) {
                    dayString="0"+dayString
                }
                var monthNumber=monthOfYear+1
                var monthString=monthNumber.toString()
                if (monthNumber<10) {
                    monthString="0"+monthString
                }
                 date ="$year-$monthString-$dayString"

                tvDate.text = "$dayString-$monthString-$year"


            }, year, month, day)
            if (!dpd.isShowing) {
                dpd.show()
            }
        }
        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Deletion only runs after the user confirms with the positive button. Only the user ids
        // from MyPref and the payment id are sent.
        tvPaymentDelete.setOnClickListener {
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(
                    this.applicationContext
                        .getString(R.string.DeleteMsg)
                )
                .setNegativeButton(
                    applicationContext.getString(R.string.no)
                ) { dialogInterface, i -> dialogInterface.dismiss() }
                .setPositiveButton(
                    applicationContext.getString(R.string.yes)
                ) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    myPref.myProgressDialogShow()
                    val apiService =
                        ApiClient.client!!.create(Api::class.java)
                    val call = apiService.deletePayment(
                        myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(), id
                    )
                    call.enqueue(object: Callback<InsertModel> {
                        override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                            myPref.myProgressDialogDismiss()
                            val model = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_payment_delete", model.toString())
                            // As with update, status 1 closes the screen and any other status only
                            // shows the server's message.
                            if (model.status==1) {
                                Toast.makeText(applicationContext,model.message.toString(), Toast.LENGTH_LONG).show()
                                finish()
                            }else{
                                Toast.makeText(applicationContext,model.message.toString(), Toast.LENGTH_LONG).show()
                            }
                        }
                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_payment_delete_eror", t.toString())
                            // Unlike the update path, this toast shows the throwable's own text.
                            Toast.makeText(applicationContext,t.toString(), Toast.LENGTH_LONG).show()
                        }
                    })
                }
                .show()
        }

    }

    /**
     * Loads dealers for the current user, fills the parallel arrays behind a "Select Dealer"
     * placeholder with id "0", and selects the dealer from the extras. It then calls getBankList,
     * so banks load only after a non-empty dealer response. On an empty list neither spinner is
     * filled, and dealerId and bankId keep their values from the extras.
     */
    private fun getDealerList() {
        myPref.myProgressDialogShow()
        val apiService = ApiClient.client!!.create(Api::class.java)
        val call = apiService.getDealerList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
        )
        call.enqueue(object : Callback<Dealer> {
            override fun onResponse(call: Call<Dealer>, response: Response<Dealer>) {
                myPref.myProgressDialogDismiss()
                val dealerResponse = response.body() ?: return onFailure(call, HttpException(response))
                if(dealerResponse.isNotEmpty()){
                    // The arrays are only appended to, never cleared, so each call adds a further
                    // placeholder and set of entries.
                    dealerNameArray.add("Select Dealer")
                    dealerIDArray.add("0")
                    for (i in dealerResponse.indices) {
                        // Each label joins firm_name and dealer_code with " - ".
                        dealerNameArray.add(dealerResponse[i].firm_name + " - " + dealerResponse[i].dealer_code)
                        dealerIDArray.add(dealerResponse[i].id)
                    }
                    val adapter = ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, dealerNameArray)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    dealerSpinner.adapter = adapter
                    // The index is found by the id's string form. If dealerId is not in the list,
                    // indexOf gives -1.
                    val d=dealerIDArray.indexOf(dealerId.toString())
                    dealerSpinner.setSelection(d,false)
                    dealerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected( parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // Choosing the placeholder at position 0 sets dealerId to 0, which the
                            // save check then rejects.
                            dealerId = dealerIDArray[position].toInt()
                        }
                        override fun onNothingSelected(p0: AdapterView<*>) {
                        }
                    }
                    getBankList()
                }
            }

            override fun onFailure(call: Call<Dealer>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText( applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }
    /**
     * Works like getDealerList for received banks, with a "Select Received Bank" placeholder at id
     * "0". It preselects bankId from the extras and keeps bankId in step with the bank spinner.
     */
    private fun getBankList() {
        myPref.myProgressDialogShow()
        val apiService =
            ApiClient.client!!.create(Api::class.java)
        val call = apiService.getBankList(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString()
        )
        call.enqueue(object: Callback<BankList> {
            override fun onResponse(call: Call<BankList>, response: Response<BankList>) {
                myPref.myProgressDialogDismiss()
                val responseBankList = response.body() ?: return onFailure(call, HttpException(response))
                if(responseBankList.isNullOrEmpty()==false){
                    bankNameArray.add("Select Received Bank")
                    bankIDArray.add("0")
                    for (i in responseBankList.indices){
                        bankNameArray.add(responseBankList[i].bankName)
                        bankIDArray.add(responseBankList[i].id)
                    }
                    val adapter = ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, bankNameArray)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    bankSpinner.adapter = adapter
                    // The lookup uses bankId as a string, so a bank id missing from the response
                    // gives -1.
                    val b=bankIDArray.indexOf(bankId.toString())
                    bankSpinner.setSelection(b,false)
                    bankSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // Choosing the placeholder sets bankId to 0. Saving then fails for
                            // every type except Cash.
                            bankId=bankIDArray[position].toInt()
                        }
                        override fun onNothingSelected(p0: AdapterView<*>) {
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BankList>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext,"Failed to load data", Toast.LENGTH_LONG).show()
            }
        })

    }
    /**
     * Expects the "date" extra as the list gives it, three space-separated words: day, full English
     * month name, year, e.g. "05 March <year>" gives month 3, padded to "03". Fewer than three
     * words throws IndexOutOfBoundsException; a word that is not a full month name makes
     * Month.valueOf throw IllegalArgumentException. The label gets day-month-year, while the
     * returned string, which the caller stores in date and sends, is year-month-day, as the picker
     * gives it.
     */
    private  fun dateFormat(date:String): String {
        val arr=date.split(" ")
        val day=arr[0]
        val month=arr[1]
        val year=arr[2]
        // uppercase with Locale.ENGLISH matches the enum constant names however the month word is
        // capitalised, for example "march" becomes MARCH and gives 3.
        val monthNumber=Month.valueOf(month.uppercase(Locale.ENGLISH)).value
        var monthString="$monthNumber"
        if (monthNumber<10) {
            monthString="0"+monthString
        }
        tvDate.text=(day+"-"+monthString+"-"+year)
        return year+"-"+monthString+"-"+day
    }
}
