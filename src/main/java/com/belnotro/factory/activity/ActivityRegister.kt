/*
 * Registration screen that starts an asynchronous fetch of factories, fills a multi-select spinner
 * with their names and maps picked spinner positions back to factory ids. Tapping register checks
 * name, mobile, position and factory selection in that order, then posts the form with the joined
 * ids. A response status of 1 opens the login screen and finishes this one; any other status or a
 * failure only shows a toast. The factoryId field links the two flows: the spinner listener writes
 * it and the register click reads it.
 */
package com.belnotro.factory.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.Factory
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.other.MultiSelectSpinner
import com.belnotro.factory.utils.MyPref
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ActivityRegister : AppCompatActivity() {

    lateinit var myPref: MyPref
    /**
     * Names and ids are appended together in one loop, so position i in both lists is the same
     * factory; the spinner's selected indices depend on that alignment.
     */
    var factoryNameArray = ArrayList<String>()
    var factoryIDArray = ArrayList<String>()
    /**
     * Starts empty so registration is refused until a factory is picked; later holds ids joined by
     * commas, e.g. picking positions [0,2] with ids "5","9","12" gives "5,12".
     */
    var factoryId: String? = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        supportActionBar!!.hide()

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        tvVersion.text = "V.6.0"

        // The request is asynchronous, so the spinner has no items until the response arrives.
        getFactoryList()

        myPref = MyPref(this)

        tvSignIn.setOnClickListener {
           startActivity(Intent(this, ActivityLogin::class.java))
       }

       relRegister.setOnClickListener {
            // The checks stop at the first empty input, so each tap shows at most one error.
            if (edtName.text.isEmpty()){
                edtName.error = "Full Name is Required"
            }else if (edtMobile.text.isEmpty()){
                edtMobile.error = "Phone Number is Require"
            }else if (edtPosition.text.isEmpty()){
                edtPosition.error = "Position is Require"
            }else if (factoryId!!.isEmpty()){
                Toast.makeText(applicationContext, "Please Select Factory", Toast.LENGTH_LONG).show()
            }else{

                if (edtName.text.isNotEmpty() && edtMobile.text.isNotEmpty() && edtPosition.text.isNotEmpty() && factoryId!!.isNotEmpty() ){
                    // Both the response and failure callbacks dismiss this dialog, so it closes
                    // whatever the outcome.
                    myPref.myProgressDialogShow()

                    ApiClient.client!!.create(Api::class.java).register(edtName.text.toString(),edtMobile.text.toString(),edtPosition.text.toString(),
                        factoryId.toString()).enqueue(object :
                        Callback<InsertModel> {
                        @SuppressLint("WrongConstant")
                        override fun onResponse(
                            call: Call<InsertModel>,
                            response: Response<InsertModel>
                        ) {
                            myPref.myProgressDialogDismiss()
                            // A missing body, as on a non-success HTTP code, is passed to
                            // onFailure wrapped in an HttpException, so the user still gets a
                            // toast with the error.
                            val res = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_register",res.toString())

                            // Only status 1 counts as success; the server message is shown either
                            // way.
                            if (res.status==1){
                                Toast.makeText(applicationContext,""+res.message, Toast.LENGTH_LONG).show()
                                val intent = Intent(applicationContext, ActivityLogin::class.java)
                                startActivity(intent)
                                finish()
                            }else{
                                Toast.makeText(applicationContext,""+res.message, Toast.LENGTH_LONG).show()
                            }

                        }
                        @SuppressLint("WrongConstant")
                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_register_error",t.toString())
                            Toast.makeText(applicationContext,""+t, Toast.LENGTH_LONG).show()

                        }
                    })
                }

            }
        }

    }

    //-----------------------------------------------FACTORY EXTENDED SPINNER---------------------------------------------------
    @SuppressLint("WrongConstant")
    private fun getFactoryList() {

        ApiClient.client!!.create(Api::class.java).getFactoryList().enqueue(object :
            Callback<Factory> {
            override fun onResponse(
                call: Call<Factory>,
                response: Response<Factory>
            ) {
                // A missing body is routed to onFailure, which shows the load error toast.
                val list = response.body() ?: return onFailure(call, HttpException(response))

                // An empty list leaves the spinner without items or listener, so factoryId stays
                // empty and registration cannot pass validation.
                if (list.isNotEmpty()) {

                    for (i in list.indices) {
                        factoryNameArray.add(list[i].name)
                        factoryIDArray.add(list[i].id)

                    }
                    factorySpinner.setItems(factoryNameArray)
                    factorySpinner.setListener(object : MultiSelectSpinner.OnMultipleItemsSelectedListener {
                        override fun selectedIndices(indicesID: List<Int>?) {
                            Log.d("Factory_multiple_id", indicesID.toString())
                            // Each callback rebuilds the string from the full current selection,
                            // so deselected factories drop out.
                            factoryId = ""
                            // Join the selected factory ids into a comma-separated string
                            for (i in indicesID!!.indices) {
                                // Only the last id is written without a trailing comma.
                                if (i==indicesID.size-1){
                                    factoryId += factoryIDArray[indicesID.get(i)]
                                } else {
                                    factoryId += factoryIDArray[indicesID.get(i)] + ","
                                }
                            }
                            Log.d("Factory_multiple_id", factoryId.toString())
                        }
                        override fun selectedStrings(strings: List<String>?) {
                            Log.d("Factory_multiple_name", strings.toString())
                        }
                    })

                }


            }

            // On failure the spinner stays empty, which also blocks registration through the
            // factory check.
            override fun onFailure(call: Call<Factory>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }

        })
    }


}
