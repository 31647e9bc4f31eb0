/*
 * Shows a full-screen recommendation image that closes when tapped. onCreate picks a stored file
 * name from preferences by the user's language choice, loads that file from the app's private
 * storage through getImageBitMapFromFile, and puts the decoded bitmap in the image view; a click
 * on the image finishes the activity.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

public class RecommendScreen extends Activity {
	private Context mContext;
	
	private ImageView mRecommendImg;
	private Button mEnterBtn;
	
	private static final String TAG = "epg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		CommTools.setFullScreen(this);
		setContentView(R.layout.app_recommend_screen);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		
		mRecommendImg = (ImageView) findViewById(R.id.app_recommend_screen_img);
		mEnterBtn = (Button) findViewById(R.id.app_recommend_screen_enter_btn);
		
		EpgSharedPreferences pref = new EpgSharedPreferences(mContext);
		String imgUrl = "";
		// The image name comes from preferences; which one is used depends on the user's language
		// choice, not the device locale.
		if(!CommTools.isZhUserSelect(mContext)) {
			imgUrl = pref.getEnRecommendImageUrlValue();
		} else {
			imgUrl = pref.getCnRecommendImageUrlValue();
		}
		// If the file is missing or cannot be decoded the bitmap is null, and setImageBitmap(null)
		// leaves the view empty rather than failing.
		Bitmap bitMap = getImageBitMapFromFile(imgUrl);
		mRecommendImg.setImageBitmap(bitMap);
		
		mRecommendImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext was set to this activity in onCreate, so the cast always holds.
				Activity activity = (Activity) mContext;
				activity.finish();
			}
		});
	}
	
	/**
   	 * Gets the image bit map from file.
   	 *
   	 * @param fileName the file name
   	 * @return the image bit map from file
   	 */
   	private Bitmap getImageBitMapFromFile(String fileName) {
   		// openFileInput resolves a plain name inside the app's private files directory; a missing
   		// file is only logged and leaves fis null, so the method returns null.
   		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			Log.e(TAG, ""+e);
		}
   	
   		Bitmap bitMap = null;
   		if (fis != null) {
   			// decodeStream returns null for data it cannot read, and the stream is closed either
   			// way.
   			bitMap = BitmapFactory.decodeStream(fis);
   			try {
   				fis.close();
   			} catch (IOException e) {
   				Log.e(TAG, ""+e);
   			}
   		}
		return bitMap;
	}
}
