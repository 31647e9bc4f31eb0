/*
 * Orders Channel objects by the integer value of getNo(), so "9" sorts before "10". A non-numeric
 * number throws NumberFormatException.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml;

import java.util.Comparator;

public class ComparatorChannel implements Comparator {
	public int compare(Object o1, Object o2) {
		int rs = 0;
		Channel ch0 = (Channel)o1;
		Channel ch1 = (Channel)o2;
		Integer ch0NoInt = Integer.valueOf(ch0.getNo());
		Integer ch1NoInt = Integer.valueOf(ch1.getNo());
		
		rs = ch0NoInt.compareTo(ch1NoInt);
		
		return rs;
	}
}
