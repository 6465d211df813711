/* Stand-in for the Duoku platform SDK: its pay centre, run by DkPlatform.invokeActivity. */
package com.duoku.platform.ui;

import android.app.Activity;

public class DKPaycenterActivity extends Activity {
}
