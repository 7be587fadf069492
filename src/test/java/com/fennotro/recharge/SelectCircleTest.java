/*
 * Checks that SelectCircle, opened with a two-entry CircleList extra, finishes with RESULT_OK and
 * the id and name of the tapped circle.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.fennotro.data.Circle;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The circle picker returns the circle tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectCircleTest {

    @Test
    public void pickIsReturned() {
        // The list order fixes the adapter positions: position 1 is the second entry, whose id is
        // "3".
        ArrayList<Circle> circles = new ArrayList<>();
        circles.add(new Circle("1", "Maharashtra"));
        circles.add(new Circle("3", "Delhi NCR"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCircle.class);
        intent.putExtra("CircleList", circles);
        SelectCircle picker = Robolectric.buildActivity(SelectCircle.class, intent).setup().get();

        ListView list = picker.findViewById(R.id.lvCircle);
        // Builds the row view for position 1 and clicks it directly. The asserted result therefore
        // comes from the click handling on the row itself, not from a ListView item-click
        // callback.
        list.getAdapter().getView(1, null, list).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The returned id is the circle's own id ("3"), not its position (1).
        assertEquals("3", shadowOf(picker).getResultIntent().getStringExtra("CircleID"));
        assertEquals("Delhi NCR", shadowOf(picker).getResultIntent().getStringExtra("CircleName"));
    }
}
