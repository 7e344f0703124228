/*
 * Runs a real MainActivity under Robolectric and checks what a user sees: the filled spinners and
 * ad footer, the refused spot, the SOS and map buttons, and the About dialog. Where a selection or
 * click posts work, the main looper is idled before any toast or dialog is read. Robolectric
 * launches no started activity, so each intent is read back with getNextStartedActivity and, where
 * needed, built by hand.
 */
package be.solvetra.zeelandtidetable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own created, resumed
     * and visible MainActivity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void mainScreenFillsSpinnersAndFooter() {
        Spinner spots = spinner(R.id.spinnerSpot);
        // There are thirteen spots, and position 4 is Kats, the spot that spotFourIsRefused
        // selects.
        assertEquals(13, spots.getCount());
        assertEquals("Breskens", spots.getItemAtPosition(0));
        assertEquals("Kats", spots.getItemAtPosition(4));
        assertEquals("Zierikzee", spots.getItemAtPosition(12));
        // Calendar.MONTH counts January as 0, so it equals the spinner position of the current
        // month.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), spinner(R.id.spinnerMonth).getSelectedItemPosition());
        Spinner years = spinner(R.id.spinnerYear);
        // Only 2021 and 2022 are offered, at positions 0 and 1.
        assertEquals(2, years.getCount());
        assertEquals("2021", years.getItemAtPosition(0));
        // The device year is after 2022, so the year falls back to 2022.
        assertEquals("2022", years.getSelectedItem());
        LinearLayout footer = activity.findViewById(R.id.LinearLayoutFooter);
        // The ad banner must be the first child of the footer.
        assertTrue(footer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void spotFourIsRefused() {
        spinner(R.id.spinnerSpot).setSelection(4);
        // Idling runs the selection listener, which moves the spinner back to the first spot and
        // posts the warning toast.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, spinner(R.id.spinnerSpot).getSelectedItemPosition());
        assertEquals(activity.getString(R.string.spinner_spot_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sosButtonOpensSosScreen() {
        activity.findViewById(R.id.buttonSos).performClick();
        // Reads back the intent that the click passed to startActivity; the SOS screen is then
        // built from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SOSActivity.class.getName(), started.getComponent().getClassName());
        SOSActivity sos = Robolectric.buildActivity(SOSActivity.class, started).setup().get();
        ViewGroup content = sos.findViewById(android.R.id.content);
        String text = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(text.contains("112"));
        assertTrue(text.contains("VHF channel 16"));
    }

    @Test
    public void aboutShowsNameVersionAndCopyright() {
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Tide Table\nVersion 8.0.2022\nCopyright 2022\n\n"));
    }

    @Test
    public void mapOpensCoordinatesOnlyWithNetwork() {
        // Position 7 is Vlissingen, and its name and coordinates 51.44, 3.60 go into the map query
        // with zoom 10.
        spinner(R.id.spinnerSpot).setSelection(7);
        activity.findViewById(R.id.buttonMap).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://maps.google.com/maps?q=51.44,3.60(Vlissingen)&z=10", view.getDataString());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must show a toast and start nothing, so no further
        // intent is queued.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.buttonMap).performClick();
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
