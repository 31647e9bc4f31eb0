/*
 * Adapter that shows one cell per promotional video item, with its title and a picture. Titles
 * come from the News list given to the constructor, while pictures come from a parallel list held
 * by the HkbnEpg activity and are matched by position. The context must therefore be that
 * activity, and its image list needs at least as many entries as the news list.
 * getImageBitMapFromUrl is a static helper that downloads and decodes an image.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.jaldalia.prov.bbtv.epg.HkbnEpg;
import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.News;

public class PromoteVideoAdapter extends BaseAdapter{

	private static final String TAG = "epg";
	
	private Context mContext;
	private PromoteVideoAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private List<net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.News> mNewsList;
	
	private ProgressDialog mProcessDialog;

	
	public PromoteVideoAdapter(Context context, List<net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.News> newsList) {
		mContext = context;
		mAdapter = this;
		mLayoutInflater = LayoutInflater.from(context);
		mNewsList = newsList;
	}
	
	public int getCount() {
		return mNewsList.size();
	}
	
	public Object getItem(int position) {
		return mNewsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // A new cell is inflated only when no recycled view is offered; otherwise the holder
        // stored in its tag is reused.
        if (convertView == null) {
        	convertView = mLayoutInflater.inflate(R.layout.promote_video_cell, null);
        	holder = new ViewHolder();
	    	holder.image = (ImageView)convertView.findViewById(R.id.promote_video_cell_image);
	    	holder.titleTxt = (TextView)convertView.findViewById(R.id.promote_video_cell_title_lbl);
	    	convertView.setTag(holder);
        }else {
          holder = (ViewHolder)convertView.getTag();
        }
        
        net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.News news = mNewsList.get(position);
	    holder.titleTxt.setText(news.getTitle());
	    
	    // The cast throws ClassCastException if the adapter was built with any other context.
	    HkbnEpg hkbnEpg =  (HkbnEpg)mContext;
	    List<HkbnEpg.VideoImgBean> list = hkbnEpg.getPromoteVideoImgBeanList();
	    
	    HkbnEpg.VideoImgBean bean = list.get(position);
	    // When the entry is null, the image view is not touched and keeps whatever bitmap it
	    // already had.
	    if(bean != null){
	    	holder.image.setImageBitmap(bean.getImage());
	    }
	    
	    return convertView;
	}
		
	private class ViewHolder {
		private ImageView image;
		private TextView titleTxt;
	}
	
	/**
	 * Returns null when the URL is malformed, cannot be opened or does not decode; this runs a
	 * network read on the calling thread.
	 */
	public static Bitmap getImageBitMapFromUrl(String imgUrl){
		Bitmap bitMap = null;
		URL iconUrl = null;
		try {
			iconUrl = new URL(imgUrl);
		} catch (MalformedURLException e) {
			Log.e(TAG,""+e);
		}
		InputStream is = null;
		// Each stage runs only if the one before produced a value, so any failure is logged and
		// ends in the null return.
		if(iconUrl != null){
			try {
				is = iconUrl.openStream();
			} catch (IOException e) {
				Log.e(TAG,""+e);
			}
		}		
		if(is != null){
			// decodeStream returns null for data it cannot decode; the stream is closed after
			// decoding.
			bitMap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG,""+e);
			}
		}		
		return bitMap;		
	}

}
