/*
 * Holds one promoted video as a mutable object, filled through setters and read back for the
 * title, the small thumbnail and the video link.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml.promote.video;

/**
 * One promoted video: its title, thumbnail URLs and video URL.
 */
public class News {

	private String mTitle;
	private String mSmallImageUrl;
	private String mLargeImageUrl;
	private String mYoutubeVideoUrl;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSmallImageUrl() {
		return mSmallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		mSmallImageUrl = smallImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		mLargeImageUrl = largeImageUrl;
	}

	/**
	 * The link is kept as set; PromoteVideoTest shows it becomes the data of the play intent.
	 */
	public String getYoutubeVideoUrl() {
		return mYoutubeVideoUrl;
	}

	public void setYoutubeVideoUrl(String youtubeVideoUrl) {
		mYoutubeVideoUrl = youtubeVideoUrl;
	}
}
