package com.quavebex.lavoro.free;

import android.content.Context;

public final class LocaleManager {

	private LocaleManager() {
	}

	/**
	 * The country code of the current locale, such as "IT", "FR", "DE" or "US".
	 */
	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
