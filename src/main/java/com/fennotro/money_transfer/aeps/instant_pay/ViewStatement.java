/*
 * Displays an AEPS mini statement passed in by intent and lets the user export it as a PDF to
 * save, share or print, or move on to a cash withdrawal. onCreate fills two views from the same
 * "mini_statement" list: a ListView through StatementAdapter, with one row per date, and
 * miniStatementLayout, with one row per transaction. The save, share and print handlers only set
 * requestType and then call ensureStoragePermission. generatePdf draws reportView into a bitmap,
 * writes a one-page PDF and picks the follow-up action from requestType. The bank and the Aadhaar
 * and mobile numbers read in onCreate are kept in fields for the cash withdrawal hand-off.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.data.AppUtils;
import com.fennotro.data.FileUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import aeps.AEPSService;

public class ViewStatement extends AppCompatActivity {

    public TextView balanceText, pdfAccountNumber, pdfAccountBalance;
    public LinearLayout accountNumberLayout, miniStatementLayout, reportView;
    public RelativeLayout emptyView;
    public ListView statementList;
    public Button savePdfButton, sharePdfButton, cashWithdrawalButton;

    /**
     * Holds the capture of reportView during generatePdf. It starts at the view's own size and is
     * then replaced by a copy scaled to the page size.
     */
    public Bitmap bitmap;
    /**
     * Selects what generatePdf does once the file is written: 1 opens it in a viewer, 2 shares it
     * and 3 prints it. Any other value only writes the file. It must be set before
     * ensureStoragePermission, because the permission callback may run generatePdf later.
     */
    public int requestType = 0;
    /**
     * Copied from the intent in onCreate and forwarded unchanged by onCashWithdrawalClick. Both
     * stay empty strings when the intent lacks any of the four required extras.
     */
    public String aadhaarNumber = "", mobileNumber = "";

    /**
     * onCreate sets at most one of these, because teldevik_bank is read only when instant_pay_bank
     * is absent. onCashWithdrawalClick checks teldevikBank first.
     */
    public InstantPayBank instantPayBank = null;
    public TeldevikAEPSBank teldevikBank = null;

    /**
     * Renders one list row per MiniStatement date, with one detail line nested inside the row for
     * each transaction on that date.
     */
    public final class StatementAdapter extends ArrayAdapter<MiniStatement> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<MiniStatement> data;

        public StatementAdapter(Context context, ArrayList<MiniStatement> data) {
            super(context, R.layout.mini_statement_view, data);
            this.layoutResourceId = R.layout.mini_statement_view;
            this.context = context;
            this.data = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Detail lines are added to this newly inflated row and never to convertView, so lines
            // from another position are not carried over.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvSMSDate = view.findViewById(R.id.tvDate);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);

            MiniStatement statement = data.get(position);
            String todayDate = "";

            // Dates arrive as day/month, for example "05/03", and are shown as "05 Mar", with the
            // month name taken from the default locale. A date that does not parse leaves the
            // label empty.
            try {
                Date oneWayTripDate = new SimpleDateFormat("dd/MM").parse(statement.getDate());
                todayDate = new SimpleDateFormat("dd MMM").format(oneWayTripDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tvSMSDate.setText(todayDate);

            ArrayList<MiniStatementDetails> statementDetails = statement.getDetailsList();
            for (int i = 0; i < statementDetails.size(); i++) {
                MiniStatementDetails details = statementDetails.get(i);

                View detailsView = LayoutInflater.from(context).inflate(R.layout.mini_statement_details_view, null);

                TextView amountTextView = detailsView.findViewById(R.id.tvAmount);
                TextView narrationTextView = detailsView.findViewById(R.id.tvNarration);

                // Each amount line is the rupee string, a space, the amount and the type, for
                // example a rupee prefix followed by "500 CR".
                amountTextView.setText(getResources().getString(R.string.rupee) + " " + details.getAmount() + " " + details.getTxnType());
                narrationTextView.setText(details.getNarration());

                // Only the exact type "CR" is coloured green. Every other type is shown in red.
                if (details.getTxnType().equals("CR")) {
                    amountTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
                } else {
                    amountTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                }

                detailsLayout.addView(detailsView);
            }

            return view;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_statement);

        getSupportActionBar().setTitle(R.string.mini_statement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        balanceText = findViewById(R.id.tvAccountBalance);
        emptyView = findViewById(R.id.emptyView);
        statementList = findViewById(R.id.listView);
        savePdfButton = findViewById(R.id.btnSavePDF);
        cashWithdrawalButton = findViewById(R.id.btnCashWithdrawal);
        sharePdfButton = findViewById(R.id.btnSharePDF);
        accountNumberLayout = findViewById(R.id.accountNumberLayout);
        cashWithdrawalButton.setVisibility(View.GONE);
        pdfAccountNumber = findViewById(R.id.tvPDFAccountNumber);
        pdfAccountBalance = findViewById(R.id.tvPDFAccountBalance);
        miniStatementLayout = findViewById(R.id.miniStatementLayout);
        LinearLayout pdfLayout = findViewById(R.id.pdfLayout);
        reportView = findViewById(R.id.reportView);

        Intent intent = getIntent();

        // All four extras must be present, or the statement views stay unfilled. The account_no
        // and bank extras are optional.
        if (intent.hasExtra("balance") && intent.hasExtra("mini_statement")
                && intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
            String balance = intent.getStringExtra("balance");
            balanceText.setText(getResources().getString(R.string.rupee) + " " + balance);

            // The same list feeds both the on-screen list here and the per-transaction rows built
            // in the loop below.
            ArrayList<MiniStatement> miniStatement = (ArrayList<MiniStatement>) intent.getSerializableExtra("mini_statement");
            StatementAdapter statementAdapter = new StatementAdapter(ViewStatement.this, miniStatement);
            statementList.setAdapter(statementAdapter);
            statementList.setEmptyView(emptyView);

            if (intent.hasExtra("instant_pay_bank")) {
                instantPayBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
            } else if (intent.hasExtra("teldevik_bank")) {
                teldevikBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
            }

            // Without an account number, the account row is hidden.
            if (intent.hasExtra("account_no")) {
                accountNumberLayout.setVisibility(View.VISIBLE);
                pdfAccountNumber.setText(intent.getStringExtra("account_no"));
            } else {
                accountNumberLayout.setVisibility(View.GONE);
            }
            // The PDF balance field shows the raw extra, without the rupee prefix used in
            // balanceText.
            pdfAccountBalance.setText(intent.getStringExtra("balance"));

            aadhaarNumber = intent.getStringExtra("aadhaar_number");
            mobileNumber = intent.getStringExtra("mobile_number");

            // Builds one report row per transaction, each carrying its own date, instead of
            // grouping lines under a date as the list rows do.
            for (int i = 0; i < miniStatement.size(); i++) {
                MiniStatement mst = miniStatement.get(i);
                String date = mst.getDate();
                String todayDate = "";

                ArrayList<MiniStatementDetails> statementDetails = mst.getDetailsList();
                for (int j = 0; j < statementDetails.size(); j++) {
                    MiniStatementDetails details = statementDetails.get(j);
                    String type = details.getTxnType();
                    String amt = details.getAmount();
                    String aepsNarration = details.getNarration();

                    View dateView = LayoutInflater.from(ViewStatement.this).inflate(R.layout.mini_statement_report_view, null);

                    TextView amountTextView = dateView.findViewById(R.id.tvAmount);
                    TextView itemDate = dateView.findViewById(R.id.tvDate);
                    TextView narrationTextView = dateView.findViewById(R.id.tvNarration);

                    try {
                        // The same day/month parse as the adapter. A date that fails to parse
                        // leaves the date label empty for every transaction under it.
                        Date oneWayTripDate = new SimpleDateFormat("dd/MM").parse(date);
                        todayDate = new SimpleDateFormat("dd MMM").format(oneWayTripDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    itemDate.setText(todayDate);
                    amountTextView.setText(getResources().getString(R.string.rupee) + " " + amt + " " + type);
                    narrationTextView.setText(aepsNarration);

                    if (type.equals("CR")) {
                        amountTextView.setTextColor(ContextCompat.getColor(ViewStatement.this, R.color.green));
                    } else {
                        amountTextView.setTextColor(ContextCompat.getColor(ViewStatement.this, android.R.color.holo_red_dark));
                    }
                    miniStatementLayout.addView(dateView);
                }
            }
        }

        ViewUtils.applyClickEffect(savePdfButton, sharePdfButton, cashWithdrawalButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only records the action. The PDF is produced once storage access is confirmed, which may
     * happen later in onRequestPermissionsResult.
     */
    public void onSavePDFClick(View view) {
        requestType = 1;
        ensureStoragePermission();
    }

    /**
     * A Teldevik bank sends the user to the Teldevik flow. Otherwise AEPSActivity is used, with
     * or without an InstantPay bank. The Aadhaar and mobile numbers are passed on in both cases.
     */
    public void onCashWithdrawalClick(View view) {
        Intent intent;
        if (teldevikBank != null) {
            intent = new Intent(ViewStatement.this, TeldevikAEPSActivity.class);
            intent.putExtra("teldevik_bank", teldevikBank);
        } else {
            intent = new Intent(ViewStatement.this, AEPSActivity.class);
            if (instantPayBank != null) {
                intent.putExtra("instant_pay_bank", instantPayBank);
            }
        }
        intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
        intent.putExtra("aadhaar_number", aadhaarNumber);
        intent.putExtra("mobile_number", mobileNumber);
        startActivity(intent);
    }

    /**
     * Same flow as saving, but the written file is shared afterwards.
     */
    public void onSharePDFClick(View view) {
        requestType = 2;
        ensureStoragePermission();
    }

    /**
     * Same flow as saving, but the written file is sent to printing afterwards.
     */
    public void onPrintClick(View view) {
        requestType = 3;
        ensureStoragePermission();
    }

    /**
     * From Android 10 (API 29, Q), the file is written through MediaStore, which needs no storage
     * permission, so the PDF is generated straight away. Older versions need
     * WRITE_EXTERNAL_STORAGE first. Request code 1234 ties the request to
     * onRequestPermissionsResult.
     */
    public final void ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(ViewStatement.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            generatePdf();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(ViewStatement.this, permissions, 1234);
            } else {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(ViewStatement.this, permissions, 1234);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the
                // first entry of the requested array. A cancelled request arrives with empty
                // results and falls through to the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePdf();
                } else {
                    AppUtils.showToast(ViewStatement.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    public final void generatePdf() {
        // Captures reportView at its current laid-out size. Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height, and this call sits before the try
        // block.
        Bitmap bitmap = Bitmap.createBitmap(reportView.getWidth(), reportView.getHeight(), Bitmap.Config.ARGB_8888);
        reportView.draw(new Canvas(bitmap));

        this.bitmap = bitmap;

        try {

            String filePath = "";

            File myDir;

            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            //getting the screen width in pixels
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // The page width follows the screen width, and the height keeps reportView's aspect
            // ratio. For example, a 540×1200 view on a 1080-pixel-wide screen gives a 1080×2400
            // page.
            int width = displaymetrics.widthPixels;
            int height = (int) (width * ((double) reportView.getHeight() / (double) reportView.getWidth()));

            //declaring a pdf document
            PdfDocument pdfDocument = new PdfDocument();

            //creating a page in pdf document
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();

            //generating a page of pdf document with above settings
            PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);

            //taking the canvas of the pdf page
            Canvas canvas = myPage.getCanvas();
            Paint paint = new Paint();
            // Fills the whole page using a fresh Paint with its default colour before the capture
            // is drawn on top.
            canvas.drawPaint(paint);


            //scaling the captured view bitmap to the page size
            this.bitmap = Bitmap.createScaledBitmap(this.bitmap, width, height, true);

            paint.setColor(Color.BLUE);

            //setting the bitmap to the canvas so that it can be converted into a pdf
            canvas.drawBitmap(this.bitmap, 0, 0, paint);

            pdfDocument.finishPage(myPage);

            // The name is the localised mini statement title plus today's date as day-month-year,
            // so exports on the same day share a name. Below Q, the FileOutputStream replaces an
            // earlier file with that name.
            String fileName = getResources().getString(R.string.mini_statement) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date());

            OutputStream fos;

            Uri pdfFileUri = null;
            // From Q on, the PDF is inserted into MediaStore under Documents/<app name>/ and
            // written through the content resolver. resolver.insert can return null, which
            // requireNonNull turns into an exception caught below.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri imageUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                pdfFileUri = imageUri;
                Objects.requireNonNull(pdfFileUri);
                fos = resolver.openOutputStream(pdfFileUri);
            } else {
                // Older versions write directly into the public Documents folder, creating the app
                // folder if needed. The file is then exposed through the FileProvider authority so
                // other apps can read it by URI.
                filePath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/"
                        + getResources().getString(R.string.app_name);
                myDir = new File(filePath);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                File file = new File(filePath, fileName + ".pdf");
                fos = new FileOutputStream(file);
                pdfFileUri = FileProvider.getUriForFile(this, "in.srplus.fileprovider", file);
            }
            // Both branches leave fos open for the PDF bytes, and it is closed only after writing.
            // An I/O failure here skips the follow-up action.
            pdfDocument.writeTo(fos);
            Objects.requireNonNull(fos);
            fos.close();
            pdfDocument.close();

            // Whichever branch produced the URI, it is handed to another app together with a read
            // grant.
            if (requestType == 1) {   // Save PDF
                Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
                //set the uri and its type
                viewPdfIntent.setDataAndType(pdfFileUri, "application/pdf");
                viewPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewPdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(viewPdfIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(ViewStatement.this, e.getMessage());
                }
            } else if (requestType == 2) {  // Share PDF
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, pdfFileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the receiving app.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (requestType == 3) { // Print PDF
                // Printing is delegated to FileUtils.printPdf with the same URI.
                FileUtils.printPdf(ViewStatement.this, pdfFileUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
