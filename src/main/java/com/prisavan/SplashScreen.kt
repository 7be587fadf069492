/*
 * Shows a full-screen splash layout for three seconds, then requests location and phone-state
 * permissions. onCreate posts mRunnable on a Handler, and onDestroy removes it, so a destroyed
 * screen does not start the request. When both permissions are granted the screen opens
 * AuthActivity and finishes. A permanent denial offers the app settings page, while an ordinary
 * denial offers a retry or closes the screen.
 */
package com.prisavan

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class SplashScreen : AppCompatActivity() {

    lateinit var fullImag: ImageView
    /**
     * Created in onCreate and kept so onDestroy can remove the pending runnable.
     */
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 3000 //3 seconds

    /**
     * Runs after SPLASH_DELAY; the isFinishing check skips the request if back was already
     * pressed.
     */
    internal val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            requestPermission()
        }
    }

    /**
     * Opens this app's system details page so permissions can be granted by hand; request code 101
     * is not handled by this activity.
     */
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * Called first from mRunnable and again from the RETRY button, so it can run several times in
     * one visit.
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
                    token.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                        // AuthActivity, and finish removes the splash so back from AuthActivity
                        // does not return here.
                        val intent = Intent(this@SplashScreen, AuthActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    }

                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // permission is denied permanently, navigate user to app settings
                        showSettingsDialog()
                    } else if (!report.areAllPermissionsGranted()) {
                        // permission was denied this time only, offer to ask again
                        AlertDialog.Builder(this@SplashScreen)
                            .setTitle("Need Permissions")
                            .setMessage("This app needs permission to use this feature.")
                            .setCancelable(false)
                            .setPositiveButton("RETRY") { dialog, _ ->
                                dialog.dismiss()
                                requestPermission()
                            }
                            .setNegativeButton("Cancel") { dialog, _ ->
                                dialog.dismiss()
                                // Cancel closes the splash entirely, ending the permission flow.
                                finish()
                            }
                            .show()
                    }

                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                // Shows Dexter's request error as a short toast; no retry is scheduled.
                override fun onError(error: DexterError) {
                    Toast.makeText(applicationContext, "Error occurred! " + error.toString(), Toast.LENGTH_SHORT).show()

                }
            }).onSameThread().check()
    }
    /**
     * Unlike the retry dialog, this one is cancelable, and its Cancel leaves the splash open with
     * nothing further scheduled.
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
     * Finishing before the delay ends makes mRunnable skip the request through its isFinishing
     * check.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        // Lays the content out under the system bars while keeping insets stable; the flags are
        // applied before super.onCreate.
        val uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = uiOption
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_aeps)
        // A Handler built with no argument binds to this thread's looper, which is the main thread
        // in onCreate.
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    /**
     * Removing the callback keeps a delayed request from running on a destroyed activity.
     */
    public override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }
}
