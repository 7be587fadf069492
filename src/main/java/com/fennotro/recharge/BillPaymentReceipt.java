/*
 * Shows the details of one bill payment taken from a serialized Transaction extra, and turns the
 * on-screen receipt layout into a one-page PDF that is then opened, shared or printed. Each menu
 * item and the print button set pendingAction and then call ensureStoragePermission. That method
 * either calls savePdfReceipt at once or asks for storage permission, and
 * onRequestPermissionsResult makes the same call once permission is granted. savePdfReceipt reads
 * pendingAction only after the file is written, to pick which intent to start, so pendingAction
 * must be set before the permission check. The PDF goes through MediaStore on Android 10 and
 * later, and to the public Documents folder on older versions.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fennotro.data.Transaction;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.FileUtils;
import com.fennotro.data.AppUtils;

import in.srplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Receipt screen whose view fields are filled once in onCreate and later read back when the PDF
 * and its file name are built.
 */
public class BillPaymentReceipt extends AppCompatActivity {

    public LinearLayout consumerNameLayout, serviceChargesLayout, receiptLayout;
    public TextView amountText, dateText, operatorName, consumerNumber, serviceType, statusText, transactionId, operatorReference, messageText, consumerName, billAmount;
    public ImageView operatorImage;
    /**
     * Holds the captured receipt image; savePdfReceipt replaces it with the scaled copy that is
     * drawn onto the PDF page.
     */
    public Bitmap bitmap;

    /**
     * Kept across the permission request, so the grant callback can finish the action the user
     * chose before the dialog appeared.
     */
    public int pendingAction = 0; // 0 = none, 1 = save and open, 2 = share, 3 = print

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountText = findViewById(R.id.tvAmount);
        dateText = findViewById(R.id.tvDate);
        operatorImage = findViewById(R.id.ivOperatorImage);
        operatorName = findViewById(R.id.tvOperatorName);
        consumerNumber = findViewById(R.id.tvConsumerNumber);
        serviceType = findViewById(R.id.tvService);
        statusText = findViewById(R.id.tvStatus);
        transactionId = findViewById(R.id.tvTransactionID);
        operatorReference = findViewById(R.id.tvOperatorReference);
        messageText = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);

        consumerName = findViewById(R.id.tvConsumerName);
        consumerNameLayout = findViewById(R.id.consumerNameLayout);
        serviceChargesLayout = findViewById(R.id.serviceChargesLayout);
        billAmount = findViewById(R.id.tvBillAmount);
        TextView serviceCharges = findViewById(R.id.tvServiceCharges);

        // The service charges row is hidden for every receipt, and nothing in this class makes it
        // visible again.
        serviceChargesLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without a Transaction extra, every field keeps the text defined in the layout.
        if (intent.hasExtra("Transaction")) {
            Transaction transaction = (Transaction) intent.getSerializableExtra("Transaction");
            dateText.setText(transaction.getTransactionDateTime());
            AppUtils.loadBannerImage(this, operatorImage, transaction.getOperatorImage());
            operatorName.setText(transaction.getOperator());
            consumerNumber.setText(transaction.getNumber());
            serviceType.setText(transaction.getServiceType());
            transactionId.setText(transaction.getTransactionID());
            operatorReference.setText(transaction.getOperatorReference());
            messageText.setText(transaction.getError());
            consumerName.setText(transaction.getConsumerName());
            billAmount.setText(transaction.getAmount());
            amountText.setText(transaction.getAmount());

            // The status string is compared with each StatusCodes constant in turn; a status that
            // matches none leaves statusText's colour and text as the layout defines them.
            if (transaction.getStatus().equals(StatusCodes.CODE_ONE.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (transaction.getStatus().equals(StatusCodes.CODE_TWO.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (transaction.getStatus().equals(StatusCodes.CODE_THREE.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (transaction.getStatus().equals(StatusCodes.CODE_FOUR.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (transaction.getStatus().equals(StatusCodes.CODE_FIVE.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // An empty consumer name hides the whole row rather than showing a blank label.
            if (transaction.getConsumerName().equals("")) {
                consumerNameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The items of download_menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Other ids, such as the home button, go to the superclass without changing pendingAction.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            pendingAction = 1;
            ensureStoragePermission();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            ensureStoragePermission();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            ensureStoragePermission();
        }
        return super.onOptionsItemSelected(item);
    }

    // Called when the user clicks the print receipt button
    public void onPrintClick(View view) {
        // Takes the same path as the print menu item.
        pendingAction = 3;
        ensureStoragePermission();
    }

    public final void ensureStoragePermission() {
        // From Android 10 (Q) the PDF is written through MediaStore, so the runtime check is
        // skipped; older versions need WRITE_EXTERNAL_STORAGE granted before writing to the public
        // Documents folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            savePdfReceipt();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request code 1234 is what onRequestPermissionsResult matches before it resumes
                // savePdfReceipt.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1234);
            }
        }
    }

    // This method is used to convert view into pdf, save it to device and then open, share or print it
    public final void savePdfReceipt() {
        // The layout must already be laid out, because createBitmap rejects a zero width or
        // height, and this call sits outside the try block.
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);

        this.bitmap = bitmap;

        // store that bitmap into pdf
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int width = 0, height = 0;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
            // The page width is the screen width, and the height keeps the layout's aspect ratio.
            // For example, a 720 by 1200 layout on a 1080-pixel screen gives 1080 × (1200 / 720) =
            // 1800. The double cast matters here: integer division would give 1200 / 720 = 1 and a
            // page only 1080 high.
            height = (int) (width * ((double) receiptLayout.getHeight() / receiptLayout.getWidth()));

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvasPdf = page.getCanvas();
            Paint paint = new Paint();
            // drawPaint floods the page with the Paint's default colour, black, before the bitmap
            // is drawn over it.
            canvasPdf.drawPaint(paint);
            // The bitmap is scaled to exactly the page size, so drawing it at 0,0 covers the whole
            // page.
            this.bitmap = Bitmap.createScaledBitmap(this.bitmap, width, height, true);
            paint.setColor(Color.BLUE);
            canvasPdf.drawBitmap(this.bitmap, 0, 0, paint);
            document.finishPage(page);
            // The name joins the consumer number and the transaction id: '12345' and 'TX9' give
            // '12345 (TX9)', and '.pdf' is added later. On older versions, a second save of the
            // same transaction overwrites the earlier file.
            String filename = consumerNumber.getText().toString().trim() + " (" +
                    transactionId.getText().toString().trim() + ")";

            OutputStream fos;
            Uri fileUri;
            // The content Uri returned by insert is used both to write the file and as the data of
            // the later view, share or print step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                // A null Uri from insert throws here and lands in the catch below, so nothing is
                // written and no action follows.
                Objects.requireNonNull(pdfUri);
                fileUri = pdfUri;
                fos = resolver.openOutputStream(pdfUri);

            } else {
                // The folder is Documents/<app name>, created with its parents if it is missing.
                String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(directory_path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File pdfFile = new File(directory_path, filename + ".pdf");
                fos = new FileOutputStream(pdfFile);
                // The FileProvider Uri lets other apps read the file. Its authority must match a
                // declared provider, or getUriForFile throws and the catch below ends the method.
                fileUri = FileProvider.getUriForFile(this,
                        "in.srplus.fileprovider", pdfFile);
            }

            // The page was finished above, so writeTo writes the complete one-page document; the
            // stream is closed before any other app is asked to read it.
            document.writeTo(fos);
            Objects.requireNonNull(fos);
            fos.close();
            document.close();

            // Only values 1 to 3 start an action; with 0 the PDF is saved and nothing more
            // happens.
            if (pendingAction == 1) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(fileUri, "application/pdf");
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // If no app can view PDFs, a toast is shown instead of the exception escaping.
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The user picks the target app from the chooser; FLAG_GRANT_READ_URI_PERMISSION
                // lets that app read the Uri.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (pendingAction == 3) {
                // Printing is handed to FileUtils.printPdf with the same Uri.
                FileUtils.printPdf(this, fileUri);
            }

        } catch (Exception e) {
            // Any failure while building, writing or handing off the PDF is only printed to the
            // log; the user sees no message.
            e.printStackTrace();
        }
    }

    // this method is used to take action after storage permission result
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request made in ensureStoragePermission uses this code.
        if (requestCode == 1234) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request
            // array. An empty array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePdfReceipt();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
