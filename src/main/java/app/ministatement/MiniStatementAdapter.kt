/*
 * Adapts a list of mini-statement entries into RecyclerView rows. onCreateViewHolder inflates
 * item_new_ministatement, and the view holder looks up the row's TextViews once. onBindViewHolder
 * then fills those views from the entry at each position.
 */
package app.ministatement

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prisavan.R
import com.prisavan.fragment.DataList

class MiniStatementAdapter :
    RecyclerView.Adapter<MiniStatementAdapter.MiniStatementViewHolder>() {


 /**
  * Must be assigned before the RecyclerView asks for getItemCount; reading an unassigned lateinit
  * property throws.
  */
 lateinit var dataList: ArrayList<DataList>

    override fun onBindViewHolder(holder: MiniStatementViewHolder, position: Int) {


        holder.dateView.text = "Date : ".plus(dataList[position].date.toString())
        // "D" gives a red "Dr ₹" amount and "C" gives a green "Cr ₹" amount. Any other value
        // leaves the amount view's text and color as they already were.
        if (dataList[position].debitCredit == "D")
        {
            holder.amountView.setTextColor(Color.parseColor("#d32f2f") )
             holder.amountView.text = "Dr ₹".plus(dataList[position].amount.toString())

        }else if (dataList[position].debitCredit == "C")
        {
            holder.amountView.setTextColor(Color.parseColor("#008000") )
            holder.amountView.text  =  "Cr ₹".plus(dataList[position].amount.toString())

        }
        // toString() turns a null field into the text "null", so a null mode hides the view. Both
        // branches set visibility because holders are reused across positions.
        if (dataList[position].modeOfTxn.toString() == "null")
        {
            holder.modeView.visibility = View.GONE
        }else{
            holder.modeView.visibility = View.VISIBLE
            holder.modeView.text = dataList[position].modeOfTxn.toString()
        }
        // Follows the same null rule as the mode field.
        if (dataList[position].refNo.toString() == "null")
        {
            holder.refView.visibility = View.GONE
        }else{
            holder.refView.visibility = View.VISIBLE
            holder.refView.text = dataList[position].refNo.toString()
        }

            holder.typeView.text = dataList[position].type

    }

    class MiniStatementViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val dateView : TextView = itemView.findViewById(R.id.payDate)
        val amountView : TextView = itemView.findViewById(R.id.amtTxt)
        val statusView : TextView = itemView.findViewById(R.id.statustxt)
        val modeView : TextView = itemView.findViewById(R.id.mode_of_txn)
        val refView : TextView = itemView.findViewById(R.id.ref_no)
        val typeView : TextView = itemView.findViewById(R.id.trns_Type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MiniStatementViewHolder {
        // With attachToRoot false, RecyclerView adds the row itself, and parent only supplies the
        // layout params.
        return MiniStatementViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_ministatement, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
