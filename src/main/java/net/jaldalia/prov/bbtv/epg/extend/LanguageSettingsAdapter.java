package net.jaldalia.prov.bbtv.epg.extend;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.util.AlarmAlertSettingListAdapter;

/**
 * The language list; the stored language's row is the active option.
 */
public class LanguageSettingsAdapter extends AlarmAlertSettingListAdapter {

	public LanguageSettingsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		// The parent adapter draws every row, including the radio image from the last id of "to".
		super(context, data, resource, from, to);
	}
}
