/*
 * Adapter that shows one cell per channel parsed from XML, each with an icon and a colored
 * number-and-name label. To get the icon, it copies the XML channel's names, icon fields and
 * number into a database Channel object, which is the type getFastIconBitMap takes. Which name is
 * shown depends on whether CommTools reports that the user chose Chinese. Cells are recycled
 * through a ViewHolder kept in the view tag.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.icon.ChannelIcon;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.Channel;

public class ChannelAdapter extends BaseAdapter{

	private static final String TAG = "epg";	
	
	private Context mContext;
	private ChannelAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private List<net.jaldalia.prov.bbtv.epg.extend.xml.Channel> mAllChannelList;
	private ChannelIcon mChannelIcon;
	
	private ProgressDialog mProcessDialog;
	
	/**
	 * Keeps the caller's list itself, so the caller's changes are seen once the adapter is
	 * notified.
	 */
	public ChannelAdapter(Context context, List<net.jaldalia.prov.bbtv.epg.extend.xml.Channel> allChannelList) {
		mContext = context;
		mAdapter = this;
		mLayoutInflater = LayoutInflater.from(context);
		mAllChannelList = allChannelList;
		mChannelIcon = new ChannelIcon(mContext);
	}
	
	public int getCount() {
		return mAllChannelList.size();
	}
	
	public Object getItem(int position) {
		return mAllChannelList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}	
		
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    if (convertView == null) {
	    	convertView = mLayoutInflater.inflate(R.layout.tile_show_channel_cell, null);
	    	holder = new ViewHolder();
	    	holder.ico = (ImageView)convertView.findViewById(R.id.tile_show_channel_cell_icon);
	    	holder.noTxt = (TextView)convertView.findViewById(R.id.tile_show_channel_cell_no_lbl);
	    	holder.nameTxt = (TextView)convertView.findViewById(R.id.tile_show_channel_cell_name_lbl);
	    	convertView.setTag(holder);
	    }else {
	        holder = (ViewHolder)convertView.getTag();
	    }
	    net.jaldalia.prov.bbtv.epg.extend.xml.Channel channel = mAllChannelList.get(position);
	    	    
	    // A temporary copy is built on every bind; only the fields set here reach the icon lookup.
	    net.jaldalia.prov.bbtv.epg.extend.database.Channel channelDb = new net.jaldalia.prov.bbtv.epg.extend.database.Channel();
	    channelDb.setcName(channel.getcName());
	    channelDb.seteName(channel.geteName());
	    channelDb.setIcon(channel.getIcon());
	    channelDb.setIconUpdate(channel.getIconUpdate());
	    channelDb.setNo(channel.getNo());
	    
	    holder.ico.setImageBitmap(mChannelIcon.getFastIconBitMap(channelDb));
	    Log.w(TAG,"ChannelAdapter");
	    
	    String no = String.valueOf(channel.getNo());
	    
	    mContext.getResources().getConfiguration().locale.getLanguage();
	    Locale.ENGLISH.getLanguage();

    	String channelName;
	    // Uses the English name unless CommTools reports Chinese as the user's choice, in which
	    // case the Chinese name is used.
	    if(!CommTools.isZhUserSelect(mContext)){
	    	channelName = channel.geteName();
	    }else{
	    	channelName = channel.getcName();
	    }
	    
    	// Puts the number in grey and the name in white, separated by a space and parsed as HTML;
    	// number 5 with name News gives a grey 5 then a white News. The result goes into nameTxt,
    	// and noTxt is left as inflated.
    	String htmlStr = "<font size=\"3\" color=\"#888888\">"+no+"</font>" +
    			" <font size=\"3\" color=\"white\">"+channelName+"</font>";
    	Spanned rs = Html.fromHtml(htmlStr);
    	holder.nameTxt.setText(rs);
    		    
	    // The cell's view id becomes the channel number.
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
	 * Builds and shows an indeterminate progress dialog with a localized title and message;
	 * removeLoading dismisses the dialog stored by the latest call, so it must come after this.
	 */
	private void showLoading(){
		mProcessDialog = new ProgressDialog(mContext);
		mProcessDialog.setTitle(mContext.getResources().getString(R.string.process_title));
		mProcessDialog.setMessage(mContext.getResources().getString(R.string.process_message));
		mProcessDialog.setIndeterminate(true);
		mProcessDialog.show();	    
	}
	
	private void removeLoading(){
		mProcessDialog.dismiss();
	}
}
