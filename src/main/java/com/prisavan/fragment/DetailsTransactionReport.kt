/*
 * Shows one transaction's details on a full screen, filled only from string extras of the
 * launching intent. onCreate reads the status extra to choose matching status bar and toolbar
 * colors. It installs the toolbar with a back arrow, then calls inti, which binds every view field
 * and hands off to setData to write the extras into those views. setData reads the status again to
 * choose the header icon, so the four status branches must stay parallel across both methods.
 */
package com.prisavan.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.prisavan.R
import com.prisavan.Util

class DetailsTransactionReport : AppCompatActivity() {

    /**
     * View fields are lateinit, so reading any of them before inti assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var operatorIMG: ImageView

    lateinit var operatorName: TextView

    lateinit var rechargeNumber: TextView

    lateinit var rechargeAmount: TextView

    lateinit var rechargeType: TextView

    lateinit var rechargeStatus: TextView

    lateinit var rechargeDate: TextView

    lateinit var repeatAgain: TextView

    lateinit var aftBalance: TextView

    lateinit var netdiscTxt: TextView

    lateinit var netamtTxt: TextView

    lateinit var tdsTxt: TextView

    lateinit var trans_id: TextView

    lateinit var request_id: TextView

    lateinit var operator_id: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_transaction_report)

        // A missing extra becomes empty, which matches no name below and takes the else branch;
        // equals with ignoreCase false makes matching exact, so "success" also lands in else.
        val status = intent.getStringExtra("status").orEmpty()

        // The status bar color set below only takes effect when the window draws system bar
        // backgrounds and the status bar is not translucent, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        val statusColor = when {
            status.equals("Success", false) -> R.color.colorCorrectLineD
            status.equals("Pending", false) -> R.color.yallowD
            status.equals("Refund", false) -> R.color.refd
            else -> R.color.redd
        }
        window.statusBarColor = resources.getColor(statusColor)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so supportActionBar is non-null
        // here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.show()

        // Uses the same status tests as the status bar choice; Color.parseColor throws on a
        // malformed color string.
        val actionBGColor = when {
            status.equals("Success", false) -> "#008000"
            status.equals("Pending", false) -> "#FFC107"
            status.equals("Refund", false) -> "#3F4757"
            else -> "#d32f2f"
        }
        val colorDrawable = ColorDrawable(Color.parseColor(actionBGColor))
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        // The back arrow only finishes this activity and returns no result.
        toolbar.setNavigationOnClickListener { finish() }
        // Must follow setContentView, because inti looks up views in the inflated layout.
        inti()
    }

    private fun inti() {

        operatorIMG = findViewById<View>(R.id.iv_img) as ImageView

        operatorName = findViewById<View>(R.id.textOperator) as TextView

        rechargeNumber = findViewById<View>(R.id.textNumber) as TextView

        rechargeAmount = findViewById<View>(R.id.textPrice) as TextView

        rechargeType = findViewById<View>(R.id.transType) as TextView

        rechargeStatus = findViewById<View>(R.id.recharge_status) as TextView

        rechargeDate = findViewById<View>(R.id.recharge_date) as TextView

        trans_id = findViewById<View>(R.id.transactionID) as TextView

        request_id = findViewById<View>(R.id.requestID) as TextView

        operator_id = findViewById<View>(R.id.operatorID) as TextView

        repeatAgain = findViewById<View>(R.id.repeat_again) as TextView

        aftBalance = findViewById<View>(R.id.afterbalance) as TextView

        netdiscTxt = findViewById<View>(R.id.netdisc_txt) as TextView

        netamtTxt = findViewById<View>(R.id.netamt_txt) as TextView

        tdsTxt = findViewById<View>(R.id.tds_txt) as TextView

        repeatAgain.setOnClickListener(View.OnClickListener { })
        // setData runs last because it writes to every field assigned above.
        setData()
    }

    private fun setData() {
        // The same exact-case matching as in onCreate chooses the icon.
        val status = intent.getStringExtra("status").orEmpty()
        when {
            status.equals("Success", false) -> operatorIMG.setImageResource(R.drawable.ic_success)
            status.equals("Pending", false) -> operatorIMG.setImageResource(R.drawable.pending)
            status.equals("Refund", false) -> operatorIMG.setImageResource(R.drawable.refund)
            else -> operatorIMG.setImageResource(R.drawable.faild)
        }
        operatorName.text = intent.getStringExtra("operator")
        rechargeNumber.text = intent.getStringExtra("cusmobile")
        // If the amount extra is absent, string concatenation gives the text ₹null.
        rechargeAmount.text = "₹" + intent.getStringExtra("amount")
        rechargeType.text = intent.getStringExtra("trantype")
        rechargeStatus.text = intent.getStringExtra("status")
        rechargeDate.text = intent.getStringExtra("datetime")
        trans_id.text = intent.getStringExtra("transID")
        request_id.text = intent.getStringExtra("reqID")
        operator_id.text = intent.getStringExtra("oprID")
        aftBalance.text = "₹" + intent.getStringExtra("balance")
        // toString on a missing extra produces the text null, and Util.getAfter2decimal receives
        // that text.
        netdiscTxt.text = "₹" + Util.getAfter2decimal(intent.getStringExtra("netdis").toString())
        netamtTxt.text = "₹" + Util.getAfter2decimal(intent.getStringExtra("netamt").toString())
        tdsTxt.text = "₹" + Util.getAfter2decimal(intent.getStringExtra("tds").toString())
    }

}
