/*
 * Lists one channel's schedule entries as rows of name and short time, and marks the entry
 * currently playing. The two-argument constructor shows no mark. The three-argument one takes the
 * now-playing schedule, and getView highlights the row whose name and date-time both equal it. The
 * list is taken from the ChannelSchedule once at construction, and the adapter shows that list
 * object.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.ChannelSchedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.Schedule;

public class ThreeDaysScheduleAdapter extends BaseAdapter {
	private Context mContext;
	private ThreeDaysScheduleAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	
	private ChannelSchedule mChannelSchedule;
	private List<Schedule> mScheduleList;
	/**
	 * Stays null when built with the two-argument constructor, which turns off the now-playing
	 * check in getView.
	 */
	private Schedule mNowSchedule = null;
	
	private static final String TAG = "epg";
	
	public ThreeDaysScheduleAdapter(Context context, ChannelSchedule channelSchedule) {
		mContext = context;
		mAdapter = this;
		mLayoutInflater = LayoutInflater.from(context);
		mChannelSchedule = channelSchedule;
		mScheduleList = mChannelSchedule.getScheduleList();
	}
	
	public ThreeDaysScheduleAdapter(Context context, ChannelSchedule channelSchedule, Schedule nowSchedule) {
		mContext = context;
		mAdapter = this;
		mLayoutInflater = LayoutInflater.from(context);
		mChannelSchedule = channelSchedule;
		mScheduleList = mChannelSchedule.getScheduleList();
		mNowSchedule = nowSchedule;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mScheduleList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mScheduleList.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.three_days_show_schedule_row, null);
			holder = new ViewHolder();
			holder.nameTxt = (TextView) convertView.findViewById(R.id.three_days_show_schedule_row_name_lbl);
			holder.shortTimeTxt = (TextView) convertView.findViewById(R.id.three_days_show_schedule_row_short_time_lbl);
			holder.nowPlayingTxt = (TextView) convertView.findViewById(R.id.three_days_show_schedule_row_now_playing_lbl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Schedule schedule = mScheduleList.get(position);
		// Colors and the now-playing label are reset on every bind because rows are recycled.
		// Without this, a view that once showed the playing entry would stay yellow when reused
		// for another entry.
		holder.nameTxt.setTextColor(Color.WHITE);
		holder.shortTimeTxt.setTextColor(Color.GRAY);
		holder.nowPlayingTxt.setVisibility(TextView.GONE);
		if(mNowSchedule != null) {
			String nowName = mNowSchedule.getName();
			String nowDateTime = mNowSchedule.getDateTime();
			 
			// Both name and date-time must match, so a programme repeated under the same name at
			// another time is not marked. Both strings of mNowSchedule must be non-null, since
			// equals is called on them.
			if(nowName.equals(schedule.getName()) && nowDateTime.equals(schedule.getDateTime())) {
				holder.nameTxt.setTextColor(Color.YELLOW);
				holder.shortTimeTxt.setTextColor(Color.YELLOW);
				// The label text is set only for the matching row; other rows just hide the label,
				// leaving its text in place.
				holder.nowPlayingTxt.setText(mContext.getResources().getString(R.string.now_playing_lbl));
				holder.nowPlayingTxt.setTextColor(Color.YELLOW);
				holder.nowPlayingTxt.setVisibility(TextView.VISIBLE);
			}
		}
		holder.nameTxt.setText(schedule.getName());
		holder.shortTimeTxt.setText(schedule.getShortDate());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView nameTxt;
		private TextView shortTimeTxt;
		private TextView nowPlayingTxt;
	}
	
	private Schedule getNowScheduleOfProgram(ChannelSchedule channelSchedule) {
		List<Schedule> pList = channelSchedule.getScheduleList();
		int position = -1;
		
		for(int i=0; i<pList.size(); i++) {
			Schedule schedule = pList.get(i);
			
			if(!CommTools.isNowDateTimeBefore(schedule.getDateTime())) {
				position = i;
				Log.d(TAG, "isNowDateBefore true:" +schedule.getDateTime());
			}
		}
		
		Log.d(TAG, "position: "+position);
		Log.d(TAG, "pList.size(): "+pList.size());
		Schedule resultSchedule;
		if(position == -1) {
			resultSchedule = pList.get(pList.size()-1);
		} else {
			resultSchedule = pList.get(position);
		}
		
		return resultSchedule;
	}
}
