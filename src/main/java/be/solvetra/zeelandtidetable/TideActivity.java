/*
 * Shows one month of tide times and heights for a chosen spot, reading semicolon-separated raw
 * resources that are picked by year and region. onCreate reads the year, month and spot from the
 * launching intent, then a TideTask builds two table rows per day in the background and appends
 * them to the table on the UI thread. The month buttons step the month within one year either side
 * of the reference year, write the new month back into the intent, cancel the running task and
 * clear the table before starting a new one. For spots other than the reference spot, high- and
 * low-water offsets from a correction resource shift each time, and times that move into another
 * day are shown in brackets. The field corr is written by the background work and read when the
 * rows are posted.
 */
package be.solvetra.zeelandtidetable;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TideActivity extends Activity {
	
	private TableLayout tideTable;
	/**
	 * Minutes added to high-water times (index 0) and low-water times (index 1); GetTableRows
	 * replaces the array in the background and onPostExecute reads it for the toast.
	 */
	private int[] corr = {0, 0};
	/**
	 * Centre of the allowed range: monthNext and monthPrev keep intYear within one year of this
	 * value.
	 */
	public int intYearRef;
	/**
	 * Spot whose times are shown without correction; GetTableRows overwrites it for the two listed
	 * regions before the corrections are looked up.
	 */
	public String strSpotRef;
	public int intYear;
	public int intMonth;
	public String strSpot;
	public Intent intent;
	/**
	 * The task loading the current month, kept so that a month change can cancel it.
	 */
	private TideTask myTideTask;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tide);
		//set activity action bar
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) getActionBar().setDisplayHomeAsUpEnabled(true);
		context = getApplicationContext();
		//retreive data from calling activity
		intent = getIntent();
		// The year arrives as a string extra and the month as an int, and the month buttons write
		// them back in the same forms.
		intYear = Integer.parseInt(intent.getStringExtra(MainActivity.EXTRA_YEAR));
		intYearRef = intent.getIntExtra(MainActivity.EXTRA_SYSYEAR, 2021);
		strSpotRef = intent.getStringExtra(MainActivity.EXTRA_SYSSPOT);
		intMonth = intent.getIntExtra(MainActivity.EXTRA_MONTH, 1);
		strSpot = intent.getStringExtra(MainActivity.EXTRA_SPOT);
		//update view
		tideTable = findViewById(R.id.TableLayoutTide);
		updateTitle();
		//update table using AsyncTask
		myTideTask = new TideTask();
		myTideTask.execute();
	}
	
	//increment month button
	public void monthNext(View v) {
		// December wraps to January of the next year; if that year is past intYearRef + 1, the
		// view is pinned to December of intYearRef + 1, the toast is shown and the current table
		// stays as it is.
		intMonth++;
		if (intMonth > 12) {
			intMonth = 1;
			intYear ++;
		}
		if (intYear > intYearRef + 1) {
			intMonth = 12;
			intYear = intYearRef + 1;
			Toast.makeText(context, getResources().getString(R.string.toast_nodata), Toast.LENGTH_LONG).show();
			return;
		}
		// Storing the new month in the intent keeps getIntent() in step with what is displayed.
		intent.putExtra(MainActivity.EXTRA_YEAR, String.valueOf(intYear));
		intent.putExtra(MainActivity.EXTRA_MONTH, intMonth);
		updateTitle();
		// An AsyncTask cancelled before it finishes skips onPostExecute, and that is what keeps
		// the old month's rows out of the table.
		myTideTask.cancel(false); //a month still loading must not add its rows
		// The old rows go now, so the table stays empty until the new task posts its rows.
		clearTable();
		//update table
		myTideTask = new TideTask();
		myTideTask.execute();
	}
	
	//decrement month button
	public void monthPrev(View v) {
		intMonth--;
		if (intMonth < 1) {
			intMonth = 12;
			intYear --;
		}
		// Mirror of monthNext: stepping below January of intYearRef - 1 pins the view to January
		// of that year and nothing is reloaded.
		if (intYear < intYearRef - 1) {
			intMonth = 1;
			intYear = intYearRef - 1;
			Toast.makeText(context, getResources().getString(R.string.toast_nodata), Toast.LENGTH_LONG).show();
			return;
		}
		intent.putExtra(MainActivity.EXTRA_YEAR, String.valueOf(intYear));
		intent.putExtra(MainActivity.EXTRA_MONTH, intMonth);
		updateTitle();
		myTideTask.cancel(false); //a month still loading must not add its rows
		clearTable();
		//update table
		myTideTask = new TideTask();
		myTideTask.execute();
	}
	
	//update title view with current settings
	private void updateTitle() {
		TextView myTitle = findViewById(R.id.textViewTideTitle); 
		String[] myItems = getResources().getStringArray(R.array.spinner_month); //get month array
		// intMonth is 1-based and the month array is 0-based, so month 1 shows the array's first
		// entry.
		myTitle.setText(strSpot + ", " + myItems[intMonth - 1] + " " + intYear);
	}
	
	//clear table
	private void clearTable() {
		// Child 0 is kept and every later child is removed, from the end down; with one child or
		// none nothing happens.
		if (tideTable.getChildCount() > 1) {
            for (int i = tideTable.getChildCount() - 1; i > 0; i--)
                    tideTable.removeViewAt(i);
		}
	}
	
	//apply time corrections to the row columns, times shifted to another day are put in brackets
	private String[] ComputeCorrection(String[] columns, int[] corr) {
		//get date-time args
		String strDHW1 = columns[0] + " " + ((columns[1].length()==4) ? "0": "") + columns[1];
		String strDLW1 = columns[0] + " " + ((columns[3].length()==4) ? "0": "") + columns[3];
		String strDHW2 = columns[0] + " " + ((columns[5].length()==4) ? "0": "") + columns[5];
		String strDLW2 = columns[0] + " " + ((columns[7].length()==4) ? "0": "") + columns[7];
		//save current day
		String strDay1 = columns[0].substring(6);
		//set formats to interpret
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
		SimpleDateFormat myDayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat myFinalFormat = new SimpleDateFormat("HH:mm");
		try {
			Calendar cal;
			// Placeholders such as ----- or --:-- contain "--" and are left as they are. Example:
			// a high water at 23:50 on day 05 with corr[0] = 20 becomes 00:10 on day 06, so the
			// column reads (00:10).
			if(!strDHW1.contains("--")) {
				cal = Calendar.getInstance();
				cal.setTime(myFormat.parse(strDHW1));
				cal.add(Calendar.MINUTE,corr[0]);
				String strDay2 = myDayFormat.format(cal.getTime());
				columns[1] = myFinalFormat.format(cal.getTime());
				columns[1] = (strDay1.equals(strDay2))?columns[1]:"(" + columns[1] + ")";
			}
			if(!strDLW1.contains("--")) {
				cal = Calendar.getInstance();
				cal.setTime(myFormat.parse(strDLW1));
				cal.add(Calendar.MINUTE,corr[1]);
				String strDay2 = myDayFormat.format(cal.getTime());
				columns[3] = myFinalFormat.format(cal.getTime());
				columns[3] = (strDay1.equals(strDay2))?columns[3]:"(" + columns[3] + ")";
			}
			if(!strDHW2.contains("--")) {
				cal = Calendar.getInstance();
				cal.setTime(myFormat.parse(strDHW2));
				cal.add(Calendar.MINUTE,corr[0]);
				String strDay2 = myDayFormat.format(cal.getTime());
				columns[5] = myFinalFormat.format(cal.getTime());
				columns[5] = (strDay1.equals(strDay2))?columns[5]:"(" + columns[5] + ")";
			}
			if(!strDLW2.contains("--")) {
				cal = Calendar.getInstance();
				cal.setTime(myFormat.parse(strDLW2));
				cal.add(Calendar.MINUTE,corr[1]);
				String strDay2 = myDayFormat.format(cal.getTime());
				columns[7] = myFinalFormat.format(cal.getTime());
				columns[7] = (strDay1.equals(strDay2))?columns[7]:"(" + columns[7] + ")";
			}
				
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return columns;
	}
	
	//return corrections
	private int[] getCorrections(int resource, String spotname) {
		int[] corr = {0,0};
		// The reference spot gets zero offsets without the resource being opened.
		if(spotname.equals(strSpotRef)) return corr; //no corrections if reference spot
		InputStream inputStream = getResources().openRawResource(resource);
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			do
			{
				line = in.readLine();
				if(null != line && !line.startsWith("#")){
					String[] columns = line.split(";"); 
					//sanity check
					if (columns.length < 5) break;
					// Column 0 is the spot name, and columns 1 and 3 are H or L tags whose offsets
					// sit in columns 2 and 4 and go through stringtominutes. Only the first
					// matching line is used.
					if (spotname.equals(columns[0])) {
						if (columns[1].equals("H")) corr[0] = stringtominutes(columns[2]);
						if (columns[1].equals("L")) corr[1] = stringtominutes(columns[2]);
						if (columns[3].equals("H")) corr[0] = stringtominutes(columns[4]);
						if (columns[3].equals("L")) corr[1] = stringtominutes(columns[4]);
						break;
					}
				}
			} while (null != line);
			in.close();
		}  catch (IOException e) {
			e.printStackTrace();
		}
		return corr;
	}
	
	//return moon data
	private HashMap<String, String> getMoons(int resource) {
		HashMap<String, String> moons = new HashMap<String, String>();
		// When no moon resource exists, an empty map is returned, and GetTableRows reads that as
		// having no moon data.
		if (resource == 0) return moons; //return empty if no resource
		InputStream inputStream = getResources().openRawResource(resource);
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			do
			{
				line = in.readLine();
				if(null != line && !line.startsWith("#")){
					String[] columns = line.split(";"); 
					// Keyed by column 0, which GetTableRows looks up with the row's yyyyMMdd date;
					// the time and phase are joined with a semicolon and split apart again there.
					moons.put(columns[0], columns[1] + ";" + columns[2]);
				}
			} while (null != line);
			in.close();
		}  catch (IOException e) {
			e.printStackTrace();
		}
		return moons;
	}
	
	//convert string HH:mm or HH.mm to minutes
	private int stringtominutes(String strCorr) { 
		int multiplier = 1;
		// The sign is read before it is stripped. Example: "-1:30" gives 90 minutes times -1 =
		// -90, and "+0.45" becomes "0:45", giving 45.
		if (strCorr.startsWith("-")) multiplier = -1; //check if negative corr
		int hours = 0;
		int minutes = 0;
		strCorr = strCorr.replace(".", ":"); //replace possible . by :
		strCorr = strCorr.replace("+", ""); //remove + sign
		strCorr = strCorr.replace("-", ""); //remove - sign
		String[] HHmm = strCorr.split(":"); //find hours : minutes pair
		// Text that does not split into exactly two parts gives 0 minutes.
		if (HHmm.length == 2) {
			hours = Integer.parseInt(HHmm[0]);
			minutes = Integer.parseInt(HHmm[1]);
		}
		return multiplier * (hours * 60 + minutes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tide, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_about){
			FragmentManager fm = getFragmentManager();
			AboutDialogFragment about = new AboutDialogFragment();
			about.show(fm, "aboutDialog");
		    return true;
		}
		if(item.getItemId() == R.id.menu_help){
			FragmentManager fm = getFragmentManager();
			HelpDialogFragment help = new HelpDialogFragment();
			help.show(fm, "helpDialog");
		    return true;
		}
		// The up arrow enabled in onCreate closes this activity.
		if(item.getItemId() == android.R.id.home){
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reads the month off the UI thread, then adds the built rows to the table on the UI thread.
	 */
	private class TideTask extends AsyncTask<Void, Void, ArrayList<TableRow>> {

		@Override
		protected ArrayList<TableRow> doInBackground(Void... params) {
			//do background work
			return GetTableRows();
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<TableRow> result) {
			//update UI
			if (result.size() < 2) { //check if text can be parsed
				Toast.makeText(context, getResources().getString(R.string.toast_nodata), Toast.LENGTH_LONG).show();
				return;
			}
			// corr and strSpotRef here are the values that GetTableRows set in the background for
			// this month.
			if (!strSpot.equals(strSpotRef)) {
				Toast.makeText(context, getResources().getString(R.string.toast_corr) + "\n"
						+ getResources().getString(R.string.hw) + " " + corr[0] + " min, "
						+ getResources().getString(R.string.lw) + " " + corr[1] + " min\n"
						+ "(" + strSpotRef + ")", Toast.LENGTH_LONG).show();
			}
			for (TableRow row: result) {
				tideTable.addView(row);
			}
		}
	}
	
	//background work
	private ArrayList<TableRow> GetTableRows() {
		ArrayList<TableRow> rows = new ArrayList<TableRow>();
		String strTideYear = "";
		String strCorrYear = "";
		// The region is chosen by a substring test against a semicolon-joined list, so any spot
		// name found inside the list matches. Those spots get a fixed reference spot and a region
		// letter in the resource names, and every other spot keeps the strSpotRef from the intent.
		if ("Cadzand;Zeebrugge;Oostende;Breskens;Westkapelle".contains(strSpot)) {
			strSpotRef = "Cadzand";
			strTideYear = "tidec" + intYear;
			strCorrYear = "corrc" + intYear;
		}
		else if ("Wemeldinge;Goese Sas;Yerseke;Gorishoek;Kats".contains(strSpot)) {
			strSpotRef = "Wemeldinge";
			strTideYear = "tidew" + intYear;
			strCorrYear = "corrw" + intYear;
		}
		else {
			strTideYear = "tide" + intYear;
			strCorrYear = "corr" + intYear;
		}
		// getIdentifier returns 0 for a name that is not found. The tide and correction resources
		// are required, and the moon resource is optional.
		int tideIdentifier = getResources().getIdentifier(strTideYear, "raw", getPackageName());
		int corrIdentifier = getResources().getIdentifier(strCorrYear, "raw", getPackageName());
		int moonIdentifier = getResources().getIdentifier("moon" + intYear, "raw", getPackageName());
		String[] moons = getResources().getStringArray(R.array.spinner_moon);
		if (tideIdentifier == 0 || corrIdentifier == 0) return rows;  //return empty if raw not found
		corr = getCorrections(corrIdentifier, strSpot);
		// Example: month 3 gives a number ending in 03, the same text as the yyyyMM start of
		// column 0.
		String strFilter = String.valueOf(intYear * 100 + intMonth);
		//set default locale to english
		Locale.setDefault(new Locale("en"));
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat myDayFormat = new SimpleDateFormat("E");
		Calendar cal = Calendar.getInstance();
		HashMap<String, String> moon = getMoons(moonIdentifier);
		//stream text file
		InputStream inputStream = getResources().openRawResource(tideIdentifier);
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		//weekday and moon values carry over between rows
		String strDay = "";
		String strMoon = "?", strMoonTime = "?";
		//read until the end of the file or until 31 days have been added
		int i = 0;
		// Comment lines and lines from other months go round again through continue without being
		// counted, while end of file or an IOException reaches the break.
		while (i < 31) {
			try {
				 if ((line = in.readLine()) != null) {
					if (line.length() != 0 && !line.startsWith("#")) {
						// Short lines are padded to nine fields, and the missing ones get the
						// placeholders below.
						String[] columns = Arrays.copyOf(line.split(";"), 9);
						columns[0] = columns[0].trim();
						// Only lines whose first six date characters equal the year and month
						// filter become rows.
						if (columns[0].substring(0, 6).equals(strFilter)) {
							columns[1] = (columns[1] != null)?columns[1].trim():"-----";
							columns[2] = (columns[2] != null)?columns[2].trim():"---";
							columns[3] = (columns[3] != null)?columns[3].trim():"-----";
							columns[4] = (columns[4] != null)?columns[4].trim():"---";
							columns[5] = (columns[5] != null)?columns[5].trim():"-----";
							columns[6] = (columns[6] != null)?columns[6].trim():"---";
							columns[7] = (columns[7] != null)?columns[7].trim():"--:--";
							columns[8] = (columns[8] != null)?columns[8].trim():"---";
							//correct the extracted values
							columns = ComputeCorrection(columns, corr);
							//get weekday
							boolean weekend = false;
							String strMoonPhase;
							try {
								cal.setTime(myFormat.parse(columns[0]));
								strDay = myDayFormat.format(cal.getTime()).substring(0,3).toLowerCase();
								weekend = strDay.equals("sat") || strDay.equals("sun");
								strDay = getResources().getString(getResources().getIdentifier("W" + strDay, "string", getPackageName()));
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							//get moon phase
							if (moon.size() > 0) {
								String strAll = moon.get(columns[0]);
								if (strAll != null) {
									String[] moonData = strAll.split(";");
									strMoonTime = moonData[0];
									strMoonPhase = moonData[1];
									if (strMoonPhase.equals("0") || strMoonPhase.equals("1") || strMoonPhase.equals("2") || strMoonPhase.equals("3")) {
										strMoon = moons[Integer.parseInt(strMoonPhase)];
									}
									else {
										strMoonTime = "";
										strMoon = "";
									}
								}
								else {
									strMoonTime = "";
									strMoon = "";
								}
							}
							//add row
							//add to row
							TableRow trHigh = new TableRow(this);
							// Both rows of a day use i, so shading alternates per day, not per
							// row.
							trHigh.setBackgroundColor((i%2==0)?Color.WHITE:0xffeeeeee);
							TextView tvDate = new TextView(this);
							tvDate.setPadding(5, 0, 0, 0); //add padding on left
							tvDate.setText(columns[0].substring(6) + " " + strDay); //only insert day
							tvDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							if (weekend) tvDate.setTypeface(null, Typeface.BOLD);
							trHigh.addView(tvDate);
							TextView tvHighTime = new TextView(this);
							tvHighTime.setText(columns[1]);
							tvHighTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							tvHighTime.setGravity(Gravity.CENTER_HORIZONTAL);
							trHigh.addView(tvHighTime);
							TextView tvHighHeight = new TextView(this);
							// A trailing "<" marks a height: the mark is stripped and the text
							// turns red for high water and green for low water.
							if (columns[2].endsWith("<")) {
								columns[2] = columns[2].replace("<", "");
								tvHighHeight.setTextColor(Color.RED);
							}
							tvHighHeight.setText(columns[2]);
							tvHighHeight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							tvHighHeight.setGravity(Gravity.CENTER_HORIZONTAL);
							trHigh.addView(tvHighHeight);
							TextView tvLowTime = new TextView(this);
							tvLowTime.setText(columns[3]);
							tvLowTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							tvLowTime.setGravity(Gravity.CENTER_HORIZONTAL);
							trHigh.addView(tvLowTime);
							TextView tvLowHeight = new TextView(this);
							if (columns[4].endsWith("<")) {
								columns[4] = columns[4].replace("<", "");
								tvLowHeight.setTextColor(Color.GREEN);
							}
							tvLowHeight.setText(columns[4]);
							tvLowHeight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							tvLowHeight.setGravity(Gravity.CENTER_HORIZONTAL);
							trHigh.addView(tvLowHeight);
							rows.add(trHigh);
							//add moon to row
							TableRow trLow = new TableRow(this);
							trLow.setBackgroundColor((i%2==0)?Color.WHITE:0xffeeeeee);
							TextView tvMoonPhase = new TextView(this);
							tvMoonPhase.setPadding(5, 0, 0, 0); //add padding on left
							tvMoonPhase.setText(strMoon + " " + strMoonTime);
							tvMoonPhase.setTextColor(Color.BLUE);
							tvMoonPhase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
							trLow.addView(tvMoonPhase);
							TextView tvHighTime2 = new TextView(this);
							tvHighTime2.setText(columns[5]);
							tvHighTime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							tvHighTime2.setGravity(Gravity.CENTER_HORIZONTAL);
							trLow.addView(tvHighTime2);
							TextView tvHighHeight2 = new TextView(this);
							if (columns[6].endsWith("<")) {
								columns[6] = columns[6].replace("<", "");
								tvHighHeight2.setTextColor(Color.RED);
							}
							tvHighHeight2.setText(columns[6]);
							tvHighHeight2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
							tvHighHeight2.setGravity(Gravity.CENTER_HORIZONTAL);
							trLow.addView(tvHighHeight2);
							TextView tvLowTime2 = new TextView(this);
							tvLowTime2.setText(columns[7]);
							tvLowTime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
							tvLowTime2.setGravity(Gravity.CENTER_HORIZONTAL);
							trLow.addView(tvLowTime2);
							TextView tvLowHeight2 = new TextView(this);
							if (columns[8].endsWith("<")) {
								columns[8] = columns[8].replace("<", "");
								tvLowHeight2.setTextColor(Color.GREEN);
							}
							tvLowHeight2.setText(columns[8]);
							tvLowHeight2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
							tvLowHeight2.setGravity(Gravity.CENTER_HORIZONTAL);
							trLow.addView(tvLowHeight2);
							rows.add(trLow);
							// i counts days, not rows, so the cap of 31 allows up to 62 rows.
							i++;
						}
					}
					continue;
				 }
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

}
