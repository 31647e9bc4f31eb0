package net.jaldalia.prov.bbtv.epg.extend.xml.promote.video;

import java.util.List;

/**
 * The promoted videos read from the news XML, in document order.
 */
public class PromoteVideo {

	/**
	 * Grid positions index this list, so position 1 is the second news element.
	 */
	private List<News> mNewsList;

	public List<News> getNewsList() {
		return mNewsList;
	}

	public void setNewsList(List<News> newsList) {
		mNewsList = newsList;
	}
}
