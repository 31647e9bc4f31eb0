/*
 * Shows the about layout, fills its version label from CommTools and closes the activity when the
 * back button is tapped; it keeps no state of its own.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

/**
 * About screen with the app version; its button closes it.
 */
public class AboutMe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme);
		TextView versionText = (TextView) findViewById(R.id.about_me_app_version_info);
		versionText.setText(CommTools.getAppEpgVersionInfo(this));
		Button backBtn = (Button) findViewById(R.id.about_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing ends this screen, so the activity that opened it shows again.
				finish();
			}
		});
	}
}
