package com.belnotro.factory

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.belnotro.factory.activity.DistributeActivity
import com.belnotro.factory.activity.DistributeAddActivity
import com.belnotro.factory.activity.DistributeEditActivity
import com.belnotro.factory.activity.GiftActivity
import com.belnotro.factory.activity.GiftAddActivity
import com.belnotro.factory.activity.GiftEditActivity
import com.belnotro.factory.activity.GiftListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class GiftsTest : AppTest() {
    /**
     * JUnit runs AppTest's reset before this, so each test signs in against fresh seed data.
     */
    @Before
    fun session() = signIn()

    private fun gifts() = open(GiftListActivity::class.java)

    /**
     * Each row read as its gift name and quantity text, in list order.
     */
    private fun Activity.giftRows() = rows(R.id.giftRecycleView).map { it.text(R.id.tvGiftName) to it.text(R.id.tvQuantity) }

    private fun giftEdit(position: Int) = gifts().openRow(R.id.giftRecycleView, position).also { assertTrue(it is GiftEditActivity) }

    private fun distributions() = open(DistributeActivity::class.java)

    /**
     * Each row read as distributor name, gift name, shown date and quantity.
     */
    private fun Activity.distributionRows() = rows(R.id.distributeRecycleView).map { row ->
        listOf(R.id.tvDistributeName, R.id.tvGiftName, R.id.tvDistributeDate, R.id.tvDistributeGiftQuantity).map { row.text(it) }
    }

    private fun distributionEdit() = distributions().openRow(R.id.distributeRecycleView, 0).also { assertTrue(it is DistributeEditActivity) }

    private fun stock(name: String) = erp.data.gifts.single { it.name == name }.quantity

    /** Adds stock through the edit screen's dialog. */
    private fun Activity.addStock(quantity: String) {
        click(R.id.tvAddStock)
        // The add-stock dialog is the latest one shown; its submit button is tapped directly, then
        // the app is settled so the call completes.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtQuantityStock).setText(quantity)
        dialog.findViewById<View>(R.id.tvAddStockSubmit).performClick()
        settle()
    }

    @Test
    fun giftMenuOpensItsFourScreens() {
        val menu = open(GiftActivity::class.java)
        val opened = listOf(R.id.imgViewitem, R.id.imgGiftAdd, R.id.imgDistributeAdd, R.id.imgDistributeView).map {
            // nextStartedActivity removes the request it returns, so each read gets only the start
            // from that click.
            menu.click(it)
            shadowOf(menu).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(GiftListActivity::class.java, GiftAddActivity::class.java, DistributeAddActivity::class.java, DistributeActivity::class.java).map { it.name }, opened)
    }

    @Test
    fun giftListSearchesAndOpensTheEditScreenWithItsValues() {
        val list = gifts()
        assertEquals(listOf("Wall Clock" to "50", "Umbrella" to "30"), list.giftRows())
        // The search ignores case, so "umb" keeps Umbrella; search(null) closes the view and
        // brings back both rows.
        list.search("umb")
        assertEquals(listOf("Umbrella" to "30"), list.giftRows())
        list.search(null)
        val edit = giftEdit(1)
        assertEquals(listOf("Umbrella", "30", "5"), listOf(R.id.edtName, R.id.edtStock, R.id.edtMinQuantity).map { edit.text(it) })
        // The stock is shown on the edit screen but cannot be edited there; it changes only
        // through add stock.
        assertTrue(edit.findViewById<View>(R.id.quantityLayout).visibility == View.VISIBLE && !edit.findViewById<View>(R.id.edtStock).isEnabled)
    }

    @Test
    fun addGiftRefusesEachEmptyFieldInTurnThenAdds() {
        val add = follow(gifts().apply { click(R.id.addGift) })
        // Each save with a field still empty sets an error on that field, which is read and then
        // filled, so the order name, quantity, min quantity is enforced.
        val messages = listOf(R.id.edtName to "Cap", R.id.edtQuantity to "100", R.id.edtMinQuantity to "20").map { (id, value) ->
            add.click(R.id.tvGiftSave)
            add.findViewById<EditText>(id).error.toString().also { add.type(id, value) }
        }
        assertEquals(listOf("Full Name is Required", "Quantity is Require", "Min Quantity Number is Require"), messages)
        add.click(R.id.tvGiftSave)
        // With all three filled the save closes the screen and the new gift is last in the list.
        assertTrue(add.isFinishing)
        assertEquals("Cap" to "100", gifts().giftRows().last())
    }

    @Test
    fun editGiftChangesNameAndMinQuantity() {
        val edit = giftEdit(0)
        edit.type(R.id.edtName, "Table Clock")
        edit.type(R.id.edtMinQuantity, "15")
        edit.click(R.id.tvGiftSave)
        assertTrue(edit.isFinishing)
        val gift = erp.data.gifts[0]
        // The edit changes name and minimum, while quantity stays at the seed 50.
        assertEquals(listOf("Table Clock", 15, 50), listOf(gift.name, gift.minQuantity, gift.quantity))
    }

    @Test
    fun deleteGiftAsksFirst() {
        val edit = giftEdit(1)
        // The state is the gift count, which No must leave unchanged.
        edit.confirmAfterNo(R.id.tvGiftDelete) { erp.data.gifts.size }
        assertTrue(edit.isFinishing)
        assertEquals(listOf("Wall Clock" to "50"), gifts().giftRows())
    }

    @Test
    fun addedStockShowsInTheList() {
        val edit = giftEdit(0)
        edit.addStock("20")
        assertTrue(edit.isFinishing)
        // The seed 50 plus the added 20 gives 70.
        assertEquals("Wall Clock" to "70", gifts().giftRows()[0])
    }

    @Test
    fun giftServerErrorsAreShownAndKeepTheScreens() {
        // Both screens are opened before any failure is set, so their own loads succeed.
        val add = follow(gifts().apply { click(R.id.addGift) })
        val edit = giftEdit(0)
        erp.failing["factory_gift_list.php"] = 500
        gifts()
        assertEquals("Failed to load data", toast())
        erp.failing["factory_add_gift.php"] = 500
        listOf(R.id.edtName to "Cap", R.id.edtQuantity to "100", R.id.edtMinQuantity to "20").forEach { (id, value) -> add.type(id, value) }
        add.click(R.id.tvGiftSave)
        assertTrue(toast()!!.endsWith("HTTP 500 Internal Server Error"))
        erp.failing["factory_edit_gift.php"] = 502
        edit.click(R.id.tvGiftSave)
        assertTrue(toast()!!.endsWith("HTTP 502 Bad Gateway"))
        erp.failing["factory_delete_gift.php"] = 503
        // The state is a constant, so only the dialog flow runs; Yes still meets the 503.
        edit.confirmAfterNo(R.id.tvGiftDelete) { false }
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        erp.failing["factory_add_stock.php"] = 504
        edit.addStock("20")
        assertTrue(toast()!!.endsWith("HTTP 504 Gateway Timeout"))
        assertFalse(add.isFinishing || edit.isFinishing)
        assertEquals(listOf("Wall Clock" to 50, "Umbrella" to 30), erp.data.gifts.map { it.name to it.quantity })
    }

    @Test
    fun distributionServerErrorsAreShownAndKeepTheScreens() {
        val add = follow(open(GiftActivity::class.java).apply { click(R.id.imgDistributeAdd) })
        val list = distributions()
        erp.failing["factory_gift_list.php"] = 500
        // Opening the edit screen while the gift list fails shows the load error.
        val edit = list.openRow(R.id.distributeRecycleView, 0)
        assertEquals("Failed to load data", toast())
        // Opening the add screen while the gift list fails must not crash; its toast is not
        // checked.
        open(DistributeAddActivity::class.java)
        erp.failing["factory_gift_distribute_list.php"] = 500
        distributions()
        assertEquals("Failed to load data", toast())
        erp.failing["factory_gift_distribute.php"] = 502
        add.type(R.id.edtName, "Shree Agro Centre")
        add.type(R.id.edtQuantity, "12")
        // The add screen's gift spinner was filled before the failures, so Umbrella is still
        // offered.
        add.chooseEntryOf(R.id.giftSpinner, "Umbrella")
        add.pickDate(R.id.dateLayout, 2026, 12, 8)
        add.click(R.id.tvDistributeAdd)
        // A failed distribution add shows the generic load error, not the HTTP status line.
        assertEquals("Failed to load data", toast())
        erp.failing["factory_edit_distribute.php"] = 503
        edit.click(R.id.tvDistributeAdd)
        erp.failing["factory_delete_distribute.php"] = 504
        edit.confirmAfterNo(R.id.deleteDistribute) { false }
        assertTrue(toast()!!.endsWith("HTTP 504 Gateway Timeout"))
        assertFalse(add.isFinishing || edit.isFinishing)
        // The seed distribution still has its quantity of 5 after every failed call.
        assertEquals(listOf(5), erp.data.distributions.map { it.quantity })
    }

    @Test
    fun distributionListSearchesAndOpensTheEditScreenWithDateAndGift() {
        val list = distributions()
        // The stored date is shown in long form, as in "04 December 2026".
        assertEquals(listOf(listOf("Gupta Traders", "Wall Clock", "04 December 2026", "5")), list.distributionRows())
        list.search("umbrella")
        // No distribution matches "umbrella", so the empty-list view is shown.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noDataLayout).visibility)
        list.search(null)
        val edit = distributionEdit()
        // The edit screen shows the date as day-month-year, "04-12-2026", with the gift
        // preselected and locked.
        assertEquals(listOf("Gupta Traders", "5", "Diwali", "04-12-2026"), listOf(R.id.edtName, R.id.edtQuantity, R.id.edtRemarks, R.id.tvDate).map { edit.text(it) })
        assertEquals("Wall Clock", edit.selected(R.id.giftSpinner))
        assertFalse(edit.findViewById<Spinner>(R.id.giftSpinner).isEnabled)
    }

    @Test
    fun addDistributionTakesItsQuantityFromTheGiftsStock() {
        val add = follow(open(GiftActivity::class.java).apply { click(R.id.imgDistributeAdd) })
        // Checks run in a fixed order: name, quantity, gift, date, then stock; each stops the save
        // until it is met.
        add.click(R.id.tvDistributeAdd)
        assertEquals("Name is Required", add.findViewById<EditText>(R.id.edtName).error)
        add.type(R.id.edtName, "Shree Agro Centre")
        add.click(R.id.tvDistributeAdd)
        assertEquals("Quantity is Required", add.findViewById<EditText>(R.id.edtQuantity).error)
        add.type(R.id.edtQuantity, "40")
        add.click(R.id.tvDistributeAdd)
        assertEquals("Please Select Gift", toast())
        add.chooseEntryOf(R.id.giftSpinner, "Umbrella")
        add.click(R.id.tvDistributeAdd)
        assertEquals("Please Select Date", toast())
        add.pickDate(R.id.dateLayout, 2026, 12, 8)
        add.click(R.id.tvDistributeAdd)
        // 40 asked of Umbrella's 30 in stock is refused, naming what is left.
        assertEquals("Only 30 left in stock", toast())
        add.type(R.id.edtQuantity, "12")
        add.click(R.id.tvDistributeAdd)
        assertTrue(add.isFinishing)
        // Saving 12 takes it from stock: 30 − 12 = 18, and the new row is second with its picked
        // date.
        assertEquals(18, stock("Umbrella"))
        assertEquals(listOf("Shree Agro Centre", "Umbrella", "08 December 2026", "12"), distributions().distributionRows()[1])
    }

    @Test
    fun editDistributionKeepsTheStoredDateAndAdjustsStock() {
        val edit = distributionEdit()
        edit.type(R.id.edtQuantity, "8")
        edit.click(R.id.tvDistributeAdd)
        assertTrue(edit.isFinishing)
        val distribution = erp.data.distributions[0]
        // Quantity 5 becomes 8 and the stored date stays "2026-12-04"; stock drops by the
        // difference of 3, from 50 to 47.
        assertEquals(listOf(8, "2026-12-04"), listOf(distribution.quantity, distribution.date))
        assertEquals(47, stock("Wall Clock"))
    }

    @Test
    fun deleteDistributionAsksFirstAndGivesTheStockBack() {
        val edit = distributionEdit()
        edit.confirmAfterNo(R.id.deleteDistribute) { erp.data.distributions.size }
        assertTrue(edit.isFinishing)
        assertTrue(erp.data.distributions.isEmpty())
        // Deleting the distribution returns its 5 to stock: 50 + 5 = 55.
        assertEquals(55, stock("Wall Clock"))
    }
}
