/*
 * Wraps the private "settings" preferences. getInstance builds a new wrapper on each call, bound
 * to the application context rather than the caller. Ads count as enabled until the key is stored.
 */
package lotus.studio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public class AppSettings {
	private final SharedPreferences preferences;

	private AppSettings(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	public static AppSettings getInstance(Context context) {
		return new AppSettings(context);
	}

	public boolean isAdsEnabled() {
		return preferences.getBoolean("ads_enabled", true);
	}
}
