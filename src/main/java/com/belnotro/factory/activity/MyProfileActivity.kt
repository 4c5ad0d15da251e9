/*
 * Shows and edits the user's profile: code, name, phone and position come from MyPref, and the
 * stored image is loaded with Glide. Choosing a new image goes through selectImageFromGallery,
 * which checks a version-dependent permission and either opens the GetContent picker or asks for
 * the permission. onRequestPermissionsResult retries after a grant. The picker callback turns the
 * Uri into a path in filePath and previews it. Tapping update sends uid, user id, name, position
 * and an image part to Api.updateProfile, and a status of 1 leads to MainActivity.
 */
package com.belnotro.factory.activity

import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.belnotro.factory.MainActivity
import com.belnotro.factory.R
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref
import com.belnotro.factory.utils.URIPathHelper
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

class MyProfileActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    /**
     * Path of the chosen image; it stays null until the picker returns a Uri and decides whether
     * update uploads a real file.
     */
    private var filePath: String? = null
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    private val pickImages =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                filePath = URIPathHelper().getPath(this@MyProfileActivity, it)
                // The bitmap is decoded only for the on-screen preview; the upload later reads the
                // file again from the same path.
                val b = BitmapFactory.decodeFile(filePath.toString())
                findViewById<ImageView>(R.id.imgGallery).setImageBitmap(b)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_profile)
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this@MyProfileActivity)
        findViewById<EditText>(R.id.edtCode).text =
            Editable.Factory.getInstance().newEditable(myPref.getPref(myPref.USER_CODE))
        findViewById<EditText>(R.id.edtName).text =
            Editable.Factory.getInstance().newEditable(myPref.getPref(myPref.NAME))
        // Phone is display-only: it is disabled below and is not part of the update request, so
        // the "+91 " prefix is never sent.
        findViewById<EditText>(R.id.edtPhoneNumber).text =
            Editable.Factory.getInstance().newEditable("+91 " + myPref.getPref(myPref.MOBILE))
        findViewById<EditText>(R.id.edtPosition).text =
            Editable.Factory.getInstance().newEditable(myPref.getPref(myPref.POSITION))
        // The stored image value is loaded with the loading drawable as a thumbnail, which shows
        // until the real image arrives.
        Glide.with(applicationContext)
            .load(myPref.getPref(myPref.IMAGE))
            .thumbnail(Glide.with(applicationContext).load(R.drawable.loading_static))
            .into(findViewById(R.id.imgGallery))
        // Code and phone are locked, leaving name, position and image as the only editable values.
        findViewById<EditText>(R.id.edtPhoneNumber).isEnabled = false
        findViewById<EditText>(R.id.edtCode).isEnabled = false
        findViewById<RelativeLayout>(R.id.addImage).setOnClickListener {
            selectImageFromGallery()
        }
        findViewById<TextView>(R.id.tvUpdate).setOnClickListener {
            // With no new image chosen, an image part with an empty file name and empty body is
            // still built, so the request always carries an "image" field.
            val part: MultipartBody.Part =if (filePath != null) {
                val file = File(filePath!!)
                val requestBody: RequestBody =
                    RequestBody.create(MediaType.parse("application/json"), file)
                MultipartBody.Part.createFormData("image", file.name, requestBody)
            } else {
                MultipartBody.Part.createFormData(
                    "image",
                    "",
                    RequestBody.create(MediaType.parse("application/json"), "")
                )
            }
            myPref.myProgressDialogShow()
            val retrofit: Retrofit = ApiClient.client!!
            val apiService: Api = retrofit.create(
                Api::class.java
            )
            // Each text value becomes its own RequestBody, using the same media type as the image
            // part.
            val uid =(RequestBody.create(MediaType.parse("application/json"),myPref.getPref(myPref.UID).toString()))
            val userId =(RequestBody.create(MediaType.parse("application/json"),myPref.getPref(myPref.USER_ID).toString()))
            val name =(RequestBody.create(MediaType.parse("application/json"),findViewById<EditText>(R.id.edtName).text.toString()))
            val position =(RequestBody.create(MediaType.parse("application/json"),findViewById<EditText>(R.id.edtPosition).text.toString()))
            // The argument order is uid, user id, name, position, then the image part.
            val call: Call<InsertModel> = apiService.updateProfile(uid,userId,name,position,part)
            call.enqueue(object : Callback<InsertModel> {
                override fun onResponse(
                    call: Call<InsertModel>,
                    response: Response<InsertModel>
                ) {
                    myPref.myProgressDialogDismiss()
                    // A null body returns early through onFailure with an HttpException, so it
                    // gets the same handling as a network error.
                    val res = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES", res.toString())
                    // Only status 1 counts as success: the server message is shown, then
                    // MainActivity opens and this screen finishes. Any other status keeps the user
                    // here with the message.
                    if (res.status == 1) {
                        Toast.makeText(
                            applicationContext,
                            "" + res.message,
                            Toast.LENGTH_LONG
                        ).show()
                        val i = Intent(applicationContext, MainActivity::class.java)
                        startActivity(i)
                        finish()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "" + res.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                }

                override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Log.d("RES", t.toString())
                    // The throwable's text is shown to the user as is.
                    Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                }

            })

        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    // select image from gallery
    private fun selectImageFromGallery() {
        // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES; older versions ask for
        // WRITE_EXTERNAL_STORAGE.
        val permissionToRequest =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                android.Manifest.permission.READ_MEDIA_IMAGES
            } else {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        if (ActivityCompat.checkSelfPermission(
                this,
                permissionToRequest
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            pickImages.launch("image/*")
        } else {
            // Request code 1 is the value onRequestPermissionsResult checks before retrying.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permissionToRequest),
                1
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // results are empty when the permission request was cancelled
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Calling this again re-checks the now-granted permission and opens the picker without
            // another tap; a denial does nothing.
            selectImageFromGallery()
        }
    }
}
