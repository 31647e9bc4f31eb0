/*
 * Holds one recommend item parsed from the configuration XML: an image URL and update text for
 * each of the cn and en variants, plus width and height. All values stay as strings.
 * ComparatorRecommend parses the height with Integer.valueOf when sorting, so the height must be a
 * whole number.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml;

public class Recommend {
	
	private String mCnImgUrl;
	private String mEnUpdate;
	private String mEnImgUrl;
	private String mCnUpdate;
	
	private String mWidth;
	private String mHeight;

	public String getCnImgUrl() {
		return mCnImgUrl;
	}

	public void setCnImgUrl(String cnImgUrl) {
		this.mCnImgUrl = cnImgUrl;
	}

	public String getEnUpdate() {
		return mEnUpdate;
	}

	public void setEnUpdate(String enUpdate) {
		this.mEnUpdate = enUpdate;
	}

	public String getCnUpdate() {
		return mCnUpdate;
	}

	public void setCnUpdate(String cnUpdate) {
		this.mCnUpdate = cnUpdate;
	}

	public String getWidth() {
		return mWidth;
	}

	public void setWidth(String width) {
		this.mWidth = width;
	}

	public String getHeight() {
		return mHeight;
	}

	public void setHeight(String height) {
		this.mHeight = height;
	}

	public String getEnImgUrl() {
		return mEnImgUrl;
	}

	public void setEnImgUrl(String enImgUrl) {
		mEnImgUrl = enImgUrl;
	}
	
}
