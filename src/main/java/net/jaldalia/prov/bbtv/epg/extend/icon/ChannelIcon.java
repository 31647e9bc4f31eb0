/*
 * Supplies channel icon bitmaps and keeps a local copy of each icon in step with the channel
 * records in ChannelDao. A stored record whose icon-update string equals the incoming one means
 * the local copy is current: it is read from the bundled asset ch<no>.png when the record is
 * marked as an asset, else from an app-private file named from the icon URL. A different string
 * triggers a download into that file and replaces the record, now marked "false".
 * getFastIconBitMap returns a bitmap; updateIconBitMap only refreshes storage and also stores
 * channels not yet known.
 */
package net.jaldalia.prov.bbtv.epg.extend.icon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.database.Channel;
import net.jaldalia.prov.bbtv.epg.extend.database.ChannelDao;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

public class ChannelIcon {
	private static final String TAG = "epg";
	private Context mContext;
	private ChannelDao mChannelDao;
	
	public ChannelIcon(Context context){
		this.mContext = context;
		mChannelDao = new ChannelDao(this.mContext );
	}
	
	/**
	 * Avoids downloading when the stored update string is unchanged; a channel with no stored
	 * record gets the default_channel drawable and is not inserted here, so it keeps getting the
	 * default until a record is stored, for example by updateIconBitMap.
	 */
	public Bitmap getFastIconBitMap(Channel newChannelDb){
		Log.i(TAG, "getFastIconBitMap");
		Bitmap bitMap=null;
		String fileName = CommTools.getFileNameFromUrl(newChannelDb.getIcon()); 
		
		Channel oldChannel = mChannelDao.getChannel(newChannelDb.getNo());
		if(oldChannel != null){
			Log.d(TAG, "[" + newChannelDb.getNo() + "] newChannel: " + newChannelDb.getcName() + " already exist");
			String updateOldStr = oldChannel.getIconUpdate();
			String updateNewStr = newChannelDb.getIconUpdate();
	
			// Example: stored "v1" and incoming "v1" reads the local copy; incoming "v2" downloads
			// again.
			if(updateOldStr.equals(updateNewStr)){
				Log.d(TAG, "[" + newChannelDb.getNo() + "] no use to update and get icon from location file");
				//use location file
				if(oldChannel.getIsAssetFileStr().equals("true")){
					bitMap = getIconBitMapFromAssetFile(newChannelDb.getNo());
				}else{
					bitMap = getIconBitMapFromFile(fileName);
				}
			}else{
				Log.d(TAG, "[" + newChannelDb.getNo() + "] yes to update and get icon from url");
		        if ( saveIconToFile(newChannelDb.getIcon(), fileName) ) {
		        	Log.d(TAG, "[" + newChannelDb.getNo() + "] get icon from url and save location file");
		        	bitMap = getIconBitMapFromFile(fileName);
		        	// Delete then insert replaces the record and stores the new update string, so
		        	// the next call with the same value skips the download.
		        	mChannelDao.deleteChannel(newChannelDb.getNo());
	        	
		        	newChannelDb.setIsAssetFileStr("false");		        
		        	mChannelDao.insertChannel(newChannelDb);
	        	}
		        else{
		        	Log.d(TAG, "[" + newChannelDb.getNo() + "] not get any icon use default channel icon");
		        	// The record is left unchanged, so the next call still sees the old update
		        	// string and retries the download.
		        	bitMap = getIconBitMapFromAssetFile(newChannelDb.getNo());
				}	
			}
		}else{
			Log.d(TAG, "[" + newChannelDb.getNo() + "] newChannel: " + newChannelDb.getcName() + " not exist");
			
			Log.d(TAG, "[" + newChannelDb.getNo() + "] not get any icon use default channel icon");
			  Drawable drawable = mContext.getResources().getDrawable(
			           R.drawable.default_channel);
			  // The cast requires default_channel to be a bitmap drawable.
			  BitmapDrawable bd = (BitmapDrawable) drawable;
			  bitMap = bd.getBitmap();
		}					
		return bitMap;
	}

	/**
	 * Makes the same decisions as getFastIconBitMap without decoding anything; unlike it, an
	 * unknown channel is downloaded and inserted.
	 */
	public void updateIconBitMap(Channel newChannelDb){
		Log.i(TAG, "updateIconBitMap");
		String fileName = CommTools.getFileNameFromUrl(newChannelDb.getIcon()); 
		
		Channel oldChannel = mChannelDao.getChannel(newChannelDb.getNo());
		if(oldChannel != null){
			Log.d(TAG, "[" + newChannelDb.getNo() + "] newChannel: " + newChannelDb.getcName() + " already exist");
			String updateOldStr = oldChannel.getIconUpdate();
			String updateNewStr = newChannelDb.getIconUpdate();
	
			// Unchanged update string: the local copy is kept and nothing is written.
			if(updateOldStr.equals(updateNewStr)){
				Log.d(TAG, "[" + newChannelDb.getNo() + "] no use to update and get icon from location file");
				if(oldChannel.getIsAssetFileStr().equals("true")){
				}
			}else{
				Log.d(TAG, "[" + newChannelDb.getNo() + "] yes to update and get icon from url");
		        if ( saveIconToFile(newChannelDb.getIcon(), fileName) ) {
		        	Log.d(TAG, "[" + newChannelDb.getNo() + "] get icon from url and save location file");
		        	mChannelDao.deleteChannel(newChannelDb.getNo());
	        	
		        	newChannelDb.setIsAssetFileStr("false");		        
		        	mChannelDao.insertChannel(newChannelDb);
	        	}
		        else{
		        	Log.d(TAG, "[" + newChannelDb.getNo() + "] not get any icon use default channel icon");
				}	
			}
		}else{
			Log.d(TAG, "[" + newChannelDb.getNo() + "] newChannel: " + newChannelDb.getcName() + " not exist");
	        // A failed download inserts nothing, so the channel stays unknown and is tried again
	        // on the next call.
	        if ( saveIconToFile(newChannelDb.getIcon(), fileName) ) {
	        	Log.d(TAG, "[" + newChannelDb.getNo() + "] get icon from url and save location file");
        	
	        	newChannelDb.setIsAssetFileStr("false");		        
	        	mChannelDao.insertChannel(newChannelDb);
        	}
	        else{
	        	Log.d(TAG, "[" + newChannelDb.getNo() + "] not get any icon use default channel icon");
			}
		}					
	}
	
	/**
	 * Performs the same storage refresh as updateIconBitMap; bitMap is never assigned, so it
	 * returns null.
	 */
	@SuppressWarnings("unused")
	private Bitmap getSlowIconBitMap(Channel newChannelDb){
		Bitmap bitMap=null;
		String fileName = CommTools.getFileNameFromUrl(newChannelDb.getIcon());
		
		Channel oldChannel = mChannelDao.getChannel(newChannelDb.getNo());
		if(oldChannel != null){
			Log.d(TAG, "[" + newChannelDb.getNo() + "] newChannel: " + newChannelDb.getcName() + " already exist");
			String updateOldStr = oldChannel.getIconUpdate();
			String updateNewStr = newChannelDb.getIconUpdate();
	
			if(updateOldStr.equals(updateNewStr)){
				Log.d(TAG, "[" + newChannelDb.getNo() + "] no use to update and get icon from location file");
				if(oldChannel.getIsAssetFileStr().equals("true")){
				}
			}else{
				Log.d(TAG, "[" + newChannelDb.getNo() + "] yes to update and get icon from url");
		        if ( saveIconToFile(newChannelDb.getIcon(), fileName) ) {
		        	Log.d(TAG, "[" + newChannelDb.getNo() + "] get icon from url and save location file");
		        	mChannelDao.deleteChannel(newChannelDb.getNo());
	        	
		        	newChannelDb.setIsAssetFileStr("false");		        
		        	mChannelDao.insertChannel(newChannelDb);
	        	}
		        else{
		        	Log.d(TAG, "[" + newChannelDb.getNo() + "] not get any icon use default channel icon");
				}	
			}
		}else{
			Log.d(TAG, "[" + newChannelDb.getNo() + "] newChannel: " + newChannelDb.getcName() + " not exist");
	        if ( saveIconToFile(newChannelDb.getIcon(), fileName) ) {
	        	Log.d(TAG, "[" + newChannelDb.getNo() + "] get icon from url and save location file");
        	
	        	newChannelDb.setIsAssetFileStr("false");		        
	        	mChannelDao.insertChannel(newChannelDb);
        	}
	        else{
	        	Log.d(TAG, "[" + newChannelDb.getNo() + "] not get any icon use default channel icon");
			}
		}					
		return bitMap;
	}
	
    /**
     * Decodes the icon straight from the URL; returns null when the URL is malformed, cannot be
     * opened or does not decode.
     */
    private Bitmap getIconBitMapFromUrl(String url) {
        URL icon_url = null;
        try {
             icon_url = new URL(url);
        } catch (MalformedURLException e) {
             Log.e(TAG, "" + e);
        }
        
        InputStream is = null;
        if (icon_url != null) {
            try {
                is = icon_url.openStream();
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
     * Reads an icon written by saveIconToFile from app-private storage; returns null when the file
     * is missing or does not decode.
     */
    private Bitmap getIconBitMapFromFile(String fileName) {
        FileInputStream fis = null;
        try {
             fis = mContext.openFileInput(fileName);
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
     * Returns an open stream that the caller must close, or null when the URL is malformed or
     * cannot be opened.
     */
    private InputStream getIconInputStreamFromUrl(String url) {
        URL icon_url = null;
        try {
             icon_url = new URL(url);
        } catch (MalformedURLException e) {
             Log.e(TAG, "" + e);
        }
        
        InputStream is = null;
        if (icon_url != null) {
            try {
                is = icon_url.openStream();
            } catch (IOException e) {
                Log.e(TAG, "" + e);
            }
        }
        
        return is;
    }

    /**
     * Downloads the whole icon into memory, then writes it to the app-private file, replacing any
     * earlier content; returns true only when the write and close succeed.
     */
    private boolean saveIconToFile(String url, String file){
    	boolean rs=false;
        InputStream is = getIconInputStreamFromUrl(url);
        // A null stream means the download could not start, so the file is left untouched and
        // false is returned.
        if (is != null) {       	 
            FileOutputStream fos = null;
            try {
                byte[] b = convertInputStreamToByteArray(is);
                try {
                     // write the icon to the app's private file
                     fos = mContext.openFileOutput(file, Context.MODE_PRIVATE);
                     fos.write(b);
                     fos.close();
                     rs=true;
                }catch (FileNotFoundException e) {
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
        }
        return rs;      
    }
  
    /**
     * Reads in chunks of up to 100 bytes until read returns -1 at end of stream; a 250-byte icon
     * might arrive as reads of 100, 100 and 50.
     */
    private byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int rc = 0;
            while ((rc = is.read(buff, 0, 100)) > 0) {
                 swapStream.write(buff, 0, rc);
            }
            byte[] b = swapStream.toByteArray();
            return b;
    }	
	
    private Bitmap getIconBitMapFromAssetFile(String channelNo) {
    	// Channel number "12" maps to the asset ch12.png.
    	String fileName = "ch" + channelNo + ".png";
        return getImageFromAssetFile(fileName);
    }

    /**
     * Any failure, such as a missing asset, is logged and gives null.
     */
    private Bitmap getImageFromAssetFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = mContext.getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "" + e);
        }
        return image;
    }

  
}
