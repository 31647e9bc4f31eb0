/*
 * List adapter that renders one reminder row per Program, using a list owned by the caller. Each
 * row shows a channel icon found through ChannelDao and ChannelIcon, the channel number, the
 * program name, and a line that joins a localized channel label, the number and the stored
 * date-time. Rows are recycled through a ViewHolder kept as the view tag.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.bean.Program;
import net.jaldalia.prov.bbtv.epg.extend.database.Channel;
import net.jaldalia.prov.bbtv.epg.extend.database.ChannelDao;
import net.jaldalia.prov.bbtv.epg.extend.icon.ChannelIcon;

public class AlarmAlertRecordAdapter extends BaseAdapter{

	private static final String TAG = "epg";
	
	private Context mContext;
	private AlarmAlertRecordAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private List<Program> mList;
	private ChannelIcon mChannelIcon;
	private ChannelDao mChannelDao;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so removals the caller makes show up
	 * after notifyDataSetChanged.
	 */
	public AlarmAlertRecordAdapter(Context context,List<Program> list) {
		mContext = context;
		mAdapter = this;
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		mChannelIcon = new ChannelIcon(mContext);
		mChannelDao = new ChannelDao(mContext);
	}
	
	public int getCount() {
		return mList.size();
	}
	
	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    // A new row is inflated only when no recycled view is offered; otherwise the holder saved
	    // in its tag supplies the child views without new lookups.
	    if (convertView == null){
	    	convertView = mLayoutInflater.inflate(R.layout.alarm_alert_record_row, null);
	    	holder = new ViewHolder();            	    	
	    	holder.ico = (ImageView)convertView.findViewById(R.id.alarm_alert_record_row_icon);
	    	holder.noTxt = (TextView)convertView.findViewById(R.id.alarm_alert_record_row_no);
	    	holder.nameTxt = (TextView)convertView.findViewById(R.id.alarm_alert_record_row_name);
	    	holder.dateTimeTxt = (TextView)convertView.findViewById(R.id.alarm_alert_record_row_date_time);
	    	convertView.setTag(holder);
	    }else {
	        holder = (ViewHolder)convertView.getTag();
	    }
	    Program program = mList.get(position);	    
	    
	    // The channel number is passed to the DAO as text, and the returned record feeds the icon
	    // lookup; both run on every bind.
	    Channel channelDb = mChannelDao.getChannel(String.valueOf(program.getChannel()));
	    holder.ico.setImageBitmap(mChannelIcon.getFastIconBitMap(channelDb));
	    Log.w(TAG,"AlarmAlertRecordAdapter");
	    
	    holder.noTxt.setText(String.valueOf(program.getChannel()));
	    holder.nameTxt.setText(program.getName());
	    String channelStr = mContext.getResources().getString(R.string.channel);	    
	    // With channel 5 and the label "Channel" this gives "Channel:5 | " followed by the stored
	    // date-time text.
	    String rs =  channelStr+":"+String.valueOf(program.getChannel())+" | "+program.getDateTime();
	    holder.dateTimeTxt.setText(rs);	    
	    // The row's view id is set to the channel number.
	    convertView.setId(program.getChannel());	    
	    return convertView;
	}
	
	private class ViewHolder {
		private ImageView ico;
		private TextView noTxt;
		private TextView nameTxt;
		private TextView dateTimeTxt;
	}
	
}
