/*
 * Runs the fund request screen. It loads the destination banks, then the minimum amount lock, then
 * the user's own source banks. The user then fills in payment mode, date, reference number, amount
 * and remark, which are checked in a fixed order and posted. Every server reply arrives in
 * navigateAfterLogin, and the shared pendingAction field, set just before each request, tells it
 * which reply it is handling. Each handled load reply starts the next request, so the loads run
 * one after another rather than together. An empty source bank list opens an add-bank screen, and
 * a successful result from it repeats that last load.
 */
package com.fennotro.wallet;

import forms.FormUtils;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.wallet.listeners.FundRequestDateSetListener;
import app.wallet.listeners.FundRequestSecondSpinnerListener;
import app.wallet.listeners.FundRequestSpinnerListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BankItem;
import com.fennotro.data.LoginResultCallback;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.AddBank;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundRequest extends AppCompatActivity implements LoginResultCallback {

    /**
     * Hidden holders for the chosen ids; validation treats the text "0" as nothing chosen, and
     * paymentModeId is filled by the mode dropdown handler in onCreate.
     */
    public TextView fromBankId, toBankId, paymentModeId;
    public AutoCompleteTextView fromBankInput, toBankInput, paymentModeInput;
    public TextInputEditText paymentDate, transactionNumber, amount, remark;
    public TextInputLayout amountLayout, transactionNumberLayout;
    /**
     * Replaced on every source bank reply and also used in onSendRequestClick to check that the
     * typed source bank matches a loaded one.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();
    public ArrayList<String> paymentModeNames;
    public Button sendRequestButton;

    /**
     * Tells navigateAfterLogin which reply is arriving; it must be set before each request is
     * sent, because all replies share one callback.
     */
    public Integer pendingAction = 0;
    public final Integer toBankListAction = 1, bankListAction = 8, lockAction = 7, sendAction = 2, limitAction = 3;

    /**
     * Kept as strings for the helper text; an empty or non-numeric value parses as 0 during
     * validation, so the minimum check then lets any positive amount through.
     */
    public String minAmount = "", maxAmount = "";
    public static final int initialIndex = 0;
    public Boolean isDmtRequest = false;

    /**
     * Runs the checks as one else-if chain, so only the first failing check reports (by toast or
     * field error), and the request is posted only when every check passes.
     */
    public void onSendRequestClick(View v) {
        String amt = com.fennotro.ViewUtils.getTextInputValue(amount);
        final String paymentMode = com.fennotro.ViewUtils.getTextViewValue(paymentModeId);

        Double enteredAmount, minimumAmount, maximumAmount;

        // Unparseable input such as "12a" becomes 0, which then fails the positive-amount check
        // rather than crashing.
        try {
            enteredAmount = Double.parseDouble(amt);
        } catch (Exception e) {
            enteredAmount = 0d;
        }

        try {
            minimumAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minimumAmount = 0d;
        }

        try {
            maximumAmount = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maximumAmount = 0d;
        }

        Boolean valid = false;

        if (FormUtils.textEquals(fromBankId, "0")) {
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_enter_from_bank));
        } else if (!BankItem.isValidBank(com.fennotro.ViewUtils.getTextViewValue(fromBankId), com.fennotro.ViewUtils.getAutoCompleteValue(fromBankInput), banks)) {
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if (FormUtils.textEquals(toBankId, "0")) {
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_select_to_bank));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(paymentDate, "")) {
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_enter_payment_date));
        } else if (FormUtils.textEquals(paymentModeId, "0")) {
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_select_payment_mode));
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(transactionNumber, "")) {
            // The empty-reference message follows the chosen mode id, for example "2" asks for a
            // cheque number and "6" or "8" to "11" ask for a UPI transaction id.
            valid = false;

            transactionNumber.requestFocus();

            if (paymentMode.equals(String.valueOf(2))) {
                transactionNumber.setError(getResources().getString(R.string.please_enter_cheque_number));
            } else if (paymentMode.equals(String.valueOf(3)) || paymentMode.equals(String.valueOf(4))) {
                transactionNumber.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if (paymentMode.equals(String.valueOf(5))) {
                transactionNumber.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if (paymentMode.equals(String.valueOf(6)) || paymentMode.equals(String.valueOf(8)) || paymentMode.equals(String.valueOf(9)) || paymentMode.equals(String.valueOf(10)) || paymentMode.equals(String.valueOf(11))) {
                transactionNumber.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if (paymentMode.equals(String.valueOf(7))) {
                transactionNumber.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else {
                transactionNumber.setError(getResources().getString(R.string.please_enter_transaction_number));
            }
        } else if (paymentMode.equals(String.valueOf(5)) && com.fennotro.ViewUtils.getTextInputLength(transactionNumber) != 12) {
            valid = false;
            transactionNumber.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            transactionNumber.requestFocus();
        } else if (paymentMode.equals(String.valueOf(6)) && com.fennotro.ViewUtils.getTextInputLength(transactionNumber) != 12) {
            valid = false;
            transactionNumber.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            transactionNumber.requestFocus();
        } else if (enteredAmount.compareTo(0d) <= 0) {
            valid = false;
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else if (enteredAmount.compareTo(minimumAmount) < 0) {
            valid = false;
            amount.setError(getResources().getString(R.string.inst_1, minAmount));
            amount.requestFocus();
        } else if (com.fennotro.ViewUtils.isTextInputEqualTo(remark, "")) {
            valid = false;
            remark.setError(getResources().getString(R.string.please_enter_remark));
            remark.requestFocus();
        } else
            valid = true;

        if (valid) {
            // Only reached after every check passes, so each field is known to hold a value.
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(fromBankId, params, "from_bank");
            FormUtils.putText(toBankId, params, "to_bank");
            com.fennotro.ViewUtils.putTrimmedTextEntry(amount, params, "amount");
            FormUtils.putText(paymentModeId, params, "payment_mode");
            com.fennotro.ViewUtils.putTrimmedTextEntry(transactionNumber, params, "utr_number");

            String paymentDt = "";
            // The field shows dd/MM/yyyy, but the server gets yyyy-MM-dd, so "05/03/2024" is sent
            // as "2024-03-05". If parsing fails, the date stays empty and the request still goes
            // out.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                paymentDt = sdf.format(new SimpleDateFormat("dd/MM/yyyy").parse(paymentDate.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("payment_date", AppUtils.encryptAes(paymentDt));
            com.fennotro.ViewUtils.putTrimmedTextEntry(remark, params, "remark");

            // Set from the isDMT intent extra in onCreate; normal requests leave the type key out.
            if (isDmtRequest) {
                params.put("fund_request_type",AppUtils.encryptAes("2"));
            }

            // Must precede the send so the reply is handled as a send result and not as a leftover
            // load.
            pendingAction = sendAction;

            new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.SEND_FUND_REQUEST, params, FundRequest.this, true).sendRequest();
        }
    }

    @Override
    public void navigateAfterLogin(String output, boolean isError) {
        if (!isError) {
            if (pendingAction.compareTo(bankListAction) == 0) {
                // A fresh list each time; if parsing fails partway, the banks read before the
                // failure are kept.
                banks = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(output);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("bank_id");
                        String name = obj.getString("name");
                        BankItem bankItem = new BankItem(id, name);
                        banks.add(bankItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter uses the same list object as banks, so the validation check and the
                // dropdown see the same entries.
                ArrayAdapter<BankItem> adapter = new ArrayAdapter(FundRequest.this, R.layout.list_item, R.id.txt, banks);
                fromBankInput.setAdapter(adapter);
                // Typing shows suggestions only from the third character on; a tap still opens the
                // full list through the click listener set in onCreate.
                fromBankInput.setThreshold(3);
                fromBankInput.setOnItemClickListener(new FundRequestSpinnerListener(FundRequest.this));

                // With no source banks, the add-bank screen opens with request code 1, which
                // onActivityResult matches to reload the list.
                if (banks.size() == 0) {
                    Intent addBankIntent = new Intent(FundRequest.this, AddBank.class);
                    addBankIntent.putExtra("isFundRequest", true);
                    startActivityForResult(addBankIntent, 1);
                }

            } else if (pendingAction.compareTo(toBankListAction) == 0) {

                // Destination entries use the key "id", while source entries use "bank_id".
                ArrayList<BankItem> toBanks = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(output);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("id");
                        String name = obj.getString("name");
                        BankItem bankItem = new BankItem(id, name);
                        toBanks.add(bankItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> adapter = new ArrayAdapter(FundRequest.this, R.layout.list_item, R.id.txt, toBanks);
                toBankInput.setAdapter(adapter);
                toBankInput.setOnItemClickListener(new FundRequestSecondSpinnerListener(FundRequest.this));

                // Chains straight into the lock request, so the lock and the source banks are
                // fetched only after this reply.
                pendingAction = lockAction;
                HashMap<String, String> params = new HashMap<>();
                new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.GET_FUND_REQUEST_LOCK, params, FundRequest.this, true).sendRequest();

            } else if (pendingAction.compareTo(lockAction) == 0) {
                try {
                    JSONObject lock = new JSONObject(output);
                    BigDecimal fundRequestLockAmount;
                    try {
                        // A missing or non-numeric lock becomes zero instead of aborting the whole
                        // reply.
                        fundRequestLockAmount = new BigDecimal(lock.getString("fund_request_lock"));
                    } catch (Exception e) {
                        fundRequestLockAmount = BigDecimal.ZERO;
                    }
                    // Strips trailing zeros but keeps plain notation, so "500.00" becomes "500"
                    // and "1000.00" becomes "1000", not "1E+3".
                    minAmount = fundRequestLockAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shown even if the JSON failed to parse, in which case minAmount keeps its
                // earlier value.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount));
                // Continues the chain with the source banks, the last load before the form is
                // usable.
                loadBankList();
            } else if (pendingAction.compareTo(sendAction) == 0) {
                // CODE_24 reports success and closes the screen. CODE_25 reports failure. CODE_26
                // reports a duplicate, naming the current reference field hint (such as the IMPS
                // reference label). Any other reply shows nothing.
                if (output.equals(StatusCodes2.CODE_24.toString())) {
                    AppUtils.showToast(FundRequest.this, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (output.equals(StatusCodes2.CODE_25.toString()))
                    AppUtils.showToast(FundRequest.this, getResources().getString(R.string.unable_to_send_fund_request));
                else if (output.equals(StatusCodes2.CODE_26.toString()))
                    AppUtils.showToast(FundRequest.this, String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLayout.getHint().toString().trim()));
            } else if (pendingAction.compareTo(limitAction) == 0) {
                // Takes the min and max of the first entry whose payment_mode is "6" and stops
                // there; if none matches, both keep their earlier values.
                try {
                    JSONArray limits = new JSONArray(output);
                    for (int i = 0; i < limits.length(); i++) {
                        JSONObject limit = limits.getJSONObject(i);
                        String paymentMode = limit.getString("payment_mode");
                        String min = limit.getString("min_amount");
                        String max = limit.getString("max_amount");
                        if (paymentMode.equals(String.valueOf(6))) {
                            minAmount = min;
                            maxAmount = max;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows both limits on two lines, then loads the source banks as the lock branch
                // does.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount) + "\n" + getResources().getString(R.string.inst_6, maxAmount));
                loadBankList();
            }
        }
    }

    /**
     * Sets pendingAction before sending so the reply fills the source bank dropdown.
     */
    public final void loadBankList() {
        pendingAction = bankListAction;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.GET_BANK_LIST, params, FundRequest.this, true).sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the add-bank screen, is handled. A new bank triggers a reload,
        // which reopens the add-bank screen if the list is still empty.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadBankList();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromBankId = (TextView) findViewById(R.id.tvFromBankID);
        fromBankInput = (AutoCompleteTextView) findViewById(R.id.txtFromBank);
        paymentDate = (TextInputEditText) findViewById(R.id.txtPaymentDate);
        transactionNumber = (TextInputEditText) findViewById(R.id.txtTransactionNumber);
        amount = (TextInputEditText) findViewById(R.id.txtAmount);
        remark = (TextInputEditText) findViewById(R.id.txtRemark);
        amountLayout = (TextInputLayout) findViewById(R.id.ipAmount);
        sendRequestButton = (Button) findViewById(R.id.btnSendRequest);
        transactionNumberLayout = findViewById(R.id.ipTransactionNumber);
        toBankId = (TextView) findViewById(R.id.tvToBankID);
        toBankInput = (AutoCompleteTextView) findViewById(R.id.txtToBank);
        paymentModeId = (TextView) findViewById(R.id.tvPaymentMode);
        paymentModeInput = (AutoCompleteTextView) findViewById(R.id.txtPaymentMode);

        // Opens the full list on tap, so the user does not have to type past the three-character
        // threshold.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBankInput.showDropDown();
            }
        });
        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBankInput.showDropDown();
            }
        });
        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentModeInput.showDropDown();
            }
        });

        paymentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year;
                int month;
                int day;

                Calendar c = Calendar.getInstance();

                // Starts the picker at the date already entered, or at today when the field is
                // empty.
                if (!com.fennotro.ViewUtils.isTextInputEqualTo(paymentDate, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(paymentDate.getText().toString().trim());
                    } catch (ParseException e) {
                        // An unparseable entry falls back to whatever handleParseError returns,
                        // and that value becomes the picker's start date.
                        date = com.fennotro.ViewUtils.handleParseError(e);
                    }
                    c.setTime(date);
                }

                // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so it
                // is passed through unchanged.
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(FundRequest.this, new FundRequestDateSetListener(FundRequest.this), year, month, day);
                DatePicker datePicker = dialog.getDatePicker();
                com.fennotro.ViewUtils.showMaxDatePicker(datePicker, dialog);
            }
        });

        // Only these eight names are offered, and onItemClick maps each one back to its mode id by
        // comparing the display text.
        paymentModeNames = new ArrayList<>();
        paymentModeNames.add(getResources().getString(R.string.cash));
        paymentModeNames.add(getResources().getString(R.string.cheque));
        paymentModeNames.add(getResources().getString(R.string.neft));
        paymentModeNames.add(getResources().getString(R.string.rtgs));
        paymentModeNames.add(getResources().getString(R.string.imps));
        paymentModeNames.add(getResources().getString(R.string.upi));
        paymentModeNames.add(getResources().getString(R.string.third_party_app));
        paymentModeNames.add(getResources().getString(R.string.upi_app_payment));

        ArrayAdapter<String> adapter = new ArrayAdapter(FundRequest.this, R.layout.list_item, R.id.txt, paymentModeNames);
        paymentModeInput.setAdapter(adapter);
        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each branch sets the reference hint, clears or enables the field, stores the
                // numeric mode id that validation and the request use, and sets a length filter.
                String selectedValue = paymentModeInput.getAdapter().getItem(i).toString();
                // Cash fills in a generated "CASH" plus a millisecond timestamp and locks the
                // field, so the empty-reference check passes without typing.
                if (selectedValue.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumber.setText("CASH" + System.currentTimeMillis());
                    transactionNumber.setEnabled(false);
                    paymentModeId.setText(String.valueOf(1));
                    transactionNumber.setFilters(new InputFilter[]{});
                } else if (selectedValue.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(2));
                    transactionNumber.setFilters(new InputFilter[]{});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Returning here keeps the numeric input type by skipping the text input type
                    // set at the end of the handler.
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(3));
                    transactionNumber.setFilters(new InputFilter[]{});
                } else if (selectedValue.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(4));
                    transactionNumber.setFilters(new InputFilter[]{});
                } else if (selectedValue.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(5));
                    // The 12-character cap matches the exact-length check for mode 5 in
                    // onSendRequestClick; UPI (mode 6) gets the same pairing.
                    transactionNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(6));
                    transactionNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(7));
                    transactionNumber.setFilters(new InputFilter[]{});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(8));
                    transactionNumber.setFilters(new InputFilter[]{});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(9));
                    transactionNumber.setFilters(new InputFilter[]{});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.upi_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(10));
                    transactionNumber.setFilters(new InputFilter[]{});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(11));
                    transactionNumber.setFilters(new InputFilter[]{});
                    transactionNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedValue.equals(getResources().getString(R.string.payment_gateway))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText(String.valueOf(12));
                    transactionNumber.setFilters(new InputFilter[]{});
                } else {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumber.setEnabled(true);
                    transactionNumber.setText("");
                    paymentModeId.setText("0");
                    paymentModeInput.setText("");
                    transactionNumber.setFilters(new InputFilter[]{});
                }
                // Reached only from the cash, NEFT, RTGS, payment gateway and fallback branches,
                // which therefore accept text instead of digits.
                transactionNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        Intent i = getIntent();
        // A DMT request later adds fund_request_type to the posted parameters.
        if (i.hasExtra("isDMT"))
            isDmtRequest = i.getBooleanExtra("isDMT", false);
        // A preset amount is filled in and locked so the user cannot change it.
        if (i.hasExtra("Amount")) {
            String amt = i.getStringExtra("Amount");
            amount.setText(amt);
            amountLayout.setHelperTextEnabled(false);
            amount.setEnabled(false);
        }

        // First step of the load chain; its reply leads to the lock request, and that reply leads
        // to the source bank list.
        pendingAction = toBankListAction;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.GET_TO_BANK_LIST, params, FundRequest.this, true).sendRequest();

        ViewUtils.applyClickEffect(sendRequestButton, paymentDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
