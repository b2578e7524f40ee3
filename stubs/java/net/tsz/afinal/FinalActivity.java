// Stands in for afinal's FinalActivity; the app has no @ViewInject fields, so injection does nothing.
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
	public static void initInjectedView(Activity activity) {
	}
}
