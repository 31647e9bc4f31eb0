/*
 * Shows the help layout with the version line from CommTools and an OK button that finishes the
 * activity.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

/**
 * Help screen with the app version; its button closes it.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		TextView versionText = (TextView) findViewById(R.id.help_app_version_info);
		versionText.setText(CommTools.getAppEpgVersionInfo(this));
		// Here the closing button is help_ok, and its click ends the activity the same way.
		Button okBtn = (Button) findViewById(R.id.help_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
