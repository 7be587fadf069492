package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fennotro.data.Operator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.srplus.R;

/** RechargeTestSupport opened to the tests of other packages (com.fennotro.services, more_services). */
public final class RechargeTestAccess {
    private RechargeTestAccess() {
    }

    public static void login() throws Exception {
        RechargeTestSupport.login();
    }

    public static BigDecimal balance() throws Exception {
        return RechargeTestSupport.balance();
    }

    public static List<JSONObject> transactions(String service) {
        try {
            return RechargeTestSupport.server().state.transactions(RechargeTestSupport.account(), service);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        RechargeTestSupport.waitFor(condition);
    }

    /**
     * Taps the form's operator field (R.id.txtOperator) once the list it hands to SelectOperator
     * holds the operator, picks that operator in the picker and hands the picker's result back.
     */
    @SuppressWarnings("unchecked")
    public static void pickOperator(Activity form, String operatorId) throws InterruptedException {
        Intent[] pickerIntent = new Intent[1];
        waitFor(() -> {
            form.findViewById(R.id.txtOperator).performClick();
            Intent intent = shadowOf(form).getNextStartedActivity();
            ArrayList<Operator> list = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            for (Operator operator : list)
                if (operator.getOperator_id().equals(operatorId))
                    pickerIntent[0] = intent;
            return pickerIntent[0] != null;
        });
        SelectOperator picker = Robolectric.buildActivity(SelectOperator.class, pickerIntent[0]).setup().get();
        GridView grid = picker.findViewById(R.id.lvOperators);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Operator) grid.getAdapter().getItem(i)).getOperator_id().equals(operatorId))
                grid.getAdapter().getView(i, null, grid).performClick();
        shadowOf(form).receiveResult(pickerIntent[0], Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The next screen the activity starts (waiting for a reply that starts it), of the given class. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps R.id.btnConfirm and waits until the service's payment is recorded; the newest one. */
    public static JSONObject confirm(Activity confirm, String service) throws InterruptedException {
        int earlier = transactions(service).size();
        confirm.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> transactions(service).size() > earlier);
        return transactions(service).get(0);
    }

    /** Hands the finished confirm screen's result to the form; the title of the dialog it shows. */
    public static String resultTitle(Activity form, Intent confirmIntent, Activity confirm) {
        assertTrue(confirm.isFinishing());
        shadowOf(form).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }
}
