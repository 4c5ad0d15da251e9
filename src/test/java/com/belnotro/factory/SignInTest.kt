/*
 * Walks the sign-in flow: registration with a multi-choice factory dialog, login by phone number,
 * six-box OTP entry and the session stored in MyPref. Screens are chained by tapping a control and
 * following the started activity, so the register screen comes from the login screen's link and
 * the OTP screen from a successful login. Codes are read from erp.otps, and each failing endpoint
 * is checked to leave its screen open with the error shown.
 */
package com.belnotro.factory

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belnotro.factory.activity.ActivityLogin
import com.belnotro.factory.activity.ActivityOTP
import com.belnotro.factory.activity.ActivityRegister
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.utils.MyPref
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SignInTest : AppTest() {
    private fun registerScreen() = follow(launch().apply { click(R.id.tvRegisterNow) }).also { assertTrue(it is ActivityRegister) }

    /**
     * Opens the factory dialog and clicks each given position; the same position clicked twice
     * ends unselected, as the refusal test expects.
     */
    private fun chooseFactories(screen: android.app.Activity, vararg positions: Int) {
        screen.findViewById<android.view.View>(R.id.factorySpinner).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        positions.forEach { dialog.listView.performItemClick(null, it, it.toLong()) }
        // Dismissing the dialog keeps the picks, since registration then stores them.
        dialog.dismiss()
    }

    @Test
    fun registerForTwoFactoriesThenLogin() {
        val screen = registerScreen()
        screen.type(R.id.edtName, "Deepak Joshi")
        screen.type(R.id.edtMobile, "9000000001")
        screen.type(R.id.edtPosition, "Store Keeper")
        // Positions 0 and 2 are stored as factory ids "1,3", comma-joined.
        chooseFactories(screen, 0, 2)
        screen.click(R.id.relRegister)
        assertEquals("Registered successfully, please login", toast())
        // A successful registration starts the login screen.
        assertTrue(follow(screen) is ActivityLogin)
        assertEquals("1,3", erp.data.users.single { it.phone == "9000000001" }.factoryIds)
    }

    @Test
    fun registerRefusesMissingFieldsNoFactoryAndATakenPhone() {
        val screen = registerScreen()
        screen.click(R.id.relRegister)
        // Empty fields are refused one per click, each with its own field error, in name, phone,
        // position order before the factory choice is checked.
        assertEquals("Full Name is Required", screen.findViewById<EditText>(R.id.edtName).error)
        screen.type(R.id.edtName, "Ravi")
        screen.click(R.id.relRegister)
        assertEquals("Phone Number is Require", screen.findViewById<EditText>(R.id.edtMobile).error)
        screen.type(R.id.edtMobile, "9876543210")
        screen.click(R.id.relRegister)
        assertEquals("Position is Require", screen.findViewById<EditText>(R.id.edtPosition).error)
        screen.type(R.id.edtPosition, "Manager")
        screen.click(R.id.relRegister)
        assertEquals("Please Select Factory", toast())
        // Position 1 clicked twice ends unselected, so the factory check fails again.
        chooseFactories(screen, 1, 1)
        screen.click(R.id.relRegister)
        assertEquals("Please Select Factory", toast())
        chooseFactories(screen, 1)
        screen.click(R.id.relRegister)
        // 9876543210 already belongs to a user, so registration is refused, nothing starts and the
        // user count stays at three.
        assertEquals("Mobile number is already registered", toast())
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(3, erp.data.users.size)
    }

    @Test
    fun loginOpensOtpEntryForARegisteredPhoneOnly() {
        val login = launch()
        login.type(R.id.edtMobile, "1111111111")
        login.click(R.id.relLogin)
        // An unknown number gets a toast and starts nothing; a registered one opens the OTP screen
        // showing the number after "+91".
        assertEquals("Mobile number is not registered", toast())
        assertNull(shadowOf(login).nextStartedActivity)
        login.type(R.id.edtMobile, "9876543210")
        login.click(R.id.relLogin)
        val otp = follow(login)
        assertTrue(otp is ActivityOTP)
        assertEquals("+91 9876543210", otp.findViewById<TextView>(R.id.tvMobile).text.toString())
    }

    @Test
    fun storedSessionGoesStraightToTheDashboardAndPrivacyLinkOpensThePolicy() {
        // With a stored session the login screen finishes at once and starts MainActivity, yet its
        // privacy link still opens ApiClient.PRIVACY_POLICY_URL.
        signIn()
        val login = launch()
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        login.click(R.id.tvPrivacyPolicy)
        val view = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(ApiClient.PRIVACY_POLICY_URL, view.dataString)
    }

    /**
     * Logs in with the registered phone and returns the started OTP screen.
     */
    private fun otpScreen() = follow(launch().apply { type(R.id.edtMobile, "9876543210"); click(R.id.relLogin) })

    @Test
    fun pastedCodeSpreadsOverTheBoxesAndVerifies() {
        val otp = otpScreen()
        // The whole code typed into the first box spreads one digit into each of the six boxes;
        // map turns each character into a one-character string for the comparison.
        otp.type(R.id.editTextone, erp.otps.getValue("9876543210"))
        val boxes = listOf(R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour, R.id.editTextfive, R.id.editTextsix)
        assertEquals(erp.otps.getValue("9876543210").map { "$it" }, boxes.map { otp.findViewById<EditText>(it).text.toString() })
        otp.click(R.id.relVerify)
        // A verified code stores user id, uid and mobile in MyPref and marks the session logged
        // in.
        val pref = MyPref(otp)
        assertEquals("1", pref.getPref(pref.USER_ID))
        assertEquals(erp.data.users[0].uid, pref.getPref(pref.UID))
        assertEquals("9876543210", pref.getPref(pref.MOBILE))
        assertTrue(pref.isLogin)
        assertTrue(follow(otp) is MainActivity)
    }

    @Test
    fun wrongOrEmptyCodeKeepsTheScreenAndResendGivesANewCode() {
        val otp = otpScreen()
        otp.click(R.id.relVerify)
        assertEquals("Enter OTP", toast())
        val first = erp.otps.getValue("9876543210")
        // Picks a six-digit code that is certain to differ from the one issued.
        otp.type(R.id.editTextone, if (first == "000000") "111111" else "000000")
        otp.click(R.id.relVerify)
        assertEquals("Invalid OTP", toast())
        assertTrue(!MyPref(otp).isLogin && shadowOf(otp).nextStartedActivity == null)
        // Resend puts a fresh code in erp.otps, which is read again for the next entry.
        otp.click(R.id.tvResend)
        assertEquals("OTP sent again", toast())
        otp.type(R.id.editTextone, erp.otps.getValue("9876543210"))
        otp.click(R.id.relVerify)
        assertTrue(follow(otp) is MainActivity)
    }

    @Test
    fun aSecondDigitTypedIntoABoxReplacesItsDigit() {
        val otp = otpScreen()
        // Two digits typed into a box keep only the last one, checked for boxes three to six.
        for (box in listOf(R.id.editTextthree, R.id.editTextfour, R.id.editTextfive, R.id.editTextsix)) {
            otp.type(box, "47")
            assertEquals("7", otp.text(box))
        }
    }

    @Test
    fun serverErrorsKeepEachSignInScreenAndShowTheError() {
        erp.failing["login_factory.php"] = 500
        val login = launch()
        login.type(R.id.edtMobile, "9876543210")
        login.click(R.id.relLogin)
        // Login, verify, resend and register failures each show a toast ending with the HTTP
        // status line, and none starts a new screen.
        assertTrue(toast()!!.endsWith("HTTP 500 Internal Server Error"))
        assertNull(shadowOf(login).nextStartedActivity)
        // Clearing failures first lets otpScreen() log in normally.
        erp.failing.clear()
        val otp = otpScreen()
        erp.failing["factory_varify.php"] = 502
        erp.failing["factory_resend_otp.php"] = 503
        otp.type(R.id.editTextone, erp.otps.getValue("9876543210"))
        otp.click(R.id.relVerify)
        assertTrue(toast()!!.endsWith("HTTP 502 Bad Gateway"))
        assertTrue(!MyPref(otp).isLogin && shadowOf(otp).nextStartedActivity == null)
        otp.click(R.id.tvResend)
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))

        val screen = registerScreen()
        screen.type(R.id.edtName, "Deepak Joshi")
        screen.type(R.id.edtMobile, "9000000001")
        screen.type(R.id.edtPosition, "Store Keeper")
        chooseFactories(screen, 0)
        erp.failing["register_factory.php"] = 500
        screen.click(R.id.relRegister)
        assertTrue(toast()!!.endsWith("HTTP 500 Internal Server Error"))
        assertNull(shadowOf(screen).nextStartedActivity)
        erp.failing["factory.php"] = 500
        // A failing factory.php makes the register screen's factory load show the generic message.
        registerScreen()
        assertEquals("Failed to load data", toast())
    }

    @Test
    fun pushTopicSubscriptionLeavesLoginWorking() {
        val login = launch()
        // Checks FirebaseApp's project id, then that login still reaches the OTP screen.
        assertEquals("local-placeholder", FirebaseApp.getInstance().options.projectId)
        login.type(R.id.edtMobile, "9876543210")
        login.click(R.id.relLogin)
        assertTrue(follow(login) is ActivityOTP)
    }
}
