package com.belnotro.factory

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.erp.ErpServer
import com.belnotro.factory.api.Api
import com.belnotro.factory.api.ApiClient
import com.belnotro.factory.utils.MyPref
import com.google.firebase.provider.FirebaseInitProvider
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.time.Duration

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

    /** Lets the stand-in answer and the main looper run (frames included), until no call is in flight and the looper is idle. */
    fun settle() {
        val calls = (ApiClient.client!!.callFactory() as OkHttpClient).dispatcher()
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3000) {
            looper.idleFor(Duration.ofMillis(20))
            if (calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 && looper.isIdle) return
            Thread.sleep(5)
        }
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

    fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    /** Taps a button of the yes / no dialog on screen. */
    fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        settle()
    }

    /** Taps the view and answers No, which must leave the state as it was, then taps it again and answers Yes. */
    fun Activity.confirmAfterNo(view: Int, state: () -> Any?) {
        val before = state()
        click(view)
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(before, state())
        click(view)
        answer(AlertDialog.BUTTON_POSITIVE)
    }

    /** Taps a row of the list and opens the screen it starts. */
    fun Activity.openRow(list: Int, position: Int): Activity {
        rows(list)[position].performClick()
        return follow(this)
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.list(id: Int): RecyclerView = findViewById<RecyclerView>(id).also {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 4000)
    }

    /** The views of the list's rows, laid out. */
    fun Activity.rows(id: Int): List<View> = list(id).let { list -> (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView } }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Chooses a spinner entry as a tap in its list would, with the screen laid out as on a device. */
    fun Activity.choose(id: Int, position: Int) {
        layOut()
        findViewById<Spinner>(id).setSelection(position)
        layOut()
        settle()
    }

    fun Activity.layOut() = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Picks a day in the date picker that the view opens. */
    fun Activity.pickDate(view: Int, year: Int, month: Int, day: Int) {
        click(view)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month - 1, day)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun Activity.entries(id: Int) = findViewById<Spinner>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    fun Activity.chooseEntryOf(id: Int, entry: String) = choose(id, entries(id).indexOf(entry).also { if (it < 0) throw AssertionError("$entry not offered") })

    fun Activity.selected(id: Int) = findViewById<Spinner>(id).selectedItem.toString()

    /** Submits a search, or with null closes the search view. */
    fun Activity.search(query: String?) {
        val view = findViewById<SearchView>(R.id.searchView)
        if (query != null) view.setQuery(query, true) else { view.setQuery("", false); view.isIconified = true }
        settle()
    }

    /** Picks an entry of the sort menu that the view opens. */
    fun Activity.sort(button: Int, item: Int) {
        click(button)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        settle()
    }
}
