/*
 * Picks one recommendation image for the device's screen size and the user's language, and keeps a
 * downloaded copy in app-private storage. getImageBitMap chooses an entry by exact width and
 * height, then by width alone, then by taking the last entry after sorting. It then compares that
 * entry's update value with the one saved in EpgSharedPreferences. When they match it decodes the
 * saved file; otherwise a download helper fetches the URL, writes the bytes through
 * saveImageToFile, and only then records the update value and file name. English and Chinese keep
 * separate files and separate preference entries.
 */
package net.jaldalia.prov.bbtv.epg.extend.icon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.ComparatorRecommend;
import net.jaldalia.prov.bbtv.epg.extend.xml.Recommend;

public class RecommendImage {
	
	private static final String TAG = "epg";
	private Context mContext;
	private EpgSharedPreferences mPref;
	private Activity mActivity;
	public RecommendImage(Context context) {
		mContext = context;
		mPref = new EpgSharedPreferences(mContext);
		// Same object as mContext, cast so the window manager can be reached; the constructor
		// throws ClassCastException if the context is not an Activity.
		mActivity = (Activity) mContext;
	}

	/**
	 * Returns null when the chosen image can be neither read from the saved file nor downloaded
	 * and saved. recommendList must not be empty when no entry matches the width, and the sort
	 * below may reorder it in place.
	 */
	public Bitmap getImageBitMap(List<Recommend> recommendList){
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sizes are compared as decimal strings, so an entry must hold "1080" itself to match a
		// 1080-pixel-wide screen.
		String widthDevice = String.valueOf(dm.widthPixels);
		String heightDevice = String.valueOf(dm.heightPixels);
		
		Log.w(TAG, "widthDevice: " + widthDevice);
		Log.w(TAG, "heightDevice: " + heightDevice);
		
		String imgUrl = "";
		String imgUpdate = "";
		
		// The language comes from CommTools, not from the device locale. Only the
		// English/Chinese split is used.
		boolean isEnLang = true;
		if (!CommTools.isZhUserSelect(mContext))
			isEnLang = true;
		else
			isEnLang = false;
		
		// exact match on both width and height
		for (Recommend re : recommendList) {
			// Example: on a 1080x1920 screen an entry of 1080x1920 is taken here; if only
			// 1080x1776 and 720x1280 exist, nothing matches and the width-only pass takes the
			// 1080x1776 entry, the first with width 1080 in list order.
			if (re.getWidth().equals(widthDevice)) {
				if (re.getHeight().equals(heightDevice)) {
					if (isEnLang) {
						// is EN
						imgUrl = re.getEnImgUrl();
						imgUpdate = re.getEnUpdate();
					}else {
						// is not EN to CN
						imgUrl = re.getCnImgUrl();
						imgUpdate = re.getCnUpdate();
					}
					break;
				}
			}
		}
		
		// fall back to a width-only match
		if (imgUrl.equals("")) {
			for (Recommend re : recommendList) {
				if (re.getWidth().equals(widthDevice)) {
					if (isEnLang) {
						// is EN
						imgUrl = re.getEnImgUrl();
						imgUpdate = re.getEnUpdate();
					}else {
						// is not EN to CN
						imgUrl = re.getCnImgUrl();
						imgUpdate = re.getCnUpdate();
					}
					break;
				}
			}
		}
		
		// fall back to the last entry after sorting
		if (imgUrl.equals("")) {
			ComparatorRecommend comparator = new ComparatorRecommend();
			java.util.Collections.sort(recommendList, comparator);
			// With an empty list pos is -1 and get throws IndexOutOfBoundsException; which entry
			// ends up last depends on ComparatorRecommend's ordering.
			int pos = recommendList.size() - 1;
			if (isEnLang) {
				// is EN
				imgUrl = recommendList.get(pos).getEnImgUrl();
				imgUpdate = recommendList.get(pos).getEnUpdate();
			}else {
				// is not EN to CN
				imgUrl = recommendList.get(pos).getCnImgUrl();
				imgUpdate = recommendList.get(pos).getCnUpdate();
			}
		}
		
		Log.w(TAG, "imgUrl: " + imgUrl);
		if (isEnLang)
			Log.w(TAG, "en imgUpdate: " + imgUpdate);
		else
			Log.w(TAG, "cn imgUpdate: " + imgUpdate);
		String fileName = "";
		Bitmap bitMap = null;
		// The download helpers add an "en_" or "cn_" prefix to this name, so the two languages
		// never overwrite each other's file.
		fileName = CommTools.getFileNameFromUrl(imgUrl);
		// A saved update value of "" means no image for this language was ever stored, because the
		// helpers save it only after the file write succeeds.
		if (isEnLang) {
			// is EN
			if (mPref.getRecommendImageEnUpdateValue().equals("")) {
				// initial
				Log.w(TAG, "getRecommendImageEnUpdateValue() not string");
				bitMap = firstDownload(isEnLang, fileName, imgUrl, imgUpdate);
			}else {
				// re-open after first time
				Log.w(TAG, "getRecommendImageEnUpdateValue() have string");
				// Equal update values mean the image is unchanged, so the stored file is decoded
				// instead of downloading again; if that file has been deleted,
				// getImageBitMapFromFile returns null and no download is tried.
				if (mPref.getRecommendImageEnUpdateValue().equals(imgUpdate)) {
					// no need to update
					Log.w(TAG, "en reimage not update");
					String imgPathString = "";
					if (isEnLang) {
						// is EN
						imgPathString = mPref.getEnRecommendImageUrlValue();
					}else {
						// is not EN to CN
						imgPathString = mPref.getCnRecommendImageUrlValue();
					}
					if (!imgPathString.equals("")) {
						bitMap = getImageBitMapFromFile(imgPathString);
					}else {
						// Reached when an update value is saved but the file name is not; a
						// successful download rewrites both preference values.
						bitMap = tryDownloadNoUpdate(isEnLang, fileName, imgUrl, imgUpdate);
					}
				}else {
					// need update
					Log.w(TAG, "en reimage need to update");

					bitMap = firstDownload(isEnLang, fileName, imgUrl, imgUpdate);
				}
			}
		}else {
			// is not EN to CN
			if (mPref.getRecommendImageCnUpdateValue().equals("")) {
				// initial
				Log.w(TAG, "getRecommendImageCnUpdateValue() not string");
				bitMap = firstDownload(isEnLang, fileName, imgUrl, imgUpdate);
			}else {
				// re-open after first time
				Log.w(TAG, "getRecommendImageCnUpdateValue() have string");
				// Same flow as the English branch, reading and writing the Chinese preference
				// entries.
				if (mPref.getRecommendImageCnUpdateValue().equals(imgUpdate)) {
					// no need to update
					Log.w(TAG, "cn reimage not update");
					String imgPathString = "";
					if (isEnLang) {
						// is EN
						imgPathString = mPref.getEnRecommendImageUrlValue();
					}else {
						// is not EN to CN
						imgPathString = mPref.getCnRecommendImageUrlValue();
					}
					if (!imgPathString.equals("")) {
						bitMap = getImageBitMapFromFile(imgPathString);
					}else {
						bitMap = tryDownloadNoUpdate(isEnLang, fileName, imgUrl, imgUpdate);
					}
				}else {
					// need update
					Log.w(TAG, "cn reimage need to update");

					bitMap = firstDownload(isEnLang, fileName, imgUrl, imgUpdate);
				}
			}
		}
		
		
		return bitMap;	
	}
	
	private void clearAll(){
		mPref.saveRecommendImageEnUpdateValue("");
		mPref.saveRecommendImageCnUpdateValue("");
		mPref.saveEnRecommendImageUrl("");
		mPref.saveCnRecommendImageUrl("");
	}
	
	/**
	 * Downloads tryUrl, saves it as the language-prefixed file and decodes that file. Returns null
	 * and leaves the preferences untouched if the URL cannot be opened or the save fails, so the
	 * next call tries again.
	 */
	private Bitmap tryDownloadNoUpdate(boolean isEN, String fileName, String tryUrl, String tryUpdate){
		String fileNameWithLanguage = "";
		if (isEN) 
			fileNameWithLanguage = "en_" + fileName;
		else
			fileNameWithLanguage = "cn_" + fileName;
		
		InputStream iconIs = getImageInputStreamFromUrl(tryUrl);
		if (iconIs == null) {
			Log.w(TAG, "is == null");
			return null;
		}

		if (saveImageToFile(iconIs, fileNameWithLanguage)) {
			Log.w(TAG, "saveImageToFile true");
			if (isEN) {
				// Saved only after a successful write, so a failed download does not record the
				// new update value and skip the retry.
				mPref.saveRecommendImageEnUpdateValue(tryUpdate);
				mPref.saveEnRecommendImageUrl(fileNameWithLanguage);
			}else {
				mPref.saveRecommendImageCnUpdateValue(tryUpdate);
				mPref.saveCnRecommendImageUrl(fileNameWithLanguage);
			}
			return getImageBitMapFromFile(fileNameWithLanguage);
		}else {
			Log.w(TAG, "saveImageToFile false");
			return null;
		}
	}
	
	/**
	 * Works like tryDownloadNoUpdate; a successful save replaces any earlier file of the same
	 * name.
	 */
	private Bitmap firstDownload(boolean isEN, String fileName, String tryUrl, String tryUpdate){
		String fileNameWithLanguage = "";
		if (isEN) 
			fileNameWithLanguage = "en_" + fileName;
		else
			fileNameWithLanguage = "cn_" + fileName;
		
		InputStream iconIs = getImageInputStreamFromUrl(tryUrl);
		if (iconIs == null) {
			Log.w(TAG, "is == null");
			return null;
		}

		if (saveImageToFile(iconIs, fileNameWithLanguage)) {
			Log.w(TAG, "saveImageToFile true");
			if (isEN) {
				mPref.saveRecommendImageEnUpdateValue(tryUpdate);
				mPref.saveEnRecommendImageUrl(fileNameWithLanguage);
			}else {
				mPref.saveRecommendImageCnUpdateValue(tryUpdate);
				mPref.saveCnRecommendImageUrl(fileNameWithLanguage);
			}
			return getImageBitMapFromFile(fileNameWithLanguage);
		}else {
			Log.w(TAG, "saveImageToFile false");
			return null;
		}
	}
	
	private Bitmap getImageBitMapFromUrl(String iconUrl){
		URL url = null;
		try {
			url = new URL(iconUrl);
		} catch (MalformedURLException e) {
			Log.e(TAG, "" + e);
		}
		InputStream is = null;
		if (url != null) {
			try {
				is = url.openStream();
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
		}
		Bitmap bitMap = null;
		if (is != null) {
			bitMap = BitmapFactory.decodeStream(is);
		}
		return bitMap;
	}
	
	/**
	 * Opens imgName in the app's private files directory and closes it after decoding. Returns
	 * null when the file is missing or BitmapFactory cannot decode it.
	 */
	private Bitmap getImageBitMapFromFile(String imgName){
		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput(imgName);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "" + e);
		}
		Bitmap bitMap = null;
		if (fis != null) {
			bitMap = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
		}
		return bitMap;
	}
	
	/**
	 * True only when the whole stream was read and written to the file. Errors while reading or
	 * writing are logged and give false. The stream is closed here.
	 */
	private boolean saveImageToFile(InputStream is, String imgName){
		
		boolean rs = false;
		if (is != null) {
			FileOutputStream fos = null;
			try {
				// The whole image is buffered in memory before the file is opened, so a read
				// failure leaves any existing file untouched.
				byte[] b = convertInputStreamToByteArray(is);
				try {
					// MODE_PRIVATE replaces an existing file of the same name rather than
					// appending to it.
					fos = mContext.openFileOutput(imgName, Context.MODE_PRIVATE);
					fos.write(b);
					fos.close();
					rs = true;
				} catch (FileNotFoundException e) {
					Log.e(TAG, "" + e);
				}
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			} finally {
				try {
					is.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
		}else {
			rs = false;
		}
		return rs;
	}
	
	/**
	 * Copies the stream in 100-byte reads until a read returns no bytes; for example, a 250-byte
	 * image takes reads of 100, 100 and 50. The stream is not closed here.
	 */
	private byte[] convertInputStreamToByteArray(InputStream is)throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = is.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] b = swapStream.toByteArray();
		return b;
	}
	
	/**
	 * Returns an open stream for the caller to read and close, or null if the URL is malformed or
	 * the connection fails. openStream blocks the calling thread until the connection is made.
	 */
	private InputStream getImageInputStreamFromUrl(String iconUrl){
		URL url = null;
		try {
			url = new URL(iconUrl);
		} catch (MalformedURLException e) {
			Log.e(TAG, "" + e);
		}
		InputStream is = null;
		if (url != null) {
			try {
				is = url.openStream();
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
		}

		return is;
	}
}
