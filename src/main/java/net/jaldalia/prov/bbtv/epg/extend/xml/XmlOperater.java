/*
 * Fetches EPG XML from the app's assets or over HTTP and maps it with dom4j onto Epg, Recommend,
 * Type, Channel, ChannelSchedule, Schedule, PromoteVideo and News objects. Each public method
 * first gets a Document through a parse overload; these build their parser with createReader and
 * log and return null on read errors instead of throwing. A null document makes the public method
 * return null. getEpg and getEpgFromAssetFile share getEpgComm for the configuration layout, and
 * getEpg then attaches the news from getPromoteVideo, a second fetch. Child elements are
 * dereferenced unchecked, so a missing expected element ends in NullPointerException.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jaldalia.prov.bbtv.epg.extend.util.Constants;
import net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.News;
import net.jaldalia.prov.bbtv.epg.extend.xml.promote.video.PromoteVideo;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlOperater {
	private static final String TAG = "epg";
	/**
	 * Used to reach the app's assets and to build the schedule URL through Constants.
	 */
	private Context mContext;
	public XmlOperater(Context pContext) {
		mContext = pContext;
	}
	
	/**
	 * Returns null only when the document could not be built. XML with no Channel elements yields
	 * an empty ChannelSchedule. Every Channel element writes into the same object, so with several
	 * of them only the last one's number, name, date and schedule list survive.
	 */
	public ChannelSchedule getChannelSchedule(String pEpgControllerCenterUrl, String channelNo, String dateNumber) {
		ChannelSchedule channelSchedule = new ChannelSchedule();
		Document doc = null;
        try {
        	URL url = new URL(Constants.getChannelScheduleListXmlUrl(mContext, pEpgControllerCenterUrl, channelNo, dateNumber));
        	doc = parse(url);
        } catch (MalformedURLException e) {
        	Log.e(TAG, "" + e);
        }
        
        if(doc != null) {

	        Element root = doc.getRootElement();
	        Iterator i = root.elementIterator("Channel");
	        
            while(i.hasNext()) {
		        Element channelElement = (Element)i.next();
                channelSchedule.setNo(channelElement.element("No").getText());
                channelSchedule.setDisplayName(channelElement.element("DisplayName").getText());
                channelSchedule.setDisplayDate(channelElement.element("DisplayDate").getText());

                List<Schedule> scheduleList = new ArrayList<Schedule>();
                Iterator j = channelElement.elementIterator("Schedule");
                while(j.hasNext()) {
			        Element scheduleElement = (Element)j.next();
			        Schedule schedule = new Schedule();
                    schedule.setName(scheduleElement.element("Name").getText());
                    // Keeps the first 16 characters, so a value shaped yyyy-MM-dd HH:mm:ss becomes
                    // yyyy-MM-dd HH:mm. Text shorter than 16 characters throws
                    // StringIndexOutOfBoundsException.
                    schedule.setDateTime(scheduleElement.element("DateTime").getText().substring(0,16));
                    schedule.setShortDate(scheduleElement.element("ShortDate").getText());
                    scheduleList.add(schedule);
			    }
                channelSchedule.setScheduleList(scheduleList);
            }
            return channelSchedule;
        } else {
        	return null;
        }
	}

	// Reader that does not resolve external entities
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		// If the parser rejects either feature, the exception is only logged and the reader is
		// still returned with whatever settings it accepted.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Log.e(TAG, "" + e);
		}
		return reader;
	}
	
	/**
	 * Opens and reads the URL itself. On DocumentException it logs and returns null, which every
	 * caller treats as no data.
	 */
	private Document parse(URL url) {
		SAXReader reader = createReader();
		Document document = null;
		try {
			document = reader.read(url);
		} catch (DocumentException e) {
			Log.e(TAG, "" + e);
		}
		return document;
	}
	
	/**
	 * Does not close the stream; the caller owns it, as getEpgFromAssetFile shows.
	 */
	private Document parse(InputStream is) {
		SAXReader reader = createReader();
		Document document = null;
		try {
			document = reader.read(is);
		} catch (DocumentException e) {
			Log.e(TAG, "" + e);
		}
		return document;
	}

	/**
	 * Sends an HTTP POST to the given address and parses the reply body. Any status other than 404
	 * is parsed as XML, and every exception is logged and gives null.
	 */
	private Document parse(String url) {
		SAXReader reader = createReader();
		Document document = null;
		// A new client is created per call and shut down in the finally block, so its connections
		// are released whether or not the request succeeds.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(request);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode(); 
			if (statusCode != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (result != null) {
					// When the response declares no charset, EntityUtils.toString decodes as
					// ISO-8859-1. Re-encoding with that charset gives back the raw bytes, which
					// are then read as UTF-8.
					InputStream is = new ByteArrayInputStream(result.getBytes("iso8859-1"));
					InputStreamReader    inStreamReader  = new InputStreamReader(is,"UTF-8");
					document = reader.read(inStreamReader);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return document;
	}
	
    /**
     * Builds the Epg from the bundled epg_config.xml asset. The promoted video is never set here,
     * so getPromoteVideo() on the result is null.
     */
    public Epg getEpgFromAssetFile() {
    	
        Document doc = null;
        try {
        	InputStream is = mContext.getAssets().open("epg_config.xml");
        	doc = parse(is);
        	// An IOException from open leaves doc null, and the method returns null. One from
        	// close is only logged, and the parsed doc is still used.
        	is.close();//Close inputstream
        } catch (Exception e) {
			Log.e(TAG, "" + e);
        }
        
        Epg epg = null;
        
        if(doc != null) {
        	epg = getEpgComm(doc);
        } 
        return epg;
    }
   
 
    /**
     * Fetches the configuration over HTTP and, only when that succeeds, also fetches the news XML.
     * If the second fetch fails, the Epg is still returned with a null promoted video.
     */
    public Epg getEpg() {
    	
        Document doc = null;
        try {
        	URL url = new URL("http://apps.isp.example/mobile/bbtv_epg/epg_config.xml");
        	doc = parse(url);
        } catch (MalformedURLException e) {
			Log.e(TAG, "" + e);
        }
        
        Epg epg = null;
        
        if(doc != null) {
        	epg = getEpgComm(doc);
        	epg.setPromoteVideo(getPromoteVideo());
        } 
        return epg;
    }
   
    /**
     * Each recommend element's item children become Recommend objects in one flat list. Each type
     * element, with its channel children, becomes a Type. The root's path child supplies the path.
     * The null branch is reached only if null is passed, and both callers check first.
     */
    private Epg getEpgComm(Document doc) {
        Epg epg = new Epg();
        
        if(doc != null) {
        	Element root = doc.getRootElement();
        	
    	    List<Recommend> recommendList = new ArrayList<Recommend>();
            Iterator i = root.elementIterator("recommend");
            while(i.hasNext()) {
		    	Element recommendElementPer = (Element)i.next();
		    	
		    	Iterator j = recommendElementPer.elementIterator("item");
		    	while(j.hasNext()) {
			    	Element itemElement = (Element)j.next();
			        Recommend recommend = new Recommend();
			        // Each item needs en and cn children that hold update and url, plus width and
			        // height. Any missing one throws NullPointerException.
			        recommend.setEnUpdate(itemElement.element("en").element("update").getText());
			        recommend.setCnUpdate(itemElement.element("cn").element("update").getText());
			        recommend.setEnImgUrl(itemElement.element("en").element("url").getText());
			        recommend.setCnImgUrl(itemElement.element("cn").element("url").getText());
			        recommend.setWidth(itemElement.element("width").getText());
			        recommend.setHeight(itemElement.element("height").getText());
			        recommendList.add(recommend);
			    }
		    }
            epg.setRecommendList(recommendList);
            
            List<Type> typeList = new ArrayList<Type>();
            // The same iterator variable is reused for this second pass over the root's children.
            i = root.elementIterator("type");
            while(i.hasNext()) {
                Element typeElement = (Element)i.next();
                Type type = new Type();
                type.setcName(typeElement.element("cname").getText());
                type.seteName(typeElement.element("ename").getText());
                type.setPrompt(typeElement.element("prompt").getText());

                List<Channel> channelList = new ArrayList<Channel>();
                Iterator j = typeElement.elementIterator("channel");
                while(j.hasNext()) {
				    Element channelElement = (Element)j.next();
				    Channel channel = new Channel();
                    channel.setcName(channelElement.element("cname").getText());
                    channel.seteName(channelElement.element("ename").getText());
                    channel.setIcon(channelElement.element("icon").getText());
                    channel.setIconUpdate(channelElement.element("update").getText());
                    // The channel number is kept as text; ComparatorChannel later parses it as an
                    // integer.
                    channel.setNo(channelElement.element("no").getText());

                    channelList.add(channel);
				}
                type.setChannelList(channelList);
                typeList.add(type);
            }

            // Looked up after both lists are built. A configuration without a path element throws
            // here, and the work above is lost.
            epg.setPath(root.element("path").getText());
            epg.setTypeList(typeList);
            return epg;
        } 
        return null;
    }
    
    /**
     * Builds the news list from the remote news XML, or returns null if that XML cannot be read.
     * Each news element yields a title, thumbnail URLs and a YouTube link.
     */
    private PromoteVideo getPromoteVideo() {
    	PromoteVideo mPromoteVideo = new PromoteVideo();
    	List<News> newsList = new ArrayList<News>();
    	
    	Document doc = null;
        try {
        	URL url = new URL("http://apps.isp.example/mobile/giant/xml/Giantnews_P.xml");
        	doc = parse(url);
        } catch (MalformedURLException e) {
        	Log.e(TAG, "" + e);
        }
        if(doc != null) {

	        Element root = doc.getRootElement();
	        Iterator i = root.elementIterator("news");
	        
            while(i.hasNext()) {
		        Element newsElement = (Element)i.next();
		        
		        News news = new News();
                news.setTitle(newsElement.element("title").getText());

                // If a news element has several thumbnailURL children, the last one's small and
                // large URLs win.
                Iterator j = newsElement.elementIterator("thumbnailURL");
                while(j.hasNext()) {
				    Element thumbnailURLElement = (Element)j.next();
                    news.setSmallImageUrl(thumbnailURLElement.element("small").getText());
                    news.setLargeImageUrl(thumbnailURLElement.element("large").getText());
				}
            
                j = newsElement.elementIterator("content");
                while(j.hasNext()) {
				    Element contentElement = (Element)j.next();
				    // A content element without a type attribute throws NullPointerException. Only
				    // content and videoURL elements typed youtube are used, and the last matching
				    // videoURL wins.
				    String contentTypeAttrValue = contentElement.attribute("type").getValue();
                    if (contentTypeAttrValue.equals("youtube") ) {
                    	Iterator n = contentElement.elementIterator("videoURL");
                    	while(n.hasNext()) {
                			Element videoElement = (Element)n.next();
                			if (videoElement.attribute("type").getValue().equals("youtube")) {
                				news.setYoutubeVideoUrl(videoElement.getText());
                			}
                    	}
                    }
				}
                newsList.add(news);
            }
    	    mPromoteVideo.setNewsList(newsList);
    	    
    	    return mPromoteVideo;
        } 
        return null;
    }
}
