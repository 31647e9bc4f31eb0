/*
 * Lets the user pick how an alarm alerts them from five radio rows, and for the fifth row pick a
 * personal .mp3 from MEDIA_PATH in a dialog. The chosen row index and sound file name are read
 * from the "bbtv_epg" preferences when the list is built. They are kept in the alarmMode and
 * personalSound fields while the screen is open and written back only in onDestroy. The song
 * dialog is filled by updateSongList, which also rebuilds SongMap so that dialog row n maps to
 * SongMap key n-1. Tapping a song previews it through the one shared MediaPlayer, and the OK
 * button copies the tapped row into personalSound.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.util.AlarmAlertSettingListAdapter;
import net.jaldalia.prov.bbtv.epg.util.SongListAdapter;

public class AlarmAlertSetting extends Activity {
	private SongListAdapter songListAdapter;
	private AlarmAlertSettingListAdapter listAdapter;
	/**
	 * One player serves every preview; it is reset before each new source and when the dialog
	 * closes, and released in onDestroy, after which it cannot be used again.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * Row index of the chosen alert mode, 0 to 4 in titleArray order; 0 when nothing is stored
	 * yet.
	 */
	private int alarmMode;
	private String personalSound;
	private static final String MEDIA_PATH = "/sdcard/music/";
	private Context ctx;
	private Context mContext;
	private Resources res;
	private Dialog dialog;
	private int songPosition;
	/**
	 * Maps a zero-based file index to an .mp3 name; it is replaced on every updateSongList call,
	 * so it matches the dialog built last.
	 */
	private Map SongMap;
	private ProgressDialog processDialog;
	/**
	 * Index of the fifth title, setting_pensonal, in titleArray; clicking that row opens the song
	 * dialog.
	 */
	private final static int PERSONAL_SOUND = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		res = this.getResources();
		 // The order here fixes the meaning of each stored alarm_mode value: setting_all is 0, and
		 // so on through setting_pensonal at 4.
		 String[] titleArray = {
					res.getString(R.string.setting_all),
					res.getString(R.string.setting_vibrate),
					res.getString(R.string.setting_led),
					res.getString(R.string.setting_sound),
					res.getString(R.string.setting_pensonal)
				};
			ctx = this;
		 
			setContentView(R.layout.alarmalertsettinglist);
			
		    this.initial();
		    this.initialTopBarDar();
			this.initialSettingList(titleArray);
			this.initBottomBtn();
	}
	
	public void initial(){
		songPosition = 0;
	}
	
	public void initialTopBarDar() {
		TextView TopBarDateText01 = (TextView) this.findViewById(R.id.AlarmAlertSettingTopBarText);
		TopBarDateText01.setText(CommTools.getNowDateFormatString(mContext));
	}

	private void initialSettingList(String[] titleArray) {
		ListView AlarmAlertSettingListView = (ListView) findViewById(R.id.AlarmAlertSettingListView01);
		// 0000 is an octal literal equal to 0.
		AlarmAlertSettingListView.setCacheColorHint(0000);

		List<Map<String, Object>> AlarmAlertSettingList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titleArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", titleArray[i]);
			map.put("image", R.drawable.btn_radio);
			AlarmAlertSettingList.add(map);
		}

		listAdapter = new AlarmAlertSettingListAdapter(this, AlarmAlertSettingList,
				R.layout.alarmalertsettinglistitem, new String[] { "title", "image" },
				new int[] { R.id.AlarmAlertSettingTextView01, R.id.AlarmAlertSettingRadio });
		// Mode 0 is Context.MODE_PRIVATE; with no stored values the first row is active and
		// personalSound is empty.
		SharedPreferences setting = getSharedPreferences("bbtv_epg", 0);
		alarmMode = setting.getInt("alarm_mode",0);
		listAdapter.setActiveOption(alarmMode);
		personalSound = setting.getString("personal_sound", "");
		
		AlarmAlertSettingListView.setAdapter(listAdapter);
		AlarmAlertSettingListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int settingPosition, long arg3) {
						listAdapter.setActiveOption(settingPosition);
						listAdapter.notifyDataSetChanged();
						
						// Set on every row click, including the personal sound row even if its
						// dialog is then cancelled; it is saved only when onDestroy runs.
						alarmMode = settingPosition;
						Log.i("alarmMode",settingPosition+"|"+alarmMode);
						
						if (settingPosition == PERSONAL_SOUND) {
							// The directory scan below runs on the UI thread, and this progress
							// dialog is dismissed just before the song dialog is shown.
							displayLoadingBar();
								LayoutInflater factory = (LayoutInflater)ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
								View textEntryView = factory.inflate(R.layout.songlist, null);
								dialog = new Dialog(ctx);
								dialog.setContentView(textEntryView, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								dialog.setTitle(res.getString(R.string.setting_title));

								ListView SongListView01 = (ListView) textEntryView.findViewById(R.id.SongListView01);
								SongListView01.setCacheColorHint(0000);

								List<Map<String, Object>> songList = new ArrayList<Map<String, Object>>();
								songList = updateSongList();
								songListAdapter = new SongListAdapter(ctx, songList,
										R.layout.songlistitem, new String[] { "title", "image" },
										new int[] { R.id.SongTextView01, R.id.SongRadio });

								// Marks the row whose name equals the last confirmed sound, so
								// reopening the dialog shows that choice.
								songListAdapter.setPersonalSound(personalSound);
								SongListView01.setAdapter(songListAdapter);
								SongListView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {

										// Returns the player to its idle state so setDataSource
										// can be called again, and stops any preview already
										// playing.
										mp.reset();

										// position 0 is the default sound entry, songs start at 1
										// and songPosition keeps the picked row.
										songPosition = position;
										if (position > 0) {
											// For example, tapping row 3 reads SongMap key 2, the
											// third .mp3 found.
											String music = (String) SongMap.get(songPosition-1);
											songListAdapter.setPersonalSound(music);
											songListAdapter.notifyDataSetChanged();
											try {
												mp.setDataSource(MEDIA_PATH+music);
												mp.prepare();
												mp.start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}else{
											songListAdapter.setPersonalSound("");
											songListAdapter.notifyDataSetChanged();

										}

									}

								});
								dismissLoadingBar();
								dialog.show();
								Button songButton01 = (Button) textEntryView.findViewById(R.id.song_button1);	
								songButton01.setOnClickListener(new View.OnClickListener(){
								    public void onClick(View v) {
								    	// OK keeps the last tapped row: for row 0 personalSound
								    	// becomes empty, otherwise it takes that row's file name.
								    	if(songPosition>0){
								    		personalSound = (String) SongMap.get(songPosition-1);
								    	}else{
								    		personalSound = "";
								    	}
								    	dialog.dismiss();
								    	mp.reset();
								    }
								});
								Button songButton02 = (Button) textEntryView.findViewById(R.id.song_button2);	
								songButton02.setOnClickListener(new View.OnClickListener(){
								    public void onClick(View v) {
								    	// Cancel leaves personalSound as it was, though alarmMode
								    	// already holds 4 from the row click.
								    	dialog.dismiss();
								    	mp.reset();
								    }
								});
							
						}
					}
				});
	}
	
	/**
	 * Builds the rows for the song dialog: a default-sound row first, then one row per .mp3 file,
	 * refilling SongMap in the same order. When MEDIA_PATH does not exist a toast is shown and
	 * only the default row is returned; an exception is logged and the rows built so far are
	 * returned.
	 */
	public List updateSongList() {
		List songList = new ArrayList<Map<String, Object>>();
		try {
				SongMap = new HashMap<Integer,String>();
				SongMap.clear();
				
				File home = new File(MEDIA_PATH);
			
				Map map = new HashMap<String,Object>();
				map.put("title",res.getString(R.string.default_sound));
				map.put("image",R.drawable.btn_radio);
				songList.add(map);
				
				if (home.exists()){
					// Only names ending in lowercase ".mp3" pass Mp3Filter, and the counter i
					// keeps each SongMap key one below its list row.
					if (home.listFiles(new Mp3Filter()).length > 0) {
						int i = 0;
						for (File file : home.listFiles(new Mp3Filter())){
							map = new HashMap<String,Object>();
							map.put("title",file.getName());
							map.put("image",R.drawable.btn_radio);
							songList.add(map);
							SongMap.put(i,file.getName());
							i = i + 1;
							}
					}
			}else{
				displayToast();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songList;
	}
	
	 /**
	  * Stores the new dialog in processDialog so dismissLoadingBar can close it; dismissLoadingBar
	  * needs this to have run first.
	  */
	 public void displayLoadingBar(){
	    	processDialog = new ProgressDialog(this);
	    	processDialog.setTitle(res.getString(R.string.process_title));
	    	processDialog.setMessage(res.getString(R.string.process_message));
	    	processDialog.setIndeterminate(true);
	        processDialog.show();
	  }
	  
	  public void dismissLoadingBar(){
		  processDialog.dismiss();
	  }
	
	  public void displayToast(){	
		  Toast.makeText(this,res.getString(R.string.default_sound_path),Toast.LENGTH_LONG).show();
	  }
	  
	  class Mp3Filter implements FilenameFilter {   
		  public boolean accept(File dir, String name) {         
			  // The check is case-sensitive: "a.mp3" passes, "a.MP3" does not.
			  return (name.endsWith(".mp3"));   
		  }   
	 }  
	  
	  @Override
	  protected void onDestroy() {
	  	super.onDestroy();
	  	// Settings are saved here rather than on each click, so they persist once the activity is
	  	// destroyed, for example after the back button calls finish.
	  	mp.release();
		SharedPreferences setting = getSharedPreferences("bbtv_epg", 0);
		SharedPreferences.Editor editor = setting.edit();
		
		editor.putInt("alarm_mode", alarmMode);
		editor.putString("personal_sound", personalSound);
		// commit writes the values synchronously before onDestroy returns.
		editor.commit();
	  }
	  
	  
		private void initBottomBtn() {
			Button backBtn = (Button)findViewById(R.id.manager_list_foot_back_btn);
			Button helpBtn = (Button)findViewById(R.id.manager_list_foot_help_info_btn);
			
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Activity activity = (Activity)(mContext);
					activity.finish();
				}
			});
			helpBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ctx, Help.class);
					startActivityForResult(intent, 0);
				}
			});
		}
}
