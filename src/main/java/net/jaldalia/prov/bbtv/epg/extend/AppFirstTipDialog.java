/*
 * Activity that shows a tip layout under a localized title and closes itself when its confirm
 * button is pressed; it stores and returns nothing.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.jaldalia.prov.bbtv.epg.R;

public class AppFirstTipDialog extends Activity{
	
	private static final String TAG = "epg";
		
	private Context mContext;
	private Button mSureBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.app_first_tip_dialog);
		setTitle(R.string.app_first_tip_title);
		mSureBtn = (Button) findViewById(R.id.app_first_tip_dialog_sure_btn);
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				// The stored context is this same activity, so the cast and finish end the tip
				// screen.
				Activity root = (Activity)mContext;
				root.finish();
			}
		});		
	}
}
