/*
 * Builds and shows a bottom-sheet dialog that tracks an order along a five-row timeline. The
 * constructor only stores the order date, a last date and a JSON array of status entries.
 * showTrackingSheet does all the work: it inflates the layout, binds its views into the public
 * fields and reformats each date string. It then marks a row as reached for each status entry
 * whose order_status matches one of three OrderStatus values. The view fields stay null until
 * showTrackingSheet runs, and each call inflates new views and overwrites them.
 */
package app.listeners2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.ecommerce.data.OrderStatus;

import in.srplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderTrackingSheet {
    public final Context context;
    /**
     * lastDate is compared with the text "null" before use, so it must not be a Java null. That
     * text means there is no last date to show.
     */
    public final String orderDate, lastDate;
    /**
     * Each entry is read as an object with string members order_status and status_date.
     */
    public final JSONArray statuses;

    /**
     * Buttons, titles, date labels and timeline markers for the three stages a status entry can
     * mark; showTrackingSheet assigns all of them.
     */
    public FloatingActionButton placedFab, shippedFab, deliveredFab;
    public TextView placedTitle, shippedTitle, deliveredTitle;
    public TextView orderDateView, placedDateView, shippedDateView, deliveredDateView, lastDateView;
    public TimelineView timeline1, placedTimeline, shippedTimeline, deliveredTimeline, timeline5;

    public OrderTrackingSheet(Context context, String orderDate, String lastDate, JSONArray statuses) {
        this.context = context;
        this.orderDate = orderDate;
        this.lastDate = lastDate;
        this.statuses = statuses;
    }

    public final void showTrackingSheet() {
        // Inflated without a parent because the view becomes the content of the bottom sheet
        // created at the end of this method.
        View view = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);
        FloatingActionButton fab1 = view.findViewById(R.id.fab1);
        placedFab = view.findViewById(R.id.fab2);
        shippedFab = view.findViewById(R.id.fab3);
        deliveredFab = view.findViewById(R.id.fab4);
        FloatingActionButton fab5 = view.findViewById(R.id.fab5);
        TextView placed = view.findViewById(R.id.textView1);
        placedTitle = view.findViewById(R.id.textView2);
        shippedTitle = view.findViewById(R.id.textView3);
        deliveredTitle = view.findViewById(R.id.textView4);
        TextView delivered = view.findViewById(R.id.textView5);
        orderDateView = view.findViewById(R.id.textView11);
        placedDateView = view.findViewById(R.id.textView22);
        shippedDateView = view.findViewById(R.id.textView33);
        deliveredDateView = view.findViewById(R.id.textView44);
        lastDateView = view.findViewById(R.id.textView55);
        timeline1 = view.findViewById(R.id.timeline1);
        placedTimeline = view.findViewById(R.id.timeline2);
        shippedTimeline = view.findViewById(R.id.timeline3);
        deliveredTimeline = view.findViewById(R.id.timeline4);
        timeline5 = view.findViewById(R.id.timeline5);
        // All five rows start with the NORMAL line type; markers are changed later only for stages
        // found in statuses.
        timeline1.initLine(TimelineView.NORMAL);
        placedTimeline.initLine(TimelineView.NORMAL);
        shippedTimeline.initLine(TimelineView.NORMAL);
        deliveredTimeline.initLine(TimelineView.NORMAL);
        timeline5.initLine(TimelineView.NORMAL);

        // Stays empty if orderDate does not match yyyy-MM-dd HH:mm:ss, so the label is blanked
        // instead of showing the raw text. The target pattern uses hh and aa, so an hour of 14 is
        // written as 02 with a PM marker.
        String strOrderDate = "";
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = originalFormat.parse(orderDate);
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
            strOrderDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        orderDateView.setText(strOrderDate);

        // The literal text "null" skips this block, so the last date label keeps whatever text the
        // layout gives it.
        if (!lastDate.equals("null")) {
            String strDate = "";
            try {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = originalFormat.parse(lastDate);
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                strDate = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lastDateView.setText(strDate);
        }

        // One try surrounds the whole loop. A JSONException on any entry, such as a missing
        // order_status key, stops that entry and every later one. The sheet below is still shown
        // with the rows already marked.
        try {
            for (int i = 0; i < statuses.length(); i++) {
                JSONObject jsonObject = statuses.getJSONObject(i);
                String status = jsonObject.getString("order_status");
                String statusDate = jsonObject.getString("status_date");

                // A status_date that fails to parse leaves this empty, so the stage is still
                // marked but its date label is blank.
                String strStatusDate = "";
                try {
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = originalFormat.parse(statusDate);
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                    strStatusDate = targetFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Matching is exact string equality against the toString form of three OrderStatus
                // values. Any other status is ignored, and a repeated status overwrites the
                // earlier date.
                CharSequence sequence = OrderStatus.processing.toString();
                Drawable unwrappedDrawable;
                // processing entries mark the placed row: date label, black title, green check
                // marker and a black-tinted update icon on its button.
                if (status.equals(sequence)) {
                    placedDateView.setText(strStatusDate);
                    placedTitle.setTextColor(Color.BLACK);
                    placedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    unwrappedDrawable = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null);
                    // Taking a new drawable from the constant state and then mutating it keeps the
                    // black color filter from tinting other users of the same icon resource.
                    unwrappedDrawable = unwrappedDrawable.getConstantState().newDrawable();
                    unwrappedDrawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    placedFab.setImageDrawable(unwrappedDrawable);
                } else if (status.equals(OrderStatus.packaged.toString())) {
                    shippedDateView.setText(strStatusDate);
                    shippedTitle.setTextColor(Color.BLACK);
                    shippedTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    unwrappedDrawable = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null);
                    unwrappedDrawable = unwrappedDrawable.getConstantState().newDrawable();
                    unwrappedDrawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    shippedFab.setImageDrawable(unwrappedDrawable);
                } else if (status.equals(OrderStatus.pickedUp.toString())) {
                    deliveredDateView.setText(strStatusDate);
                    deliveredTitle.setTextColor(Color.BLACK);
                    deliveredTimeline.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    unwrappedDrawable = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null);
                    unwrappedDrawable = unwrappedDrawable.getConstantState().newDrawable();
                    unwrappedDrawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    deliveredFab.setImageDrawable(unwrappedDrawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new dialog is created on every call, so calling this twice shows two sheets.
        BottomSheetDialog orderTrackSheet = new BottomSheetDialog(context);
        orderTrackSheet.setContentView(view);
        orderTrackSheet.show();
    }
}
