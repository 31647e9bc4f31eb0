package net.jaldalia.prov.bbtv.epg.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.R;

/**
 * A list of options with a radio image each; the last id of "to" is the radio image, and only the
 * active option's radio shows the selected state.
 */
public class AlarmAlertSettingListAdapter extends SimpleAdapter {

	/**
	 * -1 matches no position, so no radio shows selected until an option is set.
	 */
	private int activeOption = -1;
	private int radioId;

	/**
	 * Takes effect on the next getView call; the list is not refreshed here.
	 */
	public void setActiveOption(int activeOption) {
		this.activeOption = activeOption;
	}

	public AlarmAlertSettingListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		// The radio must be the last id in "to"; an empty array throws here.
		radioId = to[to.length - 1];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView radio = (ImageView) view.findViewById(radioId);
		// Set on every call, because a recycled row would otherwise keep its last image.
		radio.setImageResource(position == activeOption ? R.drawable.btn_radio_active : R.drawable.btn_radio);
		return view;
	}
}
