/*
 * Gates the screen behind the device's lock-screen credential and then asks for location and
 * phone-state permissions. onCreate sets up the toolbar, launches the system confirm-credential
 * screen when a secure lock is set, and wires a login text that checks two input fields.
 * onActivityResult routes results by request code. A verified identity leads to requestPermission,
 * whose Dexter listener calls showSettingsDialog on a permanent denial, and that dialog leads to
 * openSettings. On back, the response field goes back to the caller as an extra with result code
 * 100.
 */
package com.prisavan

import android.Manifest
import android.app.KeyguardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class AuthActivity : AppCompatActivity(){

    /**
     * String handed back to the calling activity under "ezypay_response" when the user presses
     * back; it starts empty.
     */
    var response = "" 
    /**
     * Request code used to launch the confirm-credential screen and to match its result in
     * onActivityResult.
     */
    private val CODE_AUTHENTICATION_VERIFICATION = 241
    lateinit var toolbar: Toolbar


    override fun onActivityResult(requestCode: Int, resultCode: Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: a cancelled credential screen returns this request code with a
        // non-OK result and falls through to the failure toast.
        if (resultCode == RESULT_OK && requestCode == CODE_AUTHENTICATION_VERIFICATION) {
            Toast.makeText(this, "Success: Verified user's identity", Toast.LENGTH_SHORT).show()
            requestPermission()
        }
        else if(requestCode == 111){
            // Reads the inner response string from the returned intent, which must be non-null on
            // this path.
            val message = data!!.getStringExtra("ezypay_response_inner")
            Toast.makeText(
                applicationContext,
                when{
                    // An empty message is replaced by a fixed notice; the 0 passed below is the
                    // short toast duration.
                    !message.equals("", false)->{ message }
                    else-> "No Transaction Done Yet!!"
                }
                ,0).show()
        }

        else {
            // Any other result lands here, including a cancelled credential check and the return
            // from the settings page opened with request code 101.
            Toast.makeText(this, "Failure: Unable to verify user's identity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens this app's system details page so the user can grant permissions by hand; the result
     * comes back to onActivityResult under request code 101.
     */
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }
    /**
     * Asks for fine location and phone state in one request; Dexter reports the outcome to the
     * listener below, and onSameThread runs those callbacks on the calling thread.
     */
    private fun requestPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            ).withListener(object : MultiplePermissionsListener{
                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continues straight to the system prompt without showing any rationale of its
                    // own.
                    token.continuePermissionRequest()
                }

                // Only a permanent denial leads anywhere here; granted or ordinarily denied
                // permissions leave the screen as it is.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                    }

                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // permission is denied permanently, navigate user to app settings
                         showSettingsDialog()
                    }

                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                // Reports Dexter's own request error as a short toast and takes no other action.
                override fun onError(error: DexterError) {
                    Toast.makeText(applicationContext, "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show()

                }
            }).onSameThread().check()
    }
    /**
     * Explains that permissions were permanently denied; only the positive button leads to
     * openSettings, while Cancel just closes the dialog.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            openSettings()
        })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        val alertDialog1 = builder.create()
        alertDialog1.show()
    }

    /**
     * Hands the response string back with result code 100 and finishes, replacing the default back
     * handling.
     */
    override fun onBackPressed() {
        val result = Intent()
        result.putExtra("ezypay_response", response)
        setResult(100, result)
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
            // The support action bar exists only after setSupportActionBar, so the title must be
            // set after that call.
            supportActionBar!!.setTitle("Ezypay AEPS")

        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager

        // isKeyguardSecure is true only when a PIN, pattern, password or similar lock is set.
        // Without one, the screen only warns, and permissions are never requested from this
        // activity.
        if (keyguardManager.isKeyguardSecure) {
            val authIntent = keyguardManager.createConfirmDeviceCredentialIntent(
                "Authentication required",
                "password"
            )
            // The result comes back to onActivityResult under CODE_AUTHENTICATION_VERIFICATION.
            startActivityForResult(authIntent, CODE_AUTHENTICATION_VERIFICATION)
        } else {
            Toast.makeText(
                this,
                "No any security setup done by user(pattern or password or pin or fingerprint",
                Toast.LENGTH_SHORT
            ).show()
        }
  // The login text only checks that both fields are filled and warns when either is blank; it
  // starts no further action.
  findViewById<TextView>(R.id.logintxt).setOnClickListener{

      val merchantCodeVal = findViewById<TextInputEditText>(R.id.edtUser_authid)
      val requestid =      findViewById<TextInputEditText>(R.id.edtrequest_id)
      // Text is compared exactly, so a field holding only spaces counts as filled.
      if(merchantCodeVal.text.toString()=="" || requestid.text.toString()==""){

          Toast.makeText(
              this,
              "Please Provide Valid Credential",
              Toast.LENGTH_LONG
          ).show()
      }

  }
    }
}
