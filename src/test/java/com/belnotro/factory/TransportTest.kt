/*
 * Drives the transport screens (the dispatch list, the add screen and the edit screen) and checks
 * both what they show and what ends up in erp.data. Every test starts signed in. Each test then
 * works through views, spinners and dialogs with the AppTest helpers and checks transporters,
 * dispatch rows and order statuses afterwards. Failures come from putting endpoint names with an
 * HTTP status into erp.failing. Those tests expect a toast that ends with the status line and the
 * screen still open.
 */
package com.belnotro.factory

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.factory.activity.OrderActivity
import com.belnotro.factory.activity.TransportActivity
import com.belnotro.factory.activity.TransportAddActivity
import com.belnotro.factory.activity.TransportEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TransportTest : AppTest() {
    /**
     * Runs before every test, so each one begins with a session the screens can use.
     */
    @Before
    fun session() = signIn()

    /** Picks a transporter through the searchable spinner's dialog, narrowing it by a search first. */
    private fun Activity.searchTransport(search: String, entry: String) {
        findViewById<View>(R.id.transportSpinner).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.search).setText(search)
        val items = dialog.findViewById<ListView>(R.id.listItems)
        // The search must leave exactly the one expected entry, so the click at position 0 below
        // picks that transporter and no other.
        assertEquals(listOf(entry), (0 until items.adapter.count).map { items.adapter.getItem(it).toString() })
        items.performItemClick(null, 0, 0)
        layOut()
        settle()
    }

    /**
     * Pairs each row's order number with its bill number; "#1003-Harish Meena-05 December 2026"
     * becomes "#1003", since only the text before the first "-" is kept.
     */
    private fun Activity.bills() = rows(R.id.orderList).map { it.text(R.id.tvOrder).substringBefore("-") to it.text(R.id.tvBillNo) }

    /** "Add more" with GST order #1003, refused until its bill number is typed, then with plain order #1002. */
    private fun Activity.addMoreGstThenPlainOrder(bill: String) {
        chooseEntryOf(R.id.orderSpinner, "#1003-Harish Meena-05 December 2026")
        click(R.id.tvTransportAddMore)
        // The first click only sets this error on the bill field, because #1003 is a GST order
        // that needs a bill number.
        assertEquals("Bill No is Require", findViewById<EditText>(R.id.edtBillNo).error)
        type(R.id.edtBillNo, bill)
        click(R.id.tvTransportAddMore)
        // #1002 is a plain order, so it is added with no bill number and later shows as "#1002" to
        // "".
        chooseEntryOf(R.id.orderSpinner, "#1002-Kamla Devi-03 December 2026")
        click(R.id.tvTransportAddMore)
    }

    private fun Activity.deleteRow(position: Int) {
        rows(R.id.orderList)[position].findViewById<View>(R.id.imgDelete).performClick()
        settle()
    }

    /**
     * Follows the activity started by the add button and asserts that it is the add screen.
     */
    private fun addScreen() = follow(open(TransportActivity::class.java).apply { click(R.id.addTransport) }).also { assertTrue(it is TransportAddActivity) }

    /**
     * Opens the first row of the dispatch list; the list test shows that this row carries id "1"
     * and transportRefId "1".
     */
    private fun editScreen() = open(TransportActivity::class.java).openRow(R.id.transportRecycleView, 0).also { assertTrue(it is TransportEditActivity) }

    /**
     * Reads the status number kept in erp.data; the tests expect 2 once an order is freed and 4
     * once it is dispatched.
     */
    private fun orderStatus(orderNo: String) = erp.data.orders.single { it.orderNo == orderNo }.status

    @Test
    fun listShowsDispatchesWithSearchAndOpensTheEditScreen() {
        val list = open(TransportActivity::class.java)
        val row = list.rows(R.id.transportRecycleView).single()
        assertEquals(listOf("Suresh Yadav", "10 December 2026", "+91 9829000001", "RJ14 GA 1234"),
            listOf(R.id.tvTransportName, R.id.tvTransportDate, R.id.tvTransportMobile, R.id.tvTransportNumber).map { row.text(it) })
        // No dispatch is on a transporter matching "mohan", so the no-data layout shows instead of
        // rows.
        list.search("mohan")
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noDataLayout).visibility)
        list.search(null)
        // "RJ14 GA" matches the truck number "RJ14 GA 1234", which brings back the single row to
        // click.
        list.search("RJ14 GA")
        list.rows(R.id.transportRecycleView).single().performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(listOf("1", "1"), listOf(edit.getStringExtra("id"), edit.getStringExtra("transportRefId")))
    }

    private fun Activity.addTransporter() {
        click(R.id.tvAddTransportDialog)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        val submit = dialog.findViewById<View>(R.id.tvAddTransport)
        // Each pass submits first and then reads the error of the next empty field before filling
        // it. The errors therefore come in field order, one per submit.
        val messages = listOf(R.id.edtDriverName to "Ramesh Bairwa", R.id.edtDriverNumber to "9829000003", R.id.edtTruckNo to "RJ14 GC 9012").map { (id, value) ->
            submit.performClick()
            dialog.findViewById<EditText>(id).error.toString().also { dialog.findViewById<EditText>(id).setText(value) }
        }
        assertEquals(listOf("Driver Name is Require", "Driver Number is Require", "Truck Number is Require"), messages)
        // All three fields are now filled, so this fourth submit is the one that adds the
        // transporter and closes the dialog.
        submit.performClick()
        settle()
        assertEquals("Transport added", toast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aNewTransporterIsOfferedOnTheAddAndEditScreens() {
        val add = addScreen()
        add.addTransporter()
        assertEquals(listOf("Select Transport", "Suresh Yadav - 9829000001", "Mohan Lal - 9829000002", "Ramesh Bairwa - 9829000003"), add.entries(R.id.transportSpinner))
        add.searchTransport("bairwa", "Ramesh Bairwa - 9829000003")
        // The new transporter is the third one, so choosing it sets id 3.
        assertEquals(3, (add as TransportAddActivity).transportID)
        val edit = editScreen()
        edit.addTransporter()
        // The add screen already added one Ramesh Bairwa. This second add makes "Select Transport"
        // plus four transporters, 5 entries, and the newest is last, at index 4.
        assertEquals(5, edit.entries(R.id.transportSpinner).size)
        assertEquals("Ramesh Bairwa - 9829000003", edit.entries(R.id.transportSpinner)[4])
    }

    @Test
    fun dispatchSavesTheChosenOrdersOnATransporter() {
        val add = addScreen()
        // Saving with no transporter chosen is refused before any order is checked.
        add.click(R.id.tvTransportAdd)
        assertEquals("Please Select Transport", toast())
        add.searchTransport("mohan", "Mohan Lal - 9829000002")
        add.click(R.id.tvTransportAdd)
        assertEquals("Please Select at least 1 order", toast())
        // Only #1002 and #1003 are offered; #1005, already on a dispatch, is not.
        assertEquals(listOf("Select Order", "#1002-Kamla Devi-03 December 2026", "#1003-Harish Meena-05 December 2026"), add.entries(R.id.orderSpinner))

        add.addMoreGstThenPlainOrder("B-77")
        assertEquals(listOf("#1003" to "B-77", "#1002" to ""), add.bills())
        // This row was never saved, so deleting it only takes it off the screen.
        add.deleteRow(1)
        assertEquals(listOf("#1003" to "B-77"), add.bills())
        // #1002 is only chosen in the spinner, not added with "add more". The save below still
        // stores it, so the spinner's current choice is saved along with the listed rows.
        add.chooseEntryOf(R.id.orderSpinner, "#1002-Kamla Devi-03 December 2026")
        add.click(R.id.tvTransportAdd)

        assertTrue(add.isFinishing)
        val dispatch = erp.data.dispatches.last()
        // Transporter 2 is Mohan Lal, the one picked by the search.
        assertEquals(2, dispatch.transporterId)
        // Order ids 3 and 2 stand for #1003 and #1002, in the order they were saved.
        assertEquals(listOf(3 to "B-77", 2 to ""), dispatch.rows.map { it.orderId to it.billNo })
        val statuses = open(OrderActivity::class.java).rows(R.id.orderRecycleView).associate { it.text(R.id.tvOrderNumber) to it.text(R.id.tvOrderStatus) }
        assertEquals("(Dispatched)", statuses["#1002"])
        assertEquals("(Dispatched)", statuses["#1003"])
        // Once both orders are dispatched, nothing is left to offer but the placeholder.
        assertEquals(listOf("Select Order"), addScreen().entries(R.id.orderSpinner))
    }

    @Test
    fun editKeepsTheRowsOnScreenAlignedAndSavesExactlyThem() {
        val edit = editScreen()
        assertEquals(listOf("#1005" to ""), edit.bills())
        assertEquals("Suresh Yadav - 9829000001", edit.selected(R.id.transportSpinner))

        edit.addMoreGstThenPlainOrder("B-9")
        assertEquals(listOf("#1005" to "", "#1003" to "B-9", "#1002" to ""), edit.bills())

        // #1005 is a stored row, so deleting it changes the server at once. Its dispatch is left
        // with no rows, and order 1005 goes back to status 2 before any save.
        edit.deleteRow(0)
        assertEquals(listOf("#1003" to "B-9", "#1002" to ""), edit.bills())
        assertTrue(erp.data.dispatches.single().rows.isEmpty())
        assertEquals(2, orderStatus("1005"))
        // #1002 was only added on screen, so this delete touches nothing stored.
        edit.deleteRow(1)
        assertEquals(listOf("#1003" to "B-9"), edit.bills())

        edit.searchTransport("mohan", "Mohan Lal - 9829000002")
        edit.click(R.id.tvTransportAdd)
        assertTrue(edit.isFinishing)
        val dispatch = erp.data.dispatches.single()
        assertEquals(2, dispatch.transporterId)
        assertEquals(listOf(3 to "B-9"), dispatch.rows.map { it.orderId to it.billNo })
        // #1003 was saved and is dispatched (4); #1002 was deleted before the save and stays at 2.
        assertEquals(listOf(4, 2), listOf(orderStatus("1003"), orderStatus("1002")))
    }

    @Test
    fun transportListsThatFailToLoadAreShownInsteadOfCrashing() {
        erp.failing["factory_transport_order_list.php"] = 500
        open(TransportActivity::class.java)
        assertEquals("Failed to load data", toast())
        erp.failing.clear()
        // A failing detail load reports the HTTP status line rather than a fixed message.
        erp.failing["transport_detail.php"] = 502
        editScreen()
        assertTrue(toast()!!.endsWith("HTTP 502 Bad Gateway"))
        erp.failing.clear()
        // The order and transporter lists fail, but the detail still loads, so the saved #1005 row
        // is shown.
        erp.failing["factory_order_place_list.php"] = 500
        erp.failing["transport_list.php"] = 500
        val edit = editScreen()
        assertEquals("Failed to load data", toast())
        assertEquals(listOf("#1005" to ""), edit.bills())
        open(TransportAddActivity::class.java)
        assertEquals("Failed to load data", toast())
    }

    @Test
    fun transportWritesThatFailAreShownAndKeepTheScreens() {
        val add = addScreen()
        add.searchTransport("mohan", "Mohan Lal - 9829000002")
        add.chooseEntryOf(R.id.orderSpinner, "#1002-Kamla Devi-03 December 2026")
        erp.failing["factory_add_order_v2.php"] = 500
        add.click(R.id.tvTransportAdd)
        assertTrue(toast()!!.endsWith("HTTP 500 Internal Server Error"))
        // The transporter add fails, so the dialog must stay open with its typed fields.
        erp.failing["add_transport.php"] = 502
        add.click(R.id.tvAddTransportDialog)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        listOf(R.id.edtDriverName to "Ramesh Bairwa", R.id.edtDriverNumber to "9829000003", R.id.edtTruckNo to "RJ14 GC 9012").forEach { (id, value) -> dialog.findViewById<EditText>(id).setText(value) }
        dialog.findViewById<View>(R.id.tvAddTransport).performClick()
        settle()
        assertTrue(toast()!!.endsWith("HTTP 502 Bad Gateway") && dialog.isShowing)

        val edit = editScreen()
        erp.failing["factory_edit_order.php"] = 503
        edit.click(R.id.tvTransportAdd)
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        erp.failing["delete_transport.php"] = 504
        edit.confirmAfterNo(R.id.tvTransportDelete) { false }
        assertTrue(toast()!!.endsWith("HTTP 504 Gateway Timeout"))
        erp.failing["factory_order_detail_delete.php"] = 500
        val rows = edit.findViewById<RecyclerView>(R.id.orderList)
        // A RecyclerView has child views only after layout, so the screen is laid out before row 0
        // is read.
        edit.layOut()
        rows.getChildAt(0).findViewById<View>(R.id.imgDelete).performClick()
        settle()
        assertTrue(toast()!!.endsWith("HTTP 500 Internal Server Error"))
        edit.layOut()
        // The row is expected to leave the screen even though the delete endpoint failed. The
        // check on erp.data below shows the server still holds order 5.
        assertEquals(0, rows.childCount)
        assertFalse(add.isFinishing || edit.isFinishing)
        assertEquals(listOf(listOf(5)), erp.data.dispatches.map { d -> d.rows.map { it.orderId } })
        // Both adds failed, so only the two transporters from the start remain.
        assertEquals(2, erp.data.transporters.size)
    }

    @Test
    fun aSelectionReportedWithoutItsViewStillPicksTheOrder() {
        val add = addScreen() as TransportAddActivity
        val spinner = add.findViewById<Spinner>(R.id.orderSpinner)
        // The selection is reported with a null view. Position 1 is "#1002-Kamla Devi-03 December
        // 2026", whose order id is 2.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        assertEquals(2, add.orderId)
    }

    @Test
    fun deleteAsksFirstThenRemovesTheDispatchAndFreesItsOrders() {
        val edit = editScreen()
        // After a first "No", the dispatch count is expected to stay unchanged; only the confirmed
        // delete removes it.
        edit.confirmAfterNo(R.id.tvTransportDelete) { erp.data.dispatches.size }
        assertTrue(edit.isFinishing)
        assertTrue(erp.data.dispatches.isEmpty())
        assertEquals(2, orderStatus("1005"))
        assertEquals(View.VISIBLE, open(TransportActivity::class.java).findViewById<View>(R.id.noDataLayout).visibility)
        // Deleting the dispatch frees #1005, so the add screen offers it again.
        assertTrue("#1005-Kamla Devi-09 December 2026" in addScreen().entries(R.id.orderSpinner))
    }
}
