/*
 * Tests the yearly overview screen, opened once through the main screen's Overview button and once
 * from a hand-made intent that carries only a year. Each table row is one month, with the month's
 * name in column 0 and two numbers after it. A year without data gives an empty table and a toast.
 * The About and home menu items are checked on the same screen.
 */
package be.solvetra.zeelandtidetable;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {
    /**
     * Reads the text of one cell, assuming each row is a TableRow and each cell a TextView;
     * anything else throws ClassCastException.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void overviewListsTheYearsMonths() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) main.findViewById(R.id.spinnerYear)).setSelection(1);
        // The click only records the intent and Robolectric starts nothing, so the overview is
        // built from that intent.
        main.findViewById(R.id.buttonOverview).performClick();
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Overview 2022", ((TextView) overview.findViewById(R.id.textViewTitle)).getText().toString());
        TableLayout table = overview.findViewById(R.id.TableLayoutOverview);
        // There are twelve rows, one per month, with January first and December last.
        assertEquals(12, table.getChildCount());
        assertEquals("January", cell(table, 0, 0));
        assertEquals("-158", cell(table, 0, 1));
        assertEquals("190", cell(table, 0, 2));
        assertEquals("December", cell(table, 11, 0));

        shadowOf(overview).clickMenuItem(R.id.menu_about);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Tide Table\nVersion"));
        shadowOf(overview).clickMenuItem(android.R.id.home);
        assertTrue(overview.isFinishing());
    }

    @Test
    public void yearWithoutDataShowsNoRows() {
        // The year is passed as a string under MainActivity's key, and it is a year the data does
        // not cover.
        Intent intent = new Intent().putExtra(MainActivity.EXTRA_YEAR, "2023");
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, intent).setup().get();
        assertEquals(0, ((TableLayout) overview.findViewById(R.id.TableLayoutOverview)).getChildCount());
        assertEquals("No data available.", ShadowToast.getTextOfLatestToast());
    }
}
