/*
 * Shows a two-row radio list, Chinese then English, and marks the row matching the stored language
 * code. Tapping a row saves its code through EpgSharedPreferences and applies it at once with
 * CommTools.changeLocalLanguage, then moves the radio mark to that row.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.extend.LanguageSettingsAdapter;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

/**
 * 語言設定
 */
public class LanguageSettingsActivity extends Activity {

	private static final String TAG = "epg";

	private Context mContext;
	private ListView mListView;
	private EpgSharedPreferences mEpgSharedPreferences;
	private LanguageSettingsAdapter mAdapter;
	/**
	 * Stored language codes; the click handler writes the same strings as literals, so changing
	 * one here means changing both.
	 */
	public static final String ZH = "ZH";
	public static final String EN = "EN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.language_settings_layout);
		TextView languageSettingsTopBarText = (TextView) this.findViewById(R.id.LanguageSettingsTopBarText);
        // The top bar shows the current date as formatted by CommTools.
        languageSettingsTopBarText.setText(CommTools.getNowDateFormatString(mContext));
		mListView = (ListView) this.findViewById(R.id.LanguageSettingsListView);
		mEpgSharedPreferences = new EpgSharedPreferences(mContext);
		initBottomBtn();
		 // Row order fixes the mapping used below: row 0 is ZH and row 1 is EN.
		 List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); 
		 Map<String, Object> map = new HashMap<String, Object>();
		 map.put("title", "中文");
	     map.put("image", R.drawable.btn_radio);
	     data.add(map);
	     
	     map = new HashMap<String, Object>();
		 map.put("title", "English");
	     map.put("image", R.drawable.btn_radio);
	     data.add(map);
	     
	     mAdapter = new LanguageSettingsAdapter(mContext, data,
	    		 R.layout.language_settings_row,
	    		 new String[] { "title", "image" },
	    		 new int[] { R.id.language_settings_row_title, R.id.language_settings_row_radio_image });
		
		// A stored value that is neither code leaves no row marked.
		String lang = mEpgSharedPreferences.getLanguageSettingsValue();
		if (lang.equals(ZH)) {
			mAdapter.setActiveOption(0);
		} else if(lang.equals(EN)) {
			mAdapter.setActiveOption(1);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A position other than 0 or 1 leaves lang empty and saves nothing; with two rows
				// this cannot happen.
				String lang = "";
				if(position == 0) {
					lang = "ZH";
                    changeLocalLanguage(lang);
				} else if(position == 1) {
					lang = "EN";
                    changeLocalLanguage(lang);
				}
				Log.d(TAG, "lang = " + lang);
				
				mAdapter.setActiveOption(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Gives the same two labels as the rows built in onCreate, in the same order, as plain
	 * strings.
	 */
	private List<String> getData() {

        List<String> data = new ArrayList<String>();
        data.add("中文");
        data.add("English");

        return data;
    }
	
	private void initBottomBtn() {
		Button helpBtn = (Button)findViewById(R.id.manager_list_foot_help_info_btn);
		
		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Help.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Finishes this instance and then starts a new one, so the layout is inflated again.
	 */
	private void refresh() {
		finish();
		Intent myIntent = new Intent(this, LanguageSettingsActivity.class);
		startActivity(myIntent);
	}

    /**
     * Saves the code first and then applies it, so the stored value is set before the language
     * change runs.
     */
    private void changeLocalLanguage(String lang) {
    	 mEpgSharedPreferences.saveSelectLanguageSettingsValue(lang);
    	 CommTools.changeLocalLanguage(mContext, lang);
    }
}
