/*
 * Colors each schedule row that SimpleAdapter builds. Every row starts with a gray time and a
 * white name. The row whose time text equals the value given to setNowProgramTime turns yellow and
 * asks for focus, so set that value before the list is drawn or redrawn.
 */
package net.jaldalia.prov.bbtv.epg.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.R;

public class ScheduleListAdapter extends SimpleAdapter {

	/**
	 * Defaults to "00:00", so before the setter is called a row timed exactly "00:00" is
	 * highlighted.
	 */
	private String nowProgramTime = "00:00";
	
	public void setNowProgramTime(String nowProgramTime) {
		this.nowProgramTime = nowProgramTime;
	}
	
	public ScheduleListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		
	}
	
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View view = super.getView(position, convertView, parent);
		 try {
			 TextView programTimeText = (TextView)view.findViewById(R.id.ProgramTime);
			 TextView programNameText = (TextView)view.findViewById(R.id.ProgramName);
			 // Colors are reset on every call because SimpleAdapter may pass in a recycled
			 // convertView that is still yellow from an earlier position.
			 programTimeText.setTextColor (Color.GRAY);
			 programNameText.setTextColor (Color.WHITE);
			 if(programTimeText.getText() != null && !"".equals(programTimeText.getText())) {
				 // String.equals is true only when getText returns a String with the same
				 // characters, e.g. "20:30" against "20:30".
				 if(nowProgramTime.equals(programTimeText.getText())) {
					 programTimeText.setTextColor(Color.YELLOW);
					 programNameText.setTextColor(Color.YELLOW);
					 view.requestFocus();
				 }
			 }
		
		 } catch (Exception e) {
			 // A layout without these ids throws here, and the error is only logged, so the row
			 // comes back uncolored.
			 e.printStackTrace();
		 }
		 return view;
	 }
}
