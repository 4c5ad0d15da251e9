/*
 * Reads the adapter's entries as strings at each tap and shows them in a dialog list backed by a
 * copy. The search field refilters that copy after every edit, and a tapped row is mapped back to
 * its place in the full snapshot to set the spinner's selection.
 */
package com.belnotro.factory.other

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.AppCompatSpinner
import com.belnotro.factory.R

/**
 * A spinner whose tap opens a dialog with a search field (hint from the hintText attribute) and
 * the adapter's entries; typing narrows the entries, and choosing one selects it in the spinner.
 */
class SearchableSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {
    private val hintText: String?

    init {
        // The typed array must be recycled once the hint is read, which the next two lines do.
        val a = context.obtainStyledAttributes(attrs, R.styleable.SearchableSpinner)
        hintText = a.getString(R.styleable.SearchableSpinner_hintText)
        a.recycle()
    }

    override fun performClick(): Boolean {
        // With no adapter the count is 0, so getItem is never reached.
        val entries = (0 until (adapter?.count ?: 0)).map { adapter.getItem(it).toString() }
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.searchable_list_dialog)
        // A mutable copy, because clear and addAll below change the adapter's list while entries
        // stays whole for the lookup on tap.
        val shown = ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList(entries))
        val listItems = dialog.findViewById<ListView>(R.id.listItems)
        listItems.adapter = shown
        listItems.setOnItemClickListener { _, _, position, _ ->
            setSelection(entries.indexOf(shown.getItem(position)))
            dialog.dismiss()
        }
        val search = dialog.findViewById<EditText>(R.id.search)
        search.hint = hintText
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                shown.clear()
                // An empty query matches every entry, which restores the full list.
                shown.addAll(entries.filter { it.contains(s.toString(), ignoreCase = true) })
            }
        })
        dialog.show()
        return true
    }
}
