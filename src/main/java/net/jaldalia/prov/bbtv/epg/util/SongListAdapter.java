package net.jaldalia.prov.bbtv.epg.util;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The song list: row 0 is the default sound, active when the personal sound is empty; any other
 * row is active when its title equals the personal sound.
 */
public class SongListAdapter extends AlarmAlertSettingListAdapter {

	public SongListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setPersonalSound(String personalSound) {
		// An empty sound picks row 0 and skips the loop; a null sound reaches equals below.
		int active = "".equals(personalSound) ? 0 : -1;
		// Starts at 1 because row 0 is the default sound; stops at the first title that matches,
		// and no match leaves -1.
		for (int i = 1; i < getCount() && active == -1; i++) {
			if (personalSound.equals(((Map) getItem(i)).get("title"))) {
				active = i;
			}
		}
		setActiveOption(active);
	}
}
