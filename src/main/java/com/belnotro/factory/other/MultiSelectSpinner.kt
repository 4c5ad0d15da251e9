/*
 * Keeps a list of names and a parallel array of check flags; setItems replaces both and clears
 * every check. A tap opens a check-box dialog over the same flags, and each toggle updates them,
 * rewrites the spinner's single shown entry and calls the listener.
 */
package com.belnotro.factory.other

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner whose tap opens a dialog of check boxes. After each change it shows the chosen names
 * joined by commas and tells the listener the chosen indices and names, in list order.
 */
class MultiSelectSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    interface OnMultipleItemsSelectedListener {
        fun selectedIndices(indices: List<Int>?)
        fun selectedStrings(strings: List<String>?)
    }

    private var items: List<String> = emptyList()
    /**
     * One flag per entry of items, by index; setItems sizes it to match, so every entry starts
     * unchecked.
     */
    private var selection = BooleanArray(0)
    private var listener: OnMultipleItemsSelectedListener? = null
    private val shown = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)

    init {
        super.setAdapter(shown)
    }

    fun setItems(items: List<String>) {
        this.items = ArrayList(items)
        selection = BooleanArray(items.size)
        showSelection()
    }

    fun setListener(listener: OnMultipleItemsSelectedListener) {
        this.listener = listener
    }

    /**
     * Returns true without calling super, so the spinner's own drop-down never opens; the same
     * selection array is passed each time, so reopening shows the earlier checks.
     */
    override fun performClick(): Boolean {
        AlertDialog.Builder(context)
            .setMultiChoiceItems(items.toTypedArray(), selection) { _, which, isChecked ->
                selection[which] = isChecked
                showSelection()
                // Indices come in list order, not tap order: checking C and then A of [A, B, C]
                // gives [0, 2] and shows "A, C".
                val indices = items.indices.filter { selection[it] }
                listener?.selectedIndices(indices)
                listener?.selectedStrings(indices.map { items[it] })
            }
            .setPositiveButton(android.R.string.ok, null)
            .show()
        return true
    }

    private fun showSelection() {
        shown.clear()
        shown.add(items.filterIndexed { i, _ -> selection[i] }.joinToString(", "))
    }
}
