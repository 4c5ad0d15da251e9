/*
 * Drives the order list and order details screens against erp after signIn() has run before each
 * test. Helpers open the list, read the order numbers in its rows, or click the one row whose
 * number matches and follow the started activity to OrderDetailsActivity. Tests cover status
 * colours, search, the four sort actions, the details fields, the rate edit dialog, status
 * updates, dialing and how each failing endpoint is reported. Many tests write through the screens
 * and then read erp.data to see what was stored.
 */
package com.belnotro.factory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belnotro.factory.activity.OrderActivity
import com.belnotro.factory.activity.OrderDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrdersTest : AppTest() {
    /**
     * Every test here needs a signed-in session, so it is set up before each one.
     */
    @Before
    fun session() = signIn()

    private fun orders() = open(OrderActivity::class.java)

    private fun Activity.numbers() = rows(R.id.orderRecycleView).map { it.text(R.id.tvOrderNumber) }

    private fun details(orderNo: String): Activity {
        val list = orders()
        // single throws unless exactly one row shows "#" plus the number, so a missing or
        // duplicated order fails the test here instead of opening the wrong details.
        list.rows(R.id.orderRecycleView).single { it.text(R.id.tvOrderNumber) == "#$orderNo" }.performClick()
        return follow(list).also { assertTrue(it is OrderDetailsActivity) }
    }

    /**
     * Only VISIBLE counts; both GONE and INVISIBLE read as hidden.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listShowsTheChosenFactorysOrdersWithStatusColours() {
        val list = orders()
        val rows = list.rows(R.id.orderRecycleView)
        assertEquals(listOf("#1001", "#1002", "#1003", "#1004", "#1005"), list.numbers())
        assertEquals(listOf("(Pending)", "Gupta Traders", "₹ 68672.00"), listOf(rows[0].text(R.id.tvOrderStatus), rows[0].text(R.id.tvOrderName), rows[0].text(R.id.tvOrderPrice)))
        // Colours follow status row by row: row 0 is Pending and orange, row 3 is Disapproved and
        // red. This list must stay in the same order as the rows.
        val colours = listOf(R.color.orange, R.color.green, R.color.green, R.color.red, R.color.gray_).map { ContextCompat.getColor(list, it) }
        assertEquals(colours, rows.map { it.findViewById<TextView>(R.id.tvOrderStatus).currentTextColor })
        // Row 3 (#1004) should start details with its id and status as string extras; Robolectric
        // only records the intent here.
        rows[3].performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(listOf("4", "Disapproved"), listOf(opened.getStringExtra("id"), opened.getStringExtra("status")))
    }

    @Test
    fun searchFiltersAndClosingBringsAllBackOrShowsNoData() {
        val list = orders()
        // A match narrows the rows; no match swaps in noDataLayout and hides the list, and
        // search(null) brings back all five rows and the list.
        list.search("meena")
        assertEquals(listOf("#1003"), list.numbers())
        list.search("nothing like this")
        assertTrue(list.visible(R.id.noDataLayout) && !list.visible(R.id.orderRecycleView))
        list.search(null)
        assertEquals(5, list.numbers().size)
        assertTrue(!list.visible(R.id.noDataLayout) && list.visible(R.id.orderRecycleView))
    }

    @Test
    fun sortMenuOrdersByServerOrderReversedAndAmount() {
        val list = orders()
        // Descending reverses the listed order and ascending restores it, while the two amount
        // sorts mirror each other; #1001 leads high-to-low and ends low-to-high.
        list.sort(R.id.imgFilter, R.id.action_descending)
        assertEquals(listOf("#1005", "#1004", "#1003", "#1002", "#1001"), list.numbers())
        list.sort(R.id.imgFilter, R.id.action_high_low)
        assertEquals(listOf("#1001", "#1003", "#1002", "#1005", "#1004"), list.numbers())
        list.sort(R.id.imgFilter, R.id.action_low_high)
        assertEquals(listOf("#1004", "#1005", "#1002", "#1003", "#1001"), list.numbers())
        list.sort(R.id.imgFilter, R.id.action_ascending)
        assertEquals(listOf("#1001", "#1002", "#1003", "#1004", "#1005"), list.numbers())
    }

    @Test
    fun orderServerErrorsAreShownAndSortingWaitsForAList() {
        // The details screen is opened before any endpoint fails, so it already holds #1001 when
        // its later writes are made to fail.
        val order = details("1001")
        // Each key is an endpoint name and the value the HTTP status returned for it; a failed
        // list load shows the generic toast.
        erp.failing["factory_order_list.php"] = 500
        val list = orders()
        assertEquals("Failed to load data", toast())
        list.sort(R.id.imgFilter, R.id.action_high_low)
        // Sorting with no loaded list must not set an adapter.
        assertNull(list.list(R.id.orderRecycleView).adapter)
        erp.failing["factory_order_detail_v2.php"] = 500
        open(OrderDetailsActivity::class.java, "id" to "1", "status" to "Pending")
        assertEquals("Failed to load data", toast())
        erp.failing["factory_rate_update.php"] = 503
        order.rows(R.id.productList)[0].findViewById<View>(R.id.imgEdit).performClick()
        // Only the rate update fails here; its toast ends with the HTTP status line, unlike the
        // list and details loads.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edtProductRate).setText("300")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUpdateProduct).performClick()
        settle()
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        erp.failing["factory_order_status_v2.php"] = 500
        order.choose(R.id.statusSpinner, 1)
        order.click(R.id.tvOrderUpdate)
        assertEquals("Failed to load data", toast())
        // A failed status update keeps the screen open, and the next check shows neither the
        // status nor the first product's rate changed in erp.data.
        assertFalse(order.isFinishing)
        assertEquals(listOf(1, "266.50"), listOf(erp.data.orders[0].status, erp.data.orders[0].products[0].rate))
    }

    @Test
    fun detailsShowEveryFieldAndTheProducts() {
        val order = details("1001")
        val fields = listOf(R.id.tvDate, R.id.tvOrderNo, R.id.tvDealerCode, R.id.tvDealer, R.id.tvDealerMob, R.id.tvDistrict, R.id.tvCenter,
            R.id.tvPlant, R.id.tvDeliveryLocation, R.id.tvRemarks, R.id.tvGSTNo, R.id.tvTotalAmount, R.id.tvCurrentStatus).map { order.text(it) }
        // The date is shown in long form, the order number with a leading "#" and the total with
        // the rupee sign and two decimals.
        assertEquals(listOf("01 December 2026", "#1001", "D101", "Gupta Traders", "9811100001", "Jaipur", "Sanganer", "Jaipur Plant",
            "Sanganer godown", "Urgent", "08ABCDE1234F1Z5", "₹ 68672.00", "Pending"), fields)
        // #1001 has both GST and ex-factory ticked, so the GST number row and the status controls
        // show while dispatch details stay hidden.
        assertTrue(order.findViewById<CheckBox>(R.id.checkBoxGST).isChecked && order.findViewById<CheckBox>(R.id.checkBoxExFacory).isChecked)
        assertTrue(order.visible(R.id.gstNoLayout) && order.visible(R.id.statusRelativeLayout) && !order.visible(R.id.dispatchedDetails))
        val products = order.rows(R.id.productList).map { listOf(it.text(R.id.tvProductName), it.text(R.id.tvNoOfBags), it.text(R.id.tvRate)) }
        // Rates are shown as stored: "266.50" keeps its decimals and "1350" has none.
        assertEquals(listOf(listOf("Urea 45kg", "100", "266.50"), listOf("DAP 50kg", "20", "1350")), products)
    }

    @Test
    fun aDispatchedOrderShowsDriverAndTruckAndANonGstOrderNoGstBox() {
        val order = details("1005")
        // A dispatched order hides the status spinner and update button and shows driver and truck
        // instead.
        assertTrue(order.visible(R.id.dispatchedDetails) && !order.visible(R.id.statusRelativeLayout) && !order.visible(R.id.tvOrderUpdate))
        assertEquals(listOf("Suresh Yadav", "9829000001", "RJ14 GA 1234"), listOf(R.id.tvDriverName, R.id.tvDriverNumber, R.id.tvTruckNo).map { order.text(it) })
        // Without GST the whole GST block and its divider line are hidden.
        assertTrue(!order.visible(R.id.gstLayout) && !order.visible(R.id.viewLine))
    }

    @Test
    fun choosingAStatusAndUpdatingChangesTheOrderAndClosesTheScreen() {
        val order = details("1001")
        // Spinner position 1 is saved as status 3, which the list then shows in row 0 as
        // "(Disapproved)".
        order.choose(R.id.statusSpinner, 1)
        order.click(R.id.tvOrderUpdate)
        // A successful update finishes the details screen.
        assertTrue(order.isFinishing)
        assertEquals(3, erp.data.orders[0].status)
        assertEquals("(Disapproved)", orders().rows(R.id.orderRecycleView)[0].text(R.id.tvOrderStatus))
    }

    @Test
    fun rateEditOnAnExFactoryPendingOrderUpdatesTheRateAndTotal() {
        val order = details("1001")
        order.rows(R.id.productList)[0].findViewById<View>(R.id.imgEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rate = dialog.findViewById<EditText>(R.id.edtProductRate)
        // The dialog opens with the row's current rate; an empty rate is refused with a field
        // error.
        assertEquals("266.50", rate.text.toString())
        rate.setText("")
        dialog.findViewById<View>(R.id.tvUpdateProduct).performClick()
        assertEquals("Rate is Require", rate.error)
        rate.setText("300")
        dialog.findViewById<View>(R.id.tvUpdateProduct).performClick()
        // The outcome is read only after settle(), here and in the failing case above.
        settle()
        assertEquals("Rate updated", toast())
        assertEquals("300", order.rows(R.id.productList)[0].text(R.id.tvRate))
        // Both expected totals are 1.28 times the sum of bags times rate: 100×266.50+20×1350=53650
        // gives 68672.00, and 100×300+20×1350=57000 gives 72960.00.
        assertEquals("₹ 72960.00", order.text(R.id.tvTotalAmount))
        // erp.data marks the first product as updated once the new rate is saved.
        assertEquals(1, erp.data.orders[0].products[0].updated)
    }

    @Test
    fun ordersThatAreNotExFactoryPendingHaveNoRateEdit() {
        // #1002 and #1005 are not ex-factory pending, so none of their product rows may show the
        // edit icon.
        for (orderNo in listOf("1002", "1005")) {
            assertTrue(details(orderNo).rows(R.id.productList).all { it.findViewById<View>(R.id.imgEdit).visibility == View.GONE })
        }
    }

    @Test
    fun tappingThePhoneDialsTheDealerOnceCallingIsAllowed() {
        val order = details("1001")
        // CALL_PHONE is granted first; the tap must then start an ACTION_DIAL intent with the
        // dealer's number as a tel: URI.
        shadowOf(order.application).grantPermissions(Manifest.permission.CALL_PHONE)
        order.click(R.id.tvDealerMob)
        val dial = shadowOf(order).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9811100001", dial.dataString)
    }
}
