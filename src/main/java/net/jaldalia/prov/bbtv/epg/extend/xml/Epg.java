/*
 * Holds one parsed EPG configuration: recommend entries, channel types, a path value and
 * promoted-video news. XmlOperater fills every field, but sets the promoted video only in getEpg.
 * XmlOperater123 sets only the path and the type list, so the other two stay null.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml;

import java.util.List;

import net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.PromoteVideo;

public class Epg {

	private List<Recommend> mRecommendList;
	private List<Type>  mTypeList;
	private String mPath;
	
	private PromoteVideo mPromoteVideo; //推廣影片

	public List<Recommend> getRecommendList() {
		return mRecommendList;
	}

	public void setRecommendList(List<Recommend> recommendList) {
		this.mRecommendList = recommendList;
	}

	public List<Type> getTypeList() {
		return mTypeList;
	}
	public String getPath() {
		return mPath;
	}

	public void setPath(String pPath) {
		mPath = pPath;
	}
	public void setTypeList(List<Type> typeList) {
		this.mTypeList = typeList;
	}

	public PromoteVideo getPromoteVideo() {
		return mPromoteVideo;
	}

	public void setPromoteVideo(PromoteVideo promoteVideo) {
		mPromoteVideo = promoteVideo;
	}	
}
