package com.belnotro.factory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.belnotro.erp.User
import com.belnotro.factory.activity.ActivityLogin
import com.belnotro.factory.activity.AttendanceActivity
import com.belnotro.factory.activity.GiftActivity
import com.belnotro.factory.activity.MyAccountActivity
import com.belnotro.factory.activity.MyProfileActivity
import com.belnotro.factory.activity.OrderActivity
import com.belnotro.factory.activity.PaymentActivity
import com.belnotro.factory.activity.StaffActivity
import com.belnotro.factory.activity.TransportActivity
import com.belnotro.factory.utils.MyPref
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

class AccountTest : AppTest() {
    /**
     * Clears the stored factory choice so the dashboard picks one itself, then opens the screen
     * the launcher starts for this session.
     */
    private fun dashboard(phone: String = "9876543210"): Activity {
        signIn(phone)
        MyPref(RuntimeEnvironment.getApplication()).setPref("SELECTED_FACTORY_ID", null)
        return follow(launch())
    }

    private fun Activity.openedByIcon(position: Int): String {
        // The list is laid out first by list(), so the view holder at the position exists; the
        // returned class is that of the screen the tap started.
        list(R.id.homeIconList).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(this).nextStartedActivity.component!!.className
    }

    @Test
    fun dashboardShowsTheUserAndOpensEveryPermittedModule() {
        val home = dashboard()
        // The first start request is the notification permission prompt, read through the extra
        // Android uses for permission requests.
        val asked = shadowOf(home).nextStartedActivity
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.single())
        assertEquals("Ravi Sharma", home.findViewById<TextView>(R.id.tvUserName).text.toString())
        val screens = listOf(OrderActivity::class.java, TransportActivity::class.java, PaymentActivity::class.java,
            StaffActivity::class.java, AttendanceActivity::class.java, GiftActivity::class.java)
        // The icons must appear in this order, and each must open its own module.
        assertEquals(screens.map { it.name }, screens.indices.map { home.openedByIcon(it) })
        val pref = MyPref(home)
        // The dashboard load stores these profile values; FACTORY_ID keeps the user's factory ids
        // joined by commas.
        assertEquals(listOf("MF001", "Plant Manager", "1,2"), listOf(pref.getPref(pref.USER_CODE), pref.getPref(pref.POSITION), pref.getPref(pref.FACTORY_ID)))
    }

    @Test
    fun aUserWithSomeModulesSeesOnlyThose() {
        // This seed user has only two modules, so the list holds two icons, in module order.
        val home = dashboard("9876543211")
        assertEquals(2, home.list(R.id.homeIconList).adapter!!.itemCount)
        assertEquals(listOf(OrderActivity::class.java.name, PaymentActivity::class.java.name), listOf(home.openedByIcon(0), home.openedByIcon(1)))
    }

    @Test
    fun factoryChooserListsTheUsersFactoriesAndKeepsTheChoice() {
        val home = dashboard()
        val chooser = home.findViewById<AutoCompleteTextView>(R.id.autoComplete)
        val names = (0 until chooser.adapter.count).map { chooser.adapter.getItem(it).toString() }
        // With no stored choice the first factory is shown and its id, 1, is stored.
        assertEquals(listOf("Jaipur Plant", "Kota Plant"), names)
        assertEquals("Jaipur Plant", chooser.text.toString())
        val pref = MyPref(home)
        assertEquals("1", pref.getPref(pref.SELECTED_FACTORY_ID))
        // Choosing position 1 stores the id of Kota Plant, 2, and a fresh launch shows that stored
        // choice.
        chooser.onItemClickListener.onItemClick(null, null, 1, 1)
        assertEquals("2", pref.getPref(pref.SELECTED_FACTORY_ID))
        val again = follow(launch())
        assertEquals("Kota Plant", again.findViewById<AutoCompleteTextView>(R.id.autoComplete).text.toString())
    }

    @Test
    fun factoryIdsWithSpacesOrUnknownToTheServerLeaveTheKnownOnes() {
        val user = erp.data.users[0]
        // Rebuilds the first user with ids "1, 2,9": spaces around ids and an id the server has no
        // factory for; the chooser must still list the two known plants.
        erp.data.users[0] = User(user.id, user.name, user.phone, user.position, "1, 2,9", user.userCode, user.active, user.modules, user.image)
        val chooser = dashboard().findViewById<AutoCompleteTextView>(R.id.autoComplete)
        assertEquals(listOf("Jaipur Plant", "Kota Plant"), (0 until chooser.adapter.count).map { chooser.adapter.getItem(it).toString() })
    }

    @Test
    fun dashboardAndProfileServerErrorsAreShownInsteadOfCrashing() {
        // With the dashboard call failing the screen stays open with a toast; with factory.php
        // failing the chooser stays empty.
        erp.failing["home_factory.php"] = 500
        val failed = dashboard()
        assertEquals("Failed to load data", toast())
        assertFalse(failed.isFinishing)
        erp.failing.clear()
        erp.failing["factory.php"] = 500
        val home = follow(launch())
        assertEquals("Failed to load data", toast())
        assertEquals("", home.findViewById<AutoCompleteTextView>(R.id.autoComplete).text.toString())
        // The profile update error toast ends with the HTTP status line, and the profile screen
        // stays open.
        erp.failing["factory_edit_profile.php"] = 503
        val profile = open(MyProfileActivity::class.java)
        profile.click(R.id.tvUpdate)
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        assertFalse(profile.isFinishing)
    }

    @Test
    fun anInactiveAccountIsSentBackToLoginWithItsSessionCleared() {
        // This seed account is inactive: the dashboard finishes itself, clears the session and
        // starts the login screen.
        val home = dashboard("9876543212")
        assertTrue(home.isFinishing)
        assertFalse(MyPref(home).isLogin)
        assertTrue(follow(home) is ActivityLogin)
    }

    @Test
    fun logoutAsksFirstAndClearsTheSession() {
        val account = follow(dashboard().apply { click(R.id.imgProfile) })
        assertTrue(account is MyAccountActivity)
        // Answering No must neither end the session nor start another screen; only Yes does both.
        account.confirmAfterNo(R.id.imgLogout) { MyPref(account).isLogin to shadowOf(account).nextStartedActivity }
        assertFalse(MyPref(account).isLogin)
        val login = shadowOf(account).nextStartedActivity
        assertEquals(ActivityLogin::class.java.name, login.component!!.className)
        // The login screen is started with CLEAR_TASK, so the earlier screens are dropped from the
        // back stack.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun profileShowsStoredValuesAndUploadsTheEditsWithAPickedImage() {
        val account = follow(dashboard().apply { click(R.id.imgProfile) })
        val profile = follow(account.apply { click(R.id.imgMyProfile) })
        assertTrue(profile is MyProfileActivity)
        val shown = listOf(R.id.edtCode, R.id.edtName, R.id.edtPhoneNumber, R.id.edtPosition).map { profile.findViewById<EditText>(it).text.toString() }
        // The phone number is shown with the +91 prefix in front of the stored mobile.
        assertEquals(listOf("MF001", "Ravi Sharma", "+91 9876543210", "Plant Manager"), shown)

        // With the media permission already granted, tapping addImage goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        profile.click(R.id.addImage)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = Uri.parse("content://media/picked/1")
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        // The content resolver now returns these five bytes for the picked Uri, which the profile
        // screen receives as a pick result.
        shadowOf(profile.contentResolver).registerInputStream(picked, ByteArrayInputStream(bytes))
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        profile.type(R.id.edtName, "Ravi Kumar Sharma")
        profile.type(R.id.edtPosition, "General Manager")
        profile.click(R.id.tvUpdate)
        val home = follow(profile)
        assertEquals("Ravi Kumar Sharma", home.findViewById<TextView>(R.id.tvUserName).text.toString())
        val user = erp.data.users[0]
        assertEquals("General Manager", user.position)
        assertTrue(user.image.isNotEmpty())
        assertArrayEquals(bytes, java.net.URL(MyPref(home).getPref("IMAGE")).readBytes())
    }
}
