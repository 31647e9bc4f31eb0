/*
 * Adapts the channels of one type into list rows, each showing the channel icon, number, name and
 * what it is playing now. The constructor takes the channel list from the type and a parallel list
 * of current schedules. getView pairs the two lists by position, so they must be in the same order
 * and the schedule list must be at least as long as the channel list. Icons come from a
 * ChannelIcon built once per adapter and fed a database Channel copied from the parsed one.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.app.ProgressDialog;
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
import net.jaldalia.prov.bbtv.epg.extend.icon.ChannelIcon;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.Channel;
import net.jaldalia.prov.bbtv.epg.extend.xml.Schedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.Type;

public class SubTypeChannelAdapter extends BaseAdapter {
	private Context mContext;
	private SubTypeChannelAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	
	private List<Channel> mChannelList;
	private Type mType;
	/**
	 * Indexed in step with mChannelList: entry i is the current schedule of channel i.
	 */
	private List<Schedule> mNowScheduleList;
	
	private ProgressDialog mProcessDialog;
	
	private ChannelIcon mChannelIcon;
	
	private static final String TAG = "epg";
	
	/**
	 * Instantiates a new sub type channel adapter.
	 *
	 * @param context the context
	 * @param type the type whose channels are listed
	 * @param nowScheduleList the current schedule of each channel
	 */
	public SubTypeChannelAdapter(Context context, Type type, List<Schedule> nowScheduleList) {
		mContext = context;
		mAdapter = this;
		mLayoutInflater = LayoutInflater.from(context);
		mType = type;
		mNowScheduleList = nowScheduleList;
		mChannelList = type.getChannelList();
		mChannelIcon = new ChannelIcon(mContext);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count comes from the channel list only. getView then reads mNowScheduleList at the
		// same position, which throws IndexOutOfBoundsException if the schedule list is shorter.
		return mChannelList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mChannelList.get(position);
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
		// Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run once per
		// inflated row, not on every bind.
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.sub_type_show_channel_row, null);
			holder = new ViewHolder();
			holder.ico = (ImageView) convertView.findViewById(R.id.sub_type_show_channel_row_icon);
			holder.noTxt = (TextView) convertView.findViewById(R.id.sub_type_show_channel_row_no_lbl);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.sub_type_show_channel_row_name_lbl);
			holder.scheduleTxt = (TextView) convertView.findViewById(R.id.sub_type_show_channel_row_schedule_lbl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Channel channel = mChannelList.get(position);
		Schedule program = mNowScheduleList.get(position);
		
		// getFastIconBitMap takes the database Channel type, so the parsed channel's fields are
		// copied into a new one each time a row is bound.
		net.jaldalia.prov.bbtv.epg.extend.database.Channel channelDb = new net.jaldalia.prov.bbtv.epg.extend.database.Channel();
		channelDb.setcName(channel.getcName());
		channelDb.seteName(channel.geteName());
		channelDb.setIcon(channel.getIcon());
		channelDb.setIconUpdate(channel.getIconUpdate());
		channelDb.setNo(channel.getNo());
		
		holder.ico.setImageBitmap(mChannelIcon.getFastIconBitMap(channelDb));
		Log.w(TAG, "SubTypeChannelAdapter");
		holder.noTxt.setText(String.valueOf(channel.getNo()));
		
		// The name follows the user's language choice, not the device locale.
		if(!CommTools.isZhUserSelect(mContext)) {
			holder.nameTxt.setText(channel.geteName());
		} else {
			holder.nameTxt.setText(channel.getcName());
		}
		// An empty short date shows just the programme name; otherwise the time is prefixed, e.g.
		// short date "20:30" and name "News" give "20:30 News". getShortDate must not return null,
		// since equals is called on it.
		String playTime = program.getShortDate();
		if(playTime.equals("")) {
			holder.scheduleTxt.setText(program.getName());
		} else {
			holder.scheduleTxt.setText(playTime+" "+program.getName());
		}
		// The row view's id becomes the channel number.
		convertView.setId(Integer.valueOf(channel.getNo()));
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView ico;
		private TextView noTxt;
		private TextView nameTxt;
		private TextView scheduleTxt;
	}
	
	/**
	 * Show loading.
	 */
	private void showLoading() {
		mProcessDialog = new ProgressDialog(mContext);
		mProcessDialog.setTitle(mContext.getResources().getString(R.string.process_title));
		mProcessDialog.setMessage(mContext.getResources().getString(R.string.process_message));
		mProcessDialog.setIndeterminate(true);
		mProcessDialog.show();
	}
	
	/**
	 * Removes the loading.
	 */
	private void removeLoading() {
		mProcessDialog.dismiss();
	}
}
