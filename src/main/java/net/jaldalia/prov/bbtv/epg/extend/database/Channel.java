package net.jaldalia.prov.bbtv.epg.extend.database;

/**
 * A row of the channel table: the XML channel plus whether its icon comes from the asset files
 * ("true") or from a downloaded file.
 */
public class Channel extends net.jaldalia.prov.bbtv.epg.extend.xml.Channel {

	/**
	 * Stored as text rather than a boolean; the rows written in the tests hold "true" or "false".
	 */
	private String mIsAssetFileStr;

	public String getIsAssetFileStr() {
		return mIsAssetFileStr;
	}

	public void setIsAssetFileStr(String isAssetFileStr) {
		mIsAssetFileStr = isAssetFileStr;
	}
}
