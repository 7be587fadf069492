/*
 * Shows the AePS bank list so the user can pick a bank, then returns the choice to the calling
 * screen with result code 111. On start, it either fetches the list from the web service on a
 * background task or parses the JSON string already held by MyShared. Either way, the list ends up
 * in dataList, which is sorted and handed to BankAdapter. A second toolbar holds a SearchView
 * whose typed text filters the adapter, and it is shown and hidden with a circular reveal. Tapping
 * a row returns the bank's name, code and a status. The status is "ok" only when the row's flag
 * for the requested operation equals "False".
 */
package com.prisavan.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prisavan.CallWebService
import com.prisavan.R
import com.prisavan.Util
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections

import org.json.JSONArray

class SearchBankActivity : AppCompatActivity() {
    lateinit var titleText: TextView
    lateinit var toolbar: Toolbar
    lateinit var searchtollbar: Toolbar
    lateinit var search_menu: Menu
    lateinit var psh: MyShared
    lateinit var recyclerViewCategory: RecyclerView
    lateinit var progressDialog: ProgressDialog
    lateinit var dataList: ArrayList<BankDetail>
    lateinit var allAdapter: BankAdapter
    lateinit var prefs: SharedPreferences
    lateinit var item_search: MenuItem

    /**
     * Wires the search toolbar; both its navigation button and collapsing the search item hide it
     * with a reverse reveal and bring back the main toolbar, so either way out leaves the screen
     * in the same state.
     */
    private fun setSearchtollbar() {
        searchtollbar = findViewById(R.id.searchtoolbar)
        searchtollbar.inflateMenu(R.menu.menu_search)
        search_menu = searchtollbar.menu
        searchtollbar.setNavigationOnClickListener {
            circleReveal(R.id.searchtoolbar, 1, true, false)
            toolbar.visibility = View.VISIBLE
        }
        item_search = search_menu.findItem(R.id.action_filter_search)
        MenuItemCompat.setOnActionExpandListener(item_search,object : MenuItemCompat.OnActionExpandListener {

            // Returning true lets the action view expand; returning false would keep the
            // SearchView from opening.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                circleReveal(R.id.searchtoolbar, 1, true, false)
                toolbar.visibility = View.VISIBLE
                return true
            }
        })

        // Must run after search_menu is assigned above, because initSearchView looks up the search
        // item from it.
        initSearchView()
    }
    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    private fun initi() {
        recyclerViewCategory = findViewById(R.id.category_rcy_view)
        intent.getStringExtra("tokenID")
        // With no connection, only a toast is shown and dataList stays uninitialised. The search
        // toolbar is still set up below, but onOptionsItemSelected keeps it closed.
        if (!Util.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else {
            // An empty stored string triggers a fetch behind a non-cancelable dialog that
            // onPostExecute dismisses; otherwise the stored JSON is parsed with no network call.
            if (psh.aepsBankList==""){
                progressDialog = ProgressDialog(this)
                progressDialog.setCancelable(false)
                progressDialog.show()
                getAePSBank().execute()
            }
            else{
                loadData()
            }
        }
        setSearchtollbar()
    }
    /**
     * Orders banks by name ignoring case, then breaks ties case-sensitively. For example, "SBI"
     * and "sbi" compare equal first, then "SBI" sorts ahead because 'S' (83) is less than 's'
     * (115).
     */
    private val ALPHABETICAL_ORDER: Comparator<BankDetail> = object : Comparator<BankDetail> {
        override fun compare(lhs: BankDetail?, rhs: BankDetail?): Int {
            val lhsString = lhs!!.bankName
            val rhsString = rhs!!.bankName
            var res = String.CASE_INSENSITIVE_ORDER.compare(lhsString, rhsString)
            if (res == 0) {
                res = lhsString.compareTo(rhsString)
            }
            return res
        }
    }
    private fun setdata() {
        // Sorts dataList in place before the adapter gets it, and the click handler below indexes
        // this same list.
        Collections.sort(dataList, ALPHABETICAL_ORDER)
        allAdapter = BankAdapter(this)
        recyclerViewCategory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerViewCategory.adapter = allAdapter
        allAdapter.setHistoryListItems(this, dataList)
        recyclerViewCategory.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                val returnIntent = Intent()
                // Stays "notok" unless the flag matching the caller's from_l value is the exact
                // string "False". For example, from_l "mini" with mini "False" gives "ok". A
                // missing from_l makes every comparison false.
                var status="notok"
                if (intent.getStringExtra("from_l").equals("balance", false)){
                    if (dataList[position].balance=="False"){
                        status="ok"
                    }
                }
                if (intent.getStringExtra("from_l").equals("mini", false)){
                    if (dataList[position].mini=="False"){
                        status="ok"
                    }
                }
                if (intent.getStringExtra("from_l").equals("cash", false)){
                    if (dataList[position].cash=="False"){
                        status="ok"
                    }
                }
                returnIntent.putExtra("bankname", dataList[position].bankName.toString())
                returnIntent.putExtra("bankcode", dataList[position].bankCode.toString())
                returnIntent.putExtra("status", status)
                // Result code 111 is used on every exit path: selection, back and the up button.
                setResult(111, returnIntent)
                finish()
            }
        })
    }
    /**
     * Sets a click listener on each row as it is attached and clears it on detach, so a recycled
     * view never keeps a listener from its earlier binding; the position is read from the view
     * holder at click time.
     */
    fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
        this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                view?.setOnClickListener(null)
            }

            override fun onChildViewAttachedToWindow(view: View) {
                view?.setOnClickListener {
                    val holder = getChildViewHolder(view)
                    onClickListener.onItemClicked(holder.adapterPosition, view)
                }
            }
        })
    }
    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }
    @SuppressLint("PrivateResource")
    fun circleReveal(viewID: Int, postSelectedItem: Int, containsOverflow: Boolean, isShow: Boolean) {
        val myView = findViewById<View>(viewID)
        var width = myView.width
        if (postSelectedItem > 0) {
            width -= (postSelectedItem * resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) -
                    resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2)
        }
        if (containsOverflow) {
            width -= resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
        }
        val cx = width
        val cy = myView.height / 2
        val anim: Animator
        if (isShow) anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0f, width.toFloat()) else anim =
            ViewAnimationUtils.createCircularReveal(myView, cx, cy, width.toFloat(), 0f)
        anim.duration = 330.toLong()
        // make the view invisible when the animation is done
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isShow) {
                    super.onAnimationEnd(animation)
                    // Hiding sets INVISIBLE only after the shrink finishes, so the animation stays
                    // visible while it plays.
                    myView.visibility = View.INVISIBLE
                }
            }
        })
        // make the view visible and start the animation
        if (isShow) myView.visibility = View.VISIBLE
        // start the animation
        anim.start()
    }
    /**
     * Styles the SearchView and routes every text change to allAdapter.filter. It is only
     * reachable once setdata has created allAdapter, because onOptionsItemSelected opens the
     * search only for a loaded, non-empty list.
     */
    fun initSearchView() {
        val searchView = search_menu.findItem(R.id.action_filter_search).actionView as androidx.appcompat.widget.SearchView
        searchView.setSubmitButtonEnabled(false)

        // Disable the submit button

        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn).setImageResource(R.drawable.ic_baseline_close_24)

        // Change search close button image

        val editText = searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text) as EditText
        // Both casts fetch the same search_src_text view, once as EditText for styling and once as
        // AutoCompleteTextView for the cursor.
        editText.hint = "Search Your Bank"
        editText.setHintTextColor(Color.LTGRAY)
        editText.setTextColor(Color.LTGRAY)

        // set the cursor

        val searchTextView = searchView.findViewById<View>(androidx.appcompat.R.id.search_src_text) as AutoCompleteTextView
        try {
            // Sets TextView's private cursor field by reflection; if the field is absent or
            // inaccessible, the exception is printed and the default cursor stays.
            val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.setAccessible(true)
            mCursorDrawableRes.set(searchTextView, R.drawable.search_cursor)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling; filtering is
                // done per keystroke instead.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                allAdapter.filter(newText)
                return true
            }
        })
    }
    fun loadData(){
        val gson = Gson()
        val json: String? = psh.aepsBankList
        // The TypeToken keeps the generic element type, so Gson builds BankDetail objects rather
        // than maps.
        val type: Type = object : TypeToken<ArrayList<BankDetail?>?>() {}.type
        dataList = gson.fromJson(json, type)
        setdata()
    }
    /**
     * Returns empty name and code but no status extra, whereas the up button also puts an empty
     * status.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("bankname","")
        returnIntent.putExtra("bankcode","")
        setResult(111,returnIntent)
        finish()
    }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_bank_activity)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        toolbar.setNavigationOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("bankname","")
            returnIntent.putExtra("bankcode","")
            returnIntent.putExtra("status","")
            setResult(111, returnIntent)
            finish()
        }
        // psh and prefs must exist before initi runs, since initi reads psh and the fetch path
        // later writes through prefs in savedata.
        progressDialog = ProgressDialog(this)
        psh = MyShared(this)
        prefs = getSharedPreferences("MY_SHARED_PREFGB", Context.MODE_PRIVATE)
        initi()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_search) {
            // The search opens only once a non-empty list is loaded; the click is consumed either
            // way.
            if (::dataList.isInitialized && dataList.size>0){
                circleReveal(R.id.searchtoolbar, 1, true, true)
                item_search.expandActionView()
                toolbar.visibility = View.GONE
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Writes the fetched list as JSON under "AepsBanks" in the "MY_SHARED_PREFGB" file; commit
     * writes synchronously on the calling thread.
     */
    fun savedata(){
        val gson = Gson()
        val json = gson.toJson(dataList)
        val editor = prefs.edit()
        editor.putString("AepsBanks", json)
        editor.commit()
    }
    @SuppressLint("StaticFieldLeak")
    inner class getAePSBank : AsyncTask<String?, String?, String?>(){
        override fun doInBackground(vararg params: String?): String {
            val callWebService = CallWebService()
            // The token comes from the launching intent. If it is absent, toString yields the text
            // "null".
            val response: String = callWebService.AepsBankMaster(Util.METHOD_AEPS_BankMaster,intent.getStringExtra("tokenID").toString())
            Log.v("response", "response==$response")
            return response
        }
        override fun onPostExecute(response: String?) {
            super.onPostExecute(response)
            Log.v("response", "OnPostresponse==$response")
            try {
                // Expects an array whose first object carries an integer Status, plus either
                // BankDetails or errormessage.
                val jsonResponseArray = JSONArray(response)
                if (!response.equals(null, false)) {
                    progressDialog.dismiss()

                    if (jsonResponseArray.getJSONObject(0).getInt("Status")==1) {
                        val bankdetail = jsonResponseArray.getJSONObject(0).getJSONArray("BankDetails")
                        if (bankdetail!=null){
                            dataList=ArrayList()
                            var ml: List<BankDetail>
                            val gson = GsonBuilder().create()
                            // Gson parses into an array, and the size switch wraps it as an empty
                            // list, a singleton, or an ArrayList copy before it is added to a
                            // fresh dataList.
                            val myModelArray: Array<BankDetail> = gson.fromJson(bankdetail.toString(), Array<BankDetail>::class.java)
                            when (myModelArray.size) {
                                0 -> ml = emptyList<BankDetail>()
                                1 -> ml = Collections.singletonList<BankDetail>(myModelArray[0])
                                else -> ml = ArrayList<BankDetail>(Arrays.asList(*myModelArray))
                            }
                            dataList.addAll(ml)
                            // Saves before setdata, so the stored JSON keeps the server order
                            // while dataList is sorted in place afterwards.
                            savedata()
                            setdata()
                        }

                    } else {

                        Toast.makeText(applicationContext, jsonResponseArray.getJSONObject(0).getString("errormessage"), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    progressDialog.dismiss()
                    Log.i("onEmptyResponse", "Returned empty response")
                    Toast.makeText(applicationContext, "Fail!!", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.dismiss()
            }
        }
    }
}
