/*
 * Covers the staff list, add and edit screens and the attendance screen, with a signed-in session
 * set before each test. Add and edit screens are reached from a freshly opened list, while
 * attendance opens on today and moves one day at a time with the arrow icons. Results are checked
 * on screen and in erp.data, and failing endpoints must show a message and leave the screens open.
 */
package com.belnotro.factory

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.belnotro.factory.activity.AttendanceActivity
import com.belnotro.factory.activity.StaffActivity
import com.belnotro.factory.activity.StaffAddActivity
import com.belnotro.factory.activity.StaffEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StaffTest : AppTest() {
    @Before
    fun session() = signIn()

    private fun staff() = open(StaffActivity::class.java)

    private fun Activity.names() = rows(R.id.staffRecycleView).map { it.text(R.id.tvStaffName) to it.text(R.id.tvStaffStatus) }

    private fun addScreen() = follow(staff().apply { click(R.id.addStaff) }).also { assertTrue(it is StaffAddActivity) }

    private fun editScreen(position: Int) = staff().openRow(R.id.staffRecycleView, position).also { assertTrue(it is StaffEditActivity) }

    @Test
    fun listShowsActiveAndInactiveStaffInTheirColoursWithSearch() {
        val list = staff()
        assertEquals(listOf("Rakesh Singh" to "Active", "Pooja Rathore" to "Active", "Vikram Jain" to "Inactive"), list.names())
        // Drawables are compared by constantState, because each getDrawable call returns a new
        // object; active rows use the green badge and the inactive row the red one.
        val green = ContextCompat.getDrawable(list, R.drawable.order_status_green)!!.constantState
        val red = ContextCompat.getDrawable(list, R.drawable.order_status_red)!!.constantState
        assertEquals(listOf(green, green, red), list.rows(R.id.staffRecycleView).map { it.findViewById<View>(R.id.tvStaffColor).background.constantState })
        list.search("vikram")
        assertEquals(listOf("Vikram Jain" to "Inactive"), list.names())
        list.search(null)
        // After search(null) all three rows are back, so row 2 is Vikram Jain; its click passes
        // id, name and status text as extras.
        list.rows(R.id.staffRecycleView)[2].performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(listOf("3", "Vikram Jain", "Inactive"), listOf("id", "name", "isActive").map { edit.getStringExtra(it) })
    }

    @Test
    fun addRefusesNoStatusOrNoNameThenAdds() {
        val add = addScreen()
        add.type(R.id.edtStaffName, "Meera Nair")
        add.click(R.id.tvStaffAdd)
        // A missing status is refused with a toast, a missing name with a field error.
        assertEquals("Please Select Status", toast())
        add.type(R.id.edtStaffName, "")
        add.choose(R.id.staffStatusSpinner, 1)
        add.click(R.id.tvStaffAdd)
        assertEquals("Name is Required", add.findViewById<EditText>(R.id.edtStaffName).error)
        add.type(R.id.edtStaffName, "Meera Nair")
        add.click(R.id.tvStaffAdd)
        assertTrue(add.isFinishing)
        // The new member is listed last, as Active from spinner position 1.
        assertEquals("Meera Nair" to "Active", staff().names().last())
    }

    @Test
    fun editOpensPrefilledAndSavesTheChange() {
        val edit = editScreen(2)
        assertEquals("Vikram Jain", edit.text(R.id.edtStaffName))
        // The spinner opens on the stored status; position 1 then turns it to Active.
        assertEquals("Inactive", edit.selected(R.id.staffStatusSpinner))
        edit.type(R.id.edtStaffName, "Vikram Kumar Jain")
        edit.choose(R.id.staffStatusSpinner, 1)
        edit.click(R.id.tvStaffAdd)
        assertTrue(edit.isFinishing)
        assertEquals("Vikram Kumar Jain" to "Active", staff().names()[2])
    }

    @Test
    fun deleteAsksFirstThenRemovesTheStaff() {
        val edit = editScreen(0)
        // Deleting row 0 removes Rakesh Singh; confirmAfterNo is handed the staff count.
        edit.confirmAfterNo(R.id.tvStaffDelete) { erp.data.staff.size }
        assertTrue(edit.isFinishing)
        assertEquals(listOf("Pooja Rathore", "Vikram Jain"), staff().names().map { it.first })
    }

    @Test
    fun staffServerErrorsAreShownAndKeepTheScreens() {
        // Both forms are opened while every endpoint still works.
        val add = addScreen()
        val edit = editScreen(0)
        erp.failing["factory_staff_list.php"] = 500
        staff()
        assertEquals("Failed to load data", toast())
        erp.failing["factory_add_staff.php"] = 500
        add.type(R.id.edtStaffName, "Meera Nair")
        add.choose(R.id.staffStatusSpinner, 1)
        // The failed add's message is not checked; the next toast check follows the failed edit.
        add.click(R.id.tvStaffAdd)
        erp.failing["factory_edit_staff.php"] = 500
        edit.click(R.id.tvStaffAdd)
        assertEquals("Failed to load data", toast())
        erp.failing["factory_delete_staff.php"] = 503
        edit.confirmAfterNo(R.id.tvStaffDelete) { false }
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        assertFalse(add.isFinishing || edit.isFinishing)
        // erp.data still holds four staff entries after the failed writes.
        assertEquals(4, erp.data.staff.size)
    }

    /**
     * Builds the header text for the day daysBack days before now, in the month-name form the
     * screen shows; label(0) is today.
     */
    private fun label(daysBack: Int): String {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysBack) }.time
        return SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault()).format(day)
    }

    private fun Activity.presence() = rows(R.id.attendanceRecycleView).map { it.text(R.id.tvAttendanceName) to it.findViewById<CheckBox>(R.id.checkAttendance).isChecked }

    @Test
    fun attendanceIsTickedAndSavedForADayThatMovesBackButNeverPastToday() {
        // today uses the yyyy-MM-dd form attendance dates are stored in.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        val screen = open(AttendanceActivity::class.java)
        assertEquals(label(0), screen.text(R.id.tvDate))
        // Only the two active staff are listed, both unticked on a day with nothing saved.
        assertEquals(listOf("Rakesh Singh" to false, "Pooja Rathore" to false), screen.presence())
        screen.rows(R.id.attendanceRecycleView)[1].findViewById<View>(R.id.checkAttendance).performClick()
        screen.click(R.id.saveAttendance)
        assertEquals("Attendance saved", toast())
        assertEquals(listOf("Rakesh Singh" to false, "Pooja Rathore" to true), screen.presence())
        // Saving writes a record for every listed member, "1" for ticked and "0" for not.
        assertEquals(listOf(1 to "0", 2 to "1"), erp.data.attendance.filter { it.date == today }.map { it.staffId to it.present })

        // Yesterday has nothing saved, so both rows are unticked; going back to today reloads the
        // saved tick.
        screen.click(R.id.imgLeftIcon)
        assertEquals(label(1), screen.text(R.id.tvDate))
        assertEquals(listOf("Rakesh Singh" to false, "Pooja Rathore" to false), screen.presence())
        screen.click(R.id.imgRightIcon)
        assertEquals(label(0), screen.text(R.id.tvDate))
        assertEquals(listOf("Rakesh Singh" to false, "Pooja Rathore" to true), screen.presence())
        // The right arrow stops at today; comparing yyyy-MM-dd strings orders them by date.
        screen.click(R.id.imgRightIcon)
        assertEquals(label(0), screen.text(R.id.tvDate))
        assertFalse(erp.data.attendance.any { it.date > today })
    }

    @Test
    fun aTickedRowKeepsItsTickWhenRebound() {
        val screen = open(AttendanceActivity::class.java)
        screen.rows(R.id.attendanceRecycleView)[1].findViewById<View>(R.id.checkAttendance).performClick()
        // The tick must survive a rebind of row 1.
        screen.list(R.id.attendanceRecycleView).adapter!!.notifyItemChanged(1)
        assertEquals(listOf("Rakesh Singh" to false, "Pooja Rathore" to true), screen.presence())
    }

    @Test
    fun attendanceServerErrorsAreShownInsteadOfCrashing() {
        val screen = open(AttendanceActivity::class.java)
        // The failed save shows the HTTP status line, while the failed list load on moving back
        // shows the generic message.
        erp.failing["factory_attendance.php"] = 503
        screen.click(R.id.saveAttendance)
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        erp.failing["factory_attendance_list.php"] = 500
        screen.click(R.id.imgLeftIcon)
        assertEquals("Failed to load data", toast())
    }
}
