/*
 * Checks that the application object is a MaharajaFactory and that the first launched screen is
 * ActivityLogin, reading its version label, register and privacy links and phone hint.
 */
package com.belnotro.factory

import android.widget.EditText
import android.widget.TextView
import com.belnotro.factory.activity.ActivityLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LaunchTest : AppTest() {
    @Test
    fun startsOnTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is MaharajaFactory)
        val login = launch()
        assertTrue(login is ActivityLogin)
        // The version text is compared literally, so this assertion must change whenever the text
        // shown in tvVersion does.
        assertEquals("V.6.0", login.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("Register Now", login.findViewById<TextView>(R.id.tvRegisterNow).text.toString())
        assertEquals("Privacy Policy", login.findViewById<TextView>(R.id.tvPrivacyPolicy).text.toString())
        assertEquals("Phone Number", login.findViewById<EditText>(R.id.edtMobile).hint.toString())
    }
}
