/*
 * Shows the emergency-numbers layout activity_sos and does nothing else; the SOS button on the
 * main screen starts it.
 */
package be.solvetra.zeelandtidetable;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the emergency numbers at sea.
 */
public class SOSActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
    }
}
