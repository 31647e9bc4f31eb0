/*
 * Static helpers for an Android EPG app: toasts, full-screen setup, dialogs that finish the
 * calling activity, file-name parsing, byte-size formatting, a network check, date comparisons and
 * localized date strings. Language choice runs through isZhUserSelect, which reads the stored
 * language setting and falls back to the system locale through isZhSystem; text trimming, the date
 * strings and Constants depend on it. changeUserLocalLanguage and changeLocalLanguage push the
 * stored language into the resources, and both need the context to be an Activity. External
 * storage status lives in two public static flags that updateExternalStorageState refreshes
 * together.
 */
package net.jaldalia.prov.bbtv.epg.extend.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;

public class CommTools {
	private final static String TAG = "epg";
	private static Object syncObject = new Object();
	/**
	 * Both flags start false and are only meaningful after updateExternalStorageState has run.
	 */
	public static boolean mExternalStorageAvailable = false;//sdcard is present
	public static boolean mExternalStorageWriteable = false;//sdcard can be write
    
    //update sdcard states
	public static void updateExternalStorageState() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media  
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media  
	    	mExternalStorageAvailable = true;  
	    	mExternalStorageWriteable = false;  
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need  
	        //  to know is we cannot read nor write it  
	    	mExternalStorageWriteable = mExternalStorageAvailable = false;  
	    }
	    Log.i(TAG, "External Storage Available: " + mExternalStorageAvailable);
	    Log.i(TAG, "External Storage Writeable: " + mExternalStorageWriteable);
	}
//show activity full screen
	public static void setFullScreen(Activity activity){
		// requestWindowFeature must run before the activity adds content, so callers should call
		// setFullScreen before setContentView or Android throws.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//hide title bar
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	//short toast
	public static void showToast(Context context,String str){
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	public static String getPhoneScreenPixels(Activity pActivity){
		DisplayMetrics dm = new DisplayMetrics();     
		pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);     
		int screenWidth = dm.widthPixels;         
		int screenHeight  = dm.heightPixels;     
		// Result looks like "1080*1920", width first, in raw pixels.
		return new StringBuilder(String.valueOf(screenWidth)).append("*").append(screenHeight).toString();
	}

	/**
	 * mkdir creates only the last level of the path, so the parent folder must already exist;
	 * nothing is reported back to the caller.
	 */
	private static void newFolder(String folderPath) {
        try {
          File myFilePath = new File(folderPath);
          if (!myFilePath.exists()) {
              myFilePath.mkdir();
              Log.i(TAG,"new folder succeed: "+folderPath);
          }else{
        	  Log.i(TAG,"folder is exist: "+folderPath);
          }
        } catch (Exception e) {
            Log.e(TAG,""+e);
            e.printStackTrace();
        }
	}
	//get prefix >abc< of file name
	public static String getFilePrefix(String fname){
		String rs;
		// lastIndexOf finds the last dot, so "a.b.pdf" gives prefix "a.b", and a name with no dot
		// is returned whole.
		int index = fname.lastIndexOf('.');
		Log.i(TAG,"index: "+index);
		if(index==-1){
			rs = fname;
		}else{
			rs = fname.substring(0,index);
		}
		Log.i(TAG,"prefix: "+rs);
		return rs;
	}
	//get suffix >pdf/txt< of file name
	public static String getFileSuffix(String fname){
		String rs;
		int index = fname.lastIndexOf('.');
		Log.i(TAG,"index: "+index);
		// "a.b.pdf" gives "pdf", "a." gives an empty string, and "notes" gives the marker
		// "nosuffix".
		if(index!=-1){
			rs = fname.substring(index+1);
		}else{
			rs = "nosuffix";
		}
		Log.i(TAG,"suffix: "+rs);
		return rs;
	}
// verify user name contains only word characters
	public static boolean verifyUserNameString(String str){
        // In Java, \w means ASCII letters, digits and underscore, and + rejects the empty string:
        // "john_1" passes, "john doe" and "" fail.
        boolean rs = str.matches("^\\w+$");
        Log.d(TAG,"UserName "+str+": "+rs);
        return rs;
	}
// build a file name from the current date and time
	public static String getDefindFileName(){
		Calendar cal = Calendar.getInstance();
    	int year     = cal.get(Calendar.YEAR);
    	int month    = cal.get(Calendar.MONTH) + 1;
    	int day      = cal.get(Calendar.DAY_OF_MONTH);
    	// 24-hour clock and zero-padded parts, so each second gives its own name, e.g. 20261213150502.
    	int hour     = cal.get(Calendar.HOUR_OF_DAY);
    	int minute   = cal.get(Calendar.MINUTE);
    	int second   = cal.get(Calendar.SECOND);
		String fileName = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
		// The name always holds at least the year, so this fallback is never taken.
		if(fileName==null||fileName.equals("")){
			fileName = "tmp";
		}
		Log.i(TAG,"getDefindFileName()->"+fileName);
		return fileName;
	}
	//get human readable byte size
	public static String getHumanReadableSize(long size){
		// "#0.0" keeps one decimal with half-even rounding and the default locale's separator.
		// Sizes 0 to 1023 print as whole bytes, e.g. "1023B".
		DecimalFormat df = new DecimalFormat("#0.0"); //decimal
		String rs;
		if(size>=0&&size<1024){
			rs = new StringBuilder(String.valueOf(String.valueOf(size))).append("B").toString();
		}else{
			// One decimal is kept, e.g. 1536 bytes shows as "1.5K". Negative sizes skip the byte
			// branch and come out as a negative K, M or G value.
			double tmpK = size/1024.0;
			if(tmpK>=0&&tmpK<1024){
				rs = new StringBuilder(String.valueOf(df.format(tmpK))).append("K").toString();
			}else{
				double tmpM = tmpK/1024;
				if(tmpM>=0&&tmpM<1024){
					rs = new StringBuilder(String.valueOf(df.format(tmpM))).append("M").toString();
				}else{
					// The G branch has no upper limit, so 2^40 bytes prints as "1024.0G".
					double tmpG = tmpM/1024;
					rs = new StringBuilder(String.valueOf(df.format(tmpG))).append("G").toString();
				}
			}
		}
		return rs;
	}
	public static boolean checkRightFileSuffix(String fname){
		boolean rs = false;
		// Only all-lowercase or all-uppercase extensions match, so "scan.Pdf" gives false.
		if(fname.endsWith(".pdf")||fname.endsWith(".PDF")||fname.endsWith(".jpg")||fname.endsWith(".JPG")||fname.endsWith(".tif")||fname.endsWith(".TIF")||fname.endsWith(".txt")||fname.endsWith(".TXT")){
			rs = true;
		}
		return rs;
	}
	//check connect was ready or not!
	public static boolean checkNetWorkConnectState(Context mContext){
		boolean isConnect = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null active network counts as connected; its connected state is not queried.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (null != activeNetInfo) {
			isConnect = true;
			Log.d(TAG, "isConnect: " + isConnect+" network type: "+activeNetInfo.getTypeName()+"["+activeNetInfo.getType()+"]");
		}
		return isConnect;
	}
// query app exit
	public static void queryAppExit(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(context.getResources().getString(R.string.app_name))
		.setMessage(context.getResources().getString(R.string.common_app_exit_title_dailog))
		.setPositiveButton(context.getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i(TAG,"yes to app exit");
            	// The cast needs the dialog's context to be an Activity; any other context throws
            	// ClassCastException when Yes is pressed.
            	Activity pActivity = (Activity)context;
            	pActivity.finish();
            }
        })
        .setNegativeButton(context.getResources().getString(R.string.common_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.i(TAG,"no to app exit");
            }
        }).create().show();
	}	
	
//to judge not less date
	public static boolean isNowDateTimeBefore(String aimDayMinutes){
		// Now is formatted and reparsed, which drops seconds, so the comparison is per minute: at
		// 14:30:45 a target of 14:31 the same day gives true, 14:30 gives false. An unparseable
		// target is logged and gives false.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
	    String curDateStr = formatter.format(curDate);
	    Log.d(TAG,"curDateStr: "+curDateStr);
	    boolean rs = false;
	    try {
			rs = formatter.parse(curDateStr).before(formatter.parse(aimDayMinutes));
		} catch (ParseException e) {
			Log.d(TAG,""+e);
		}
	    return rs;
	}
	
//to judge not less date now
	public static boolean isNowDateBefore(String aimDay){
		// Same check at day granularity, so a target of today gives false and only a later day
		// gives true.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
	    String curDateStr = formatter.format(curDate);
	    Log.d(TAG,"curDateStr: "+curDateStr);
	    boolean rs = false;
	    try {
			rs = formatter.parse(curDateStr).before(formatter.parse(aimDay));
		} catch (ParseException e) {
			Log.d(TAG,""+e);
		}
	    return rs;
	}
	//bitmap convert to drawable
		public static Drawable convertBitMapToDrawable(Bitmap bitmap) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			return bd;
		}
	//double each single quote
		public static String convertOnetoTwoSingleQuote(String str){
			String result;
			// Doubles quotes the way SQL escapes them inside single-quoted literals, e.g. "it's"
			// becomes "it''s".
			result = str.replace("'", "''");
			return result;
		}
		//get file name from url
		public static String getFileNameFromUrl(String url){
			String rs;
			// With no slash the index is -1 and the whole string is returned; a trailing slash
			// yields an empty name, and any query string stays attached.
			int index = url.lastIndexOf("/");
			rs = url.substring(index+1);
			Log.d(TAG,"icon from url: "+rs);
			return rs;
		}
		//show no epg server dialog, finishing the activity on confirm
		public static void showNoEpgServerDailog(final Context context){
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setCancelable(false);
		    builder.setTitle(context.getResources().getString(R.string.no_network_title));
		    builder.setMessage(context.getResources().getString(R.string.common_no_epg_server_msg));
		    builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog,int which)
	            {      	            	            	
	            	Activity pActivity = (Activity)context;
	            	pActivity.finish();
	            }
	          });
		    builder.create().show();
		}
		public static String getAppEpgVersionInfo(Context context){
			String rs;
			// The package name is fixed, so the version returned is this app's own, whatever
			// context is passed.
			String pName = "net.jaldalia.prov.bbtv.epg";
			PackageInfo pinfo = null;
			try {
				pinfo = context.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS );
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG,""+e);
			}
			rs = pinfo.versionName;
			return rs;
		}
		public static String getFitStringFromLongString(Context context,String str){
			String rs;
			String sign = "...";
			// Limits count characters: in English, "Breaking News" (13) becomes its first 9
			// characters plus "...", i.e. "Breaking ...". Chinese text is cut after 5 characters.
			int enLimit = 9;
			int cnLimit = 5;
			int len = str.length();
			if(!isZhUserSelect(context)){
				if(len>enLimit){
					rs = str.substring(0,enLimit);
					rs = rs+sign;
				}else{
					rs = str;
				}
			}else{
				if(len>cnLimit){
					rs = str.substring(0,cnLimit);
					rs = rs+sign;
				}else{
					rs = str;
				}
			}
			return rs;
		}
		public static String getNowDateFormatString(Context context){
			// The stored language is applied first so the month names and date words below come
			// from that language's resources.
			changeUserLocalLanguage(context);
			Calendar cal = Calendar.getInstance();
			int year     = cal.get(Calendar.YEAR);
	    	// MONTH is zero-based, so it indexes month_en directly (January is 0). The array needs
	    	// 12 entries, and the Chinese form adds 1 back.
	    	int month    = cal.get(Calendar.MONTH) ;
	    	int day      = cal.get(Calendar.DAY_OF_MONTH);
	    	String rs;
			if(!isZhUserSelect(context)){
				String[] monthEnStrArray = context.getResources().getStringArray(R.array.month_en);
				rs = new StringBuilder(String.valueOf(monthEnStrArray[month])).append(" ").append(day).append(", ").append(year).toString();
			}else{
				String yearCn = context.getResources().getString(R.string.year);
				String monthCn = context.getResources().getString(R.string.month);
				String dayCn = context.getResources().getString(R.string.date);
				rs = new StringBuilder(String.valueOf(year)).append(yearCn).append(month+1).append(monthCn).append(day).append(dayCn).toString();
			}
			Log.i(TAG,"now date format: "+rs);
			return rs;
		}
		public static String getNowDateFormatString(Context context,int afterDayNumber){
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy");
			SimpleDateFormat df2 = new SimpleDateFormat("M"); 
			SimpleDateFormat df3 = new SimpleDateFormat("d"); 
			Date date = new Date();
			// The product is a long, so days far ahead do not overflow an int.
			double afterDateValue = date.getTime() + (afterDayNumber*24L*60*60*1000);
			Date afterDate = new Date((long) afterDateValue);
			
			int year = Integer.valueOf(df1.format(afterDate));
	    	// Pattern "M" yields 1 to 12, so 1 is taken off to match the zero-based month_en
	    	// index. Unlike the one-argument overload, this one does not apply the stored language
	    	// first.
	    	int month = Integer.valueOf(df2.format(afterDate))-1 ;
	    	int day = Integer.valueOf(df3.format(afterDate));
	    	String rs;
			if(!isZhUserSelect(context)){
				String[] monthEnStrArray = context.getResources().getStringArray(R.array.month_en);
				rs = new StringBuilder(String.valueOf(monthEnStrArray[month])).append(" ").append(day).append(", ").append(year).toString();
			}else{
				String yearCn = context.getResources().getString(R.string.year);
				String monthCn = context.getResources().getString(R.string.month);
				String dayCn = context.getResources().getString(R.string.date);
				rs = new StringBuilder(String.valueOf(year)).append(yearCn).append(month+1).append(monthCn).append(day).append(dayCn).toString();
			}
			Log.i(TAG,"now date format: "+rs);
			return rs;
		}
		//true if the system language is not English
		public static boolean isZhSystem(Context context){
			boolean rs;
			// Only the language code is compared, so en_US and en_GB both count as English and
			// give false.
			String currLanguageString = context.getResources().getConfiguration().locale.getLanguage();
			String EnLanguageString = Locale.ENGLISH.getLanguage();
			if(currLanguageString.equals(EnLanguageString)){
				rs = false;
			}else{
				rs = true;
			}
			return rs;
		}
		//change user app setting language
		public static void changeLocalLanguage(Context context,String languageToLoad){
			Locale locale = new Locale(languageToLoad); 
    		// Locale.setDefault changes the process-wide default, which also affects
    		// SimpleDateFormat instances built without a locale, such as those in this class.
    		Locale.setDefault(locale);    
    		Configuration config = new Configuration();    
    		config.locale = locale;
    		Activity activity = (Activity)context;
    		// Only the base context's resources are updated; views already inflated keep their
    		// text until they reload it.
    		activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    	}
		public static void changeUserLocalLanguage(Context context){
			EpgSharedPreferences pref = new EpgSharedPreferences(context);
			String userLang = pref.getLanguageSettingsValue();
			// An empty stored value means no user choice, so the current configuration is left as
			// it is.
			if(!userLang.equals("")){
				changeLocalLanguage(context,userLang);
			}
		}
		public static boolean isZhUserSelect(Context context){
			boolean rs;
			EpgSharedPreferences pref = new EpgSharedPreferences(context);
			String userLang = pref.getLanguageSettingsValue();
			if(!userLang.equals("")){
				// The match is exact and case-sensitive: only "EN" means English, so a stored "en"
				// or "zh" counts as non-English.
				if(userLang.equals("EN")){
					rs = false;
				}else{
					rs = true;
				}
			}else{
				// With no stored choice, the system locale decides, through isZhSystem.
				rs = isZhSystem(context);
			}
			return rs;
		}
}
