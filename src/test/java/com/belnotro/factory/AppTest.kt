package com.belnotro.factory

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.erp.ErpServer
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.utils.MyPref
import com.google.firebase.provider.FirebaseInitProvider
import okhttp3.OkHttpClient
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URI

/**
 * Runs the app under Robolectric against the ERP stand-in, which starts once on the port of the
 * factory.erp.url setting and goes back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val erp: ErpServer by lazy { ErpServer(URI(System.getProperty("factory.erp.url")).port).also { it.start() } }
    }

    @Before
    fun resetErp() {
        // Retrofit posts callbacks to the main looper only on a VM that names itself Dalvik, as Android's does.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        ApiClient.client
        System.setProperty("java.vm.name", vm)
        erp.reset()
    }

    /** Lets the stand-in answer and the main looper run, until no call is in flight and the looper is idle. */
    fun settle() {
        val calls = (ApiClient.client!!.callFactory() as OkHttpClient).dispatcher()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 15_000
        do {
            looper.idle()
            if (calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 && looper.isIdle) return
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("the app did not settle")
    }

    /** Starts the app as Android does: the host creates Firebase's init provider, then the launcher activity. */
    fun launch(): Activity {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.belnotro.factory.firebaseinitprovider")
        val context = RuntimeEnvironment.getApplication()
        return start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        settle()
        return activity
    }

    /** Opens the screen that the activity started last, dropping any earlier start requests. */
    fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        shadowOf(from.application).clearNextStartedActivities()
        return start(next)
    }

    fun <T : Activity> open(screen: Class<T>, vararg extras: Pair<String, String>): Activity =
        start(Intent(RuntimeEnvironment.getApplication(), screen).apply { extras.forEach { putExtra(it.first, it.second) } })

    /** Signs in through the stand-in and stores the session as ActivityOTP does, with the factory MainActivity would choose. */
    fun signIn(phone: String = "9876543210", factory: String = "1") {
        val api = ApiClient.client!!.create(Api::class.java)
        api.getLogin(phone).execute()
        val login = api.otpVerify(phone, erp.otps.getValue(phone)).execute().body()!!
        val pref = MyPref(RuntimeEnvironment.getApplication())
        pref.setPref(pref.USER_ID, login.id)
        pref.setPref(pref.UID, login.uid)
        pref.setPref(pref.MOBILE, phone)
        pref.setPref(pref.SELECTED_FACTORY_ID, factory)
    }

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    /** Taps a button of the yes / no dialog on screen. */
    fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        settle()
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.list(id: Int): RecyclerView = findViewById<RecyclerView>(id).also {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 4000)
    }
}
