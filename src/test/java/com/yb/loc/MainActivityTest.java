/*
 * Starts MainActivity under Robolectric and checks the state it opens in. The tab strip is visible
 * and its row holds twelve tabs. The seventh tab is selected, with its text in the main_mints
 * colour. AppConfig's scene type is 7 and the shutter button shows.
 */
package com.yb.loc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cz.box.R;
import com.yb.loc.net.AppConfig;
import com.yb.loc.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheScanScreenWithItsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending tasks, so work posted during setup has finished before
        // any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        View tabs = activity.findViewById(R.id.recycler_achs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The strip's single child is the row that holds the tab views.
        ViewGroup row = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
        assertEquals(12, row.getChildCount());
        TextView selected = (TextView) row.getChildAt(6);
        assertEquals("二维码", selected.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.main_mints), selected.getCurrentTextColor());
        assertEquals(7, AppConfig.getInstance().getSceneType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_take_photo).getVisibility());
    }
}
