// Stand-in for the maker's shared logging library, which no registry serves: writes to Android's log.
package common.android.base.logging;

import android.util.Log;

public class Logger {
	
	public static void error(String message) {
		Log.e("Logger", message);
	}
	
}
