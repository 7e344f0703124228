/*
 * Main screen: it fills a spot spinner with the first field of each usable line in the raw
 * resource for sysYear, fills a year spinner with 2021 and 2022, and preselects the device's
 * current month and year. Button handlers start OverviewActivity, TideActivity or SOSActivity,
 * passing spinner choices as intent extras where needed, or open a map for the chosen spot.
 * getSpots and getCoord parse the same semicolon-separated resource and skip lines starting with
 * '#'. A banner ad view is added to the footer once the spinners are set up.
 */
package be.solvetra.zeelandtidetable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Extra keys shared with the started activities; EXTRA_YEAR is put as text in both handlers
     * because OverviewActivity parses it back from a String, while EXTRA_SYSYEAR and EXTRA_MONTH
     * are put as ints.
     */
    public final static String EXTRA_SYSLICENCE = "be.solvetra.zeelandtidetable.SYSLICENCE";
    public final static String EXTRA_SYSYEAR = "be.solvetra.zeelandtidetable.SYSYEAR";
    public final static String EXTRA_SYSSPOT = "be.solvetra.zeelandtidetable.SYSSPOT";
    public final static String EXTRA_MONTH = "be.solvetra.zeelandtidetable.MONTH";
    public final static String EXTRA_YEAR = "be.solvetra.zeelandtidetable.YEAR";
    public final static String EXTRA_SPOT = "be.solvetra.zeelandtidetable.SPOT";
    /**
     * Fixed values passed unchanged to TideActivity; sysYear also chooses which corr resource
     * getSpots and getCoord read.
     */
    public static final String sysLicence = "FREE";
    public static final String sysSpot = "Zierikzee";
    public static final int sysYear = 2022;

    /**
     * Zero-based month as given by Calendar.MONTH, and a four-digit year; both start at 0, so
     * onCreate fills them from the device clock.
     */
    public int intDeviceMonth = 0;
    public int intDeviceYear = 0;

    Context context;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        // Initialize month and year in spinners
        if (intDeviceMonth == 0 || intDeviceYear == 0) {
            // January also reads as month 0, which only causes the same date to be read again.
            // Calendar months run 0 to 11, matching spinner positions, so March gives 2 and
            // selects the third month item.
            Calendar calendar = Calendar.getInstance();
            intDeviceMonth = calendar.get(Calendar.MONTH);
            intDeviceYear = calendar.get(Calendar.YEAR);
        }
        // Any year outside the two the spinner offers falls back to 2022; for example, a device
        // year of 2025 ends up selecting the 2022 entry at position 1 below.
        if (intDeviceYear < 2021 || intDeviceYear > 2022) intDeviceYear = 2022;
        List<String> spinnerArrayYear = new ArrayList<String>();
        spinnerArrayYear.add(String.valueOf(2021));
        spinnerArrayYear.add(String.valueOf(2022));

        // Set listener on spinners
        Spinner locSpotSpin = findViewById(R.id.spinnerSpot);
        // Position 4 counts as a disabled spot: choosing it snaps back to position 0 and shows a
        // warning. The four-name fallback list from getSpots ends at position 3, so this only
        // happens when the resource supplies at least five spots.
        locSpotSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Deactivate this spot
                if (position == 4) {
                    setSpinner(R.id.spinnerSpot, 0);
                    Toast.makeText(context, getResources().getString(R.string.spinner_spot_warning), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Set to first
                setSpinner(R.id.spinnerSpot, 0);
            }
        });

        // Populate spinners
        ArrayAdapter<String> adapterSpot = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getSpots());
        adapterSpot.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locSpotSpin.setAdapter(adapterSpot);
        Spinner locSpinYear = findViewById(R.id.spinnerYear);
        locSpinYear.setAdapter(null);
        ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArrayYear);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locSpinYear.setAdapter(adapterYear);

        // Set selected month and year
        setSpinner(R.id.spinnerMonth, intDeviceMonth);
        // Position 0 is 2021 and 1 is 2022, following the order the list was built in; this
        // mapping has to change along with the year list.
        setSpinner(R.id.spinnerYear, (intDeviceYear == 2022) ? 1 : 0);

        // Banner ads
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest.Builder builder = new AdRequest.Builder();
        // Add mAdView to the view hierarchy
        LinearLayout locLayout = findViewById(R.id.LinearLayoutFooter);
        locLayout.addView(mAdView);
        // Start loading the ad in the background
        mAdView.loadAd(builder.build());
    }

    // Select item in spinner
    private void setSpinner(int id, int selection) {
        // Used both for the initial preselection and to reset the spot spinner, where setSelection
        // passes through the spot listener again with position 0, which does nothing further.
        Spinner locSpinner = findViewById(id);
        locSpinner.setSelection(selection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the About item is handled here; every other item goes to the default handling.
        if (item.getItemId() == R.id.menu_about) {
            new AboutDialogFragment().show(getFragmentManager(), "aboutDialog");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // start overview of tide times intent
    public void buttonOverview_click(View view) {
        Intent intent = new Intent(this, OverviewActivity.class);
        Spinner locSpinner = findViewById(R.id.spinnerYear);
        // The year is sent as the spinner's text, for example "2022", which OverviewActivity turns
        // back into an int.
        intent.putExtra(EXTRA_YEAR, locSpinner.getSelectedItem().toString());
        startActivity(intent);
    }

    // start tide and weather intent
    public void buttonTide_click(View view) {
        Intent intent = new Intent(this, TideActivity.class);
        intent.putExtra(EXTRA_SYSLICENCE, sysLicence);
        intent.putExtra(EXTRA_SYSYEAR, sysYear);
        intent.putExtra(EXTRA_SYSSPOT, sysSpot);
        // Spinner positions are zero-based, so adding 1 gives month numbers 1 to 12: the first
        // item sends 1.
        int intMonth = ((Spinner)findViewById(R.id.spinnerMonth)).getSelectedItemPosition() + 1;
        intent.putExtra(EXTRA_MONTH, intMonth);
        // Year and spot are sent as the displayed strings, unlike the int month above.
        intent.putExtra(EXTRA_YEAR, ((Spinner)findViewById(R.id.spinnerYear)).getSelectedItem().toString());
        intent.putExtra(EXTRA_SPOT, ((Spinner)findViewById(R.id.spinnerSpot)).getSelectedItem().toString());
        startActivity(intent);
    }

    // start sos intent
    public void buttonSos_click(View view) {
        Intent intent = new Intent(this, SOSActivity.class);
        startActivity(intent);
    }

    // show location on map
    public void buttonMap_click(View view) {
        // check for network
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Only the connection state is checked; without an active network a toast is shown and no
        // map intent is started.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // get location data
            String locSpot = ((Spinner)findViewById(R.id.spinnerSpot)).getSelectedItem().toString();
            // An empty result means the resource, the spot or its sixth field was not found; any
            // value shorter than three characters is treated as unavailable.
            String locData = getCoord(locSpot);
            if (locData.length() < 3) {
                // coord not available
                Toast.makeText(context, "Coordinates not available", Toast.LENGTH_LONG).show();
            } else {
                // start intent
                String locURI = "http://maps.google.com/maps?q="+ locData +"("+ locSpot +")&z=10";
                // The query combines the coordinates text, the spot name in parentheses and a zoom
                // parameter of 10; ACTION_VIEW lets the system choose an app to open it.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(locURI));
                startActivity(i);
            }
        } else {
            // display network error
            Toast.makeText(context, "Network not available", Toast.LENGTH_LONG).show();
        }
    }

    // read data from resource file
    public List<String> getSpots() {
        // Returns the trimmed first field of each non-comment, non-blank line in file order;
        // duplicate names are kept.
        String line = "";
        List<String> spotsArr = new ArrayList<String>();
        BufferedReader fileRead = null;
        InputStream readFile = null;
        // The resource name is built from sysYear, giving corr2022; getIdentifier returns 0 when
        // no such raw resource exists.
        int res = getResources().getIdentifier("corr"+ sysYear, "raw", getPackageName());
        // A missing resource returns an empty list without the fallback names below, which leaves
        // the spot spinner empty.
        if (res == 0) {
            return spotsArr;
        }
        readFile = getResources().openRawResource(res);

        fileRead = new BufferedReader(new InputStreamReader(readFile));
        try {
            do {
                line = fileRead.readLine();
                if (line != null && !line.startsWith("#")) {
                    String[] tmp = line.split(";");
                    tmp[0] = tmp[0].trim();
                    // In a do-while loop, continue jumps to the loop test; line is non-null at
                    // this point, so reading goes on with the next line.
                    if (tmp[0].length() == 0) { continue; }
                    spotsArr.add(tmp[0]);
                }
            } while (line != null);
            fileRead.close();
        } catch (IOException e) {
            // On a read error the spots gathered so far are kept, and the fallback below still
            // applies if none were read.
            e.printStackTrace();
        }

        // Fallback used when the resource gave no usable spot line; these four names fill
        // positions 0 to 3.
        if (spotsArr.size() == 0) {
            spotsArr.clear();
            spotsArr.add("Stavenisse");
            spotsArr.add("Vlissingen");
            spotsArr.add("Wemeldinge");
            spotsArr.add("Zierikzee");
        }

        return spotsArr;
    }

    // return coordinates from spot
    public String getCoord(String spot) {
        String line = "";
        // Names shorter than two characters are rejected before the resource is opened.
        if (spot.length() < 2) { return ""; }
        BufferedReader fileRead = null;
        InputStream readFile = null;
        int res = getResources().getIdentifier("corr"+ sysYear, "raw", getPackageName());
        if (res == 0) { return ""; }
        readFile = getResources().openRawResource(res);

        fileRead = new BufferedReader(new InputStreamReader(readFile));
        try {
            do {
                line = fileRead.readLine();
                if (line != null && !line.startsWith("#")) {
                    String[] tmp = line.split(";");
                    tmp[0] = tmp[0].trim();
                    // The first line whose trimmed name matches exactly, case included, and that
                    // has at least six fields wins; a matching line with fewer fields is skipped
                    // and the search continues.
                    if (tmp[0].equals(spot)) {
                        // The sixth field is returned untrimmed, so any surrounding spaces end up
                        // in the map query.
                        if (tmp.length >= 6) { fileRead.close(); return tmp[5]; }
                    }
                }
            } while (line != null);
            fileRead.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when no line matched or reading failed; the caller treats this as no
        // coordinates.
        return "";
    }
}
