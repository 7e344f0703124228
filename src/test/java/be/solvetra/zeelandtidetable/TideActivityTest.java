/*
 * Tests the monthly tide table. Each test opens TideActivity by choosing a spot, month and year on
 * a real MainActivity and building the activity from the Tide button's intent. Loading runs as an
 * AsyncTask, so the before-method runs such tasks at once on the calling thread, and idling the
 * main looper then hands the results to the views. The checks cover the row layout, the time
 * shifts by reference spot and their toast, the colours of the flagged heights, empty months, the
 * Prev and Next limits, and the menus.
 */
package be.solvetra.zeelandtidetable;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TideActivityTest {
    @Before
    public void runTasksInline() {
        // Runs each AsyncTask inline instead of on a background thread, so a load finishes inside
        // the setup or click that starts it. This must be in place before any activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the tide screen as a user does: spot, month and year on the main screen, then Tide. */
    @SuppressWarnings("unchecked")
    private TideActivity open(String spot, int month, int year) {
        // The main screen is not made visible, since only its spinners and the Tide button's
        // intent are used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spots = main.findViewById(R.id.spinnerSpot);
        // Looks up the spot by name so the test does not depend on the spinner's order; the month
        // and year then map to positions 0–11 and year minus 2021.
        spots.setSelection(((ArrayAdapter<String>) spots.getAdapter()).getPosition(spot));
        ((Spinner) main.findViewById(R.id.spinnerMonth)).setSelection(month - 1);
        ((Spinner) main.findViewById(R.id.spinnerYear)).setSelection(year - 2021);
        main.findViewById(R.id.buttonTide).performClick();
        TideActivity tide = Robolectric.buildActivity(TideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Delivers to the table what the inline load posted to the main thread.
        shadowOf(getMainLooper()).idle();
        return tide;
    }

    /**
     * Row 0 is the header, and day d takes rows 2d-1 and 2d. Column 0 holds the date or the moon
     * phase, and columns 1 to 4 hold the high-water time and height, then the low-water time and
     * height.
     */
    private static TextView cell(TideActivity tide, int row, int column) {
        TableLayout table = tide.findViewById(R.id.TableLayoutTide);
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static String text(TideActivity tide, int row, int column) {
        return cell(tide, row, column).getText().toString();
    }

    /**
     * Counts every row including the header, so a month with no data gives 1.
     */
    private static int rows(TideActivity tide) {
        return ((TableLayout) tide.findViewById(R.id.TableLayoutTide)).getChildCount();
    }

    private static String title(TideActivity tide) {
        return ((TextView) tide.findViewById(R.id.textViewTideTitle)).getText().toString();
    }

    @Test
    public void monthTableShowsCorrectedTidesWithMoonAndFlags() {
        TideActivity tide = open("Stavenisse", 1, 2022);
        assertEquals("Stavenisse, January 2022", title(tide));
        // January's 31 days at two rows each, plus the header, give 63 rows.
        assertEquals(1 + 2 * 31, rows(tide));
        // Zierikzee's 2022-01-01 05:25 and 11:45, moved by Stavenisse's +0:20 and +0:25.
        assertEquals("01 Sat", text(tide, 1, 0));
        assertEquals(Typeface.BOLD, cell(tide, 1, 0).getTypeface().getStyle());
        assertEquals("05:45", text(tide, 1, 1));
        assertEquals("12:10", text(tide, 1, 3));
        assertEquals("03 Mon", text(tide, 5, 0));
        // A null typeface means no style was set, which also counts as not bold.
        assertTrue(cell(tide, 5, 0).getTypeface() == null || !cell(tide, 5, 0).getTypeface().isBold());
        // The moon phase is in column 0 of the second row for 2 January.
        assertEquals("New moon 19:33", text(tide, 4, 0));
        // 2022-01-04: flagged highest high and lowest low water.
        assertEquals("190", text(tide, 8, 2));
        // The month's highest high water is red, and its lowest low water is opaque green,
        // 0xff00ff00.
        assertEquals(Color.RED, cell(tide, 8, 2).getCurrentTextColor());
        assertEquals("-158", text(tide, 8, 4));
        assertEquals(0xff00ff00, cell(tide, 8, 4).getCurrentTextColor());
        // 2022-01-23 23:45 at Zierikzee falls on the next day at Stavenisse.
        assertEquals("(00:05)", text(tide, 46, 1));
        // 2022-01-31 has three tides, and its line stops after the second low water.
        assertEquals("--:--", text(tide, 62, 3));
        // The second row for day 31 has a high water but no low water, so the low-water time and
        // height show placeholders.
        assertEquals("---", text(tide, 62, 4));
        // The toast gives both shifts in minutes and names the reference spot whose times were
        // moved.
        assertEquals("Corrected times:\nHW 20 min, LW 25 min\n(Zierikzee)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void correctionsFollowTheSpotsReference() {
        TideActivity reference = open("Zierikzee", 1, 2022);
        assertEquals("05:25", text(reference, 1, 1));
        // Zierikzee is its own reference, so its times are not shifted and no toast is shown at
        // all.
        assertNull(ShadowToast.getLatestToast());

        // Cadzand's 04:05 moved by Oostende's -0:25; its low water correction is written -0.20.
        TideActivity cadzand = open("Oostende", 1, 2022);
        // 04:05 minus 25 minutes gives 03:40.
        assertEquals("03:40", text(cadzand, 1, 1));
        // Both negative corrections keep their sign in the toast, as -25 and -20 minutes.
        assertEquals("Corrected times:\nHW -25 min, LW -20 min\n(Cadzand)", ShadowToast.getTextOfLatestToast());

        // Wemeldinge's 05:40 moved by Yerseke's +0:05.
        TideActivity wemeldinge = open("Yerseke", 1, 2022);
        // 05:40 plus 5 minutes gives 05:45, and the toast shows Yerseke's low-water shift as 10
        // minutes.
        assertEquals("05:45", text(wemeldinge, 1, 1));
        assertEquals("Corrected times:\nHW 5 min, LW 10 min\n(Wemeldinge)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthWithoutDataShowsNoRows() {
        TideActivity tide = open("Zierikzee", 3, 2022);
        // March 2022 has no data, so only the header row is left and the no-data toast is shown.
        assertEquals(1, rows(tide));
        assertEquals("No data available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsingReplacesRowsWithinOneYearOfTheReference() {
        TideActivity tide = open("Zierikzee", 12, 2021);
        assertEquals("01 Wed", text(tide, 1, 0));
        // Next loads January 2022, and the row count after idling shows that its rows replace
        // December's.
        tide.findViewById(R.id.buttonNext).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Zierikzee, January 2022", title(tide));
        assertEquals(1 + 2 * 31, rows(tide));
        assertEquals("01 Sat", text(tide, 1, 0));
        tide.findViewById(R.id.buttonPrev).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Zierikzee, December 2021", title(tide));
        assertEquals("01 Wed", text(tide, 1, 0));
        // Two taps before the first month has loaded leave only the second month's rows.
        tide.findViewById(R.id.buttonNext).performClick();
        tide.findViewById(R.id.buttonPrev).performClick();
        shadowOf(getMainLooper()).idle();
        // If both loads had been appended, the count would be 1 + 62 + 62 = 125; 63 means only the
        // last month's rows remain.
        assertEquals(1 + 2 * 31, rows(tide));

        TideActivity first = open("Zierikzee", 1, 2021);
        first.findViewById(R.id.buttonPrev).performClick();
        // Prev is refused at the first month with data, so the title stays on January 2021 and the
        // no-data toast is shown.
        assertEquals("Zierikzee, January 2021", title(first));
        assertEquals("No data available.", ShadowToast.getTextOfLatestToast());

        TideActivity last = open("Zierikzee", 12, 2022);
        // Twelve taps from December 2022 reach December 2023 and the thirteenth is refused, so the
        // title stops there.
        for (int i = 0; i < 13; i++) last.findViewById(R.id.buttonNext).performClick();
        assertEquals("Zierikzee, December 2023", title(last));
    }

    @Test
    public void menusShowHelpAndAboutAndUpFinishes() {
        TideActivity tide = open("Zierikzee", 1, 2022);
        shadowOf(tide).clickMenuItem(R.id.menu_help);
        shadowOf(getMainLooper()).idle();
        // The help dialog shows the message_help string exactly.
        assertEquals(tide.getString(R.string.message_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(tide).clickMenuItem(R.id.menu_about);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Tide Table\nVersion"));
        shadowOf(tide).clickMenuItem(android.R.id.home);
        // The home item finishes the tide screen.
        assertTrue(tide.isFinishing());
    }
}
