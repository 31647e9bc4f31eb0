/*
 * Holds fixed strings for flag values, remote XML locations and the bundled asset file name. It
 * also builds a channel's schedule XML URL, choosing the "en" or "zh" folder through
 * CommTools.isZhUserSelect.
 */
package net.jaldalia.prov.bbtv.epg.extend.util;

import android.content.Context;

public class Constants {
	public static final String TRUE = "true";

	public static final String FALSE = "false";
	
	public static final String EPG_PROMOTE_VIDEO_XML_URL = "http://apps.tvprovider.example/mobile/giant/xml/Giantnews_P.xml";
	
	public static final String EPG_FILE_NAME_FROM_ASSET_FILE = "epg_config.xml";

	public static final String EPG_SUB_TYPE_CHANNEL_INFO_XML_URL = "http://apps.tvprovider.example/mobile/bbtv_epg/epg_config.xml";
	
	public static final String ADULT_TYPE_STRING = "Adult";
	
	/**
	 * epg_prog_sch_dir is joined as given, so it must end with a separator: channel "12" and date
	 * "3" in English give epg_prog_sch_dir + "en/program_sch_12_3.xml".
	 */
	public static String getChannelScheduleListXmlUrl(Context context,String epg_prog_sch_dir,String channelNo,String dateNumber){
		String url;
		if(!CommTools.isZhUserSelect(context)){
			url = new StringBuilder(String.valueOf(epg_prog_sch_dir)).append("en/program_sch_").append(channelNo).append("_").append(dateNumber).append(".xml").toString();
		}else{
			url = new StringBuilder(String.valueOf(epg_prog_sch_dir)).append("zh/program_sch_").append(channelNo).append("_").append(dateNumber).append(".xml").toString();
		}
		return url;
	}
}
