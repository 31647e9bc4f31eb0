/*
 * Runs an electronic programme guide screen. It loads the EPG XML on a background task, caches
 * channel icons, and shows every channel in a grid sorted by number; a type dialog narrows this to
 * one type's channels, each listed with the programme now on air. Tapping a channel loads three
 * days of schedules in the background and swaps the grid for today, tomorrow and day-after lists,
 * chosen through bottom buttons or an overlay balloon. Programme taps open a reminder, search and
 * share dialog, and alarms are set through AlarmManager. When a remote token is stored,
 * long-presses and buttons send a channel change through StbRemoteControl. mEpg, mTypeNumber,
 * mWhoClickedInt and the static channelNo carry state between the dialogs, tasks and key handling.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.jaldalia.prov.bbtv.epg.extend.AppFirstTipDialog;
import net.jaldalia.prov.bbtv.epg.extend.ChannelAdapter;
import net.jaldalia.prov.bbtv.epg.extend.PreReminderSetBtnOnClickListener;
import net.jaldalia.prov.bbtv.epg.extend.PromoteVideoAdapter;
import net.jaldalia.prov.bbtv.epg.extend.RecommendScreen;
import net.jaldalia.prov.bbtv.epg.extend.SubTypeChannelAdapter;
import net.jaldalia.prov.bbtv.epg.extend.ThreeDaysScheduleAdapter;
import net.jaldalia.prov.bbtv.epg.extend.database.ChannelDao;
import net.jaldalia.prov.bbtv.epg.extend.icon.ChannelIcon;
import net.jaldalia.prov.bbtv.epg.extend.icon.RecommendImage;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.remote.StbRemoteControl;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.Channel;
import net.jaldalia.prov.bbtv.epg.extend.xml.ChannelSchedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.ComparatorChannel;
import net.jaldalia.prov.bbtv.epg.extend.xml.Epg;
import net.jaldalia.prov.bbtv.epg.extend.xml.Recommend;
import net.jaldalia.prov.bbtv.epg.extend.xml.Schedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.Type;
import net.jaldalia.prov.bbtv.epg.extend.xml.XmlOperater;
import net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.News;
import net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.PromoteVideo;
import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;
import net.jaldalia.prov.bbtv.epg.listener.CreateAlarmButtonOnClickListener;
import net.jaldalia.prov.bbtv.epg.listener.SearchProgramButtonOnClickListener;
import net.jaldalia.prov.bbtv.epg.listener.ShareButtonOnClickListener;
import net.jaldalia.prov.bbtv.epg.util.ScheduleListAdapter;

public class HkbnEpg extends Activity {
	
	private static final String TAG = "epg";
	
	/**
	 * onActivityResult reacts to this request code alone, saving the new language and restarting
	 * the activity.
	 */
	public static final int REQUEST_CODE_LANGUAGE_SETTINGS = 500;
	
	private Context mContext;
	private ProgressDialog mProcessDialog;
	private TextView mPromptChangeChannelStaticTxt;
	private Animation mAnimationFade;
	private Animation mAnimationShake;
	private Animation mAnimationBlink;
	private HkbnEpgDbHelper dbHelper;
	/**
	 * Toggle for the day-choice balloon: true means the next click shows it. notDisplayOverlayPop
	 * sets it back to true. Being static, it keeps its value across new instances of the activity,
	 * such as the one refresh() starts.
	 */
	private static boolean is3DFirst = true;
	/**
	 * Channel number of the last grid or list click or long-press. The reminder lookup, the alarm
	 * listeners and the share listener read it; it is written only through setStaticChannelNo.
	 */
	private static int channelNo;
	/**
	 * Assigned only in initialTopBarDar. createOneTimeAlarm formats with it, so initial() must
	 * have run before any alarm is created.
	 */
	private SimpleDateFormat fullFormat;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat monthFormat;
	private SimpleDateFormat yearFormat;
	private static final int NOTHING_CLICKED = 0;
	private static final int GENERAL_GRID_VIEW_CLICKED = 1;
	private static final int SUB_TYPE_LIST_VIEW_CLICKED = 2;
	/**
	 * Records which view started the last three-day load, so the load task knows which view to
	 * show again when the channel has no schedule for today. The task resets it to NOTHING_CLICKED
	 * after using it.
	 */
	private int mWhoClickedInt = NOTHING_CLICKED;
	private XmlOperater mXmlOperater;
	/**
	 * Written on a background thread by UpdateEpgXmlAsyncTask. It stays null until that finishes,
	 * and also when the XML can't be read, so handlers that may run early check it for null.
	 */
	private Epg mEpg;
	/**
	 * Index picked in the type dialog. 0 means all channels in the grid; a value n of 1 or more
	 * selects type n-1 of mEpg's type list, because dialog item 0 is the extra all-channels entry.
	 */
	private int mTypeNumber;
	private boolean mIsLoading = false;
	
	private Timer mPromoteVideoTimer;
	private TimerTask mPromoteVideoTimerTask;
	/**
	 * One bean per promote-video news item, in the same order as the news list. Placeholders are
	 * added first, then UpdatePromoteVideoImageAsyncTask replaces them by index as images
	 * download.
	 */
	private List<VideoImgBean> mPromoteVideoImgBeanList = new ArrayList<VideoImgBean>();
	/**
	 * Set true when the image download task ends; the one-second refresh timer cancels itself once
	 * it sees true.
	 */
	private boolean mIsUpdatePromoteVideoImage = false;
	
	private GridView mGridView;
	private ListView mTodayListView;
	private ListView mTomorrowListView;
	private ListView mDayAfterTomorrowListView;
	
	private ListView mSubTypeChannelListView;
	private FrameLayout mThreeDaysListLikeTapFrameLayout;
	private ScheduleListAdapter listItemAdapterToday;
	private SimpleAdapter listItemAdapterTomorrow;
	private SimpleAdapter listItemAdapterDayAfterTomorrow;
	private int number = 0;
	
	/**
	 * Channel from the last normal click. The change-channel bottom button and the top-bar logo
	 * long-press send this number to the set-top box.
	 */
	private int mCurSelectChannelNoOnItemClick;
	/**
	 * Channel waiting on the adult-content question from the grid; the yes button loads its
	 * schedule.
	 */
	private int mCurSelectChannelNoInGirdView;
	/**
	 * Channel waiting on the change-channel question raised by a long-press.
	 */
	private int mCurSelectChannelNoOnItemLongClick;

	private int channelNoChannelAdapterConvertViewId;
	private EpgSharedPreferences mEpgSharedPreferences;
	private ChannelIcon mChannelIcon;
	private Button mSearchTypeBottomBtn;
	private Button mChangeChannelBottomBtn;
	private StbRemoteControl mStbRemoteControl;
	private ImageView mTopBarLogoChannelImg;
	private ImageView mTopBarLogoImg;
	/**
	 * Bottom-bar modes handled by changeLayoutBottomBtn. Each constant selects one set of visible
	 * buttons.
	 */
	private final static int BOTTOM_BTN_LAYOUT_TYPE_T_P_L_CL_I = 0;
	private final static int BOTTOM_BTN_LAYOUT_TYPE_T_CC = 1;
	private final static int BOTTOM_BTN_LAYOUT_TYPE_T_ONE3D_CC = 2;
	private final static int BOTTOM_BTN_LAYOUT_TYPE_T_TDY_TRW_DAT = 3;
	private GridView mPromoteVideoGridView;
	
	/**
	 * Labels of the type dialog, rebuilt each time it opens. Index 0 is the all-channels label,
	 * and index i above 0 matches type i-1.
	 */
	private String[] mShowAllChannelTypeDialogListItems;
	private AlertDialog mSelectChannelActionAlertDialog;
	
	/**
	 * Applies the saved language, inflates the layout and seeds the channel database on first run.
	 * Without a network it shows the no-network dialog and wires only the bottom buttons. With a
	 * network it starts the EPG load behind a loading dialog and wires the grid, sub-type list and
	 * day lists. The EPG loads in the background while the rest of setup continues here, so none
	 * of these steps may read mEpg before the task ends.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// The locale is set before setContentView so the inflated layout picks up strings in the
		// user's language.
		CommTools.changeUserLocalLanguage(mContext);
		
		setContentView(R.layout.main);
	
		// Creates mEpgSharedPreferences and mXmlOperater. Both are used just below, so this call
		// has to come first.
		initPreExtend();
		
		boolean isFirst = mEpgSharedPreferences.getAppFirstPromptValue();
		Log.i(TAG, "app isFirst: " + isFirst);
		// First-run branch. The flag is cleared at once so the branch runs only one time. The
		// default language is taken from the system locale ("ZH" or "EN"), the tip screen opens,
		// and the asset file's channels are copied into the channel database.
		if(isFirst) {
			mEpgSharedPreferences.saveAppFirstPromptValue(false);
			{
				/* First Tips */
				String lang;
				if(CommTools.isZhSystem(mContext)) {
					lang = "ZH";
				} else {
					lang = "EN";
				}
				mEpgSharedPreferences.saveLanguageSettingsValue(lang);
				openAppFirstTipDialog();
				
				/* Asset file default channel data */
				Epg epg = mXmlOperater.getEpgFromAssetFile();
				if(epg!=null) {
					ChannelDao channelDao = new ChannelDao(mContext);
					List<Type> typeList = epg.getTypeList();
					for(Type type : typeList) {
						List<Channel> channelList = type.getChannelList();
						for(Channel channel : channelList) {
							net.jaldalia.prov.bbtv.epg.extend.database.Channel channelDb = new net.jaldalia.prov.bbtv.epg.extend.database.Channel();
							channelDb.setcName(channel.getcName());
							channelDb.seteName(channel.geteName());
							channelDb.setIcon(channel.getIcon());
							channelDb.setIconUpdate(channel.getIconUpdate());
							channelDb.setNo(channel.getNo());
							// Marks these rows as coming from the bundled asset file, as distinct
							// from channels stored later.
							channelDb.setIsAssetFileStr("true");
							
							channelDao.insertChannel(channelDb);
						}
					}
				}
			}
		}
		
		ImageView bbWifiImg = (ImageView) findViewById(R.id.bbwifi_logo);
		
		// Offline path: hides the wifi logo and makes the type button reopen the no-network
		// dialog. That dialog can only be closed by OK, which finishes the activity. The early
		// return skips initExtend, the database and the list setup.
		if(!CommTools.checkNetWorkConnectState(mContext)) {
			bbWifiImg.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
			
			Button bottomSearchType = (Button) findViewById(R.id.search_type_btn);
			bottomSearchType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "bottom Search Type no network connect");
					showNoNetworkDailog();
				}
			});
			
			showNoNetworkDailog();
			initBottomBtn();
			return;
		}
		initExtend();
		
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This runs only after the connectivity check above passed. Any network type other than
		// wifi hides the wifi logo, just as having no network does.
		int netType = cm.getActiveNetworkInfo().getType();
		if(netType!=ConnectivityManager.TYPE_WIFI) {
			bbWifiImg.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
		}
		
		Button bottomSearchType = (Button) findViewById(R.id.search_type_btn);
		bottomSearchType.setClickable(true);
		
		/* loading */
		this.showLoading();
		
		new UpdateEpgXmlAsyncTask().execute();
		
		// Opened here and closed in onDestroy. The reminder dialogs read alarms through it, and
		// the alarm listeners receive the same helper.
		dbHelper = new HkbnEpgDbHelper(mContext);
		dbHelper.open();
	
		// Loads the animations and sets fullFormat. The blink animation used by initialTopBarDar
		// and the alarm formatter both depend on this running before any later use.
		this.initial();	
	
		mThreeDaysListLikeTapFrameLayout = (FrameLayout) findViewById(R.id.show_three_days_list_like_tap_frame_layout);
		mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
		
		Button typeBtn = (Button) findViewById(R.id.search_type_btn);
		typeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The locale is applied again before the dialog is built, so its labels use the
				// current language setting.
				CommTools.changeUserLocalLanguage(mContext);
				showAllChannelTypeDialogList();
			}
		});
		
		initPromoteVideoGridView();
		
		mGridView = (GridView) findViewById(R.id.tile_show_channel_grid_view);
		mGridView.setCacheColorHint(0);
		// Checks the clicked channel against every type whose prompt is "true". If it belongs to
		// one, the adult question is asked first. Otherwise mTypeNumber goes back to 0, so the
		// back key later returns to the full grid, and the schedule loads. For example, channel
		// 101 inside a prompt type opens the dialog, and yes then calls
		// choiceTodayScheduleAction(101).
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mWhoClickedInt = GENERAL_GRID_VIEW_CLICKED;
				// The item view's id serves as the channel number. It is compared as a string with
				// Channel.getNo(), so "101" matches id 101.
				int selectNoInt = view.getId();
				List<Type> typeList = mEpg.getTypeList();
				for(Type type : typeList) {
					String promptStr = type.getPrompt();
					if(promptStr.equals("true")) {
						List<Channel> channelList = type.getChannelList();
						for(Channel channel : channelList) {
							String no = channel.getNo();
							if(no.equals(String.valueOf(selectNoInt))) {
								mCurSelectChannelNoInGirdView = view.getId();
								queryAreYouAdultPeopleInGridView();
								return;
							}
						}
					}
				}
				mTypeNumber = 0;
				choiceTodayScheduleAction(view.getId());
			}});
		
		// Long-press records the channel for sharing and reminders before anything else. Changing
		// the channel is offered only when a remote token is saved.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int channelNoId = view.getId();
				setStaticChannelNo(channelNoId);

				// An empty remote token turns off channel changing, so the press ends here with
				// nothing more than the recorded number.
				if(mEpgSharedPreferences.getRemoteTokenValue().equals("")) {
					return false;
				}
				
				// Relies on the item layout being a RelativeLayout whose first child is a
				// LinearLayout whose first child is the icon. A different item layout would make
				// these casts throw.
				RelativeLayout rl = (RelativeLayout) view;
				LinearLayout l = (LinearLayout) rl.getChildAt(0);
				ImageView icon = (ImageView) l.getChildAt(0);
				icon.startAnimation(mAnimationShake);
				mCurSelectChannelNoOnItemLongClick = channelNoId;
				queryChangeChannel(mContext);
				
				return false;
			}});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}});
		
		mSubTypeChannelListView = (ListView) findViewById(R.id.sub_type_show_channel_list_view);
		mSubTypeChannelListView.setCacheColorHint(0);
		// Sub-type list clicks skip the adult question: that check already happened when the type
		// was chosen in the type dialog. The origin is still recorded, so a failed load shows this
		// list again.
		mSubTypeChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mWhoClickedInt = SUB_TYPE_LIST_VIEW_CLICKED;
				choiceTodayScheduleAction(view.getId());
			}});
		
		// Same as the grid long-press without the icon shake. The channel number is recorded
		// first, and the question appears only when a remote token exists.
		mSubTypeChannelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int channelNoId = view.getId();
				setStaticChannelNo(channelNoId);

				if(mEpgSharedPreferences.getRemoteTokenValue().equals("")) {
					return false;
				}
				
				mCurSelectChannelNoOnItemLongClick = channelNoId;
				queryChangeChannel(mContext);
				
				return false;
			}});

		mTodayListView.setCacheColorHint(0);
		mTomorrowListView.setCacheColorHint(0);
		mDayAfterTomorrowListView.setCacheColorHint(0);
		
		// Scrolling any of the three day lists closes the day-choice balloon and resets its
		// toggle.
		mTodayListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				notDisplayOverlayPop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}});
		

		mTomorrowListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				notDisplayOverlayPop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}});

		mDayAfterTomorrowListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				notDisplayOverlayPop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}});
		// The bottom buttons are wired last, once initExtend has found the day lists that their
		// handlers use.
		initBottomBtn();
		
				
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		
	/**
	 * Loads the animations before the top bar, because initialTopBarDar may start the blink
	 * animation.
	 */
	public void initial(){
		initAnimation();
		initialTopBarDar();
		
	}
	
	/**
	 * Resets the top bar to today's date. It shows the blinking change-channel prompt only when a
	 * remote token is saved. The back key and the type dialog call it to restore the main header.
	 */
	public void initialTopBarDar() {
		fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		TextView topBarDateText01 = (TextView) findViewById(R.id.TopBarText);
		topBarDateText01.setText(CommTools.getNowDateFormatString(mContext));
		if(!mEpgSharedPreferences.getRemoteTokenValue().equals("")) {
			mPromptChangeChannelStaticTxt.setVisibility(View.VISIBLE);
			mPromptChangeChannelStaticTxt.startAnimation(mAnimationBlink);
		} else {
			mPromptChangeChannelStaticTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the detail dialog for a tapped programme; the list's adapter must be a
	 * ThreeDaysScheduleAdapter. The reminders table is searched for this channel and start time,
	 * and a match turns the set button into cancel and shows the reminder icon. The alarm,
	 * reminder, search and share listeners are then given the programme name, time, channel and
	 * row id. The channel is looked up by the static number, and its name is picked by the user
	 * language.
	 */
	private void showShareAndSearchDialog(AdapterView<?> parent, int position) {

		SearchProgramButtonOnClickListener searchProgramButtonOnClickListener = new SearchProgramButtonOnClickListener(this);
		ShareButtonOnClickListener shareButtonOnClickListener = new ShareButtonOnClickListener(this);
		CreateAlarmButtonOnClickListener createAlarmButtonOnClickListener = new CreateAlarmButtonOnClickListener(this);
		
		ThreeDaysScheduleAdapter threeDaysScheduleAdapter = (ThreeDaysScheduleAdapter) parent.getAdapter();
		Schedule schedule = (Schedule) threeDaysScheduleAdapter.getItem(position);
		String nameStr = schedule.getName();
		String dateTimeStr = schedule.getDateTime();
		LayoutInflater inflate =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View detailView = inflate.inflate(R.layout.programshare, null);
		Dialog dialog = new Dialog(mContext);
		dialog.setContentView(detailView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setTitle(mContext.getResources().getString(R.string.share_title));
		dialog.show();
		
		Button preReminderSetBtn = (Button) detailView.findViewById(R.id.pre_detail_reminder_set_btn);
				
		//程序名称
		TextView tv = (TextView) detailView.findViewById(R.id.shareTitle);
		tv.setText(nameStr);

		// Stays 0 when no reminder matches; the two alarm listeners get this value as their row
		// id.
		int rowId = 0;
		Cursor cur = dbHelper.fetchAllData();
		if(cur!=null && cur.moveToFirst()){
			do{
				// Reads columns by position: 0 row id, 1 channel, 2 date-time text, and 3 must be
				// 0 for the row to count. A change to the column order of fetchAllData changes
				// what this loop finds.
				if(cur.getInt(3) == 0){
					// Matches on the exact date-time string. For example, "2012-05-01 20:00" would
					// not match "2012-05-01 20:00:00".
					if(channelNo == cur.getInt(1) && dateTimeStr.equals(cur.getString(2))){
						preReminderSetBtn.setText(mContext.getResources().getString(R.string.common_cancel));
						ImageView imageView = (ImageView) detailView.findViewById(R.id.detail_reminder_image);
						imageView.setVisibility(View.VISIBLE);
						rowId = cur.getInt(0);
						break;
					}		
				}
			} while(cur.moveToNext());
		}
		cur.close();
		
		//分享-设置时间闹铃
		Button buttonSetAlarm = (Button) detailView.findViewById(R.id.detail_reminder_button);
		createAlarmButtonOnClickListener.setProgram(nameStr);
		createAlarmButtonOnClickListener.setProgramTime(dateTimeStr);
		createAlarmButtonOnClickListener.setContainer(detailView);
		createAlarmButtonOnClickListener.setDbHelper(dbHelper);
		createAlarmButtonOnClickListener.setChannelNo(HkbnEpg.channelNo);
		createAlarmButtonOnClickListener.setRowId(rowId);
		
		buttonSetAlarm.setText("  " + dateTimeStr);	
		buttonSetAlarm.setOnClickListener(createAlarmButtonOnClickListener);
		
		//搜索
		Button buttonSearch = (Button) detailView.findViewById(R.id.detail_button1);
		searchProgramButtonOnClickListener.setSearchKey(nameStr);
		buttonSearch.setOnClickListener(searchProgramButtonOnClickListener);
	
		//分享参数设置
		Button buttonShare = (Button) detailView.findViewById(R.id.detail_button2);
		shareButtonOnClickListener.setChannelNo(String.valueOf(getStaticChannelNo()));
		
		// The break leaves only the inner loop, so later types are still scanned. If one channel
		// number appears in several types, the last type containing it supplies tmpChannel.
		String channelName = "";
		Channel tmpChannel = null;
		if(mEpg!=null) {
			List<Type> typeList = mEpg.getTypeList();
			for(Type type : typeList) {
				List<Channel> channelList = type.getChannelList();
				for(Channel channel : channelList) {
					if(channel.getNo().equals(String.valueOf(getStaticChannelNo()))) {
						tmpChannel = channel;
						break;
					}
				}
			}
			// An English user gets the channel's English name and a Chinese user the Chinese one.
			// Both the share text and the share listener's channel come from this lookup.
			if(!CommTools.isZhUserSelect(mContext)) {
				channelName = tmpChannel.geteName();
			} else {
				channelName = tmpChannel.getcName();
			}
		}
		shareButtonOnClickListener.setChannelName(channelName);
		shareButtonOnClickListener.setSchedule(schedule);
		shareButtonOnClickListener.setChannel(tmpChannel);
		buttonShare.setOnClickListener(shareButtonOnClickListener);
		
		PreReminderSetBtnOnClickListener preReminderSetBtnOnClickListener =  new PreReminderSetBtnOnClickListener(this);
		preReminderSetBtnOnClickListener.setProgram(nameStr);
		preReminderSetBtnOnClickListener.setProgramTime(dateTimeStr);
		preReminderSetBtnOnClickListener.setContainer(detailView);
		preReminderSetBtnOnClickListener.setDbHelper(dbHelper);
		preReminderSetBtnOnClickListener.setChannelNo(HkbnEpg.channelNo);
		preReminderSetBtnOnClickListener.setRowId(rowId);
		
		preReminderSetBtn.setOnClickListener(preReminderSetBtnOnClickListener);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Each call makes and shows a new non-cancellable dialog and overwrites mProcessDialog.
	 * removeLoading then dismisses only the dialog that was made last.
	 */
	private void showLoading() {
		mIsLoading = true;
		//loading
		mProcessDialog = new ProgressDialog(mContext);  
		mProcessDialog.setTitle(mContext.getResources().getString(R.string.process_title));
		mProcessDialog.setMessage(mContext.getResources().getString(R.string.process_message));
		mProcessDialog.setIndeterminate(true);  
		mProcessDialog.setCancelable(false);  
		mProcessDialog.show();        
	}
	
	private void removeLoading() {
		mIsLoading = false;
		mProcessDialog.dismiss();
	}
	
	/**
	 * Non-cancellable on purpose. OK is the only way out, and it finishes the activity, so the
	 * offline screen can't be used past this dialog.
	 */
	public void showNoNetworkDailog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle(mContext.getResources().getString(R.string.no_network_title));
		builder.setMessage(mContext.getResources().getString(R.string.no_network_message));
		builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,	int which){
				Activity mActivity = (Activity)mContext;
				mActivity.finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Expects exactly three entries, today, tomorrow and day after, in that order, as built by
	 * LoadThreeDaysEpgScheduleXmlAsyncTask; tomorrow or the day after may be null. The top logo
	 * switches to the chosen channel first. An empty today shows the no-record notice and returns
	 * before any adapter is set. Otherwise today's adapter gets the programme now on air so it can
	 * mark it, and the list scrolls to it.
	 */
	private void updateThreeDaysListView(int channelNo, List<ChannelSchedule> threeDaysChannelScheduleList) {
		Channel selectChannel = null;
		List<Type> typeList = mEpg.getTypeList();
		for(Type type : typeList) {
			List<Channel> channelList = type.getChannelList();
			for(Channel channel : channelList) {
				String channelNoStr = channel.getNo();
				if(channelNoStr.equals(String.valueOf(channelNo))) {
					selectChannel = channel;
					break;
				}
			}
		}
		updateTopBarLogo(selectChannel);

		ChannelSchedule scheduleToday = threeDaysChannelScheduleList.get(0);
		ChannelSchedule scheduleTomorrow = threeDaysChannelScheduleList.get(1);
		ChannelSchedule scheduleDayAfterTomorrow = threeDaysChannelScheduleList.get(2);
		
		// Only today is checked for emptiness. Empty later days still get adapters, and the day
		// buttons show the notice when their list count is 0.
		if(scheduleToday==null || scheduleToday.getScheduleList().size()==0) {
			displayNorecordNotice();
			showNoRecordToast();
			return;
		}
		
		ChannelSchedule todayChannelSchedule = threeDaysChannelScheduleList.get(0);
		Schedule nowSchedule = getNowScheduleOfProgram(todayChannelSchedule);
		ThreeDaysScheduleAdapter todayScheduleAdapter = new ThreeDaysScheduleAdapter(mContext, todayChannelSchedule, nowSchedule);
		mTodayListView.setAdapter(todayScheduleAdapter);
		
		if(scheduleTomorrow!=null) {
			ThreeDaysScheduleAdapter tomorrowScheduleAdapter = new ThreeDaysScheduleAdapter(mContext, scheduleTomorrow);
			mTomorrowListView.setAdapter(tomorrowScheduleAdapter);
		}
		
		if(scheduleDayAfterTomorrow!=null) {
			ThreeDaysScheduleAdapter dayAfterTomorrowScheduleAdapter = new ThreeDaysScheduleAdapter(mContext, scheduleDayAfterTomorrow);
			mDayAfterTomorrowListView.setAdapter(dayAfterTomorrowScheduleAdapter);
		}
		
		// Scrolls today's list to the current programme. getNowScheduleOfProgram returns an
		// element of this same list, so indexOf finds it.
		int position = todayChannelSchedule.getScheduleList().indexOf(nowSchedule);
		mTodayListView.setSelection(position);
		this.hideWelcomeNotice();
		mTodayListView.startLayoutAnimation();
		
	}

	/**
	 * Hides the three no-record notices and shows all three day lists. displayNorecordNotice does
	 * the reverse.
	 */
	public void hideWelcomeNotice() {
		TextView view01;
		view01 = (TextView) findViewById(R.id.NoticeText01);
		view01.setVisibility(View.INVISIBLE);
		view01 = (TextView) findViewById(R.id.NoticeText02);
		view01.setVisibility(View.INVISIBLE);
		view01 = (TextView) findViewById(R.id.NoticeText03);
		view01.setVisibility(View.INVISIBLE);
		
		mTodayListView.setVisibility(View.VISIBLE);
		mTomorrowListView.setVisibility(View.VISIBLE);
		mDayAfterTomorrowListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the no-record text on all three notice views and hides all three lists together,
	 * whichever day tab is selected.
	 */
	public void displayNorecordNotice() {
		TextView view01;
		view01 = (TextView) findViewById(R.id.NoticeText01);
		view01.setVisibility(View.VISIBLE);
		view01.setText(R.string.NorecordNotice);		
		view01 = (TextView) findViewById(R.id.NoticeText02);
		view01.setVisibility(View.VISIBLE);
		view01.setText(R.string.NorecordNotice);		
		view01 = (TextView) findViewById(R.id.NoticeText03);
		view01.setVisibility(View.VISIBLE);
		view01.setText(R.string.NorecordNotice);		
		
		mTodayListView.setVisibility(View.INVISIBLE);
		mTomorrowListView.setVisibility(View.INVISIBLE);
		mDayAfterTomorrowListView.setVisibility(View.INVISIBLE);
	}
	
	public void showNoRecordToast() {
		Toast.makeText(this, mContext.getResources().getString(R.string.no_epg),
				Toast.LENGTH_SHORT).show();
	}
	
	public void showSetReminderToast(String program) {
		Toast.makeText(this, program + mContext.getResources().getString(R.string.set_reminder_toast),
				Toast.LENGTH_SHORT).show();
	}
	
	
	public void showSetReminderFailToast() {
		Toast.makeText(this,mContext.getResources().getString(R.string.set_reminder_toast_fail),Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * Re-applies the language before building the menu, so titles follow the current setting.
	 * Items are added in display order: about, help, settings, alarm list, exit. Their ids 15 to
	 * 19 must match the switch in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CommTools.changeUserLocalLanguage(mContext);
	    menu.add(0, 15, 0, mContext.getResources().getString(R.string.about_us)).setIcon(android.R.drawable.ic_menu_info_details);
	    menu.add(0, 17, 0, mContext.getResources().getString(R.string.menu_help)).setIcon(R.drawable.ic_menu_help);
	    menu.add(0, 18, 0, mContext.getResources().getString(R.string.menu_setting)).setIcon(android.R.drawable.ic_menu_manage);
	    menu.add(0, 19, 0, mContext.getResources().getString(R.string.menu_alarm_search)).setIcon(R.drawable.ic_menu_agenda);
	    menu.add(0, 16, 0, mContext.getResources().getString(R.string.exit_program)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 15 about, 16 exit query, 17 help, 18 alarm settings, 19 alarm manager. Any other id is
		// still reported as handled.
		switch (item.getItemId()) {
		case 15:
			openAboutDialog();
			break;
		case 16:
			CommTools.queryAppExit(mContext);
			break;
		case 17:	
			openHelpDialog();
			break;
		case 18:	
			openAlarmAlertSetting();
			break;
		case 19:
			openAlarmAlertManager();
			break;
		}
		return true;
	}
	
	public void openExitDialog(){
		new AlertDialog.Builder(this)
		.setTitle(mContext.getResources().getString(R.string.exit))
		.setMessage(mContext.getResources().getString(R.string.exit_dialog_message))
		.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked cancel */
				dialog.dismiss();
			}
		})
		.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked 'yes' */
				finish();
			}
		})
		.show();
	}

	public void openAboutDialog(){
		Intent intent = new Intent();
		intent.setClass(mContext, AboutMe.class);
		startActivityForResult(intent, 0);
	}
	
	public void openHelpDialog(){
		Intent intent = new Intent();
		intent.setClass(mContext, Help.class);
		startActivityForResult(intent, 0);
	}
	
	private void openAppFirstTipDialog(){
		Intent intent = new Intent();
		intent.setClass(mContext, AppFirstTipDialog.class);
		startActivityForResult(intent, 0);
	}
	
	private void openRecommendScreen(){
		Intent intent = new Intent();
		intent.setClass(mContext, RecommendScreen.class);
		startActivityForResult(intent, 0);
	}
	
	public void openAlarmAlertSetting(){
		Intent intent = new Intent();
		intent.setClass(mContext, AlarmAlertSetting.class);
		startActivityForResult(intent, 0);
	}
	
	public void openAlarmAlertManager(){
		Intent intent = new Intent();
		intent.setClass(mContext, net.jaldalia.prov.bbtv.epg.extend.AlarmAlertManager.class);
		startActivityForResult(intent, 0);
	}
	
	/*create alarm */
	public void createOneTimeAlarm(int channel, String programName,  Date schedule){
		// The request code is the start time in milliseconds cast to int, which keeps only the low
		// 32 bits, plus the channel. cancleOneTimeAlarm rebuilds the same code so the two
		// PendingIntents match. The alarm fires number plus a random 0 to 9 seconds before the
		// start. For example, once the counter reaches 3 after the increment and the random value
		// is 4, the alarm goes off 7 seconds early. Any exception is only printed, so the caller
		// gets no sign of failure.
		try {
			String scheduleStr = fullFormat.format(schedule);
			Intent myIntent = new Intent(HkbnEpg.this, CallAlarm.class);
			myIntent.putExtra("programName", programName);
			myIntent.putExtra("programTime", scheduleStr);
			myIntent.putExtra("channel", channel);
			Bundle bundle = new Bundle();
			bundle.putString("programName", programName);
			bundle.putString("programTime", scheduleStr);
			bundle.putInt("channel", channel);
			// The bundle gets the counter's value from before this call's increment. The trigger
			// time below uses the value after it.
			bundle.putInt("number", number);
			myIntent.putExtras(bundle); 
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			PendingIntent sender = PendingIntent.getBroadcast(HkbnEpg.this, (int)schedule.getTime()+channel, myIntent,0);
			number ++;
			int randTime = new Random().nextInt(10);	
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, schedule.getTime()-(number+randTime)*1000, sender);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancleOneTimeAlarm(int channel, String programName,  Date schedule){
		try {
			Intent myIntent = new Intent(HkbnEpg.this, CallAlarm.class);
			// PendingIntent matching compares the intent's component and request code, not its
			// extras. An intent with no extras therefore finds the alarm that createOneTimeAlarm
			// set for the same time and channel.
			PendingIntent sender = PendingIntent.getBroadcast(HkbnEpg.this, (int)schedule.getTime()+channel, myIntent, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(sender);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dbHelper is null when onCreate took the offline return, so it is closed only if it was
	 * opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbHelper!=null) {
			dbHelper.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Puts every type's channels into one list and sorts it with ComparatorChannel. A channel
	 * listed under two types shows up twice. The grid is made visible and the other views hidden
	 * even when mEpg is null; in that case the grid keeps its previous adapter.
	 */
	public void showTileChannel() {
		if(mEpg!=null) {
			List<Type> typeList = mEpg.getTypeList();
			List<Channel> showChannelList = new ArrayList<Channel>();
			for(Type type : typeList) {
				List<Channel> channelList = type.getChannelList();
				for(Channel channel : channelList) {
					showChannelList.add(channel);
				}
			}
			/* showChannelList Sort by No */
			ComparatorChannel comparator = new ComparatorChannel();
			Collections.sort(showChannelList, comparator);

			ChannelAdapter adapter = new ChannelAdapter(mContext, showChannelList);
			mGridView.setAdapter(adapter);			
		}
		mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
		mSubTypeChannelListView.setVisibility(View.INVISIBLE);
		mPromoteVideoGridView.setVisibility(View.INVISIBLE);
		mGridView.setVisibility(View.VISIBLE);
		
		mGridView.startLayoutAnimation();
	}

	/**
	 * Static, so other classes can read the selected channel through getStaticChannelNo without
	 * holding this activity.
	 */
	public static void setStaticChannelNo(int channelNo) {
		HkbnEpg.channelNo = channelNo;
	}
	
	public static int getStaticChannelNo() {
		return channelNo;
	}
	
	/**
	 * Sets which bottom buttons and prompts are visible for one of the four layout modes; unknown
	 * modes change nothing. The day-list mode also hides the static prompt. When a remote token
	 * exists, it shows the blinking prompt and gives the top-bar channel logo a long-press that
	 * sends mCurSelectChannelNoOnItemClick to the set-top box.
	 */
	private void changeLayoutBottomBtn(int layoutType) {
		Button bottomSearchType = (Button) findViewById(R.id.search_type_btn);
		Button bottombottomPromoteVideoBtn = (Button) findViewById(R.id.bottom_btn_promote_video);
		Button bottomAlarmListBtn = (Button) findViewById(R.id.bottom_btn_alarm_list);
		Button bottomAlarmClockBtn = (Button) findViewById(R.id.bottom_btn_alarm_clock);
		Button bottomLangSettingsBtn = (Button) findViewById(R.id.bottom_btn_lang_settings);
		
		Button bottomChangeChannelBtn = (Button) findViewById(R.id.change_channel_btn);
		Button bottomSelectOneOfThreeDaysBtn = (Button) findViewById(R.id.bottom_btn_select_one_of_three_days);
		Button bottomTodayBtn = (Button) findViewById(R.id.bottom_btn_today);
		Button bottomTomorrowBtn = (Button) findViewById(R.id.bottom_btn_tomorrow);
		Button bottomDayAfterTomorrowBtn = (Button) findViewById(R.id.bottom_btn_day_after_tomorrow);
		
		TextView promptChangeChannelTxt = (TextView) findViewById(R.id.main_prompt_change_channel_lbl);


		switch (layoutType) {
		case BOTTOM_BTN_LAYOUT_TYPE_T_P_L_CL_I:
			promptChangeChannelTxt.setVisibility(View.GONE);
			
			bottomSearchType.setVisibility(View.VISIBLE);
			bottombottomPromoteVideoBtn.setVisibility(View.VISIBLE);
			
			bottomAlarmListBtn.setVisibility(View.VISIBLE);
			bottomAlarmClockBtn.setVisibility(View.VISIBLE);
			bottomLangSettingsBtn.setVisibility(View.VISIBLE);

			bottomChangeChannelBtn.setVisibility(View.GONE);
			bottomSelectOneOfThreeDaysBtn.setVisibility(View.GONE);
			bottomTodayBtn.setVisibility(View.GONE);
			bottomTomorrowBtn.setVisibility(View.GONE);
			bottomDayAfterTomorrowBtn.setVisibility(View.GONE);
			
			promptChangeChannelTxt.clearAnimation();
			mTopBarLogoChannelImg.clearAnimation();
			break;
		case BOTTOM_BTN_LAYOUT_TYPE_T_CC:
			promptChangeChannelTxt.setVisibility(View.GONE);
			
			bottomSearchType.setVisibility(View.VISIBLE);
			bottomChangeChannelBtn.setVisibility(View.VISIBLE);
			
			bottomAlarmListBtn.setVisibility(View.GONE);
			bottomAlarmClockBtn.setVisibility(View.INVISIBLE);
			bottomLangSettingsBtn.setVisibility(View.INVISIBLE);
			
			// In this mode the language button is set INVISIBLE and then GONE, so GONE is what
			// remains.
			bottomLangSettingsBtn.setVisibility(View.GONE);
			bottomTodayBtn.setVisibility(View.GONE);
			bottomTomorrowBtn.setVisibility(View.GONE);
			bottomDayAfterTomorrowBtn.setVisibility(View.GONE);
			break;
		case BOTTOM_BTN_LAYOUT_TYPE_T_ONE3D_CC:
			promptChangeChannelTxt.setVisibility(View.GONE);
			
			bottomSearchType.setVisibility(View.VISIBLE);
			// In this mode the change-channel button keeps its space but is shown only when a
			// remote token exists.
			if(!mEpgSharedPreferences.getRemoteTokenValue().equals("")){
				bottomChangeChannelBtn.setVisibility(View.VISIBLE);
			} else {
				bottomChangeChannelBtn.setVisibility(View.INVISIBLE);
			}
			
			bottomSelectOneOfThreeDaysBtn.setVisibility(View.VISIBLE);
			
			bottomAlarmListBtn.setVisibility(View.GONE);
			bottomAlarmClockBtn.setVisibility(View.GONE);
			bottomLangSettingsBtn.setVisibility(View.GONE);
			
			bottomTodayBtn.setVisibility(View.GONE);
			bottomTomorrowBtn.setVisibility(View.GONE);
			bottomDayAfterTomorrowBtn.setVisibility(View.GONE);
			break;
		case BOTTOM_BTN_LAYOUT_TYPE_T_TDY_TRW_DAT:
			mPromptChangeChannelStaticTxt.setVisibility(View.GONE);
			mPromptChangeChannelStaticTxt.clearAnimation();
			promptChangeChannelTxt.setVisibility(View.GONE);
			
			bottomSearchType.setVisibility(View.VISIBLE);
			bottombottomPromoteVideoBtn.setVisibility(View.GONE);
			bottomChangeChannelBtn.setVisibility(View.GONE);
			
			bottomAlarmListBtn.setVisibility(View.GONE);
			bottomAlarmClockBtn.setVisibility(View.GONE);
			bottomLangSettingsBtn.setVisibility(View.GONE);
			
			bottomSelectOneOfThreeDaysBtn.setVisibility(View.GONE);
			
			bottomTodayBtn.setVisibility(View.VISIBLE);
			bottomTomorrowBtn.setVisibility(View.VISIBLE);
			bottomDayAfterTomorrowBtn.setVisibility(View.VISIBLE);
			
			if(!mEpgSharedPreferences.getRemoteTokenValue().equals("")) {
				promptChangeChannelTxt.setVisibility(View.VISIBLE);
				promptChangeChannelTxt.startAnimation(mAnimationBlink);
				
				// The listener replaces any earlier one on the logo. It uses the channel from the
				// last normal click, not the long-pressed one.
				mTopBarLogoChannelImg.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						mTopBarLogoChannelImg.startAnimation(mAnimationShake);
						if(mStbRemoteControl.changeChannel(String.valueOf(mCurSelectChannelNoOnItemClick))) {
							String content = mContext.getResources().getString(R.string.change_channel_success);
							CommTools.showToast(mContext, content);
						} else {
							String content = mContext.getResources().getString(R.string.change_channel_fail);
							CommTools.showToast(mContext, content);
						}
						return false;
					}
				});
			} else {
				promptChangeChannelTxt.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Wires the alarm, language, day-choice and day-tab buttons. Both onCreate paths call it: the
	 * offline path right before returning, the online path after the lists are found. Each handler
	 * that opens another screen re-applies the language first.
	 */
	public void initBottomBtn() {
		Button bottomAlarmListBtn = (Button) findViewById(R.id.bottom_btn_alarm_list);
		Button bottomAlarmClockBtn = (Button) findViewById(R.id.bottom_btn_alarm_clock);
		Button bottomLangSettingsBtn = (Button) findViewById(R.id.bottom_btn_lang_settings);
		
		bottomAlarmListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommTools.changeUserLocalLanguage(mContext);
				openAlarmAlertManager();
			}
		});
		bottomAlarmClockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommTools.changeUserLocalLanguage(mContext);
				openAlarmAlertSetting();
			}
		});
		bottomLangSettingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommTools.changeUserLocalLanguage(mContext);
				openLanguageSettingsActivity();
			}
		});
		
		
		Button bottomSelectOneOfThreeDaysBtn = (Button) findViewById(R.id.bottom_btn_select_one_of_three_days);
		bottomSelectOneOfThreeDaysBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RelativeLayout sayBalloonLayout = (RelativeLayout) HkbnEpg.this.findViewById(R.id.say_balloon_overlay_layout);
				WindowManager wm =  HkbnEpg.this.getWindowManager();
				Display display = wm.getDefaultDisplay();
				// The left padding is half the screen width, so the balloon appears on the right
				// half. On a 720-pixel-wide screen the padding is 360.
				int displayWidth = display.getWidth();
				sayBalloonLayout.setPadding(displayWidth/2, 0, 0, 0);
				
				// Alternates between fading the balloon in and hiding it. The flag records which
				// one the next click will do.
				if(is3DFirst) {
					sayBalloonLayout.startAnimation(mAnimationFade);
					sayBalloonLayout.setVisibility(View.VISIBLE);
					is3DFirst = false;
				} else {
					sayBalloonLayout.setVisibility(View.INVISIBLE);
					is3DFirst = true;
				}
			}
		});
		
		Button overlayPopTodayBtn = (Button) findViewById(R.id.overlay_pop_today_btn);
		Button overlayPopTomorrow = (Button) findViewById(R.id.overlay_pop_tomorrow_btn);
		Button overlayPopDayAfterTomorrow = (Button) findViewById(R.id.overlay_pop_day_after_tomorrow_btn);
		
		// Smaller text on two balloon buttons when the user language isn't Chinese.
		// setTextSize(float) takes scaled-pixel units.
		if(!CommTools.isZhUserSelect(mContext)) {
			overlayPopTomorrow.setTextSize(15);
			overlayPopDayAfterTomorrow.setTextSize(13);
		}
		
		// The balloon's today button does the same as the bottom today button. It also sets the
		// day-choice button's label to "today" and closes the balloon.
		overlayPopTodayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThreeDaysListLikeTap(0);
				Button bottomSelectOneOfThreeDaysBtn = (Button) HkbnEpg.this.findViewById(R.id.bottom_btn_select_one_of_three_days);
				bottomSelectOneOfThreeDaysBtn.setText(mContext.getResources().getString(R.string.today));
				
				//update top bar
				TextView topBarDateText = (TextView) HkbnEpg.this.findViewById(R.id.TopBarText);
				// The second argument is the tab index (0 here, 1 and 2 in the other handlers),
				// and the top bar text changes with the chosen tab.
				topBarDateText.setText(CommTools.getNowDateFormatString(mContext, 0));
				
				//update list view
				mTodayListView.startLayoutAnimation();
				
				// A count of 0, because there are no programmes or because no adapter was set,
				// shows the no-record notice. Any other count brings the lists back.
				int count = mTodayListView.getCount();
				if(count==0) {
					displayNorecordNotice();
					showNoRecordToast();
				} else {
					hideWelcomeNotice();
				}
				
				notDisplayOverlayPop();
			}
			
		});
		
		overlayPopTomorrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThreeDaysListLikeTap(1);
				Button bottomSelectOneOfThreeDaysBtn = (Button) HkbnEpg.this.findViewById(R.id.bottom_btn_select_one_of_three_days);
				bottomSelectOneOfThreeDaysBtn.setText(mContext.getResources().getString(R.string.tomorrow));
				
				//update top bar
				TextView topBarDateText = (TextView) HkbnEpg.this.findViewById(R.id.TopBarText);
				topBarDateText.setText(CommTools.getNowDateFormatString(mContext, 1));
				
				//update list view
				mTomorrowListView.startLayoutAnimation();
				
				int count = mTomorrowListView.getCount();
				if(count==0) {
					displayNorecordNotice();
					showNoRecordToast();
				} else {
					hideWelcomeNotice();
				}
				
				notDisplayOverlayPop();
			}
			
		});
		
		overlayPopDayAfterTomorrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThreeDaysListLikeTap(2);
				Button bottomSelectOneOfThreeDaysBtn = (Button) HkbnEpg.this.findViewById(R.id.bottom_btn_select_one_of_three_days);
				bottomSelectOneOfThreeDaysBtn.setText(mContext.getResources().getString(R.string.dayaftertomorrow));
				
				//update top bar
				TextView topBarDateText = (TextView) HkbnEpg.this.findViewById(R.id.TopBarText);
				topBarDateText.setText(CommTools.getNowDateFormatString(mContext, 2));
				
				//update list view
				mDayAfterTomorrowListView.startLayoutAnimation();
				
				int count = mDayAfterTomorrowListView.getCount();
				if(count==0) {
					displayNorecordNotice();
					showNoRecordToast();
				} else {
					hideWelcomeNotice();
				}
				
				notDisplayOverlayPop();
			}
			
		});
		
		/* Three Days List like Tap Bottom buttons */
		Button bottomTodayBtn = (Button) findViewById(R.id.bottom_btn_today);
		Button bottomTomorrowBtn = (Button) findViewById(R.id.bottom_btn_tomorrow);
		Button bottomDayAfterTomorrowBtn = (Button) findViewById(R.id.bottom_btn_day_after_tomorrow);
		
		bottomTodayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThreeDaysListLikeTap(0);
				
				//update top bar
				TextView topBarDateText = (TextView) HkbnEpg.this.findViewById(R.id.TopBarText);
				topBarDateText.setText(CommTools.getNowDateFormatString(mContext, 0));
				//update list view
				mTodayListView.startLayoutAnimation();
				
				int count = mTodayListView.getCount();
				if(count==0) {
					displayNorecordNotice();
					showNoRecordToast();
				} else {
					hideWelcomeNotice();
				}
			}
		});
		
		bottomTomorrowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThreeDaysListLikeTap(1);
				
				//update top bar
				TextView topBarDateText = (TextView) HkbnEpg.this.findViewById(R.id.TopBarText);
				topBarDateText.setText(CommTools.getNowDateFormatString(mContext, 1));
				//update list view
				mTomorrowListView.startLayoutAnimation();
				
				int count = mTomorrowListView.getCount();
				if(count==0) {
					displayNorecordNotice();
					showNoRecordToast();
				} else {
					hideWelcomeNotice();
				}
			}
		});
		
		bottomDayAfterTomorrowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThreeDaysListLikeTap(2);
				
				//update top bar
				TextView topBarDateText = (TextView) HkbnEpg.this.findViewById(R.id.TopBarText);
				topBarDateText.setText(CommTools.getNowDateFormatString(mContext, 2));
				//update list view
				mDayAfterTomorrowListView.startLayoutAnimation();
				
				int count = mDayAfterTomorrowListView.getCount();
				if(count==0) {
					displayNorecordNotice();
					showNoRecordToast();
				} else {
					hideWelcomeNotice();
				}
			}
		});
	}
	
	/**
	 * Hides the balloon and resets its toggle, so the next click on the day-choice button shows it
	 * again.
	 */
	private void notDisplayOverlayPop() {
		RelativeLayout sayBalloonLayout = (RelativeLayout) HkbnEpg.this.findViewById(R.id.say_balloon_overlay_layout);
		sayBalloonLayout.setVisibility(View.INVISIBLE);
		is3DFirst = true;
	}
	
	/**
	 * mAnimationFade is used by the balloon, mAnimationShake by long-pressed icons and
	 * mAnimationBlink by the change-channel prompts.
	 */
	private void initAnimation() {
		mAnimationFade = AnimationUtils.loadAnimation(HkbnEpg.this, R.anim.fade);
		mAnimationShake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		mAnimationBlink = AnimationUtils.loadAnimation(mContext, R.anim.blink);
 	}
	
	private void showNotInSpecifyEnvironmentAlertDialog(){
		new AlertDialog.Builder(mContext)
		.setTitle("")
		.setMessage(getResources().getString(R.string.remote_change_channel_control_in_not_specify_environment))
		.setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener()   {
			   public void onClick(DialogInterface dialog, int whichButton)  {
			      
			   } 
		})
		.show();
	}
	
	/**
	 * Runs on the UI thread. Yes sends mCurSelectChannelNoOnItemLongClick through StbRemoteControl
	 * and shows the success or failure toast according to its boolean result. No only logs.
	 */
	private void queryChangeChannel(Context context) {
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(context.getResources().getString(R.string.change_channel_action_query_dialog_title))
		.setMessage(context.getResources().getString(R.string.change_channel_action_query_dialog_message))
        .setPositiveButton(context.getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i(TAG, "yes to change channel");
            	if(mStbRemoteControl.changeChannel(String.valueOf(mCurSelectChannelNoOnItemLongClick))) {
					String content = mContext.getResources().getString(R.string.change_channel_success);
					CommTools.showToast(mContext, content);
            	} else {
					String content = mContext.getResources().getString(R.string.change_channel_fail);
					CommTools.showToast(mContext, content);
            	}
            }
        })
        .setNegativeButton(context.getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               	Log.i(TAG, "no to change channel");
            }
        })
        .create()
        .show();
	}
	
	/**
	 * Resets the day-choice label to today and records the channel both for the change-channel
	 * buttons and in the static field. It then shows the loading dialog and starts the three-day
	 * load. The task's onPostExecute removes the dialog on every branch.
	 */
	private void choiceTodayScheduleAction(int channelNo) {
		Button bottomSelectOneOfThreeDaysBtn = (Button) HkbnEpg.this.findViewById(R.id.bottom_btn_select_one_of_three_days);
		bottomSelectOneOfThreeDaysBtn.setText(mContext.getResources().getString(R.string.today));
		int channelNoId = channelNo;
		mCurSelectChannelNoOnItemClick = channelNoId;
		
		Log.d(TAG, "channelNoId: " + channelNoId);
		showLoading();
		
		HkbnEpg.setStaticChannelNo(channelNoId);
		new LoadThreeDaysEpgScheduleXmlAsyncTask(channelNoId).execute();
	}

	/**
	 * The loading dialog stays up until LoadEpgNowScheduleAsyncTask finishes.
	 */
	private void initNowSchedulePlayingList(List<Channel> channelList) {
		showLoading();
		new LoadEpgNowScheduleAsyncTask(channelList).execute();
	}

	
	private ChannelSchedule loadScheduleFromChannelNo(String channelNo) {
		ChannelSchedule channelSchedule = mXmlOperater.getChannelSchedule(mEpg.getPath(), channelNo, "0");
		return channelSchedule;
	}
	
	/**
	 * Returns the latest programme that has already started; this relies on the list being in time
	 * order. For programmes at 09:00, 10:00 and 11:00 viewed at 10:30, index 1 (10:00) is chosen.
	 * Viewed at 08:00, none has started, position stays -1 and the last one (11:00) is returned.
	 * The list must not be empty, because get(size-1) would then throw; both callers check the
	 * size first.
	 */
	private Schedule getNowScheduleOfProgram(ChannelSchedule channelSchedule) {
		Schedule resultSchedule;
		List<Schedule> pList = channelSchedule.getScheduleList();
		int position = -1;
		for(int i=0; i<pList.size(); i++) {
			Schedule schedule = pList.get(i);
			// A time that fails to parse makes isNowDateTimeBefore return false, so that programme
			// also counts as started.
			if(!this.isNowDateTimeBefore(schedule.getDateTime())) {
				position = i;
				Log.d(TAG, "isNowDateBefore true:" + schedule.getDateTime());
			}
		}
		
		Log.d(TAG, "position: " + position);
		Log.d(TAG, "pList.size(): " + pList.size());
		if(position==-1) {
			resultSchedule = pList.get(pList.size()-1);
		} else {
			resultSchedule = pList.get(position);
		}
		
		return resultSchedule;
	}
	
	/**
	 * Formats the current time and parses it back to drop seconds, so the comparison works at
	 * minute precision. A programme at 10:00 seen at 10:00:45 gives false, so it counts as
	 * started. A parse failure also gives false.
	 */
	private boolean isNowDateTimeBefore(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String curDateStr = formatter.format(curDate);
		Log.d(TAG, "curDateStr: " + curDateStr);
		Date dateD = null;
		Date curDateD = null;
		boolean result = false;
		try {
			curDateD = formatter.parse(curDateStr);
			dateD = formatter.parse(date);
			result = curDateD.before(dateD);
		} catch (ParseException e) {
			Log.d(TAG, "" +  e);
			return false;
		}
		
		return result;
	}

	private ChannelSchedule getNowPlayingItemCacheFromUrlXml() {
		ChannelSchedule result = null;

		return result;
	}
	
	/**
	 * Makes all three lists visible and then shows only the notice frame for the chosen index: 0
	 * today, 1 tomorrow, 2 day after. Any other index leaves the frames as they were.
	 */
	private void selectThreeDaysListLikeTap(int index) {
		mTodayListView.setVisibility(View.VISIBLE);
		mTomorrowListView.setVisibility(View.VISIBLE);
		mDayAfterTomorrowListView.setVisibility(View.VISIBLE);
		
		RelativeLayout dayLayout = (RelativeLayout) findViewById(R.id.NoticeFrameLayout01);
		RelativeLayout tomorrowLayout = (RelativeLayout) findViewById(R.id.NoticeFrameLayout02);
		RelativeLayout dayAfterTomorrowLayout = (RelativeLayout) findViewById(R.id.NoticeFrameLayout03);
		switch(index){
		case 0:
			dayLayout.setVisibility(View.VISIBLE);
			tomorrowLayout.setVisibility(View.INVISIBLE);
			dayAfterTomorrowLayout.setVisibility(View.INVISIBLE);
			break;
		case 1:
			dayLayout.setVisibility(View.INVISIBLE);
			tomorrowLayout.setVisibility(View.VISIBLE);
			dayAfterTomorrowLayout.setVisibility(View.INVISIBLE);
			break;
		case 2:
			dayLayout.setVisibility(View.INVISIBLE);
			tomorrowLayout.setVisibility(View.INVISIBLE);
			dayAfterTomorrowLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs before the first-run check and before the network check, so both onCreate paths have
	 * the preferences, the XML reader, the logos and the static prompt. The prompt starts hidden;
	 * initialTopBarDar shows it later when a token exists.
	 */
	private void initPreExtend() {
		mEpgSharedPreferences = new EpgSharedPreferences(mContext);
		mXmlOperater = new XmlOperater(mContext);
		mTopBarLogoImg = (ImageView) findViewById(R.id.TopBarLogo);
		mTopBarLogoChannelImg = (ImageView) findViewById(R.id.TopBarLogoChannel);
		mPromptChangeChannelStaticTxt = (TextView) findViewById(R.id.main_static_prompt_change_channel_lbl);
		mPromptChangeChannelStaticTxt.setVisibility(View.GONE);
	}

	/**
	 * Runs only when a network is present, so the remote control, the icon cache and the three day
	 * lists exist only on that path. Each day list's item click closes the balloon and opens the
	 * programme detail dialog.
	 */
	private void initExtend() {
		mStbRemoteControl = new StbRemoteControl(mContext);
		mChannelIcon = new ChannelIcon(mContext);
		/* Bottom buttons */
		mSearchTypeBottomBtn = (Button) findViewById(R.id.search_type_btn);
		
		mChangeChannelBottomBtn = (Button) findViewById(R.id.change_channel_btn);
		mChangeChannelBottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the channel from the last normal click. The toast reports the boolean
				// result of changeChannel.
				if(mStbRemoteControl.changeChannel(String.valueOf(mCurSelectChannelNoOnItemClick))) {
					String content = mContext.getResources().getString(R.string.change_channel_success);
					CommTools.showToast(mContext, content);
				} else {
					String content = mContext.getResources().getString(R.string.change_channel_fail);
					CommTools.showToast(mContext, content);
				}
			}
		});
		
		mTodayListView = (ListView) findViewById(R.id.ListView01);
		mTomorrowListView = (ListView) findViewById(R.id.ListView02);
		mDayAfterTomorrowListView = (ListView) findViewById(R.id.ListView03);

		mTodayListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				notDisplayOverlayPop();
				showShareAndSearchDialog(parent, position);
			}});
		
		mTomorrowListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				notDisplayOverlayPop();
				showShareAndSearchDialog(parent, position);
			}});
		
		mDayAfterTomorrowListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				notDisplayOverlayPop();
				showShareAndSearchDialog(parent, position);
			}});
	}

	/* Dailog helper */
	public void queryAreYouAdultPeopleInSearchTypeBtn() {
		// Needs mShowAllChannelTypeDialogListItems from the type dialog that was just shown, and
		// mTypeNumber already set to the chosen item. Yes shortens that label for the type button
		// and loads the type's channels. No closes the dialog and nothing else is done.
		new AlertDialog.Builder(mContext)
		.setIcon(android.R.drawable.stat_notify_error)
		.setTitle(mContext.getResources().getString(R.string.warn_are_you_adult_people_title))
		.setMessage(mContext.getResources().getString(R.string.warn_are_you_adult_people_message))
        .setPositiveButton(mContext.getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i(TAG, "yes to I am adult people");
            	Button typeBtn = (Button) findViewById(R.id.search_type_btn);
            	String txt = CommTools.getFitStringFromLongString(mContext, mShowAllChannelTypeDialogListItems[mTypeNumber]);
            	typeBtn.setText(txt);
            	loadAndDisplaySubTypeChannelFn();
            }
        })
        .setNegativeButton(mContext.getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               	Log.i(TAG, "no to I am not adult people");
            }
        })
        .create()
        .show();
	}
	
	public void queryAreYouAdultPeopleInGridView() {
		// Yes resets the type to all channels, so the back key later returns to the grid, then
		// loads the schedule of the channel held in mCurSelectChannelNoInGirdView.
		new AlertDialog.Builder(mContext)
		.setIcon(android.R.drawable.stat_notify_error)
		.setTitle(mContext.getResources().getString(R.string.warn_are_you_adult_people_title))
		.setMessage(mContext.getResources().getString(R.string.warn_are_you_adult_people_message))
        .setPositiveButton(mContext.getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i(TAG, "yes to I am adult people");
            	mTypeNumber = 0;
            	choiceTodayScheduleAction(mCurSelectChannelNoInGirdView);
            }
        })
        .setNegativeButton(mContext.getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               	Log.i(TAG, "no to I am not adult people");
            }
        })
        .create()
        .show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key. Offline it only repeats the no-network dialog. Otherwise it restores the
		// default logo and prompt and closes the balloon, then moves back one level by the visible
		// view: sub-type list to grid, grid to the exit question, and any other view to the grid
		// or the sub-type list depending on mTypeNumber. The event is consumed. Other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!CommTools.checkNetWorkConnectState(mContext)) {
				Log.d(TAG, "back key no network connect");
				showNoNetworkDailog();
				return true;
			} 
			
			mTopBarLogoChannelImg.setVisibility(View.GONE);
			mTopBarLogoImg.setVisibility(View.VISIBLE);
			mTopBarLogoImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hkbn_logo));
			
			if(!mEpgSharedPreferences.getRemoteTokenValue().equals("")) {
				mPromptChangeChannelStaticTxt.setVisibility(View.VISIBLE);
				mPromptChangeChannelStaticTxt.startAnimation(mAnimationBlink);
			} else {
				mPromptChangeChannelStaticTxt.setVisibility(View.GONE);
			}
			
			notDisplayOverlayPop();
			
			if(mSubTypeChannelListView.getVisibility()==View.VISIBLE) {
				mGridView.setVisibility(View.VISIBLE);
				mPromoteVideoGridView.setVisibility(View.INVISIBLE);
				mSubTypeChannelListView.setVisibility(View.INVISIBLE);
				mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
				mGridView.startLayoutAnimation();

				// Resets the type button label to the all-channels text, because the view switches
				// back to the full grid.
				mSearchTypeBottomBtn.setText(mContext.getResources().getString(R.string.type0));
				
				changeLayoutBottomBtn(BOTTOM_BTN_LAYOUT_TYPE_T_P_L_CL_I);
			} else if(mGridView.getVisibility()==View.VISIBLE) {
				CommTools.queryAppExit(mContext);
			} else if(mTypeNumber==0) {
				mGridView.setVisibility(View.VISIBLE);
				mPromoteVideoGridView.setVisibility(View.INVISIBLE);
				mSubTypeChannelListView.setVisibility(View.INVISIBLE);
				mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
				mGridView.startLayoutAnimation();
				
				changeLayoutBottomBtn(BOTTOM_BTN_LAYOUT_TYPE_T_P_L_CL_I);
			} else {
				// A type from 1 up means the schedule was opened from that type's list, so the
				// list returns with its current adapter.
				mGridView.setVisibility(View.INVISIBLE);
				mPromoteVideoGridView.setVisibility(View.INVISIBLE);
				mSubTypeChannelListView.setVisibility(View.VISIBLE);
				mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
				mSubTypeChannelListView.startLayoutAnimation();
				
				changeLayoutBottomBtn(BOTTOM_BTN_LAYOUT_TYPE_T_P_L_CL_I);
			}

			initialTopBarDar();
			
			return true;
		}
		
		return false;
	}
	
	private Epg getEpgFromXml() {
		return mXmlOperater.getEpg();
	}
	
	/**
	 * mTypeNumber must be 1 or more, because type mTypeNumber-1 is read. The list itself becomes
	 * visible only when LoadEpgNowScheduleAsyncTask's onPostExecute runs.
	 */
	private void loadAndDisplaySubTypeChannelFn() {
		if(mEpg!=null) {
			List<Type> typeList = mEpg.getTypeList();
			Type type = typeList.get(mTypeNumber-1);
			List<Channel> channelList = type.getChannelList();
			
			initNowSchedulePlayingList(channelList);
			mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
			mGridView.setVisibility(View.INVISIBLE);
			mPromoteVideoGridView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds Chinese and English label lists side by side, each led by the all-channels label, and
	 * uses the one matching the user language. With types News and Sports the items are [all
	 * channels, News, Sports]; picking Sports gives which 2, so mTypeNumber is 2 and type index 1
	 * is used. Before branching, the header, bottom buttons, balloon and logo are reset. When mEpg
	 * is null no dialog appears.
	 */
	private void showAllChannelTypeDialogList() {
		if(mEpg!=null) {
		
			List<String> typeCnStringList = new ArrayList<String>();
			typeCnStringList.add(mContext.getResources().getString(R.string.all_channels_lbl));
			List<String> typeEnStringList = new ArrayList<String>();
			typeEnStringList.add(mContext.getResources().getString(R.string.all_channels_lbl));
			
			List<String> typeStringList;
			if(!CommTools.isZhUserSelect(mContext)) {
				typeStringList = typeEnStringList;
			} else {
				typeStringList = typeCnStringList;
			}
			
			List<Type> typeList = mEpg.getTypeList();
			for(final Type type : typeList) {
				typeCnStringList.add(type.getcName());
				typeEnStringList.add(type.geteName());
			}
			mShowAllChannelTypeDialogListItems = new String[typeStringList.size()];
			
			for(int i=0; i<typeStringList.size(); i++) {
				mShowAllChannelTypeDialogListItems[i] = typeStringList.get(i);
			}

			for(int i=0; i<mShowAllChannelTypeDialogListItems.length; i++) {
				Log.i(TAG, "mShowAllChannelTypeDialogListItems[" + i + "]: " + mShowAllChannelTypeDialogListItems[i]);
			}
			
			new AlertDialog.Builder(mContext)
            .setTitle(mContext.getResources().getString(R.string.search_type_title))
            .setItems(mShowAllChannelTypeDialogListItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	mTypeNumber = which;
                    	Log.d(TAG, "which: " + which);
                    	Log.d(TAG, "mTypeNumber: " + mTypeNumber);
                    	
                    	//refresh top logo and bottom buttons
            			initialTopBarDar();
            			changeLayoutBottomBtn(BOTTOM_BTN_LAYOUT_TYPE_T_P_L_CL_I);
        				notDisplayOverlayPop();
        				mTopBarLogoChannelImg.setVisibility(View.GONE);
						mTopBarLogoImg.setVisibility(View.VISIBLE);
						mTopBarLogoImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hkbn_logo));
						
						if(!mEpgSharedPreferences.getRemoteTokenValue().equals("")) {
							mPromptChangeChannelStaticTxt.setVisibility(View.VISIBLE);
							mPromptChangeChannelStaticTxt.startAnimation(mAnimationBlink);
						} else {
							mPromptChangeChannelStaticTxt.setVisibility(View.GONE);
						}
						
            			
                    	// Item 0 shows the full grid. Any other item loads its type, and types
                    	// whose prompt is "true" ask the adult question first.
                    	if(mTypeNumber==0) {
                    		Button typeBtn = (Button) findViewById(R.id.search_type_btn);
                        	typeBtn.setText(R.string.type0);
                    		showTileChannel();
                    	} else {
							Type type = mEpg.getTypeList().get(mTypeNumber-1);
							if(type.getPrompt().equals("true")) {
								queryAreYouAdultPeopleInSearchTypeBtn();
							} else {
								Button typeBtn = (Button) findViewById(R.id.search_type_btn);
		                    	String txt = CommTools.getFitStringFromLongString(mContext, mShowAllChannelTypeDialogListItems[mTypeNumber]);
		                    	typeBtn.setText(txt);
		                    	loadAndDisplaySubTypeChannelFn();
							}
                    	}
                    }
            })
            .create()
            .show();
		}
	}

	/**
	 * Copies the XML channel's fields into a database channel, the type getFastIconBitMap takes.
	 * The default logo and static prompt are swapped for that channel's icon. channel must not be
	 * null, since its getters are called straight away.
	 */
	private void updateTopBarLogo(Channel channel) {
		net.jaldalia.prov.bbtv.epg.extend.database.Channel channelDb = new net.jaldalia.prov.bbtv.epg.extend.database.Channel();
		channelDb.setcName(channel.getcName());
		channelDb.seteName(channel.geteName());
		channelDb.setIcon(channel.getIcon());
		channelDb.setIconUpdate(channel.getIconUpdate());
		channelDb.setNo(channel.getNo());
		
		mTopBarLogoImg.setVisibility(View.GONE);
		mPromptChangeChannelStaticTxt.setVisibility(View.GONE);
		mTopBarLogoChannelImg.setVisibility(View.VISIBLE);
		mTopBarLogoChannelImg.setImageDrawable(CommTools.convertBitMapToDrawable(mChannelIcon.getFastIconBitMap(channelDb)));
		
		Log.w(TAG, "updateTopBarLogo");
	}
	
	private void showNoScheduleAlertDialog() {
		new AlertDialog.Builder(mContext)
		.setMessage(getResources().getString(R.string.no_epg))
		.setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which)  {
			      	
			   } 
		})
		.show();
	}
	
	/**
	 * An item click opens the news item at the same position through ACTION_VIEW.
	 * PromoteVideoAdapter is built from the same news list, so positions line up. When the YouTube
	 * app is installed, the intent is limited to its package so the video opens there. The promote
	 * button opens the video grid only when it isn't already showing.
	 */
	private void initPromoteVideoGridView() {
		mPromoteVideoGridView = (GridView) findViewById(R.id.promote_video_grid_view);
		mPromoteVideoGridView.setCacheColorHint(0);
		mPromoteVideoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(mEpg!=null) {
					PromoteVideo promoteVideo = mEpg.getPromoteVideo();
					if(promoteVideo!=null) {
						String youtubeUrl = promoteVideo.getNewsList().get(position).getYoutubeVideoUrl();
				        Log.i(TAG, "Play OnClick, URL : " + youtubeUrl);

				        Intent videoClient = new Intent(Intent.ACTION_VIEW);
				        videoClient.setData(Uri.parse(youtubeUrl));

				        if(checkYoutubeInstall()) {
				        	videoClient.setPackage("com.google.android.youtube");	
				        }
				        startActivity(videoClient);
					}
				}
			}
		});

        Button promoteVideoBtn = (Button) findViewById(R.id.bottom_btn_promote_video);
        promoteVideoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommTools.changeUserLocalLanguage(mContext);
				
				if (mPromoteVideoGridView.getVisibility() != View.VISIBLE)
					showTilePromoteVideo();
			}
		});
	}
	
	/**
	 * Returns the live list rather than a copy, so whoever reads it sees the beans as downloads
	 * replace them.
	 */
	public List<VideoImgBean> getPromoteVideoImgBeanList() {
		return mPromoteVideoImgBeanList;
	}
	
	/**
	 * The first call, when the bean list is empty, adds one placeholder logo bean per news item
	 * and sets the adapter. It then starts the image download and a timer that refreshes the grid
	 * every second until the download ends. Later calls skip that block and just show the grid
	 * with the adapter it already has. Nothing happens when the EPG or its promote video is
	 * missing.
	 */
	private void showTilePromoteVideo() {
		if(mEpg!=null) {
			PromoteVideo promoteVideo = mEpg.getPromoteVideo();
			if(promoteVideo!=null) {
				
				if (mPromoteVideoImgBeanList != null && mPromoteVideoImgBeanList.size() == 0) {
					this.showLoading();
					
					List<News> newsList = promoteVideo.getNewsList();
					for(News news : newsList) {
						VideoImgBean b = new VideoImgBean();
						b.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.epg_logo));
						mPromoteVideoImgBeanList.add(b);
					}
					
					final PromoteVideoAdapter adapter = new PromoteVideoAdapter(mContext, promoteVideo.getNewsList());
					mPromoteVideoGridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					this.removeLoading();
					
					/* Load the Promote Video images, and refresh the grid by TimerTask until done */
					new UpdatePromoteVideoImageAsyncTask(adapter).execute();
					
					mPromoteVideoTimer = new Timer();
					mPromoteVideoTimerTask = new TimerTask() {
						public void run() {
							new UpdatePromoteVideoImageTimerAsyncTask(adapter).execute();
						}
					};

					
					// No delay, then a one-second period. The TimerTask runs on the Timer's own
					// thread, so each tick hands the refresh to an AsyncTask whose onPostExecute
					// runs on the UI thread.
					mPromoteVideoTimer.schedule(mPromoteVideoTimerTask, 0, 1000);
				}
				
				mGridView.setVisibility(View.INVISIBLE);
				mSubTypeChannelListView.setVisibility(View.INVISIBLE);
				mPromoteVideoGridView.setVisibility(View.VISIBLE);
				mPromoteVideoGridView.startLayoutAnimation();
			}
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent; that case
	 * returns false.
	 */
	private boolean checkYoutubeInstall() {
		boolean result=false;
		try {
			getPackageManager().getApplicationInfo("com.google.android.youtube", 0 );
			result=true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Finishes and relaunches this activity, so onCreate runs again and rebuilds every view in the
	 * newly saved language.
	 */
	private void refresh() {
		finish();
		Intent myIntent = new Intent(this, HkbnEpg.class);
		startActivity(myIntent);

	}

	
	/*********************************************************************************************
	 * Control Other Activity Function
	 *********************************************************************************************/
	/* Activity Intent Create Function */
	public void openLanguageSettingsActivity(){
		// Started with REQUEST_CODE_LANGUAGE_SETTINGS, so onActivityResult can tell this result
		// from the other screens, which all use 0.
		Intent intent = new Intent();
		intent.setClass(mContext, LanguageSettingsActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LANGUAGE_SETTINGS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "======= onActivityResult =======" );
		Log.d(TAG, "requestCode = " + requestCode);
		Log.d(TAG, "resultCode = " + resultCode);
		
		// Compares the saved language with the one picked on the settings screen and ignores
		// resultCode. For example, saved "EN" and picked "ZH" saves "ZH" and restarts the
		// activity. An empty or unchanged pick does nothing.
		if(requestCode == REQUEST_CODE_LANGUAGE_SETTINGS) {
			Log.d(TAG, "refresh language");
			String longTimeLang = mEpgSharedPreferences.getLanguageSettingsValue();
			String shortTimeLang = mEpgSharedPreferences.getSelectLanguageSettingsValue();
			if(!longTimeLang.equals(shortTimeLang) && !shortTimeLang.equals("")) {
				mEpgSharedPreferences.saveLanguageSettingsValue(shortTimeLang);
				this.refresh();
			}
		}
	}
	

	/**
	 * Finds the programme now on air for each channel of one type. The result list is in the same
	 * order as the channel list, one entry per channel, so index i describes channel i.
	 * onPostExecute builds the sub-type adapter from type mTypeNumber-1, so the type must not
	 * change while the task runs.
	 */
	class LoadEpgNowScheduleAsyncTask extends AsyncTask {
		List<Channel> channelList;
		
		public LoadEpgNowScheduleAsyncTask(List<Channel> channelList) {
			this.channelList = channelList;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			List<Schedule> nowScheduleList = new ArrayList<Schedule>();
			for(int i=0; i<channelList.size(); i++) {
				Channel chanel = channelList.get(i);
				ChannelSchedule channelSchedule = mXmlOperater.getChannelSchedule(mEpg.getPath(), chanel.getNo(), "0");
				// A missing or empty schedule still adds an entry: a placeholder with empty times
				// and the no-record text as its name. This keeps the list aligned with the
				// channels.
				if(channelSchedule!=null && channelSchedule.getScheduleList().size()!=0) {
					Schedule schedule = getNowScheduleOfProgram(channelSchedule);
					nowScheduleList.add(schedule);
				} else {
					Schedule schedule = new Schedule();
					schedule.setDateTime("");
					schedule.setShortDate("");
					schedule.setName(mContext.getResources().getString(R.string.NorecordNotice));
					nowScheduleList.add(schedule);
				}
			}
			
			return nowScheduleList;
		}

		@Override
		protected void onPostExecute(Object result) {
			removeLoading();
			List<Schedule> nowScheduleList = (List<Schedule>) result;
			
			List<Type> typeList = mEpg.getTypeList();
			Type type = typeList.get(mTypeNumber-1);
			SubTypeChannelAdapter adapter = new SubTypeChannelAdapter(mContext, type, nowScheduleList);
			mSubTypeChannelListView.setAdapter(adapter);
		
			
			removeLoading();
			mSubTypeChannelListView.setVisibility(View.VISIBLE);
			mSubTypeChannelListView.startLayoutAnimation();
		}
		
	}

	/**
	 * Loads the three day schedules of one channel off the UI thread. onPostExecute either fills
	 * the day lists or, when today has nothing, shows the origin view again with an alert; the
	 * loading dialog is removed in every case.
	 */
	private class LoadThreeDaysEpgScheduleXmlAsyncTask extends AsyncTask {

		/**
		 * The channel captured when the task was created. onPostExecute uses this value, not the
		 * static channelNo, which later clicks may change.
		 */
		public int channelNo;
		
		public LoadThreeDaysEpgScheduleXmlAsyncTask(int channelNo) {
			this.channelNo = channelNo;
		}
		
		@Override
		protected Object doInBackground(Object... param) {
			List<ChannelSchedule> threeDaysChannelScheduleList = new ArrayList<ChannelSchedule>();
			
			// Day indexes "0", "1" and "2" mean today, tomorrow and the day after. Null results
			// are still added so each position keeps its day.
			for(int i=0; i<3; i++) {
				ChannelSchedule channelSchedule = mXmlOperater.getChannelSchedule(mEpg.getPath(), String.valueOf(channelNo), String.valueOf(i));
				threeDaysChannelScheduleList.add(channelSchedule);
			}
			
			return threeDaysChannelScheduleList;
		}
		
		@Override
	    protected void onPostExecute(Object param) {
			mGridView.setVisibility(View.INVISIBLE);
			List<ChannelSchedule> threeDaysChannelScheduleList = (List<ChannelSchedule>) param;
			ChannelSchedule todayChannelSchedule = threeDaysChannelScheduleList.get(0);
			// A null and an empty today are handled the same way. The view in mWhoClickedInt is
			// shown again, which may be the grid or the sub-type list, and the no-schedule alert
			// appears. With NOTHING_CLICKED every view stays hidden except what was already
			// visible.
			if(todayChannelSchedule==null) {
				switch(mWhoClickedInt) {
				case NOTHING_CLICKED:
					break;
				case GENERAL_GRID_VIEW_CLICKED:
					mGridView.setVisibility(View.VISIBLE);
					mPromoteVideoGridView.setVisibility(View.INVISIBLE);
					mSubTypeChannelListView.setVisibility(View.INVISIBLE);
					mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
					mWhoClickedInt = NOTHING_CLICKED;
					break;
				case SUB_TYPE_LIST_VIEW_CLICKED:
					mGridView.setVisibility(View.INVISIBLE);
					mPromoteVideoGridView.setVisibility(View.INVISIBLE);
					mSubTypeChannelListView.setVisibility(View.VISIBLE);
					mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
					mWhoClickedInt = NOTHING_CLICKED;
					break;
				default:
					break;
				}
				showNoScheduleAlertDialog();
			} else {
				int size = todayChannelSchedule.getScheduleList().size();
				if(size==0) {
					switch(mWhoClickedInt) {
					case NOTHING_CLICKED:
						break;
					case GENERAL_GRID_VIEW_CLICKED:
						mGridView.setVisibility(View.VISIBLE);
						mPromoteVideoGridView.setVisibility(View.INVISIBLE);
						mSubTypeChannelListView.setVisibility(View.INVISIBLE);
						mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
						mWhoClickedInt = NOTHING_CLICKED;
						break;
					case SUB_TYPE_LIST_VIEW_CLICKED:
						mGridView.setVisibility(View.INVISIBLE);
						mPromoteVideoGridView.setVisibility(View.INVISIBLE);
						mSubTypeChannelListView.setVisibility(View.VISIBLE);
						mThreeDaysListLikeTapFrameLayout.setVisibility(View.INVISIBLE);
						mWhoClickedInt = NOTHING_CLICKED;
						break;
					default:
						break;
					}
					showNoScheduleAlertDialog();
				} else {
				
					// On success the day-list frame is shown with today selected, and the bottom
					// bar switches to the three day buttons.
					updateThreeDaysListView(channelNo, threeDaysChannelScheduleList);
					mGridView.setVisibility(View.INVISIBLE);
					mPromoteVideoGridView.setVisibility(View.INVISIBLE);
					mSubTypeChannelListView.setVisibility(View.INVISIBLE);
					mThreeDaysListLikeTapFrameLayout.setVisibility(View.VISIBLE);
					selectThreeDaysListLikeTap(0);
					changeLayoutBottomBtn(BOTTOM_BTN_LAYOUT_TYPE_T_TDY_TRW_DAT);
				}
			}
			
			removeLoading();
		}
	}
	
	/**
	 * Reads the EPG into the shared mEpg field on the background thread. If a recommend image is
	 * available, it asks the handler to open the recommend screen. It then refreshes the cached
	 * icon of every channel. A null EPG stops the work, and onPostExecute shows the no-server
	 * dialog.
	 */
	private class UpdateEpgXmlAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			mEpg = getEpgFromXml();
			if(mEpg==null) {
				return null;
			}
			List<Recommend> recommendList = mEpg.getRecommendList();
			if(recommendList!=null && recommendList.size()!=0) {
				RecommendImage recommendImage = new RecommendImage(mContext);
				Bitmap bitmap = recommendImage.getImageBitMap(recommendList);
				if(bitmap!=null) {
					Log.w(TAG, "RecommendImage " + "bitmap!=null");
					// Handlers run handleMessage on their own thread, the UI thread here, so the
					// new screen is started from there and not from doInBackground.
					mHandlerRecommendImage.sendEmptyMessage(0);
				} else {
					Log.w(TAG, "RecommendImage " + "bitmap==null");
				}
			}
			
			List<Type> typeList = mEpg.getTypeList();
			for(final Type type : typeList) {
				List<Channel> channelList = type.getChannelList();
				for(final Channel channel : channelList) {
					net.jaldalia.prov.bbtv.epg.extend.database.Channel channelDb = new net.jaldalia.prov.bbtv.epg.extend.database.Channel();
					channelDb.setcName(channel.getcName());
					channelDb.seteName(channel.geteName());
					channelDb.setIcon(channel.getIcon());
					channelDb.setIconUpdate(channel.getIconUpdate());
					channelDb.setNo(channel.getNo());
					mChannelIcon.updateIconBitMap(channelDb);
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs whether or not the EPG loaded. With a null mEpg it only switches views, then
			// the loading dialog closes before the server dialog appears.
			showTileChannel();	
			removeLoading();
			
			if(mEpg==null) {
				CommTools.showNoEpgServerDailog(mContext);
			}
					
		}
	}
	
	/**
	 * Holds one promote-video thumbnail. isUpdate stays false for the placeholder logo and becomes
	 * true once the downloaded image replaces it.
	 */
	public class VideoImgBean {
		private Bitmap image;
		private boolean isUpdate = false;
		
		public boolean getUpdate() {
			return isUpdate;
		}
		
		public void setUpdate(boolean isUpdate) {
			this.isUpdate = isUpdate;
		}
		
		public Bitmap getImage() {
			return image;
		}
		
		public void setImage(Bitmap image) {
			this.image = image;
		}
	}
	
	/**
	 * Downloads each news item's small image in adapter order. Each image replaces the bean at the
	 * same index, so beans stay aligned with the grid positions. A failed download leaves the
	 * placeholder, and onPostExecute sets the flag that stops the refresh timer.
	 */
	private class UpdatePromoteVideoImageAsyncTask extends AsyncTask {

		private PromoteVideoAdapter adapter;
		
		public UpdatePromoteVideoImageAsyncTask(PromoteVideoAdapter adapter) {
			this.adapter = adapter;	
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			for(int i=0; i<adapter.getCount(); i++) {
				News news = (News) adapter.getItem(i);
				String imgUrl = news.getSmallImageUrl();
				Bitmap bitmap = PromoteVideoAdapter.getImageBitMapFromUrl(imgUrl); 
				
				if(bitmap!=null) {
					VideoImgBean b = new VideoImgBean();
					b.setImage(bitmap);
					b.setUpdate(true);
					mPromoteVideoImgBeanList.set(i, b);
				}
				this.publishProgress();
			}
			return null;
		}
		
		public void onProgressUpdate(Void... values) {  
			if ( !this.isCancelled() ) {
				adapter.notifyDataSetChanged();
			}
	    }
		
		@Override
		protected void onPostExecute(Object result) {
			mIsUpdatePromoteVideoImage = true;
		}
		
	}
	
	/**
	 * Called once a second by the timer. onPostExecute refreshes the grid on the UI thread and
	 * cancels the timer once the download task has set its flag, so the grid refreshes once more
	 * after the last image arrives.
	 */
	private class UpdatePromoteVideoImageTimerAsyncTask extends AsyncTask {

		private PromoteVideoAdapter adapter;
		
		public UpdatePromoteVideoImageTimerAsyncTask(PromoteVideoAdapter adapter) {
			this.adapter = adapter;	
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			this.publishProgress();
		
			return null;
		}
		
		public void onProgressUpdate(Void... values) {  

	    }
		
		@Override
		protected void onPostExecute(Object result) {
        	adapter.notifyDataSetChanged();
			if(mIsUpdatePromoteVideoImage) {
				mPromoteVideoTimer.cancel();
			}
		}
		
	}
	
    /**
     * Created while the activity object is built on the UI thread, so handleMessage runs there.
     * This lets the background EPG task open the recommend screen; the message's contents are
     * ignored.
     */
    private Handler mHandlerRecommendImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.w(TAG, "handler recommend img");
			Log.w(TAG, "RecommendImage " + "handler");
			openRecommendScreen();
        }

    };
}
