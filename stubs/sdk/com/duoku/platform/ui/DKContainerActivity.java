/* Stand-in for the Duoku platform SDK: its login screen, run by DkPlatform.invokeActivity. */
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
