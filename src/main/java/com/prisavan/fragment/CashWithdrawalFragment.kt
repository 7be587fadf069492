/*
 * Runs a fingerprint cash withdrawal: the user enters Aadhaar number (typed or scanned), mobile
 * number and amount, picks a bank via SearchBankActivity and a fingerprint device from generated
 * radio buttons, and validation launches that device's capture intent. onActivityResult screens
 * the returned PID XML for error codes and passes an encoded copy to showDetails, whose OK button
 * calls generateCheckSum to stamp RequestID and, when online, start the callBalanceInquiry
 * AsyncTask. onPostExecute turns the JSON reply into a status dialog, from which a receipt PDF can
 * be built and previewed or shared. Steps share state through mutable fields, so validation must
 * fill AadharNoW, AmountW and MobileNumberW before capture.
 */
package com.prisavan.fragment

import scanner.DMTAddBeneficiaryItemClickListener

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.prisavan.CallWebService
import com.prisavan.GFG
import com.prisavan.R
import com.prisavan.Util
import com.prisavan.aadharScan.ScanResult
import com.prisavan.aes.CryptoHandler
import com.prisavan.maskedittext.MaskedEditText
import com.prisavan.model.Opts
import com.prisavan.model.PidData
import com.prisavan.model.PidOptions
import com.google.android.material.textfield.TextInputEditText
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import androidx.core.content.ContextCompat as ContextUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.text.Regex

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister

/**
 * MerchantID goes into the pipe-joined string in generateCheckSum and, with retailerIDD, into
 * DoAepsTxn. token is passed to DoAepsTxn and is sent to SearchBankActivity as the tokenID extra.
 * The fragment is itself the click listener for the capture, device-info, bank-search and scan
 * views.
 */
class CashWithdrawalFragment(
    var MerchantID: String,
    var retailerIDD: String,
    var token: String
) : Fragment(), View.OnClickListener {
    /**
     * edtxTimeOut and edtxPidVer supply the timeout and pidVer values of the PID options XML
     * exactly as typed, with no conversion or range check.
     */
    var edtxTimeOut: EditText? = null
    var edtxPidVer: EditText? = null
    var spinnerEnv: Spinner? = null
    /**
     * Parses PID XML into PidData in the result branches for request codes 3 to 6. init must
     * assign it before any capture result arrives, or reading the lateinit property throws.
     */
    lateinit var serializer: Serializer
    /**
     * Typed by the user or filled by a preset amount button; its TextWatcher in init recomputes
     * CBStatus on every change.
     */
    var edtxAmount: EditText? = null
    /**
     * Masked fields, so their text can contain spaces; every reader strips spaces before checking
     * a length.
     */
    var edtxAdharNo: MaskedEditText? = null
    var edtxMobileNo: MaskedEditText? = null
    /**
     * Spinner positions become PID options: the finger count is the position plus one, while type
     * and format are the raw positions.
     */
    var spinnerTotalFingerCount: Spinner? = null
    var spinnerTotalFingerType: Spinner? = null
    var spinnerTotalFingerFormat: Spinner? = null
    var btnCapture: Button? = null
    var btnDeviceInfo: Button? = null
    var txtOutput: TextView? = null
    /**
     * Maps a disabled view to WHITE and an enabled one to GRAY: the first state set, the negated
     * state_enabled, matches a disabled view and pairs with the first colour.
     */
    internal var colorStateList: ColorStateList = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)),
        intArrayOf(Color.WHITE, Color.GRAY)
    )
    /**
     * Device label chosen in the device radio group. validation refuses to capture while it is
     * empty and picks the capture intent by comparing it with the five labels.
     */
    private var DeviceType = ""
    /**
     * AmountW, AadharNoW and MobileNumberW are copied from the inputs with spaces removed at the
     * start of validation, then read by showDetails, generateCheckSum, doInBackground and the
     * receipt code.
     */
    private var AmountW = ""
    var AadharNoW = ""
    private var MobileNumberW = ""
    /**
     * IPAddress, IMEINo, LATSTR and LONGSTR describe this device. The IP and device id are read
     * once in init, latitude and longitude follow location updates, and validation requires all
     * four to be non-empty.
     */
    private var IPAddress: String = ""
    private var IMEINo: String = ""
    private var LATSTR: String = ""
    private var LONGSTR: String = ""
    /**
     * Set by generateCheckSum just before the AsyncTask starts; doInBackground reads it, so it
     * must be assigned first.
     */
    private var RequestID = ""
    /**
     * Hex text of GFG.getSHA over the checksum string that showDetails passes in; it forms the
     * last field of the pipe-joined string.
     */
    private var CHECKSUM: String = ""
    /**
     * MessageCode and Authcode open the pipe-joined string in generateCheckSum; nothing in this
     * class changes them.
     */
    private var MessageCode: String = "A02005"
    private var Authcode: String = "YOUR_AUTH_CODE"
    /**
     * BankName and BankCode are filled only from a SearchBankActivity result whose status is ok;
     * an empty BankName fails validation.
     */
    var BankName = ""
    private var BankCode = ""
    /**
     * Encoded PID block from the capture, stored by generateCheckSum and sent by doInBackground.
     */
    private var PIDDATA = ""
    /**
     * Amount gate: the amount TextWatcher writes Y only for values above 99 up to 10000 and N
     * otherwise, and validation rejects N. It starts as N, so an amount field that was never
     * edited fails.
     */
    private var CBStatus = "N"
    private var fingerCount = 0
    /**
     * Finger positions for the posh option. getPIDOptions flattens them to a comma list, or uses
     * UNKNOWN when the list is empty; init sets it to a new empty list.
     */
    private var positions: ArrayList<String>? = null
    /**
     * Each holds the last radio button created by its builder loop; the radio groups keep every
     * button.
     */
    lateinit var rbnDevice: RadioButton
    lateinit var rbnAmount: RadioButton
    /**
     * Last PID response parsed from XML, set in the result branches for request codes 3 to 6.
     */
    private var pidData: PidData? = null
    lateinit var amountLay: LinearLayout
    /**
     * Shown non-cancelable by generateCheckSum and dismissed on every path of onPostExecute,
     * including its catch.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * prefs and the editor in onCreateView use the same MY_RESPONSE_PREF file: onCreateView clears
     * it and onPostExecute stores the reply's errormessage under return_response.
     */
    lateinit var prefs: SharedPreferences
    lateinit var prefs2: SharedPreferences
    lateinit var psh: MyShared
    /**
     * Set by createPdf before writing; previewPdf and the share path read it to build the URI.
     */
    private var pdfFile: File? = null
    lateinit var rGAmount: RadioGroup
    lateinit var radioGroupDevice: RadioGroup
    lateinit var scanAadharNo: ImageView
    lateinit var searchbank: TextInputEditText
    lateinit var error_aadhar_error: TextView
    lateinit var error_cus_no_error: TextView
    lateinit var error_amt_error: TextView
    lateinit var error_devicetype_error: TextView
    lateinit var error_search_bank_error: TextView
    lateinit var error_latlong_error: TextView
    lateinit var error_imei_error: TextView
    lateinit var error_ip_error: TextView
    lateinit var spinnerBank: Spinner
    /**
     * Stored only after requestLocationUpdates succeeds, so onDestroyView can unregister exactly
     * that listener.
     */
    private var activeLocationManager: LocationManager? = null
    private var activeLocationListener: LocationListener? = null

    private fun NetwordDetect() {
        // Called once from init, so IPAddress keeps the string form of Util.getLocalIpAddress's
        // result from view creation and is not refreshed elsewhere in this class.
        IPAddress = Util.getLocalIpAddress().toString()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var mView: View? = inflater.inflate(R.layout.aeps_payment_activity, container, false)
        // Created here, before any click is possible, so generateCheckSum can always show it.
        progressDialog = ProgressDialog(context)
        prefs = requireContext().getSharedPreferences("MY_RESPONSE_PREF", Context.MODE_PRIVATE)
        prefs2 = requireContext().getSharedPreferences("MY_SHARED_PREFGB", Context.MODE_PRIVATE)
        psh = MyShared(context)
        // Clears the file prefs also reads, so a new view never sees an earlier reply's
        // return_response; apply writes in the background.
        val editor1 = requireContext().getSharedPreferences("MY_RESPONSE_PREF", Context.MODE_PRIVATE).edit()
        editor1.clear()
        editor1.apply()

        // init looks up views in this inflated layout, so it must run before the view is returned.
        init(mView!!)

        return mView
    }

    override fun onDestroyView() {
        // Unregisters the listener stored by getLocation before the view goes away; without this
        // the LocationManager would keep calling into this fragment. Nulling both references makes
        // a repeated call a no-op.
        activeLocationListener?.let { activeLocationManager?.removeUpdates(it) }
        activeLocationListener = null
        activeLocationManager = null
        super.onDestroyView()
    }

    /**
     * Called only from the OK button in showDetails, with a tilde-joined string and the encoded
     * PID. It hashes the string into CHECKSUM, stores the PID and a new RequestID, builds the
     * pipe-joined string, and if the device is online shows the progress dialog and starts
     * callBalanceInquiry.
     */
    private fun generateCheckSum(checksumString: String, resp: String) {
        // GFG.getSHA returns the raw hash; GFG.toHexString below turns it into the text stored in
        // CHECKSUM.
        val cryptic = GFG.getSHA(checksumString)
        println("\nIMEI : " + IMEINo)
        println("\nIPAddress : " + IPAddress)
        println("\nLat : " + LATSTR)
        println("\nLong : " + LONGSTR)
        PIDDATA = resp
        CHECKSUM = GFG.toHexString(cryptic)

        // RequestID is the current time to the millisecond as 17 digits: 4 for the year, 2 each
        // for month, day, hour, minute and second, and 3 for milliseconds, in the device's default
        // time zone.
        val orginalFormat = SimpleDateFormat("yyyyMMddHHmmssSSS")
        RequestID = orginalFormat.format(Date()).toString()

        // Joins 17 fields with pipes, two of them the literal Na, and passes the result to
        // CryptoHandler.encrypt. Fields are identified only by position, so reordering them shifts
        // the meaning of every later field.
        val encST = CryptoHandler.encrypt(
            (MessageCode + "|" +
                    Authcode + "|" +
                    RequestID + "|" +
                    MerchantID + "|" +
                    AmountW + "|" +
                    MobileNumberW + "|" +
                    AadharNoW + "|" +
                    BankName + "|" +
                    PIDDATA + "|" +
                    BankCode + "|" +
                    IPAddress + "|" +
                    LATSTR + "|" +
                    LONGSTR + "|" +
                    IMEINo + "|Na|Na|" +
                    CHECKSUM)
        )



        // Offline: only a toast appears. RequestID and PIDDATA are already updated but no request
        // goes out, and because showDetails dismisses its dialog after this call, retrying needs a
        // new capture.
        if (!Util.isConnected(requireContext())) {
            Toast.makeText(requireContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        } else {
            // Non-cancelable so the user cannot start another action until onPostExecute dismisses
            // it.
            progressDialog.setMessage(getString(R.string.plasewait))
            progressDialog.setCancelable(false)
            progressDialog.show()
            // A new task instance on each call, because an AsyncTask instance can be executed only
            // once.
            callBalanceInquiry().execute()
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch.
        when (view?.id) {
            // validation launches the capture intent only when every check passes.
            R.id.btnCapture -> validation()
            R.id.search_bank -> {
                try {
                    // The result comes back to onActivityResult under request code 111, which also
                    // requires result code 111 before it reads the bankname, bankcode and status
                    // extras.
                    val intent =
                        Intent(context, SearchBankActivity::class.java)
                    intent.putExtra("tokenID", token)
                    intent.putExtra("from_l", "cash")
                    startActivityForResult(intent, 111)
                } catch (e: Exception) {
                    Log.e("Error", e.toString())
                }
            }
            R.id.scanAadhar -> {
                // The scan accepts QR codes only. onActivityResult hands request code 49374 back
                // to DMTAddBeneficiaryItemClickListener.parseResult and the decoded text to
                // returnOdkResult.
                val integrator = DMTAddBeneficiaryItemClickListener(activity)
                val scanFormats: MutableList<String> = mutableListOf()
                scanFormats.add("QR_CODE")
                integrator.formats = scanFormats
                integrator.startScan()
                startActivityForResult(integrator.buildIntent(), 49374)
            }
            R.id.btnDeviceInfo -> {
            }
        }
    }

    /**
     * Builds one radio button per device label with its id set to the array index, so checkedId in
     * the listener indexes cards directly: checking the third button gives checkedId 2 and
     * cards[2]. Buttons are added to radioGroupDevice while the listener goes on rG; init passes
     * the same group for both.
     */
    private fun addBankButtons(rG: RadioGroup) {
        val cards = arrayOf("Mantra", "Morpho", "Startek", "Tatvik", "Evolute")

        for (i in cards.indices) {
            rbnDevice = RadioButton(context)
            rbnDevice.id = i
            rbnDevice.text = cards[i]
            rbnDevice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
            rbnDevice.setTextColor(
                ContextUtils.getColorStateList(
                    requireContext(),
                    R.color.text_selector
                )
            )
            rbnDevice.buttonTintList = colorStateList
            rbnDevice.buttonDrawable = null
            rbnDevice.setBackgroundResource(R.drawable.buttonbackground)
            // Padding and margins are given in pixels, not dp, so their on-screen size varies with
            // screen density.
            rbnDevice.setPadding(20, 10, 20, 10)
            val layoutParams = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(10, 0, 0, 0)
            rbnDevice.layoutParams = layoutParams
            radioGroupDevice.addView(rbnDevice)
        }

        rG.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val radioId = rG.checkedRadioButtonId
                val selection = radioId.toString()
                // Any selection clears the device-type error that validation may have set.
                error_devicetype_error.text = ""
                // Each label records DeviceType and, if its paired capture app is not installed,
                // opens that app's store page at once. validation checks installation again before
                // capturing.
                if (cards[checkedId] == "Mantra") {
                    DeviceType = cards[checkedId]
                    if (appInstalledOrNot("com.mantra.rdservice")) {
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.mantra.rdservice"
                                )
                            )
                        )
                    }
                } else if (cards[checkedId] == "Morpho") {
                    DeviceType = cards[checkedId]
                    if (appInstalledOrNot("com.scl.rdservice")) {
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.scl.rdservice"
                                )
                            )
                        )
                    }
                } else if (cards[checkedId] == "Tatvik") {
                    DeviceType = cards[checkedId]
                    if (appInstalledOrNot("com.tatvik.bio.tmf20")) {
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.tatvik.bio.tmf20"
                                )
                            )
                        )
                    }
                } else if (cards[checkedId] == "Evolute") {
                    DeviceType = cards[checkedId]
                    if (appInstalledOrNot("com.evolute.rdservice")) {
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.evolute.rdservice"
                                )
                            )
                        )
                    }
                } else if (cards[checkedId] == "Startek") {
                    DeviceType = cards[checkedId]
                    if (appInstalledOrNot("com.acpl.registersdk")) {
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.acpl.registersdk"
                                )
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * Returns true when getPackageInfo finds the package and false on NameNotFoundException. On
     * Android 11 and later the lookup sees only packages visible to this app, so an invisible
     * package reads as not installed.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = requireContext().packageManager
        var app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }

    /**
     * Rebuilds the preset amount buttons from scratch. removeAllViews keeps repeated calls, such
     * as the one from the amount watcher when the field is emptied, from stacking duplicates. Each
     * button id is its index into cards, and setting the listener again replaces the previous one.
     */
    private fun addAmtButtons(rG: RadioGroup?) {
        // A null group throws here; both callers pass the lateinit rGAmount.
        rG!!.removeAllViews()
        val cards = arrayOf("500", "1000", "2000", "3000", "5000", "10000")

        for (i in cards.indices) {
            rbnAmount = RadioButton(context)
            rbnAmount.id = i
            rbnAmount.text = cards[i]
            rbnAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
            rbnAmount.setTextColor(
                ContextUtils.getColorStateList(
                    requireContext(),
                    R.color.text_selector
                )
            )
            rbnAmount.buttonTintList = colorStateList
            rbnAmount.buttonDrawable = null
            rbnAmount.setBackgroundResource(R.drawable.buttonbackground)
            rbnAmount.setPadding(20, 10, 20, 10)
            val layoutParams = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(10, 0, 0, 0)
            rbnAmount.layoutParams = layoutParams
            rG.addView(rbnAmount)
        }

        rG.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val genderbuttonID = rG.checkedRadioButtonId.toString()
                // Writing the preset into edtxAmount fires the amount watcher. Every preset lies
                // between 500 and 10000, so CBStatus becomes Y; picking the last button sets
                // 10000, which is not above the limit.
                edtxAmount!!.setText(cards[checkedId])
            }
        })
    }

    /**
     * Builds the PID options XML for the capture intent from the spinners, the two text fields and
     * positions, serialising an Opts inside PidOptions with Simple XML. Any exception is logged
     * and null is returned; each caller applies !! inside a try, so a null ends as a logged
     * exception and no capture starts.
     */
    private fun getPIDOptions(): String? {
        try {

            // Position 0 means one finger, so position 0 gives fCount 1 and position 1 gives 2.
            val fingerCount = spinnerTotalFingerCount!!.selectedItemPosition + 1
            val fType: Int = spinnerTotalFingerType!!.selectedItemPosition
            val format: Int = spinnerTotalFingerFormat!!.selectedItemPosition
            val pidVer = edtxPidVer!!.text.toString()
            val timeout = edtxTimeOut!!.text.toString()
            var `var`: String
            var position = "UNKNOWN"
            // The list's toString looks like [A, B]. Removing the brackets gives A, B, and the
            // character class [\s+] then strips whitespace and plus signs, leaving A,B.
            if (positions!!.size > 0) {
                `var` = positions.toString()
                `var` = `var`.replace("[", "")
                `var` = `var`.replace("]", "")
                position = `var`.replace(Regex("[\\s+]"), "")
            }
            val opts = Opts()
            opts.fCount = fingerCount.toString()
            opts.fType = fType.toString()
            // iCount, iType, pCount and pType are fixed at 0 and env at P; only the f-prefixed
            // options, format, pidVer, timeout and posh vary.
            opts.iCount = "0"
            opts.iType = "0"
            opts.pCount = "0"
            opts.pType = "0"
            opts.format = format.toString()
            opts.pidVer = pidVer
            opts.timeout = timeout
            opts.posh = position
            opts.env = "P"
            val pidOptions = PidOptions()
            pidOptions.ver = "1.0"
            pidOptions.Opts = opts
            // A local Persister writes the options; the serializer field is used for reading
            // results.
            val serializer: Serializer = Persister()
            val writer = StringWriter()
            serializer.write(pidOptions, writer)
            return writer.toString()
        } catch (ex: java.lang.Exception) {
            Log.e("Error", ex.toString())
        }
        return null
    }

    /**
     * Looks up every view, wires clicks, builds both radio groups, starts location updates, reads
     * the IP and device id, and attaches watchers that give live feedback. validation repeats the
     * checks at capture time. It runs once per view from onCreateView, so the lateinit views are
     * ready before any click.
     */
    private fun init(view: View) {
        // Must exist before getPIDOptions runs, because that method dereferences it.
        positions = ArrayList<String>()
        serializer = Persister()
        radioGroupDevice = view.findViewById(R.id.radiogroup_device)
        amountLay = view.findViewById<LinearLayout>(R.id.linearAmount)
        amountLay.visibility = View.VISIBLE
        edtxAdharNo = view.findViewById(R.id.edtxAdharNo)
        edtxAdharNo!!.setText("")
        edtxMobileNo = view.findViewById(R.id.edtxCusNo)
        edtxMobileNo!!.setText("")
        edtxAmount = view.findViewById(R.id.edtxAmount)
        edtxAmount!!.setText("")
        btnCapture = view.findViewById(R.id.btnCapture)
        spinnerTotalFingerCount = view.findViewById(R.id.spinnerTotalFingerCount)
        spinnerTotalFingerType = view.findViewById(R.id.spinnerTotalFingerType)
        spinnerTotalFingerFormat = view.findViewById(R.id.spinnerTotalFingerFormat)
        edtxTimeOut = view.findViewById(R.id.edtxTimeOut)
        edtxPidVer = view.findViewById(R.id.edtxPidVer)
        spinnerEnv = view.findViewById(R.id.spinnerEnv)
        btnDeviceInfo = view.findViewById(R.id.btnDeviceInfo)
        txtOutput = view.findViewById(R.id.txtOutput)
        searchbank = view.findViewById(R.id.search_bank)
        scanAadharNo = view.findViewById(R.id.scanAadhar)
        rGAmount = view.findViewById(R.id.radiogroup_amount)
        error_aadhar_error = view.findViewById(R.id.aadhar_error)
        error_cus_no_error = view.findViewById(R.id.cus_no_error)
        error_devicetype_error = view.findViewById(R.id.devicetype_error)
        error_search_bank_error = view.findViewById(R.id.search_bank_error)
        error_latlong_error = view.findViewById(R.id.latlong_error)
        error_imei_error = view.findViewById(R.id.imei_error)
        error_ip_error = view.findViewById(R.id.ip_error)
        error_amt_error = view.findViewById(R.id.amt_error)

        btnCapture!!.setOnClickListener(this)
        btnDeviceInfo!!.setOnClickListener(this)
        searchbank.setOnClickListener(this)
        scanAadharNo.setOnClickListener(this)

        // getLocation and getDeviceId call requireContext, which is available once onCreateView is
        // running.
        addBankButtons(radioGroupDevice)
        addAmtButtons(rGAmount)
        getLocation()
        NetwordDetect()
        IMEINo = getDeviceId()

        edtxAdharNo!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Shows the error while 1 to 11 characters remain after removing spaces. An empty
                // field, or 12 or more characters, clears it.
                error_aadhar_error.text = if (s.isNotEmpty()) if (edtxAdharNo!!.text.toString()
                        .replace(" ", "").length <= 11
                ) "Please enter your 12-Digit Aadhaar Number" else "" else ""
            }
        })

        edtxMobileNo!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Same pattern with a limit of 9: up to 9 characters show the error, and 10 or
                // more clear it.
                error_cus_no_error.text = if (s.isNotEmpty()) if (edtxMobileNo!!.text.toString()
                        .replace(" ", "").length <= 9
                ) "Please enter valid Mobile Number" else "" else ""
            }
        })

        edtxAmount!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    if (edtxAmount!!.text.toString().toDouble() <= 99) {
                        CBStatus = "N"
                        error_amt_error.text = "Amount should be greater then 99"
                    } else {
                        error_amt_error.text = if (edtxAmount!!.text.toString()
                                .toDouble() > 10000
                        ) {
                            CBStatus = "N"
                            "Amount should not be greater then 10000"
                        } else {
                            CBStatus = "Y"
                            ""
                        }
                    }
                } else {
                    // Emptying the field resets CBStatus to N and rebuilds the preset buttons
                    // through addAmtButtons.
                    error_amt_error.text = "Please Enter Amount"
                    CBStatus = "N"
                    addAmtButtons(rGAmount)
                }
            }
        })
    }


    /**
     * Posts the transaction off the main thread and handles the reply on it. Every input comes
     * from fields set by validation and generateCheckSum as they stand when doInBackground runs;
     * execute() passes no parameters.
     */
    inner class callBalanceInquiry :
        AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            // The meaning of each argument is fixed by CallWebService.DoAepsTxn; here LONGSTR is
            // passed before LATSTR.
            val cwsl = CallWebService()
            val `object` = cwsl.DoAepsTxn(
                Util.METHOD_AEPS, token, retailerIDD,
                "160", MerchantID, RequestID,
                MobileNumberW, AadharNoW, AmountW,
                PIDDATA, BankName, BankCode,
                LONGSTR, LATSTR, IMEINo, IPAddress
            )

            return `object`
        }

        /**
         * Outcomes: an empty reply shows the Processing dialog (199); null shows only a Fail
         * toast; Status 1 with a non-empty ExtraDetails array, and any other Status, go to the
         * detailed showStatus; Status 1 with an empty array falls through to Processing; parse
         * failures land in the catch.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            var r = result
            var shown = false
            try {
                // Null is not equal to the empty string, so a null reply enters this branch and is
                // handled by the next check.
                if (r != "") {
                    if (r == null) {
                        progressDialog.dismiss()
                        Log.i("onEmptyResponse", "Returned empty response")
                        Toast.makeText(context, "Fail...!", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val jsonObj = JSONObject(r)
                    progressDialog.dismiss()
                    // Both branches store errormessage under return_response with commit, which
                    // writes synchronously before any dialog appears.
                    if (jsonObj.getInt("Status") == 1) {
                        val editor = prefs.edit()
                        editor.putString("return_response", jsonObj.getString("errormessage"))
                        editor.commit()

                        // org.json throws JSONException when "ExtraDetails" is missing and does
                        // not return null. That lands in the catch, which closes the progress
                        // dialog and shows the processing dialog.
                        if (jsonObj.getJSONArray("ExtraDetails") != null && jsonObj.getJSONArray(
                                "ExtraDetails"
                            ).length() > 0
                        ) {
                            val status = jsonObj.getInt("Status")
                            val message = jsonObj.getString("errormessage")
                            val extraJR = jsonObj.getJSONArray("ExtraDetails")
                            // shown is set before the call because showStatus opens its dialog
                            // before reading ExtraDetails; if a lookup inside it then throws, the
                            // catch must not stack a Processing dialog on top.
                            shown = true
                            showStatus(status, message, extraJR)
                            return
                        }
                    } else {
                        val editor = prefs.edit()
                        editor.putString("return_response", jsonObj.getString("errormessage"))
                        editor.commit()
                        val status = jsonObj.getInt("Status")
                        val message = jsonObj.getString("errormessage")
                        // Here a missing ExtraDetails throws before shown is set, so the catch
                        // shows the Processing dialog instead.
                        val extraJR = jsonObj.getJSONArray("ExtraDetails")
                        shown = true
                        showStatus(status, message, extraJR)
                        return
                    }
                } else {
                    progressDialog.dismiss()
                }
                // Reached for an empty reply and for Status 1 with an empty ExtraDetails array.
                showStatus("Under Processing,Please check transaction report!!", 199)
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.dismiss()
                // A reply that already shows its status dialog keeps it.
                if (isAdded && !shown) {
                    showStatus("Under Processing,Please check transaction report!!", 199)
                }
            }
        }
    }

    /**
     * Copies the three inputs into the W fields, then runs nine checks in a fixed order, each
     * setting valid to 1, its error text and focusView. A later failing check overwrites
     * focusView, so the last failure wins: a missing bank plus a short mobile number puts focus on
     * the mobile field. When all pass it hides the keyboard, checks connectivity and starts the
     * capture intent for DeviceType.
     */
    private fun validation() {
        var valid = 0
        AadharNoW = edtxAdharNo!!.text.toString().trim().replace(" ", "")
        MobileNumberW = edtxMobileNo!!.text.toString().replace(" ", "")
        AmountW = edtxAmount!!.text.toString().trim().replace(" ", "")
        var focusView: View? = null
        // Until the first location fix arrives LATSTR is empty; the text 0.0 is also treated as
        // having no location.
        if (LATSTR.isEmpty() || LATSTR == "0.0") {
            valid = 1
            focusView = edtxAdharNo
            error_latlong_error.text = "Please Check Location Permission!!"
        } else {
            error_latlong_error.text = ""
        }

        if (IMEINo.isEmpty()) {
            valid = 1
            focusView = edtxAdharNo
            error_imei_error.visibility = View.VISIBLE
            error_imei_error.text = "Empty IMEI NO!!"
        } else {
            error_imei_error.visibility = View.GONE
            error_imei_error.text = ""
        }

        if (IPAddress.isEmpty()) {
            valid = 1
            focusView = edtxAdharNo
            error_ip_error.visibility = View.VISIBLE
            error_ip_error.text = "Empty IP Address!!"
        } else {
            error_ip_error.visibility = View.GONE
            error_ip_error.text = ""
        }

        // The CBStatus check below writes the same error view, so its message replaces this one.
        // With an empty field CBStatus is N, so the user sees the valid-amount text.
        if (AmountW.isEmpty()) {
            valid = 1
            focusView = edtxAmount
            error_amt_error.text = "Please Enter Amount"
        } else {
            error_amt_error.text = ""
        }

        if (CBStatus == "N") {
            valid = 1
            focusView = edtxAmount
            error_amt_error.text = "Please Enter valid amount!!"
        } else {
            error_amt_error.text = ""
        }

        if (BankName == "") {
            valid = 1
            focusView = edtxAdharNo
            error_search_bank_error.text = "Please select your bank"
        } else {
            error_search_bank_error.text = ""
        }

        // Lengths are compared after removing spaces, so 12 or more characters pass, the same rule
        // as the Aadhaar watcher in init.
        if (AadharNoW.isEmpty() || AadharNoW.length <= 11) {
            valid = 1
            focusView = edtxAdharNo
            error_aadhar_error.text = "Please Enter Aadhaar Number"
        } else {
            error_aadhar_error.text = ""
        }


        // Ten or more characters pass, matching the mobile watcher.
        if (MobileNumberW.isEmpty() || MobileNumberW.length <= 9) {
            valid = 1
            focusView = edtxMobileNo
            error_cus_no_error.text = "Please Enter Valid Mobile Number"
        } else {
            error_cus_no_error.text = ""
        }

        // Last check, so a missing device always moves focus to the device radio group.
        if (DeviceType.isEmpty()) {
            valid = 1
            focusView = radioGroupDevice
            error_devicetype_error.text = "You need to select device type!!"
        } else {
            error_devicetype_error.text = ""
        }
        if (valid != 0) {
            // Every check that sets valid to 1 also sets focusView, so the !! holds here.
            focusView!!.requestFocus()
        } else {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(edtxMobileNo!!.windowToken, 0)
            if (!Util.isConnected(requireContext())) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Each device label has its own request code from 2 to 6, so onActivityResult can
                // apply that device's error checks. The first branch sets no package, so any app
                // handling the capture action may receive the intent; the other branches name
                // their package.
                if (DeviceType == "Mantra") {
                    if (appInstalledOrNot("com.mantra.rdservice")) {
                        try {
                            // If getPIDOptions returns null, !! throws; the catch logs it and no
                            // capture starts.
                            val pidOptionsString = getPIDOptions()!!
                            val intent = Intent()
                            intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                            intent.putExtra("PID_OPTIONS", pidOptionsString)
                            startActivityForResult(intent, 2)
                        } catch (ex: java.lang.Exception) {
                            Log.e("Error", ex.toString())
                        }
                    } else {
                        // If the capture app was removed after the device was selected, its store
                        // page opens instead of a capture.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.mantra.rdservice"
                                )
                            )
                        )
                    }
                } else if (DeviceType == "Morpho") {
                    if (appInstalledOrNot("com.scl.rdservice")) {
                        try {
                            val pidOptionsString = getPIDOptions()!!
                            val intent = Intent()
                            intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                            intent.setPackage("com.scl.rdservice")
                            intent.putExtra("PID_OPTIONS", pidOptionsString)
                            startActivityForResult(intent, 3)
                        } catch (ex: java.lang.Exception) {
                            Log.e("Error", ex.toString())
                        }
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.scl.rdservice"
                                )
                            )
                        )
                    }
                } else if (DeviceType == "Tatvik") {
                    if (appInstalledOrNot("com.tatvik.bio.tmf20")) {
                        try {
                            val pidOptionsString = getPIDOptions()!!
                            val intent = Intent()
                            intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                            intent.setPackage("com.tatvik.bio.tmf20")
                            intent.putExtra("PID_OPTIONS", pidOptionsString)
                            startActivityForResult(intent, 4)
                        } catch (ex: java.lang.Exception) {
                            Log.e("Error", ex.toString())
                        }
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.tatvik.bio.tmf20"
                                )
                            )
                        )
                    }
                } else if (DeviceType == "Evolute") {
                    if (appInstalledOrNot("com.evolute.rdservice")) {
                        try {
                            val pidOptionsString = getPIDOptions()!!
                            val intent = Intent()
                            intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                            intent.setPackage("com.evolute.rdservice")
                            intent.putExtra("PID_OPTIONS", pidOptionsString)
                            startActivityForResult(intent, 5)
                        } catch (ex: java.lang.Exception) {
                            Log.e("Error", ex.toString())
                        }
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.evolute.rdservice"
                                )
                            )
                        )
                    }
                } else if (DeviceType == "Startek") {
                    if (appInstalledOrNot("com.acpl.registersdk")) {
                        try {
                            val pidOptionsString = getPIDOptions()!!
                            val intent = Intent()
                            intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                            intent.setPackage("com.acpl.registersdk")
                            intent.putExtra("PID_OPTIONS", pidOptionsString)
                            startActivityForResult(intent, 6)
                        } catch (ex: java.lang.Exception) {
                            Log.e("Error", ex.toString())
                        }
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=com.acpl.registersdk"
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * From Android 10 (Q) it returns the ANDROID_ID setting, since ordinary apps cannot read the
     * telephony device id there. Below that it uses the telephony device id when READ_PHONE_STATE
     * is granted and the id is non-null, and ANDROID_ID otherwise. init stores the result in
     * IMEINo, which validation requires to be non-empty.
     */
    fun getDeviceId(): String {
        val id: String
        id = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val mTelephony =
                requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (ContextUtils.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && mTelephony.deviceId != null
            ) {
                mTelephony.deviceId
            } else {
                Settings.Secure.getString(
                    requireContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            }
        }
        return id
    }

    /**
     * Writes the telephony device id straight into IMEINo as text; init fills IMEINo through
     * getDeviceId.
     */
    private fun getIMEI() {
        val mTelephony =
            requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        ContextUtils.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_PHONE_STATE
        )
        IMEINo = mTelephony.deviceId.toString()
    }

    /**
     * Registers a listener on the network provider with minimums of 0 ms and 0 m, so every update
     * the provider delivers rewrites LATSTR and LONGSTR. If the location permission is missing,
     * the SecurityException shows a toast and nothing is stored, so onDestroyView has nothing to
     * remove.
     */
    fun getLocation() {
        val locationManager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        var locationListener: LocationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                val latitude: Double = location.latitude
                val longitude = location.longitude

                // Stored as Double text; a latitude of exactly 0 becomes 0.0, which validation
                // treats as no location.
                LATSTR = location.latitude.toString()
                LONGSTR = location.longitude.toString()
            }

            override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        try {
            // init calls this on the main thread; without a Looper argument,
            // requestLocationUpdates delivers callbacks on the calling thread's Looper.
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0,
                0f,
                locationListener
            )
            activeLocationManager = locationManager
            activeLocationListener = locationListener
        } catch (exception: SecurityException) {
            Toast.makeText(context, "Fehler bei der Erfassung!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; requireActivity throws if the
     * fragment is detached.
     */
    private fun setText(message: String) {
        requireActivity().runOnUiThread {
            txtOutput!!.text = message
        }
    }

    private fun showToastLong(s: String) {
        Toast.makeText(context, s.toString(), Toast.LENGTH_LONG).show()
    }

    /**
     * Dispatches on request code: 111 is the bank search, 1 shows device info text, 2 to 6 are
     * capture results started by validation, and 49374 is the QR scan. The 111 block is a separate
     * if, so the else-if chain below still runs but matches none of its codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var txtSB: String? = ""

        if (requestCode == 111
            && resultCode == 111
        ) {
            // A null intent arriving with result code 111 throws here.
            var bankNamem = data!!.getStringExtra("bankname")
            var status = data!!.getStringExtra("status")
            // Both extras must differ from the empty string; a missing extra is null, which also
            // passes this test.
            if (bankNamem != "" && status != "") {
                var clickable = false
                with(btnCapture!!) {

                    // Only status ok stores BankName and BankCode and restores the enabled button
                    // style. Any other status leaves them unchanged, shows the error and makes the
                    // button unclickable.
                    if (status == "ok") {
                        BankName = data!!.getStringExtra("bankname").toString()
                        BankCode = data!!.getStringExtra("bankcode").toString()
                        searchbank.setText(Util.toTitleCase(data!!.getStringExtra("bankname")))
                        error_search_bank_error.text = ""
                        setBackgroundResource(R.drawable.rect_blue_w_p)
                        clickable = true
                        isFocusable = true
                    } else {
                        searchbank.setText(Util.toTitleCase(data!!.getStringExtra("bankname")))
                        error_search_bank_error.text = "Balance Inquiry Not Allowed!!"
                        setBackgroundResource(R.drawable.rect_disable_w_p)
                        isFocusable = false
                    }
                    // clickable starts false, so only the ok branch leaves the button clickable.
                    isClickable = clickable
                }
            }
        }
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val deviceInfo = data.getStringExtra("DEVICE_INFO")
                    val rdService = data.getStringExtra("RD_SERVICE_INFO")
                    // Builds text of the form RD Service Info, the service info, a blank line,
                    // then Device Info and the device info; nothing is shown when DEVICE_INFO is
                    // null.
                    txtSB = if (rdService != null) "RD Service Info :\n$rdService\n\n"
                    else ""
                    if (deviceInfo != null) {
                        txtSB += """Device Info :
$deviceInfo"""
                        setText(txtSB)
                    }
                } catch (ex: java.lang.Exception) {
                    Log.e("Error", "Error while deserialze device info", ex)
                }
            }
        } else if (requestCode == 2) {
            // Only RESULT_OK is handled; any other result code does nothing.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        val pid = data.getStringExtra("PID_DATA")
                        val bundle = data.extras
                        if (bundle != null) {
                            val piddata = bundle.getString("PID_DATA")
                            // Raw substring checks on the PID XML. The quotes keep each code
                            // exact, so a response with errCode="700" does not match the later
                            // check for errCode="0".
                            if (piddata!!.contains("errCode=\"720\"")) {
                                showErrors("Device not ready!!")
                            } else if (piddata.contains("errCode=\"DNR\"")) {
                                showErrors("Device Not Registered!!")
                            } else if (piddata.contains("errCode=\"DNC\"")) {
                                showErrors("Device Not Connected!!")
                            } else if (piddata.contains("errCode=\"700\"")) {
                                showErrors("Fingerprint Capture Timeout!!")
                            } else if (piddata.contains("errCode=\"730\"")) {
                                showErrors("Please Re-Connect Your Device!!")
                            } else if (piddata.contains("errCode=\"740\"")) {
                                showErrors("Fingerprint Scanner Removed!!")
                            } else if (piddata.contains("errCode=\"999\"")) {
                                showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                            } else if (piddata.contains("errCode=\"0\"")) {
                                // On success the whole XML goes to CryptoHandler.myBase64encode
                                // and the result to showDetails, which later passes it on to
                                // become PIDDATA.
                                val chekData = CryptoHandler.myBase64encode(piddata)
                                showDetails(chekData)
                            } else {
                                showErrors(pidData!!._Resp.errInfo)
                            }
                        }
                    } else {
                        Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: java.lang.Exception) {
                    // For this request code the exception text is shown in a dialog as well as
                    // logged; the branches for 3 to 6 only log.
                    showErrors(ex.toString())
                    Log.e("Error", "Error while deserialze pid data", ex)
                }
            }
        } else if (requestCode == 49374) {
            // If parseResult returns null nothing happens; a result without a url gives the No
            // Data Found toast.
            val result = DMTAddBeneficiaryItemClickListener.parseResult(
                requestCode, resultCode, data
            )
            if (result != null) {
                if (result.url != null) {
                    val url = result.url
                    returnOdkResult(url)
                } else {
                    Toast.makeText(context, "No Data Found!", Toast.LENGTH_SHORT).show()

                }
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        val pid = data.getStringExtra("PID_DATA")
                        val bundle = data.extras
                        if (bundle != null) {
                            val piddata = bundle.getString("PID_DATA")
                            val DNC = bundle.getString("DNC", "")
                            val DNR = bundle.getString("DNR", "")
                            // Checks the raw text first, then parses the XML with the shared
                            // serializer and branches on _Resp.errCode. Only 0 reaches
                            // showDetails, and any parse failure is only logged, so the user sees
                            // no dialog.
                            if (piddata!!.contains("Device not ready")) {
                                showErrors("Device not ready yet!!")
                            } else if (piddata.contains("errCode=\"740\"")) {
                                showErrors("Fingerprint Scanner Removed!!")
                            } else if (piddata.contains("errCode=\"999\"")) {
                                showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                            } else {
                                pidData = serializer.read(PidData::class.java, piddata)
                                if (pidData!!._Resp.errCode.equals("DNR")) {
                                    showErrors(pidData!!._Resp.errInfo)
                                } else if (pidData!!._Resp.errCode.equals("700")) {
                                    showErrors("Fingerprint captured times out!!")
                                } else if (pidData!!._Resp.errCode.equals("730")) {
                                    showErrors("Fingerprint captured failed!!")
                                } else {
                                    if (pidData!!._Resp.errCode.equals("0")) {
                                        var chekData = CryptoHandler.myBase64encode(piddata)
                                        showDetails(chekData)
                                    } else {
                                        showErrors(pidData!!._Resp.errInfo)
                                    }
                                }
                            }
                        }
                    } else {
                        // An OK result without an intent asks the user to capture again.
                        Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: java.lang.Exception) {
                    Log.e("Error", "Error while deserialze pid data", ex)
                }
            }
        } else if (requestCode == 4) {
            // Here the try also covers the result code check; a result other than RESULT_OK does
            // nothing, as with the other codes.
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val pid = data.getStringExtra("PID_DATA")
                        val bundle = data.extras
                        if (bundle != null) {
                            var piddata = bundle.getString("PID_DATA")
                            val DNC = bundle.getString("DNC", "")
                            val DNR = bundle.getString("DNR", "")
                            if (piddata!!.contains("Device not ready")) {
                                showErrors("Device not ready yet!!")
                            } else if (piddata.contains("errCode=\"740\"")) {
                                showErrors("Fingerprint Scanner Removed!!")
                            } else if (piddata.contains("errCode=\"999\"")) {
                                showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                            } else {
                                pidData = serializer.read(PidData::class.java, piddata)
                                if (pidData!!._Resp.errCode.equals("DNR")) {
                                    showErrors(pidData!!._Resp.errInfo)
                                } else if (pidData!!._Resp.errCode.equals("700")) {
                                    showErrors("Fingerprint captured times out!!")
                                } else if (pidData!!._Resp.errCode.equals("730")) {
                                    showErrors("Fingerprint captured failed!!")
                                } else {
                                    if (pidData!!._Resp.errCode.equals("0")) {
                                        var chekData = CryptoHandler.myBase64encode(piddata)
                                        showDetails(chekData)

                                    } else {
                                        showErrors(pidData!!._Resp.errInfo)
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (ex: java.lang.Exception) {

                Log.e("Error", "Error while deserialze pid data", ex)
            }
        } else if (requestCode == 5) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val pid = data.getStringExtra("PID_DATA")
                        val bundle = data.extras
                        if (bundle != null) {
                            var piddata = bundle.getString("PID_DATA")
                            val DNC = bundle.getString("DNC", "")
                            val DNR = bundle.getString("DNR", "")
                            if (piddata!!.contains("Device not ready")) {
                                showErrors("Device not ready!!")
                            } else if (piddata.contains("errCode=\"740\"")) {
                                showErrors("Fingerprint Scanner Removed!!")
                            } else if (piddata.contains("errCode=\"999\"")) {
                                showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                            } else {
                                pidData = serializer.read(PidData::class.java, piddata)
                                if (pidData!!._Resp.errCode.equals("DNR")) {
                                    showErrors(pidData!!._Resp.errInfo)
                                } else if (pidData!!._Resp.errCode.equals("700")) {
                                    showErrors("Fingerprint captured times out!!")
                                } else if (pidData!!._Resp.errCode.equals("730")) {
                                    showErrors("Fingerprint captured failed!!")
                                } else {
                                    if (pidData!!._Resp.errCode.equals("0")) {
                                        var chekData = CryptoHandler.myBase64encode(piddata)
                                        showDetails(chekData)
                                    } else {
                                        showErrors(pidData!!._Resp.errInfo)
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (ex: java.lang.Exception) {

                Log.e("Error", "Error while deserialze pid data", ex)
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        val pid = data.getStringExtra("PID_DATA")
                        val bundle = data.extras
                        if (bundle != null) {
                            var piddata = bundle.getString("PID_DATA")
                            val DNC = bundle.getString("DNC", "")
                            val DNR = bundle.getString("DNR", "")
                            if (piddata!!.contains("Device not ready")) {
                                showErrors("Device not ready!!")
                            } else if (piddata.contains("errCode=\"740\"")) {
                                showErrors("Fingerprint Scanner Removed!!")
                            } else if (piddata.contains("errCode=\"999\"")) {
                                showErrors("SafetyNet Integrity not passed so please refresh RD Service manually.")
                            } else if (piddata.contains("errCode=\"720\"")) {
                                // Only this request code checks errCode="720" before parsing, with
                                // its own message.
                                showErrors("Please connect FM220!")
                            } else {
                                pidData = serializer.read(PidData::class.java, piddata)
                                if (pidData!!._Resp.errCode.equals("DNR")) {
                                    showErrors(pidData!!._Resp.errInfo)
                                } else if (pidData!!._Resp.errCode.equals("700")) {
                                    showErrors("Fingerprint captured times out!!")
                                } else if (pidData!!._Resp.errCode.equals("730")) {
                                    showErrors("Fingerprint captured failed!!")
                                } else {
                                    if (pidData!!._Resp.errCode.equals("0")) {
                                        var chekData = CryptoHandler.myBase64encode(piddata)
                                        showDetails(chekData)
                                    } else {
                                        showErrors(pidData!!._Resp.errInfo)
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "Capture Again!!", Toast.LENGTH_SHORT).show()
                    }
                } catch (ex: java.lang.Exception) {

                    Log.e("Error", "Error while deserialze pid data", ex)
                }
            }
        }
    }

    /**
     * ScanResult parses the scanned text. An empty uid gives a toast; otherwise the uid fills the
     * Aadhaar field, which triggers its TextWatcher so the length error updates at once.
     */
    private fun returnOdkResult(s: String) {
        val scanResult = ScanResult(s)
        if (scanResult.uid == "") {
            Toast.makeText(context, "No Data Found!", Toast.LENGTH_SHORT).show()
        } else {
            edtxAdharNo!!.setText(scanResult.uid)
        }
    }


    /**
     * Shows m in a dialog anchored to the bottom of the screen, with a transparent window
     * background and the LeftToRight animation; OK only dismisses it. The layout is inflated
     * against the content view with attachToRoot false, so its layout params resolve but the
     * dialog owns the view.
     */
    private fun showErrors(m: String) {
        val viewGroup: ViewGroup = requireActivity().findViewById(android.R.id.content)
        val dialogView: View = layoutInflater.inflate(
            R.layout.error_dialog,
            viewGroup,
            false
        )
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            requireContext()
        )
        builder.setView(dialogView)
        val msg: TextView = dialogView.findViewById(R.id.msg_txt)
        val btn: Button = dialogView.findViewById(R.id.buttonOk)

        val alertDialog1: AlertDialog = builder.create()
        // A Dialog creates its window in its constructor, so window is non-null after create and
        // the !! holds.
        alertDialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog1.window!!.setGravity(Gravity.BOTTOM)
        alertDialog1.window!!.attributes.windowAnimations = R.style.LeftToRight
        alertDialog1.show()
        // Setting the text after show still takes effect, because the dialog already holds this
        // view.
        msg.setText(m)
        btn.setOnClickListener { alertDialog1.dismiss() }
    }

    /**
     * Non-cancelable confirmation of bank, amount, Aadhaar and mobile from the fields set by
     * validation. OK calls generateCheckSum with the tilde-joined string and the encoded PID, then
     * dismisses: amount 500 gives 9000000000~500~ followed by the Aadhaar number. NO only
     * dismisses, which discards the capture.
     */
    private fun showDetails(res: String) {
        var resp_res = res

        val viewGroup: ViewGroup = requireActivity().findViewById(android.R.id.content)
        val dialogView: View = layoutInflater.inflate(
            R.layout.confirm_dialog,
            viewGroup,
            false
        )
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            requireContext()
        )
        builder.setView(dialogView)
        val headertitle: TextView = dialogView.findViewById(R.id.headertitle)
        val msg: TextView = dialogView.findViewById(R.id.msg_txt)
        val buttonOk: Button = dialogView.findViewById(R.id.buttonOk)
        val buttonNO: Button = dialogView.findViewById(R.id.buttonNO)

        val alertDialog1: AlertDialog = builder.create()
        alertDialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog1.window!!.setGravity(Gravity.BOTTOM)
        alertDialog1.window!!.attributes.windowAnimations = R.style.LeftToRight
        alertDialog1.setCancelable(false)
        alertDialog1.show()
        headertitle.setText("Cash Withdrawal !!")
        msg.setText(("$BankName\nAmount : ₹$AmountW\nAadhaar Number : $AadharNoW\nMobile Numeber : $MobileNumberW"))
        buttonOk.setOnClickListener {
            generateCheckSum("9000000000~$AmountW~$AadharNoW", resp_res.toString())
            alertDialog1.dismiss()
        }

        buttonNO.setOnClickListener { alertDialog1.dismiss() }
    }


    /**
     * Reads the first object of ExtraDetails for the detail lines, colours the header by status (1
     * Success, 100 Pending, anything else Fail) and shows print and share only for 1. The dialog
     * is shown before any field is read, so a missing key throws JSONException with the dialog
     * already open, which onPostExecute relies on.
     */
    @Throws(JSONException::class)
    private fun showStatus(status: Int, message: String, extraJArray: JSONArray) {
        val viewGroup: ViewGroup = requireActivity().findViewById(android.R.id.content)
        val dialogView: View =
            layoutInflater.inflate(R.layout.my_dialog, viewGroup, false)
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            requireContext()
        )
        builder.setView(dialogView)

        val bankStatus: TextView = dialogView.findViewById(R.id.status_txt)
        val requestId: TextView = dialogView.findViewById(R.id.request_id)
        val operatorId: TextView = dialogView.findViewById(R.id.opref_id)
        val mobileNo: TextView = dialogView.findViewById(R.id.number_txt)
        val rechargeAmount: TextView = dialogView.findViewById(R.id.amount_txt)
        val msgTxt: TextView = dialogView.findViewById(R.id.msg_txt)
        val topBg: RelativeLayout = dialogView.findViewById(R.id.top_bg)
        val topImg: ImageView = dialogView.findViewById(R.id.top_img)
        var buttonOk: Button = dialogView.findViewById(R.id.buttonOk)
        val iv_print: Button = dialogView.findViewById(R.id.iv_print)
        val iv_share: Button = dialogView.findViewById(R.id.iv_share)

        val alertDialog1: AlertDialog = builder.create()
        alertDialog1.setCancelable(false)
        alertDialog1.show()
        // An empty ExtraDetails array makes getJSONObject(0) throw here.
        requestId.setText("Order ID : ${extraJArray.getJSONObject(0).getString("RequestId")}")
        operatorId.setText("Operator Ref. ID : ${extraJArray.getJSONObject(0).getString("Mobile")}")
        mobileNo.setText("Transaction ID : ${extraJArray.getJSONObject(0).getString("OprefID")}")
        msgTxt.text = message

        // Only a success shows the available balance; pending and fail show the amount alone.
        if (status == 1) {
            iv_print.visibility = View.VISIBLE
            iv_share.visibility = View.VISIBLE
            bankStatus.setText("Success")
            topBg.setBackgroundResource(R.drawable.curve_layout_success)
            topImg.setBackgroundResource(R.drawable.ic_check_circle_black_24dp)
            rechargeAmount.setText("Amount : ₹${extraJArray.getJSONObject(0).getString("Amount")}\nAvailable Balance : ₹${extraJArray.getJSONObject(0).getString("Balance")}")
        } else {
            iv_print.visibility = View.GONE
            iv_share.visibility = View.GONE
            if (status == 100) {
                bankStatus.text = "Pending"
                topBg.setBackgroundResource(R.drawable.curve_layout_pending)
                topImg.setBackgroundResource(R.drawable.ic_access_time_black_24dp)
                rechargeAmount.setText("Amount : ₹${extraJArray.getJSONObject(0).getString("Amount")}")
            } else {
                bankStatus.text = "Fail"
                topBg.setBackgroundResource(R.drawable.curve_layout_fail)
                topImg.setBackgroundResource(R.drawable.cancle)
                rechargeAmount.setText("Amount : ₹${extraJArray.getJSONObject(0).getString("Amount")}")
            }
        }
        // s is the RequestId and uuid the Userid. They reach createPdf as datetimeStr and
        // RetailerID, so the PDF's date, time and DlrCode come from these two values.
        val s = extraJArray.getJSONObject(0).getString("RequestId").toString()
        val mno = extraJArray.getJSONObject(0).getString("Mobile").javaClass
        val oprid = extraJArray.getJSONObject(0).getString("OprefID").toString()
        val bal = extraJArray.getJSONObject(0).getString("Balance").toString()
        val amt = extraJArray.getJSONObject(0).getString("Amount").toString()
        val uuid = (extraJArray.getJSONObject(0).getString("Userid").toString())

        // Argument "1" previews the PDF and "2" shares it. Both go through requestPermission
        // first.
        iv_print.setOnClickListener {
            // Print passes check id 1, so createPdf opens a preview; share below passes 2. The
            // Aadhaar argument is the AadharNoW field as it stands at click time.
            if (status == 1) {
                try {
                    requestPermission(
                        uuid,
                        s,
                        AadharNoW,
                        BankName,
                        oprid,
                        bal,
                        amt,
                        "1"
                    )
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: DocumentException) {
                    e.printStackTrace()
                }
            }
        }

        iv_share.setOnClickListener {
            if (status == 1) {
                try {
                    requestPermission(
                        uuid,
                        s,
                        AadharNoW,
                        BankName,
                        oprid,
                        bal,
                        amt,
                        "2"
                    )
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: DocumentException) {
                    e.printStackTrace()
                }
            }
        }

        buttonOk.setOnClickListener { alertDialog1.dismiss() }
    }


    /**
     * Message-only variant: hides the ID, number and amount rows and adds status 199, Processing,
     * which onPostExecute uses when it has no details. Statuses 1 and 100 match the other
     * overload; anything else shows Fail.
     */
    private fun showStatus(message: String, status: Int) {
        val viewGroup: ViewGroup = requireActivity().findViewById(android.R.id.content)
        val dialogView: View =
            layoutInflater.inflate(R.layout.my_dialog, viewGroup, false)
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            requireContext()
        )
        builder.setView(dialogView)

        val bankStatus: TextView = dialogView.findViewById(R.id.status_txt)
        val requestId: TextView = dialogView.findViewById(R.id.request_id)
        val operatorId: TextView = dialogView.findViewById(R.id.opref_id)
        val mobileNo: TextView = dialogView.findViewById(R.id.number_txt)
        val rechargeAmount: TextView = dialogView.findViewById(R.id.amount_txt)
        val msgTxt: TextView = dialogView.findViewById(R.id.msg_txt)
        val topBg: RelativeLayout = dialogView.findViewById(R.id.top_bg)
        val topImg: ImageView = dialogView.findViewById(R.id.top_img)
        var buttonOk: Button = dialogView.findViewById(R.id.buttonOk)

        val alertDialog1: AlertDialog = builder.create()
        alertDialog1.setCancelable(false)
        alertDialog1.show()

        requestId.visibility = View.GONE
        operatorId.visibility = View.GONE
        mobileNo.visibility = View.GONE
        rechargeAmount.visibility = View.GONE
        msgTxt.setText(message)

        if (status == 1) {
            bankStatus.setText("Success")
            topBg.setBackgroundResource(R.drawable.curve_layout_success)
            topImg.setBackgroundResource(R.drawable.ic_check_circle_black_24dp)
        } else {
            if (status == 100) {
                bankStatus.text = "Pending"
                topBg.setBackgroundResource(R.drawable.curve_layout_pending)
                topImg.setBackgroundResource(R.drawable.ic_access_time_black_24dp)
            } else if (status == 199) {
                bankStatus.text = "Processing"
                topBg.setBackgroundResource(R.drawable.curve_layout_processing)
                topImg.setBackgroundResource(R.drawable.ic_access_time_black_24dp)
            } else {
                bankStatus.text = "Fail"
                topBg.setBackgroundResource(R.drawable.curve_layout_fail)
                topImg.setBackgroundResource(R.drawable.cancle)
            }
        }
        buttonOk.setOnClickListener { alertDialog1.dismiss() }
    }


    /**
     * Writes a receipt named AePSCashWithdrawal plus trnsid plus .pdf into the app's external
     * files directory, so a repeated trnsid overwrites the earlier file. The document is closed in
     * finally even when writing fails. Then check id 1 previews the file, 2 sends it with
     * ACTION_SEND, and any other value only writes it.
     */
    private fun createPdf(
        RetailerID: String,
        datetimeStr: String,
        custmobile: String,
        bankname: String,
        trnsid: String,
        balance: String,
        amountw: String,
        chkid: String
    ) {
        val document = Document()
        try {
            try {
                // getExternalFilesDir needs no storage permission, but it returns null when
                // external storage is unavailable, which makes the !! throw outside both catches.
                val contextt = requireContext().getExternalFilesDir(null)!!
                val pdfPath = contextt.absolutePath
                val pdfDir = File(pdfPath)
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs()
                }
                Log.d("PDFCreator", "PDF Path: $pdfPath")
                val file = File(pdfDir, "AePSCashWithdrawal" + trnsid + ".pdf")
                // Assigned before writing, so previewPdf and the share path still find a file if
                // writing stops partway.
                pdfFile = file
                PdfWriter.getInstance(document, FileOutputStream(file))
                document.open()
                var para = Paragraph("AePS Cash Withdrawal\n\n\n")
                val f = Font(Font.FontFamily.COURIER)
                f.setStyle(Font.BOLD)
                // 1 = centered alignment
                para.alignment = 1
                para.setFont(f)
                document.add(para)

                val date = Util.getDateC(datetimeStr)
                val time = Util.getTimeC(datetimeStr)

                // Six equal columns, weight 2 each, so each gets one sixth of the width. Labels
                // sit in cells 1, 3 and 5 with blanks between, and table2 puts the values in the
                // same positions.
                val table = PdfPTable(6)
                table.setWidthPercentage(100F)
                table.setWidths(floatArrayOf(2F, 2F, 2F, 2F, 2F, 2F))
                table.setSpacingBefore(5F)
                val ptTitle =
                    Font()
                ptTitle.setColor(BaseColor.BLACK)
                // The same cell object gets a new phrase before each addCell.
                val cell = PdfPCell()
                cell.setBackgroundColor(BaseColor.WHITE)
                cell.setPadding(2F)
                cell.setBorder(PdfPCell.NO_BORDER)
                cell.setPhrase(Phrase("Date", ptTitle))
                table.addCell(cell)
                cell.setPhrase(Phrase("", ptTitle))
                table.addCell(cell)
                cell.setPhrase(Phrase("Time", ptTitle))
                table.addCell(cell)
                cell.setPhrase(Phrase("", ptTitle))
                table.addCell(cell)
                cell.setPhrase(Phrase("DlrCode", ptTitle))
                table.addCell(cell)
                cell.setPhrase(Phrase("", ptTitle))
                table.addCell(cell)
                document.add(table)

                val table2 = PdfPTable(6)
                table2.setWidthPercentage(100F)
                table2.setWidths(floatArrayOf(2F, 2F, 2F, 2F, 2F, 2F))
                table2.setSpacingBefore(5F)
                val ptTitle1 =
                    Font()
                ptTitle1.setColor(BaseColor.BLACK)
                val cell1 = PdfPCell()
                cell1.setBackgroundColor(BaseColor.WHITE)
                cell1.setPadding(2F)
                cell1.setBorder(PdfPCell.NO_BORDER)
                cell1.setPhrase(Phrase(date, ptTitle1))
                table2.addCell(cell1)
                cell1.setPhrase(Phrase("", ptTitle1))
                table2.addCell(cell1)
                cell1.setPhrase(Phrase(time, ptTitle1))
                table2.addCell(cell1)
                cell1.setPhrase(Phrase("", ptTitle1))
                table2.addCell(cell1)
                cell1.setPhrase(Phrase(RetailerID, ptTitle1))
                table2.addCell(cell1)
                cell1.setPhrase(Phrase("", ptTitle1))
                table2.addCell(cell1)
                document.add(table2)

                val rrn = PdfPTable(2)
                rrn.setWidthPercentage(100F)
                // Weights 3:1 give the bank name three quarters of the width; the following tables
                // use 1:3 for label and value.
                rrn.setWidths(floatArrayOf(3F, 1F))
                rrn.setSpacingBefore(20F)
                val ptTitle6 =
                    Font()
                ptTitle6.setColor(BaseColor.BLACK)
                val cellrrn = PdfPCell()
                cellrrn.setBackgroundColor(BaseColor.WHITE)
                cellrrn.setPadding(5F)
                cellrrn.setBorder(PdfPCell.NO_BORDER)
                cellrrn.setPhrase(Phrase("" + bankname, ptTitle6))
                rrn.addCell(cellrrn)
                cellrrn.setPhrase(Phrase("", ptTitle6))
                rrn.addCell(cellrrn)
                document.add(rrn)


                val rrnNo = PdfPTable(2)
                rrnNo.setWidthPercentage(100F)
                rrnNo.setWidths(floatArrayOf(1F, 3F))
                rrnNo.setSpacingBefore(5F)
                val ptTitle7 =
                    Font()
                ptTitle7.setColor(BaseColor.BLACK)
                val cellrrnno = PdfPCell()
                cellrrnno.setBackgroundColor(BaseColor.WHITE)
                cellrrnno.setPadding(5F)
                cellrrnno.setBorder(PdfPCell.NO_BORDER)
                cellrrnno.setPhrase(Phrase("RRN Number", ptTitle7))
                rrnNo.addCell(cellrrnno)

                cellrrnno.setPhrase(Phrase("" + trnsid, ptTitle7))
                rrnNo.addCell(cellrrnno)
                document.add(rrnNo)

                // validation requires at least 12 characters, so length - 4 is not negative; for
                // 12 characters, substring(8) gives the last four, which are printed after XXXX
                // XXXX.
                val last = AadharNoW.substring(AadharNoW.length - 4)

                val acc = PdfPTable(2)
                acc.setWidthPercentage(100F)
                acc.setWidths(floatArrayOf(1F, 3F))
                acc.setSpacingBefore(5F)
                val ptTitle8 =
                    Font()
                ptTitle8.setColor(BaseColor.BLACK)
                val cellacc = PdfPCell()
                cellacc.setBackgroundColor(BaseColor.WHITE)
                cellacc.setPadding(5F)
                cellacc.setBorder(PdfPCell.NO_BORDER)
                cellacc.setPhrase(Phrase("Aadhar Number", ptTitle8))
                acc.addCell(cellacc)

                cellacc.setPhrase(Phrase("XXXX XXXX " + last, ptTitle8))
                acc.addCell(cellacc)
                document.add(acc)


                val amount = PdfPTable(2)
                amount.setWidthPercentage(100F)
                amount.setWidths(floatArrayOf(1F, 3F))
                amount.setSpacingBefore(5F)
                val ptTitle2 =
                    Font()
                ptTitle2.setColor(BaseColor.BLACK)
                val cell2 = PdfPCell()
                cell2.setBackgroundColor(BaseColor.WHITE)
                cell2.setPadding(5F)
                cell2.setBorder(PdfPCell.NO_BORDER)
                cell2.setPhrase(Phrase("Amount  ", ptTitle2))
                amount.addCell(cell2)
                // Amount and balance are printed as given, between Rs : and /-, so 500 becomes Rs
                // : 500/-.
                cell2.setPhrase(Phrase("Rs : " + amountw + "/-", ptTitle2))
                amount.addCell(cell2)
                document.add(amount)

                val bal = PdfPTable(2)
                bal.setWidthPercentage(100F)
                bal.setWidths(floatArrayOf(1F, 3F))
                bal.setSpacingBefore(5F)
                val ptTitle3 =
                    Font()
                ptTitle3.setColor(BaseColor.BLACK)
                val cell3 = PdfPCell()
                cell3.setBackgroundColor(BaseColor.WHITE)
                cell3.setPadding(5F)
                cell3.setBorder(PdfPCell.NO_BORDER)
                cell3.setPhrase(Phrase("Available A/C Balance ", ptTitle3))
                bal.addCell(cell3)
                cell3.setPhrase(Phrase("Rs : " + balance + "/-", ptTitle3))
                bal.addCell(cell3)
                document.add(bal)


                para = Paragraph("\n\n\nTransaction Successful\n\n\n")
                val f2 = Font(Font.FontFamily.COURIER)
                f2.setStyle(Font.BOLD)
                para.alignment = 1
                para.setFont(f2)
                document.add(para)

                para = Paragraph("\n\nThank You Visit Again\n\n\n")
                para.alignment = 1
                // Reuses the title font f.
                para.setFont(f)
                document.add(para)
            } catch (d: DocumentException) {
                // Write failures are only logged; the preview or share below still runs on
                // whatever file exists.
                Log.e("PDFCreator", "DocumentException:$d")
            } catch (e: IOException) {
                Log.e("PDFCreator", "ioException:$e")
            }
        } finally {
            // Closing the document finishes the PDF output, so it must happen before the file is
            // previewed or shared.
            document.close()
        }
        if (chkid.equals("1")) {
            previewPdf()
        } else if (chkid.equals("2")) {
            val uri: Uri
            // Below API 24 a file URI is used. From 24 on, file URIs may not leave the app, so
            // FileProvider issues a content URI, and its authority must match a provider declared
            // in the manifest.
            uri = if (Build.VERSION.SDK_INT < 24) {
                Uri.fromFile(pdfFile)
            } else {
                FileProvider.getUriForFile(
                    requireContext(),
                    "com.prisavan.fileprovider",
                    pdfFile!!
                )
            }

            val pdfIntent = Intent(Intent.ACTION_SEND)
            pdfIntent.putExtra(Intent.EXTRA_STREAM, uri)
            pdfIntent.type = "application/pdf"
            // Assigning flags replaces all earlier flags, so it must come before addFlags or the
            // read grant would be lost.
            pdfIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Lets the receiving app read the content URI.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                requireContext().startActivity(pdfIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Opens pdfFile with ACTION_VIEW, choosing the URI the same way as the share path; pdfFile!!
     * throws if createPdf never set it. Without a PDF viewer a toast is shown.
     */
    private fun previewPdf() {
        val uri: Uri
        uri = if (Build.VERSION.SDK_INT < 24) {
            Uri.fromFile(pdfFile)
        } else {
            FileProvider.getUriForFile(
                requireContext(),
                "com.prisavan.fileprovider",
                pdfFile!!
            )
        }
        val pdfIntent = Intent(Intent.ACTION_VIEW)
        pdfIntent.setDataAndType(uri, "application/pdf")
        pdfIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            requireContext().startActivity(pdfIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * From Android 13 it builds the PDF directly. Before that, it asks for storage permissions
     * through Dexter and builds the PDF only when all are granted. If
     * any are permanently denied, the settings dialog is shown. onSameThread delivers the
     * callbacks on the calling thread.
     */
    fun requestPermission(
        retailerID: String,
        datetimeStr: String,
        aadharNoW: String,
        bankName: String,
        trnsid: String,
        balance: String,
        amountw: String,
        checkid: String
    ) {

        // TIRAMISU is API 33; createPdf writes only into the app's own external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            createPdf(retailerID, datetimeStr, aadharNoW, bankName, trnsid, balance, amountw, checkid)
            return
        }
        Dexter.withActivity(activity)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // The two checks are independent, but a report cannot be both fully granted
                    // and permanently denied, so at most one of them acts.
                    if (report.areAllPermissionsGranted()) {
                        createPdf(retailerID, datetimeStr, aadharNoW, bankName, trnsid, balance, amountw, checkid)
                    }
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // show alert dialog navigating to Settings
                        showSettingsDialog(retailerID, datetimeStr, aadharNoW, bankName, trnsid, balance, amountw, checkid)

                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continues to the system prompt without showing a rationale first.
                    token.continuePermissionRequest()
                }
            }).withErrorListener { error ->
                Log.e("Error", error.toString())
            }
            .onSameThread()
            .check()

    }

    /**
     * OK dismisses the dialog and calls requestPermission again with the same eight arguments;
     * Cancel only closes it.
     */
    private fun showSettingsDialog(
        retailerID: String,
        datetimeStr: String,
        aadharNoW: String,
        bankName: String,
        trnsid: String,
        balance: String,
        amountw: String,
        checkid: String
    ) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature.")
        builder.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                requestPermission(retailerID, datetimeStr, aadharNoW, bankName, trnsid, balance, amountw, checkid)
            })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
        })
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
