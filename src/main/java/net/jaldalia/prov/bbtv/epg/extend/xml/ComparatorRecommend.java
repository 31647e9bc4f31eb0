/*
 * Orders Recommend objects by the integer value of their height text, smallest first, so "80"
 * precedes "120". Non-numeric heights throw NumberFormatException.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml;

import java.util.Comparator;

public class ComparatorRecommend implements Comparator {
	public int compare(Object o1, Object o2) {
		int rs = 0;
		Recommend re0 = (Recommend)o1;
		Recommend re1 = (Recommend)o2;

		Integer re0HeightInt = Integer.valueOf(re0.getHeight());
		Integer re1HeightInt = Integer.valueOf(re1.getHeight());
		
		rs = re0HeightInt.compareTo(re1HeightInt);
		
		return rs;
	}
}
