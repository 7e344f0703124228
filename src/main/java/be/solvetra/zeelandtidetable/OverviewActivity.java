/*
 * Shows a table of monthly values for one year. onCreate parses the year string sent by
 * MainActivity and calls updateTable, which reads up to twelve semicolon-separated lines from the
 * raw resource named "over" followed by the year. Each line becomes a table row of three cells:
 * the month name taken from the spinner_month array, then the second and third fields.
 * onOptionsItemSelected handles the action bar's Up button and the About menu item.
 */
package be.solvetra.zeelandtidetable;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OverviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        // Show the Up button in the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // getActionBar is only called on API level 11 or later, where the method exists.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent extra = getIntent();
        // The year arrives as text, for example "2021"; Integer.parseInt throws if the extra is
        // missing or not a number.
        int intYear = Integer.parseInt(extra.getStringExtra(MainActivity.EXTRA_YEAR));
        updateTable(intYear);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_about) {
            new AboutDialogFragment().show(getFragmentManager(), "aboutDialog");
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Back button
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Update data table
    public void updateTable(int year) {
        // check data
        int res = getResources().getIdentifier("over"+ year, "raw", getPackageName());
        // If there is no resource for the year, only a toast is shown, and the title and table
        // stay as laid out.
        if (res == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_nodata), Toast.LENGTH_LONG).show();
            return;
        }

        // update title with year
        TextView locTxtT = findViewById(R.id.textViewTitle);
        locTxtT.setText(getResources().getString(R.string.title_activity_overview) +" "+ year);

        // Create table
        TableLayout locTable = findViewById(R.id.TableLayoutOverview);

        // Read data
        BufferedReader fileRead = null;
        InputStream readFile = null;
        String line = "";

        readFile = getResources().openRawResource(res);
        fileRead = new BufferedReader(new InputStreamReader(readFile));

        String[] arrMonth = getResources().getStringArray(R.array.spinner_month);

        // At most twelve lines are read, one per row; lines after the twelfth are ignored, and an
        // earlier end of file stops the loop.
        for (int i = 0; i < 12; i++) {
            try {
                line = fileRead.readLine();
                if (line != null) {
                    // Each line needs at least three fields, with a month number from 1 to 12
                    // first; a line starting with 3 shows arrMonth[2].
                    String[] tmp = line.split(";");
                    tmp[0] = tmp[0].trim();
                    int intCurMonth = Integer.parseInt(tmp[0]);
                    tmp[1] = tmp[1].trim();
                    tmp[2] = tmp[2].trim();

                    TableRow tRow = new TableRow(this);
                    // Row ids are the loop index 0 to 11, not the month number.
                    tRow.setId(i);
                    tRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));

                    TextView txtVMon = new TextView(this);
                    txtVMon.setText(arrMonth[intCurMonth -1]);
                    txtVMon.setPadding(5,2,5,2);
                    txtVMon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    txtVMon.setBackgroundColor(0xcc81bffc);
                    // Odd row indices (1, 3, and so on) get a row background, while each cell also
                    // gets its own background colour.
                    if (i % 2 != 0) tRow.setBackgroundColor(0xdd81bffc);
                    tRow.addView(txtVMon);

                    TextView txtVLW = new TextView(this);
                    // The second and third fields are shown as trimmed, centred in their cells.
                    txtVLW.setText(tmp[1]);
                    txtVLW.setPadding(5,2,5,2);
                    txtVLW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    txtVLW.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtVLW.setBackgroundColor(0xcc81bffc);
                    if (i % 2 != 0) tRow.setBackgroundColor(0xdd81bffc);
                    tRow.addView(txtVLW);

                    TextView txtVHW = new TextView(this);
                    txtVHW.setText(tmp[2]);
                    txtVHW.setPadding(5,2,5,2);
                    txtVHW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    txtVHW.setGravity(Gravity.CENTER_HORIZONTAL);
                    txtVHW.setBackgroundColor(0xcc81bffc);
                    if (i % 2 != 0) tRow.setBackgroundColor(0xdd81bffc);
                    tRow.addView(txtVHW);

                    locTable.addView(tRow);
                } else break;
            } catch (IOException e) {
                // A read error ends the table at the rows built so far; the reader is still closed
                // below.
                e.printStackTrace();
                break;
            }
        }
        // This close runs after a normal end of the loop and after any break from it.
        try {
            fileRead.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
