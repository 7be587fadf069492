/*
 * Checks the DTH wrong-recharge report. The test records a DTH transaction to a wrong number
 * directly in the server state, then fills and submits DTHWrongRecharge. DTHWrongRechargeList,
 * opened through the home screen's reports tile, must then show the reported number. openForm
 * waits for the operator grid and taps its first tile, which both tests need before typing. A
 * second test checks that equal wrong and right numbers are refused with an error on the
 * right-number field, leaving the form open.
 */
package com.fennotro.recharge;

import static com.fennotro.recharge.RechargeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.HomeTest;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import in.srplus.R;

/**
 * Reporting a DTH recharge made to a wrong number,
 * then finding the report in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DthWrongRechargeTest {

    @Before
    public void logIn() throws Exception {
        RechargeTestSupport.login();
    }

    private DTHWrongRecharge openForm() throws Exception {
        DTHWrongRecharge form = Robolectric.buildActivity(DTHWrongRecharge.class,
                new Intent(RuntimeEnvironment.getApplication(), DTHWrongRecharge.class)).setup().get();
        GridView grid = form.findViewById(R.id.gvOperators);
        // Operators arrive after setup, so the tap waits for a non-empty grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        return form;
    }

    @Test
    public void reportIsSubmittedAndListed() throws Exception {
        // Setup: a recharge of Tata Play (11) went to 1111122222.
        RechargeTestSupport.server().state.record(RechargeTestSupport.account(), "DTH", new BigDecimal("299"), "1",
                new JSONObject().put("number", "1111122222").put("operator_id", "11"));
        // The recharge recorded just above, for operator 11 and the wrong number, is what this
        // report points at; the wrong number typed next matches it.
        DTHWrongRecharge form = openForm();
        ((EditText) form.findViewById(R.id.txtWrongNumber)).setText("1111122222");
        ((EditText) form.findViewById(R.id.txtRightNumber)).setText("1234567890");
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Typed one digit wrong");
        form.findViewById(R.id.btnSubmit).performClick();
        // Waiting for isFinishing covers the submit round trip, so the toast is read only after
        // it.
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());

        // the reports tab's DTH wrong recharge list
        DTHWrongRechargeList list = Robolectric.buildActivity(DTHWrongRechargeList.class,
                HomeTest.reportTile(RechargeTestAccess.home(), R.string.dth_wrong_recharge)).setup().get();
        RecyclerView history = list.findViewById(R.id.rvHistory);
        // The report list loads asynchronously; layout is forced only once the adapter has items.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would be null.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        TextView wrong = history.getChildAt(0).findViewById(R.id.tvWrongNumber);
        assertEquals("1111122222", wrong.getText().toString());
    }

    @Test
    public void sameNumbersAreRefused() throws Exception {
        DTHWrongRecharge form = openForm();
        ((EditText) form.findViewById(R.id.txtWrongNumber)).setText("1111122222");
        EditText right = form.findViewById(R.id.txtRightNumber);
        right.setText("1111122222");
        form.findViewById(R.id.btnSubmit).performClick();

        assertEquals(form.getString(R.string.incorrect_and_correct_number_cannot_be_same), right.getError().toString());
        // The form staying open shows the submit was stopped before any send.
        assertTrue(!form.isFinishing());
    }
}
