package net.jaldalia.prov.bbtv.epg.extend.xml;

/**
 * One channel of a type as read from the EPG config; the number stays a string as read from the
 * XML.
 */
public class Channel {

	private String mCName;
	private String mEName;
	private String mIcon;
	/**
	 * The icon's update stamp, kept as the text read, e.g. "1".
	 */
	private String mIconUpdate;
	/**
	 * The number stays text, e.g. "7"; this class never parses it.
	 */
	private String mNo;

	public String getcName() {
		return mCName;
	}

	public void setcName(String cName) {
		mCName = cName;
	}

	public String geteName() {
		return mEName;
	}

	public void seteName(String eName) {
		mEName = eName;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public String getIconUpdate() {
		return mIconUpdate;
	}

	public void setIconUpdate(String iconUpdate) {
		mIconUpdate = iconUpdate;
	}

	public String getNo() {
		return mNo;
	}

	public void setNo(String no) {
		mNo = no;
	}
}
