package org.ralrevel.android.lw.shockdomcalendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

/**
 * The settings screen that the wallpaper picker opens: its checkboxes write the preferences file
 * that the engine reads, and the market button opens the app's market page.
 */
public class ShockdomCalendarSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesName(getString(R.string.shared_prefs_name));
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.preferences);

		findViewById(R.id.settings_ib_market).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_link))));
			}
		});
	}
}
