/*
 * Stores EPG app settings, all as strings except one boolean, in a single private
 * SharedPreferences file with one key per value. Every save call writes with commit, and every get
 * call reads back with a default of "" (or true for the first-prompt flag). Callers such as
 * RecommendImage therefore treat an empty string as never saved. Each call looks the file up again
 * through the context, so an instance caches no values.
 */
package net.jaldalia.prov.bbtv.epg.extend.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class EpgSharedPreferences {
	
	private static final String TAG = "epg";
	
	/**
	 * Name of the preferences file that every method here reads and writes.
	 */
	public static final String HK_BN_EPG_PREFS_NAME = "HkbnEpgPrefs";
	/**
	 * The key strings, not the constant names, are what is stored on disk; changing a key's value
	 * means data saved under the old key is no longer found.
	 */
	public static final String HK_BN_EPG_PREFS_NAME_STB_REMOTE_CONTROL_TOKEN = "EpgStbRemoteControlRemoteToken";
	public static final String HK_BN_EPG_PREFS_NAME_TODAY_SCHEDULE_DATE_FROM_XML = "EpgTodayScheduleDateFromXml";
	public static final String HK_BN_EPG_PREFS_NAME_APP_FIRST_PROMPT = "EpgAppFirstPrompt";
	public static final String HK_BN_EPG_PREFS_NAME_RECOMMEND_EN_UPDATE = "EpgRecommendEnUpdate";
	public static final String HK_BN_EPG_PREFS_NAME_RECOMMEND_CN_UPDATE = "EpgRecommendCnUpdate";
	public static final String HK_BN_EPG_PREFS_NAME_RECOMMEND_EN_IMG_URL = "EpgRecommendEnImgUrl";
	public static final String HK_BN_EPG_PREFS_NAME_RECOMMEND_CN_IMG_URL = "EpgRecommendCnImgUrl";
	/**
	 * These two keys equal their own constant names. The long-time and short-time language values
	 * are kept apart, and writing one does not affect the other.
	 */
	public static final String HK_BN_EPG_PREFS_NAME_LONG_TIME_LANGUAGE_SETTINGS = "HK_BN_EPG_PREFS_NAME_LONG_TIME_LANGUAGE_SETTINGS";
	public static final String HK_BN_EPG_PREFS_NAME_SHORT_TIME_LANGUAGE_SETTINGS = "HK_BN_EPG_PREFS_NAME_SHORT_TIME_LANGUAGE_SETTINGS";
	
	private Context mContext;
	
	public EpgSharedPreferences(Context context) {
		mContext = context;
	}
	
	/**
	 * commit writes before returning, so a get call right after sees the new value; its boolean
	 * result is not checked.
	 */
	public void saveRemoteTokenValue(String remoteTokenValue){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_STB_REMOTE_CONTROL_TOKEN, remoteTokenValue);
        editor.commit();
	}
	
	/**
	 * Returns "" if no token was saved. The log shows only whether a token is present, never its
	 * value.
	 */
	public String getRemoteTokenValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        String remoteTokenValue = settings.getString(HK_BN_EPG_PREFS_NAME_STB_REMOTE_CONTROL_TOKEN, "");
        Log.d(TAG, "RemoteTokenValue: " + (remoteTokenValue.equals("") ? "<empty>" : "<set>"));
        return remoteTokenValue;
	}
	
	public void saveTodayScheduleDateFromXmlValue(String dateValue){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_TODAY_SCHEDULE_DATE_FROM_XML, dateValue);
        editor.commit();
	}
	
	/**
	 * The date comes back as the exact string that was saved; no parsing happens here.
	 */
	public String getTodayScheduleDateFromXmlValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        String dateFromXmlValue = settings.getString(HK_BN_EPG_PREFS_NAME_TODAY_SCHEDULE_DATE_FROM_XML, "");
        Log.d(TAG, "dateFromXmlValue: " + dateFromXmlValue);
        return dateFromXmlValue;
	}
	
	
	public void saveAppFirstPromptValue(boolean isFirst){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HK_BN_EPG_PREFS_NAME_APP_FIRST_PROMPT, isFirst);
        editor.commit();
	}
	
	/**
	 * Defaults to true when the flag was never saved, so a fresh install reads as a first run
	 * until false is saved.
	 */
	public boolean getAppFirstPromptValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		boolean firstValue = settings.getBoolean(HK_BN_EPG_PREFS_NAME_APP_FIRST_PROMPT, true);
        Log.d(TAG, "AppFirstPrompt: " + firstValue);
        return firstValue;
	}
	
	/**
	 * RecommendImage writes this together with saveEnRecommendImageUrl, and only after the English
	 * image file has been saved.
	 */
	public void saveRecommendImageEnUpdateValue(String update){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_RECOMMEND_EN_UPDATE, update);
        editor.commit();
	}
	
	/**
	 * Returns "" before the first successful English download, which RecommendImage takes as
	 * needing a download.
	 */
	public String getRecommendImageEnUpdateValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		String updateValue = settings.getString(HK_BN_EPG_PREFS_NAME_RECOMMEND_EN_UPDATE, "");
        Log.d(TAG, "RecommendImageEnUpdateValue: " + updateValue);
        return updateValue;
	}
	
	/**
	 * Chinese counterpart of the English update value, under its own key so each language is
	 * cached independently.
	 */
	public void saveRecommendImageCnUpdateValue(String update){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_RECOMMEND_CN_UPDATE, update);
        editor.commit();
	}
	
	public String getRecommendImageCnUpdateValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		String updateValue = settings.getString(HK_BN_EPG_PREFS_NAME_RECOMMEND_CN_UPDATE, "");
        Log.d(TAG, "RecommendImageCnUpdateValue: " + updateValue);
        return updateValue;
	}

	
	
	/**
	 * RecommendImage passes the saved file name here, the "en_"-prefixed name it wrote to private
	 * storage, not a web address.
	 */
	public void saveEnRecommendImageUrl(String url){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_RECOMMEND_EN_IMG_URL, url);
        editor.commit();
	}
	
	/**
	 * Returns "" when nothing was saved; RecommendImage then downloads instead of opening a file.
	 */
	public String getEnRecommendImageUrlValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		String imgUrl = settings.getString(HK_BN_EPG_PREFS_NAME_RECOMMEND_EN_IMG_URL, "");
        Log.d(TAG, "EnRecommendImageUrlValue: " + imgUrl);
        return imgUrl;
	}
	
	public void saveCnRecommendImageUrl(String url){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_RECOMMEND_CN_IMG_URL, url);
        editor.commit();
	}
	
	/**
	 * Returns "" when nothing was saved, which sends RecommendImage's Chinese branch to a
	 * download.
	 */
	public String getCnRecommendImageUrlValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		String imgUrl = settings.getString(HK_BN_EPG_PREFS_NAME_RECOMMEND_CN_IMG_URL, "");
        Log.d(TAG, "CnRecommendImageUrlValue: " + imgUrl);
        return imgUrl;
	}

	/**
	 * Stored under the long-time key; getSelectLanguageSettingsValue reads a different key, so
	 * saving here does not change that value.
	 */
	public void saveLanguageSettingsValue(String lang){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_LONG_TIME_LANGUAGE_SETTINGS, lang);
        editor.commit();
	}
	
	public String getLanguageSettingsValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		String status = settings.getString(HK_BN_EPG_PREFS_NAME_LONG_TIME_LANGUAGE_SETTINGS, "");
        Log.d(TAG, "LongTimeLanguageSettingsValue: " + status);
        return status;
	}
	
	public void saveSelectLanguageSettingsValue(String lang){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HK_BN_EPG_PREFS_NAME_SHORT_TIME_LANGUAGE_SETTINGS, lang);
        editor.commit();
	}
	
	/**
	 * Returns "" if this key was never saved, whatever the long-time setting holds.
	 */
	public String getSelectLanguageSettingsValue(){
		SharedPreferences settings = mContext.getSharedPreferences(HK_BN_EPG_PREFS_NAME, mContext.MODE_PRIVATE);
		String status = settings.getString(HK_BN_EPG_PREFS_NAME_SHORT_TIME_LANGUAGE_SETTINGS, "");
        Log.d(TAG, "ShortTimeLanguageSettingsValue: " + status);
        return status;
	}
	

}
