/*
 * Backs a RecyclerView list of banks that can be narrowed by a search string. setHistoryListItems
 * stores the caller's list as the displayed list and keeps a separate full copy. filter rebuilds
 * the displayed list from that copy and refreshes the view. setHistoryListItems has to run before
 * the RecyclerView asks for a count or filter is called, because both read the lists with !!.
 */
package com.prisavan.fragment

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prisavan.R
import com.prisavan.Util
import java.util.ArrayList
import java.util.Locale

class BankAdapter(ctx: Context) : RecyclerView.Adapter<BankAdapter.MyViewHolder>() {

    /**
     * The list that is shown and counted; it is the same object the caller passed in, so filter
     * clears and refills the caller's list in place.
     */
    private var originalData: ArrayList<BankDetail>? = null
    /**
     * Full copy of every entry, never changed by filter, so any search can restore the whole list.
     */
    private var filteredData: ArrayList<BankDetail>? = null
    lateinit var context: Activity

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var lbl_tv = itemView.findViewById(R.id.textFishName) as TextView

    }

    fun setHistoryListItems(context: Activity, historyList: ArrayList<BankDetail>) {
        originalData = historyList
        filteredData = ArrayList()
        filteredData!!.addAll(historyList)
        this.context = context
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankAdapter.MyViewHolder {
        //inflate your layout and pass it to view holder
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bank,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return originalData!!.size
    }

    override fun onBindViewHolder(holder: BankAdapter.MyViewHolder, listPosition: Int) {
        // Bank names are shown in title case through Util.toTitleCase.
        val localData = originalData!![listPosition]
        holder.lbl_tv.text = Util.toTitleCase( localData.bankName )
        holder.itemView.setOnClickListener { }

    }

    /**
     * Matching ignores case and looks for the text anywhere in the name or the code. For example,
     * "SB" becomes "sb", which matches bankCode "SBIN" even when the name is "State Bank". An
     * empty string brings back every entry in its original order.
     */
    fun filter(charText: String) {
        val charText = charText.lowercase(Locale.getDefault())
        originalData!!.clear()

        if (charText.isEmpty()) {
            originalData!!.addAll(filteredData!!)
        }
        else
        {
            for (wp in filteredData!!) {
                // match on bank name or bank code
                if (wp.bankName.lowercase(Locale.getDefault()).contains(charText) || wp.bankCode.lowercase(Locale.getDefault()).contains(charText)) {
                    originalData!!.add(wp)
                }
            }
        }
        notifyDataSetChanged()
    }

}
