/*
 * Shows one day's attendance for the selected factory, lets the user move between days and save
 * the edited marks. Every date change goes through getAttendanceList. It fetches rows for that
 * date, refills attendanceUpdateModel with one entry per row stamped with the date, and gives both
 * lists to a new AttendanceListAdapter. The save button serializes attendanceUpdateModel with Gson
 * and passes it to addAttendance, which reloads displayedDate when the server answers with status
 * 1. Dates are kept as yyyy-MM-dd strings so they can be split into parts, compared and stepped by
 * one day.
 */
package com.belnotro.factory.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.belnotro.factory.R
import com.belnotro.factory.adapter.AttendanceListAdapter
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.model.AttendanceList
import com.belnotro.factory.model.AttendanceUpdateModel
import com.belnotro.factory.model.InsertModel
import com.belnotro.factory.utils.MyPref

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AttendanceActivity: AppCompatActivity() {
    /**
     * Last response body from getAttendanceList; it is replaced only when a response has a body.
     */
    var myList: AttendanceList? = null;
    private var attendanceList: AttendanceUpdateModel? = null
    private var attendanceListAdapter: AttendanceListAdapter? = null
    /**
     * The adapter is given this same list instance, and save sends whatever it holds at that
     * moment. It is cleared and refilled on each successful load, never reassigned.
     */
    private val attendanceUpdateModel = ArrayList<AttendanceUpdateModel.Attendance>()
    lateinit var myPref: MyPref;
    var date: String? = null
    var displayedDate: String? = null
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the fixed step used by getPreviousDate and getNextDate.
     */
    private val ONE_DAY_MILLI_SECONDS = (24 * 60 * 60 * 1000).toLong()
    /**
     * Every field is zero-padded and fixed-width, so plain string order matches date order; the
     * right-arrow bound check depends on this, since month "09" sorts before "10".
     */
    private val DATE_FORMAT = "yyyy-MM-dd"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attendance_activity)
        // The !! throws if the theme provides no action bar.
        supportActionBar!!.hide()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        myPref = MyPref(this)


        val layoutManager = LinearLayoutManager(applicationContext,RecyclerView.VERTICAL,false);
        findViewById<RecyclerView>(R.id.attendanceRecycleView).layoutManager = layoutManager;



        // date stays fixed at today's date and is the upper bound for forward navigation.
        // displayedDate is the one that the arrows and picker move.
        date = getCurrentDate()

        // Splitting on "-" gives [year, month, day] only because of DATE_FORMAT. The day keeps its
        // leading zero in the label, while the month is turned into an Int for the name lookup.
        val dateArray = date!!.split("-")
        var year = dateArray[0]
        var month = dateArray[1]
        var dayDate = dateArray[2]
        findViewById<TextView>(R.id.tvDate).text = "${getMonthByNumber(month.toInt())} $dayDate,$year"

        // Rebuilt from the same parts, so displayedDate starts out equal to date.
        displayedDate = "$year-$month-$dayDate"

        // Initial load for today; later loads come only from the arrows, the picker and a
        // successful save.
        getAttendanceList(displayedDate!!)

        findViewById<RelativeLayout>(R.id.saveAttendance).setOnClickListener {
            // Wraps the current attendanceUpdateModel list, so the JSON reflects the last loaded
            // day plus any changes made to that list since.
            attendanceList = AttendanceUpdateModel(attendanceUpdateModel)
            val json = Gson().toJson(attendanceList)
            Log.d("Final_attendance_json",json)
            addAttendance(json)
        }

        findViewById<ImageView>(R.id.imgLeftIcon).setOnClickListener {
            // There is no lower bound, so the left arrow can step back indefinitely.
            displayedDate = getPreviousDate(displayedDate!!)

            var dateArray = displayedDate!!.split("-")
            year = dateArray[0]
            month = dateArray[1]
            dayDate = dateArray[2]
            findViewById<TextView>(R.id.tvDate).text = "${getMonthByNumber(month.toInt())} $dayDate,$year"

            getAttendanceList(displayedDate!!)
        }

        findViewById<ImageView>(R.id.imgRightIcon).setOnClickListener {

            // Do not move past today's date
            if (date!! > displayedDate!!)
            {
                displayedDate = getNextDate(displayedDate!!)

                var dateArray = displayedDate!!.split("-")
                year = dateArray[0]
                month = dateArray[1]
                dayDate = dateArray[2]
                findViewById<TextView>(R.id.tvDate).text = "${getMonthByNumber(month.toInt())} $dayDate,$year"

                getAttendanceList(displayedDate!!)
            }
        }


        findViewById<TextView>(R.id.tvDate).setOnClickListener {
            // The picker always opens on today, not on displayedDate.
            val cal: Calendar = Calendar.getInstance()
            val y = cal.get(Calendar.YEAR)
            val m = cal.get(Calendar.MONTH)
            val d = cal.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme, { datePicker, year, month, day ->

                val day_ = if (day < 10) "0$day" else "" + day
                // DatePicker months are zero-based, so 2 means March and becomes "03". The padding
                // keeps displayedDate in the yyyy-MM-dd shape that the arrow handlers parse and
                // compare.
                val month_ = if (month + 1 < 10) "0${month+1}" else "" + (month + 1)

                displayedDate = "$year-$month_-$day_"

                findViewById<TextView>(R.id.tvDate).text =
                    "${getMonthByNumber(month_.toInt())} $day_,$year"

                getAttendanceList(displayedDate!!)

            }, y, m, d)

            if (!datePickerDialog.isShowing) {
                // Blocks future days in the picker, the same limit the right arrow keeps.
                datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
                datePickerDialog.show()
            }

        }



        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

    }

    private fun getCurrentDate(): String {
        // Uses the device's default time zone, so "today" is the local calendar date.
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Takes a 1-based month, e.g. "03" becomes 3, which is set as Calendar.MONTH 2 and formatted
     * as the full month name in the default locale.
     */
    private fun getMonthByNumber(monthNo: Int): String? {
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("MMMM")
        // Avoid rolling over into the next month on days the target month lacks
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.MONTH] = monthNo - 1
        return sdf.format(calendar.time)
    }

    /**
     * Parses the string as UTC midnight, subtracts one day and formats back in UTC. A
     * first-of-month input therefore yields the last day of the previous month, across year ends
     * too.
     */
    private fun getPreviousDate(dateInString: String): String? {
        val sdf = SimpleDateFormat(DATE_FORMAT)
        // In UTC every day has 24 hours, so the fixed step never skips or repeats a date.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        var date = sdf.parse(dateInString)
        date = Date(date.time - ONE_DAY_MILLI_SECONDS)
        return sdf.format(date)
    }

    /**
     * Mirror of getPreviousDate; only the right arrow calls it, after its bound check.
     */
    private fun getNextDate(dateInString: String): String? {
        val sdf = SimpleDateFormat(DATE_FORMAT)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        var date = sdf.parse(dateInString)
        date = Date(date.time + ONE_DAY_MILLI_SECONDS)
        return sdf.format(date)
    }

    /**
     * Shows the progress dialog before the request; each callback path dismisses it. Sends user
     * id, uid, the date and the selected factory id from preferences.
     */
    private fun getAttendanceList(selectedDate: String) {
        myPref.myProgressDialogShow()
        val call = ApiClient.client!!.create(Api::class.java)
            .getAttendanceList(myPref.getPref(myPref.USER_ID).toString(),myPref.getPref(myPref.UID).toString(),selectedDate,myPref.getPref(myPref.SELECTED_FACTORY_ID).toString())
        call.enqueue(object : Callback<AttendanceList> {
            override fun onResponse(
                call: Call<AttendanceList>,
                response: Response<AttendanceList>
            ) {
                myPref.myProgressDialogDismiss()
                // A missing body, including any non-2xx response, is routed to onFailure as an
                // HttpException so the failure toast appears; myList then keeps its previous
                // value.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", myList.toString());
                // Clearing first ensures entries from the previously shown day are not sent along
                // with the new one.
                attendanceUpdateModel.clear()
                if (myList!!.isNotEmpty()) {
                    myList!!.forEach {
                        // Each entry is stamped with selectedDate, the date this request was made
                        // for, not displayedDate at callback time.
                        attendanceUpdateModel.add(AttendanceUpdateModel.Attendance(it.id,selectedDate,it.isPresent))
                    }
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.attendanceRecycleView).visibility =
                        View.VISIBLE

                    Log.d("RES_Attendance", "if")
                    // A new adapter is built for every non-empty response instead of updating the
                    // old one.
                    attendanceListAdapter = AttendanceListAdapter(this@AttendanceActivity, myList,attendanceUpdateModel)
                    findViewById<RecyclerView>(R.id.attendanceRecycleView).adapter =
                        attendanceListAdapter
                    attendanceListAdapter!!.notifyDataSetChanged()
                } else {

                    // Empty day: attendanceUpdateModel has just been cleared, so saving now sends
                    // an empty list.
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.attendanceRecycleView).visibility = View.GONE

                    Log.d("RES_Attendance", "else")
                }


            }

            // Also reached from onResponse for missing bodies; the message does not distinguish
            // network errors from HTTP errors.
            override fun onFailure(call: Call<AttendanceList>, t: Throwable) {
                myPref.myProgressDialogDismiss()

                Toast.makeText(
                    applicationContext,
                    "Failed to load data",
                    Toast.LENGTH_LONG
                ).show()
            }

        })


    }

    /**
     * Posts the JSON string together with the user, uid and factory ids; the date travels inside
     * each entry.
     */
    private fun addAttendance(attendance:String) {
        myPref.myProgressDialogShow()
        val call = ApiClient.client!!.create(Api::class.java)
            .addAttendance(myPref.getPref(myPref.USER_ID).toString(),myPref.getPref(myPref.UID).toString(),myPref.getPref(myPref.SELECTED_FACTORY_ID).toString(),attendance)
        call.enqueue(object : Callback<InsertModel> {
            override fun onResponse(
                call: Call<InsertModel>,
                response: Response<InsertModel>
            ) {
                myPref.myProgressDialogDismiss()
                var res = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_transport", res.toString())
                // Only status 1 triggers a reload; any other status just shows the server's
                // message.
                if (res.status == 1) {
                    Toast.makeText(
                        applicationContext,
                        ""+res.message, Toast.LENGTH_LONG
                    ).show();
                    // Reloads whatever day is displayed when the response arrives, so the server's
                    // saved state replaces the local edits.
                    getAttendanceList(displayedDate!!)

                } else {
                    Toast.makeText(
                        applicationContext,
                        ""+res.message, Toast.LENGTH_LONG
                    ).show()
                }

            }

            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_transport_error", t.toString());
                Toast.makeText(
                    applicationContext,
                    "" + t, Toast.LENGTH_LONG
                ).show()
            }
        })
    }

}
