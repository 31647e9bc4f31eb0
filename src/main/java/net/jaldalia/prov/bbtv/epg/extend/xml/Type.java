package net.jaldalia.prov.bbtv.epg.extend.xml;

import java.util.List;

/**
 * One channel type with its names and channels; a prompt of "true" marks an adult type.
 */
public class Type {

	private String mCName;
	private String mEName;
	/**
	 * Kept as the text read, e.g. "false"; "true" marks an adult type.
	 */
	private String mPrompt;
	private List<Channel> mChannelList;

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

	public String getPrompt() {
		return mPrompt;
	}

	public void setPrompt(String prompt) {
		mPrompt = prompt;
	}

	public List<Channel> getChannelList() {
		return mChannelList;
	}

	public void setChannelList(List<Channel> channelList) {
		// Keeps the caller's list itself; the channels stay in the order given.
		mChannelList = channelList;
	}
}
