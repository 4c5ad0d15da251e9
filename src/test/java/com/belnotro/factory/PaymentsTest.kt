/*
 * Exercises the payment list, add and edit screens against erp with a signed-in session set before
 * each test. The add screen is reached by tapping addPayment on a freshly opened list and the edit
 * screen by opening a list row, so each test starts from the two payments erp holds. Forms are
 * filled through type, choose, chooseEntryOf and pickDate, and tests then compare what erp.data
 * stored, what the list shows and which failure message appears.
 */
package com.belnotro.factory

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.factory.activity.PaymentActivity
import com.belnotro.factory.activity.PaymentAddActivity
import com.belnotro.factory.activity.PaymentEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PaymentsTest : AppTest() {
    @Before
    fun session() = signIn()

    private fun payments() = open(PaymentActivity::class.java)

    private fun Activity.amounts() = rows(R.id.paymentRecycleView).map { it.text(R.id.tvPaymentAmount) }

    /**
     * follow returns the activity the addPayment tap started; the type check fails early if
     * another screen opened.
     */
    private fun addScreen() = follow(payments().apply { click(R.id.addPayment) }).also { assertTrue(it is PaymentAddActivity) }

    /** The add screen filled with a cash payment of 1500 to Meena Krishi Kendra on 5 December 2026. */
    private fun cashPaymentForm() = addScreen().apply {
        type(R.id.edtAmount, "1500")
        chooseEntryOf(R.id.dealerSpinner, "Meena Krishi Kendra - D103")
        // Position 1 is the cash type, which stores bank 0 and empty cheque fields, so no bank
        // details are needed.
        choose(R.id.paymentTypeSpinner, 1)
        // The month is passed 1-based: 12 appears as 12 in the form's date text.
        pickDate(R.id.dateLayout, 2026, 12, 5)
    }

    private fun editScreen(position: Int) = payments().openRow(R.id.paymentRecycleView, position).also { assertTrue(it is PaymentEditActivity) }

    @Test
    fun listSearchesSortsByAmountAndOpensTheEditScreen() {
        val list = payments()
        val row = list.rows(R.id.paymentRecycleView)[0]
        // Row 0 shows the dealer name, a long date, the mode name and the amount as stored after
        // the rupee sign.
        assertEquals(listOf("Gupta Traders", "02 December 2026", "Cheque", "₹ 25000"),
            listOf(R.id.tvPaymentName, R.id.tvPaymentDate, R.id.tvPaymentMode, R.id.tvPaymentAmount).map { row.text(it) })
        // With two rows the results pair up: low-to-high equals descending (reversed list order)
        // and high-to-low equals ascending, because the 25000 payment is listed first.
        list.sort(R.id.imgSort, R.id.action_low_high)
        assertEquals(listOf("₹ 8000", "₹ 25000"), list.amounts())
        list.sort(R.id.imgSort, R.id.action_high_low)
        assertEquals(listOf("₹ 25000", "₹ 8000"), list.amounts())
        list.sort(R.id.imgSort, R.id.action_descending)
        assertEquals(listOf("₹ 8000", "₹ 25000"), list.amounts())
        list.sort(R.id.imgSort, R.id.action_ascending)
        assertEquals(listOf("₹ 25000", "₹ 8000"), list.amounts())
        list.search("shree")
        assertEquals(listOf("₹ 8000"), list.amounts())
        list.search(null)
        assertEquals(2, list.amounts().size)
        // Row 1 passes the payment as string extras, with received bank "0" for a cash payment and
        // the date in its long shown form.
        list.rows(R.id.paymentRecycleView)[1].performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(listOf("2", "8000", "2", "Cash", "0", "06 December 2026"),
            listOf("id", "amount", "dealer_id", "payment_type", "received_bank", "date").map { edit.getStringExtra(it) })
    }

    @Test
    fun cashAndChequePaymentsAreAddedAndListed() {
        val cash = cashPaymentForm()
        // The picked date is shown as dd-MM-yyyy but stored as yyyy-MM-dd, as the stored records
        // below show.
        assertEquals("05-12-2026", cash.text(R.id.tvDate))
        cash.click(R.id.tvPaymentAdd)
        assertTrue(cash.isFinishing)

        val cheque = addScreen()
        cheque.type(R.id.edtAmount, "42000.50")
        cheque.chooseEntryOf(R.id.dealerSpinner, "Shree Agro Centre - D102")
        cheque.choose(R.id.paymentTypeSpinner, 2)
        cheque.chooseEntryOf(R.id.bankSpinner, "Bank of Baroda")
        cheque.type(R.id.edtFromBank, "ICICI Bank")
        cheque.type(R.id.edtChequeNo, "556677")
        cheque.pickDate(R.id.dateLayout, 2026, 12, 14)
        cheque.click(R.id.tvPaymentAdd)
        assertTrue(cheque.isFinishing)

        // drop(2) skips the two payments held before this test. D103 is stored as dealer id 3 and
        // D102 as 2; Bank of Baroda is stored as bank id 3, and the cash payment keeps bank 0 and
        // empty cheque fields.
        val added = erp.data.payments.drop(2).map { listOf(it.dealerId, it.amount, it.type, it.bankId, it.fromBank, it.chequeNo, it.date) }
        assertEquals(listOf(listOf(3, "1500", 1, 0, "", "", "2026-12-05"), listOf(2, "42000.50", 2, 3, "ICICI Bank", "556677", "2026-12-14")), added)
        // New payments are listed after the existing ones, amounts keeping their decimals as
        // entered.
        assertEquals(listOf("₹ 25000", "₹ 8000", "₹ 1500", "₹ 42000.50"), payments().amounts())
    }

    @Test
    fun addRefusesEachMissingValueWithItsMessage() {
        val add = addScreen()
        // Each click reports only the first missing value, in a fixed order: amount, dealer,
        // payment type, then for type 3 the received bank, from bank and cheque number, and last
        // the date.
        add.click(R.id.tvPaymentAdd)
        assertEquals("Amount is Required", add.findViewById<EditText>(R.id.edtAmount).error)
        add.type(R.id.edtAmount, "900")
        add.click(R.id.tvPaymentAdd)
        assertEquals("Please Select Dealer", toast())
        add.chooseEntryOf(R.id.dealerSpinner, "Gupta Traders - D101")
        add.click(R.id.tvPaymentAdd)
        assertEquals("Please Select payment Type", toast())
        // Position 3 is the type the list shows as "Online"; it still needs bank, from-bank and
        // cheque number.
        add.choose(R.id.paymentTypeSpinner, 3)
        add.click(R.id.tvPaymentAdd)
        assertEquals("Please Select Received Bank", toast())
        add.chooseEntryOf(R.id.bankSpinner, "State Bank of India")
        add.click(R.id.tvPaymentAdd)
        assertEquals("From Bank is Required", add.findViewById<EditText>(R.id.edtFromBank).error)
        add.type(R.id.edtFromBank, "Axis Bank")
        add.click(R.id.tvPaymentAdd)
        assertEquals("Cheque No is Required", add.findViewById<EditText>(R.id.edtChequeNo).error)
        add.type(R.id.edtChequeNo, "UTR123")
        add.click(R.id.tvPaymentAdd)
        assertEquals("Please Select Date", toast())
        // Nothing was accepted, so the screen stays and erp still holds two payments.
        assertFalse(add.isFinishing)
        assertEquals(2, erp.data.payments.size)
    }

    @Test
    fun editOpensPrefilledAndSavesTheDateAsStoredOrPicked() {
        val edit = editScreen(0)
        // The edit screen is filled from the row: text fields, spinners by their shown entries and
        // the stored date in dd-MM-yyyy form.
        assertEquals(listOf("25000", "HDFC Bank", "000123"), listOf(R.id.edtAmount, R.id.edtFromBank, R.id.edtChequeNo).map { edit.text(it) })
        assertEquals(listOf("Gupta Traders - D101", "Cheque", "State Bank of India"), listOf(R.id.dealerSpinner, R.id.paymentTypeSpinner, R.id.bankSpinner).map { edit.selected(it) })
        assertEquals("02-12-2026", edit.text(R.id.tvDate))
        edit.type(R.id.edtAmount, "26000")
        edit.choose(R.id.paymentTypeSpinner, 3)
        edit.click(R.id.tvPaymentAdd)
        assertTrue(edit.isFinishing)
        val payment = erp.data.payments[0]
        // Saving without picking a date sends the stored date unchanged, and type 3 makes the list
        // show "Online".
        assertEquals(listOf("26000", 3, "2026-12-02"), listOf(payment.amount, payment.type, payment.date))
        assertEquals("Online", payments().rows(R.id.paymentRecycleView)[0].text(R.id.tvPaymentMode))

        val again = editScreen(0)
        // A freshly picked date replaces the stored one.
        again.pickDate(R.id.dateLayout, 2026, 12, 9)
        again.click(R.id.tvPaymentAdd)
        assertEquals("2026-12-09", erp.data.payments[0].date)
    }

    @Test
    fun paymentListsThatFailToLoadAreShownInsteadOfCrashing() {
        val list = payments()
        // For each lookup endpoint both the edit and add screens report the failed load; clearing
        // failing after each pass keeps the next endpoint's failure on its own.
        for (endpoint in listOf("factory_dealer_list.php", "bank_list.php")) {
            erp.failing[endpoint] = 500
            list.openRow(R.id.paymentRecycleView, 0)
            assertEquals("Failed to load data", toast())
            open(PaymentAddActivity::class.java)
            assertEquals("Failed to load data", toast())
            erp.failing.clear()
        }
        erp.failing["factory_payment_list.php"] = 500
        val failed = payments()
        assertEquals("Failed to load data", toast())
        // Sorting a list that never loaded leaves its adapter null.
        failed.sort(R.id.imgSort, R.id.action_high_low)
        assertNull(failed.findViewById<RecyclerView>(R.id.paymentRecycleView).adapter)
    }

    @Test
    fun paymentWritesThatFailAreShownAndKeepTheForm() {
        // Both forms are opened before any write fails, so each holds valid input when its
        // endpoint breaks.
        val add = cashPaymentForm()
        val edit = editScreen(0)
        erp.failing["factory_add_payment.php"] = 500
        add.click(R.id.tvPaymentAdd)
        assertEquals("Failed to load data", toast())
        erp.failing["factory_edit_payment.php"] = 500
        edit.click(R.id.tvPaymentAdd)
        assertEquals("Failed to load data", toast())
        erp.failing["factory_delete_payment.php"] = 503
        // The delete failure shows the HTTP status line, unlike add and edit, and neither screen
        // closes.
        edit.confirmAfterNo(R.id.tvPaymentDelete) { false }
        assertTrue(toast()!!.endsWith("HTTP 503 Service Unavailable"))
        assertFalse(add.isFinishing || edit.isFinishing)
        // The first payment keeps its amount, so the failed edit changed nothing.
        assertEquals("25000", erp.data.payments[0].amount)
    }

    @Test
    fun deleteAsksFirstThenRemovesThePayment() {
        val edit = editScreen(1)
        // The edit screen shows the delete control; confirmAfterNo drives the confirmation and is
        // handed the payment count.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.deletePayment).visibility)
        edit.confirmAfterNo(R.id.tvPaymentDelete) { erp.data.payments.size }
        assertTrue(edit.isFinishing)
        // Deleting row 1 removes the 8000 payment, leaving only 25000 listed.
        assertEquals(listOf("₹ 25000"), payments().amounts())
    }
}
