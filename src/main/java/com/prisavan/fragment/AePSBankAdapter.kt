/*
 * Shows a list of BankDetail entries as a list of bank names, one inflated view_drop_down_menu row
 * per entry. getView reuses recycled rows: it keeps each row's ItemRowHolder in the view's tag, so
 * the label lookup runs only when a row is first inflated. getCount is the size of listItemsTxt,
 * so a reassigned list is used on the next redraw.
 */
package com.prisavan.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.prisavan.R

class AePSBankAdapter: BaseAdapter {
    var listItemsTxt: List<BankDetail>
    val context:Context
    val mInflater: LayoutInflater

    constructor(context: Context, listItemsTxt: List<BankDetail>) {
        this.context = context
        this.listItemsTxt = listItemsTxt
        this.mInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val vh: ItemRowHolder
        // A null convertView means no row can be reused, so a new one is inflated and its holder
        // attached to the tag, which the else branch depends on.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            vh = ItemRowHolder(view)
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as ItemRowHolder
        }
        vh.label.text = listItemsTxt[position].bankName
        return view
    }

    /**
     * Caches the label so recycled rows skip findViewById; the row must contain txtDropDownLabel,
     * or the cast throws.
     */
    class ItemRowHolder(row: View?) {
        val label: TextView

        init {
            this.label = row?.findViewById(R.id.txtDropDownLabel) as TextView
        }
    }
}
