/*
 * Shows a balance summary for a date range. On creation it fills both date fields with today's
 * date in dd/MM/yyyy and shows the current user's name, id and mobile from AppUtils.currentUser.
 * It then starts an ApiResponseHandler request and fetches the report. fetchReport turns the dates
 * into yyyy-MM-dd, encrypts them and sends them through ApiRequestTask. navigateAfterLogin parses
 * eight amounts from the reply into title/value maps, which showSummary lays into the grid. The
 * date pickers only edit the fields, the search button calls fetchReport again, and onBoolean
 * loads the profile photo off the UI thread with PhotoLoadTask.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConfig;
import com.fennotro.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback2;
import com.fennotro.data.LoginResultCallback;

import forms.FormUtils;
import app.network.ApiResponseHandler;

import in.srplus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The two callback interfaces supply navigateAfterLogin, which takes a response string and an
 * error flag, and onBoolean, which takes a success flag.
 */
public class TodaysSalesReport extends AppCompatActivity implements LoginResultCallback, BooleanCallback2 {

    /**
     * All views are bound in onCreate and read later by the click handlers and callbacks, so they
     * are null until onCreate has run.
     */
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public TextView customerNameView, userIdView, mobileNumberView;
    public GridLayout gridLayout;
    public ImageView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);

        getSupportActionBar().setTitle(R.string.todays_sales_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        searchButton = (Button) findViewById(R.id.btnSearch);
        customerNameView = (TextView) findViewById(R.id.tvCustomerName);
        userIdView = (TextView) findViewById(R.id.tvUserID);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        gridLayout = (GridLayout) findViewById(R.id.grid_layout);
        photoView = (ImageView) findViewById(R.id.ivPhoto);

        // Both fields start at today, so the fetch at the end of onCreate asks for a single day's
        // figures.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        fromDateInput.setText(sdf.format(new Date()));
        toDateInput.setText(sdf.format(new Date()));

        // AppUtils.currentUser must already be set when this activity starts, because its getters
        // are called here without a null check.
        customerNameView.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userIdView.setText(AppUtils.currentUser.getId());
        mobileNumberView.setText(AppUtils.currentUser.getMobile());

        // The profile photo is loaded only from onBoolean after a true result, not here.
        new ApiResponseHandler(this, this, this, Boolean.FALSE, 11).request();

        com.fennotro.data.ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);

        // Fetching right away shows today's report without the user pressing search.
        fetchReport();
    }

    /**
     * Builds the from_date/to_date request body. Each field is parsed as dd/MM/yyyy and written
     * back out as yyyy-MM-dd, so 05/03/yyyy becomes yyyy-03-05. An empty field, or one that fails
     * to parse, leaves its value as the empty string, and that empty string is still encrypted and
     * sent. SimpleDateFormat is lenient by default, so day 32 of month 01 rolls over to the first
     * day of month 02 instead of failing.
     */
    public void fetchReport() {
        HashMap<String, String> data = new HashMap<String, String>();

        String fromDate = "";
        String toDate = "";

        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                fromDate = df.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                toDate = df.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always present, and both values go through AppUtils.encryptAes before
        // sending.
        data.put("from_date", AppUtils.encryptAes(fromDate));
        data.put("to_date", AppUtils.encryptAes(toDate));
        // Each call builds a new ApiRequestTask, so every search sends its own request with
        // whatever the fields hold at that moment.
        ApiRequestTask apiRequestTask = new ApiRequestTask(TodaysSalesReport.this, this, ApiUrls.TODAYS_SALES_REPORT, data, this, true);
        apiRequestTask.sendRequest();
    }

    /**
     * Opens a picker preset to the date in the from field, or to today when the field is empty. If
     * the text fails to parse, the preset comes from ViewUtils.handleParseError instead. The
     * chosen day is written back as dd/MM/yyyy, and no fetch happens until search is pressed.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(fromDateInput, "")) {
            try {

                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                calendar.setTime(date);
            } catch (ParseException e) {
                calendar.setTime(ViewUtils.handleParseError(e));
            }
        }
        int yy = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog also takes a zero-based month, so mm
        // passes through unchanged.
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(TodaysSalesReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date formatDate;
                try {
                    // The picker's month is zero-based, so 1 is added. Picking day 5 of the third
                    // month builds the text 5/3/<year>, which the dd/MM/yyyy pattern still accepts
                    // with single digits.
                    formatDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    formatDate = ViewUtils.handleParseError(e);
                }

                String date = ViewUtils.formatDate("dd/MM/yyyy", formatDate);
                fromDateInput.setText(date);
            }
        }, yy, mm, dd);
        // The dialog is only built here and handed with its picker to ViewUtils.showMaxDatePicker.
        // Nothing else in this method shows it.
        ViewUtils.showMaxDatePicker(datePicker.getDatePicker(), datePicker);
    }

    /**
     * Works the same way as onFromDateClick, but reads and writes the to field.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textEquals(toDateInput, "")) {
            try {

                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                calendar.setTime(date);
            } catch (ParseException e) {
                calendar.setTime(ViewUtils.handleParseError(e));
            }
        }
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(TodaysSalesReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date formatDate;
                try {
                    formatDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    formatDate = ViewUtils.handleParseError(e);
                }

                String date = ViewUtils.formatDate("dd/MM/yyyy", formatDate);
                toDateInput.setText(date);
            }
        }, yy, mm, dd);
        ViewUtils.showMaxDatePicker(datePicker.getDatePicker(), datePicker);
    }

    @Override
    public void navigateAfterLogin(String response, boolean isError) {
        if (!isError) {
            if (response.equals("1")) {
                AppUtils.showErrorDialog(this, this.getResources().getString(R.string.failed_to_get_data));
            } else {
                try {
                    JSONObject jObj = new JSONObject(response);

                    String opening_balance = jObj.getString("opening_balance");
                    String closing_balance = jObj.getString("closing_balance");
                    String total_recharge = jObj.getString("total_recharge");
                    String add_balance = jObj.getString("add_balance");
                    String transfer_amt = jObj.getString("transfer_amt");
                    String refund_amt = jObj.getString("refund_amt");
                    String commission = jObj.getString("commission");
                    String surcharge = jObj.getString("surcharge");

                    // Each amount is parsed on its own. Text BigDecimal cannot read, such as an
                    // empty string or "null", becomes 0, so one bad field does not drop the whole
                    // summary.
                    BigDecimal opBalance, clBalance, rechargeAmount, addBalance, transferAmount, refundAmount, commissionAmount, surchargeAmount;
                    try {
                        opBalance = new BigDecimal(opening_balance);
                    } catch (Exception e) {
                        opBalance = new BigDecimal(0);
                    }
                    try {
                        clBalance = new BigDecimal(closing_balance);
                    } catch (Exception e) {
                        clBalance = new BigDecimal(0);
                    }
                    try {
                        rechargeAmount = new BigDecimal(total_recharge);
                    } catch (Exception e) {
                        rechargeAmount = new BigDecimal(0);
                    }
                    try {
                        addBalance = new BigDecimal(add_balance);
                    } catch (Exception e) {
                        addBalance = new BigDecimal(0);
                    }
                    try {
                        transferAmount = new BigDecimal(transfer_amt);
                    } catch (Exception e) {
                        transferAmount = new BigDecimal(0);
                    }
                    try {
                        refundAmount = new BigDecimal(refund_amt);
                    } catch (Exception e) {
                        refundAmount = new BigDecimal(0);
                    }
                    try {
                        commissionAmount = new BigDecimal(commission);
                    } catch (Exception e) {
                        commissionAmount = new BigDecimal(0);
                    }
                    try {
                        surchargeAmount = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        surchargeAmount = new BigDecimal(0);
                    }

                    // The grid order is fixed by this list: opening, closing, added balance,
                    // transfer, recharge, refund, commission, surcharge. That differs from the
                    // order the keys were read above.
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.opening_balance));
                    // setScale(2, HALF_UP) rounds to two decimals, so 12.345 shows as 12.35, 7 as
                    // 7.00, and an unparsed field as 0.00.
                    item.put("value", opBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.closing_balance));
                    item.put("value", clBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.add_balance));
                    item.put("value", addBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.balance_transfer));
                    item.put("value", transferAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.total_recharge));
                    item.put("value", rechargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.add_old_refund));
                    item.put("value", refundAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.commission));
                    item.put("value", commissionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    item = new HashMap<String, String>();
                    item.put("title", this.getResources().getString(R.string.surcharge));
                    item.put("value", surchargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    list.add(item);

                    // Rendering runs inside the same try, so a failure while building the grid is
                    // also only logged.
                    showSummary(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBoolean(Boolean isSuccess) {
        if (isSuccess) {
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new PhotoLoadTask().execute(new String[]{AppConfig.PROFILE_PHOTO_URL + AppUtils.currentUser.getPhoto_file()});
            }
        }
    }

    /**
     * doInBackground runs off the UI thread to download and decode the image. onPostExecute runs
     * on the UI thread, so photoView is only touched there.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            // execute was given a String[] as its single argument, so the varargs array is that
            // String[] itself and the cast holds. The URL is its first element.
            String url = ((String[]) objects)[0];
            Bitmap image = null;
            try {
                // Any exception while opening or decoding is logged and null is returned.
                // decodeStream also returns null for data it cannot decode.
                image = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public void onPostExecute(Object obj) {
            Bitmap bitmap = (Bitmap) obj;
            super.onPostExecute(bitmap);
            // A null result from doInBackground clears the image view instead of keeping an older
            // picture.
            photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * Re-reads both date fields and sends a fresh request.
     */
    public void onSearchClick(View view) {
        fetchReport();
    }

    /**
     * Replaces the grid contents with one sales_report_view per list entry, in list order, then
     * sizes the cells once the grid has been laid out. Each map must hold both title and value, or
     * the toString calls throw.
     */
    public void showSummary(ArrayList<HashMap<String, String>> list) {
        gridLayout.removeAllViews();

        for (HashMap<String, String> item : list) {
            // Inflating with a null parent means addView gives each child GridLayout's default
            // layout params. That is why the cast in onGlobalLayout holds.
            View view = LayoutInflater.from(this).inflate(R.layout.sales_report_view, null);

            TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
            TextView amountView = (TextView) view.findViewById(R.id.tvAmount);

            titleView.setText(item.get("title").toString());
            amountView.setText(item.get("value").toString());

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gridLayout.addView(view);
        }

        ViewTreeObserver viewTreeObserver = gridLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once: resizing the cells lays the grid out again, which would call this again
                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Give every cell an equal share of the grid, with a 5px margin on each side
                int gridWidth = gridLayout.getWidth();
                // For example, a 1000x800 px grid with 2 columns and 4 rows gives 500x200 cells,
                // so each child becomes 490x190 plus the margins.
                int gridHeight = gridLayout.getHeight();
                int columnCount = gridLayout.getColumnCount();
                int rowCount = gridLayout.getRowCount();
                int cellWidth = gridWidth / columnCount;
                int cellHeight = gridHeight / rowCount;

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // Children are indexed row by row: in a two-column grid, row 1 column 0 is
                        // child 2. Every index below rowCount*columnCount must have a child, since
                        // getChildAt returns null past the last one.
                        int index = i * columnCount + j;

                        GridLayout.LayoutParams param = (GridLayout.LayoutParams) gridLayout.getChildAt(index).getLayoutParams();
                        param.width = cellWidth - 10;
                        param.height = cellHeight - 10;
                        param.setMargins(5, 5, 5, 5);
                        // Setting the params again applies the new size and requests another
                        // layout pass.
                        gridLayout.getChildAt(index).setLayoutParams(param);
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes back the same way as the back button, and the super result is still
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
