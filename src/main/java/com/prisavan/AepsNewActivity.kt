/*
 * Opens an AEPS session and then hosts the cash withdrawal form. onCreate reads the merchant and
 * retailer ids and, when connected, runs GenerateSession. Its background call sends Authcode, Mpin
 * and both ids, and its result handler either places CashWithdrawalFragment with the returned
 * token or shows the error and closes. onBackPressed returns the text stored under
 * "return_response" in "MY_RESPONSE_PREF", or "" when none is stored.
 */
package com.prisavan

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.prisavan.fragment.CashWithdrawalFragment
import org.json.JSONArray

/**
 * Entry of the AEPS module. It opens a session with the merchant's Authcode and Mpin and then
 * hosts the cash withdrawal form with the session token. Back returns the last transaction's
 * message under "ezypay_response_inner".
 */
class AepsNewActivity : AppCompatActivity() {

    lateinit var merchantId: String
    lateinit var retailerId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_new)
        supportActionBar?.title = intent.getStringExtra("cmp_name")
        // orEmpty turns a missing extra into "", so both lateinit fields are always set before
        // GenerateSession reads them.
        merchantId = intent.getStringExtra("Merchantid").orEmpty()
        retailerId = intent.getStringExtra("Retailerid").orEmpty()
        // Without a connection only a toast appears; the screen stays open with nothing in the
        // container.
        if (!Util.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else {
            GenerateSession().execute()
        }
    }

    override fun onBackPressed() {
        val result = Intent()
        result.putExtra(
            "ezypay_response_inner",
            getSharedPreferences("MY_RESPONSE_PREF", Context.MODE_PRIVATE).getString("return_response", "")
        )
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * The reply is a JSON array whose first object has Status 1 and the session Token, or another
     * Status and an errormessage, which is shown before the screen closes.
     */
    inner class GenerateSession : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            // Runs off the main thread; Authcode and Mpin are read from the intent here and are
            // null if the extra is absent.
            return CallWebService().callGenerateSdkSessionID(
                Util.METHOD_GENERATE_SESSION,
                intent.getStringExtra("Authcode"),
                intent.getStringExtra("Mpin"),
                retailerId,
                merchantId
            )
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                val reply = JSONArray(result).getJSONObject(0)
                if (reply.getInt("Status") == 1) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.aeps_container, CashWithdrawalFragment(merchantId, retailerId, reply.getString("Token")))
                        .commit()
                    // Returning here skips finish, so the screen stays open around the fragment.
                    return
                }
                Toast.makeText(this@AepsNewActivity, reply.getString("errormessage"), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@AepsNewActivity, "Fail...!", Toast.LENGTH_SHORT).show()
            }
            finish()
        }
    }
}
