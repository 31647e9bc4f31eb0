/*
 * Reads the attribute-based form of the EPG configuration into Epg, Type and Channel objects; in
 * this form a type's names and prompt, an icon's update value and the path are attributes, not
 * child elements. getEpgFromAssetFile and getEpg hold the same mapping code, fed from the bundled
 * asset or from an HTTP URL, and neither fills the recommend list or the promoted video. Channel
 * schedules and the parse helpers match the element-based reader: the parse overloads log and
 * return null on failure, and the public method then returns null.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml.compatibility;

import android.content.Context;
import android.content.res.AssetManager;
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
import net.jaldalia.prov.bbtv.epg.extend.xml.Channel;
import net.jaldalia.prov.bbtv.epg.extend.xml.ChannelSchedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.Epg;
import net.jaldalia.prov.bbtv.epg.extend.xml.Schedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlOperater123 {
	private static final String TAG = "epg";
	private Context mContext;
	public XmlOperater123(Context pContext) {
		mContext = pContext;
	}
	
    /**
     * Returns null when the asset cannot be opened or parsed; in that case the Epg allocated first
     * is discarded.
     */
    public Epg getEpgFromAssetFile() {
    	Epg epg = new Epg();
        Document doc = null;
        try {
        	AssetManager am = mContext.getAssets();
        	InputStream is = am.open("epg_config.xml");
        	doc = parse(is);
        	is.close();//Close inputstream
        } catch (Exception e) {
			Log.e(TAG, "" + e);
        }
        if(doc != null) {
        	Element root = doc.getRootElement();
        	
            // Raw lists that hold Type and Channel objects, passed to setters that take typed
            // lists.
            List typeList = new ArrayList();
            Iterator i = root.elementIterator("type");
            while(i.hasNext()) {
                Element typeElement = (Element)i.next();
                Type type = new Type();
                // Attributes are taken by position, not by name. Fewer than three leave null
                // entries, and a fourth throws ArrayIndexOutOfBoundsException.
                String[] typeAttArr = new String[3];
                Iterator jj = typeElement.attributeIterator();
                int ii = 0;
                while (jj.hasNext()) {
                	Attribute attElement = (Attribute)jj.next();
                	String att = attElement.getText();
                	// Every attribute value is written to the log at error level under the epg
                	// tag.
                	Log.e(TAG, "text: " + att);
                	typeAttArr[ii] = att; 
                	ii++;
                }

                // Type attributes in document order: cname, ename, prompt
                type.setcName(typeAttArr[0]);
                type.seteName(typeAttArr[1]);
                type.setPrompt(typeAttArr[2]);

                List channelList = new ArrayList();
                Iterator j = typeElement.elementIterator("channel");
                while(j.hasNext()) {
				    Element channelElement = (Element)j.next();
				    Channel channel = new Channel();
                    channel.setcName(channelElement.element("cname").getText());
                    channel.seteName(channelElement.element("ename").getText());

                    channel.setIcon(channelElement.element("icon").getText());
                    // Each attribute of the icon element overwrites the update value, so only the
                    // last one in document order is kept.
                    Iterator jjj = channelElement.element("icon").attributeIterator();
                    while (jjj.hasNext()) {
                    	Attribute attElement = (Attribute)jjj.next();
                    	channel.setIconUpdate(attElement.getText());
                    }
                    channel.setNo(channelElement.element("no").getText());

                    channelList.add(channel);
				}
                type.setChannelList(channelList);
                typeList.add(type);
            }
            // Each root attribute overwrites the path in the same way, so the last root
            // attribute's text is kept.
            Iterator jj = root.attributeIterator();
            while (jj.hasNext()) {
            	Attribute attElement = (Attribute)jj.next();
            	epg.setPath(attElement.getText());
            }
            epg.setTypeList(typeList);
            return epg;
        } else {
        	return null;
        }
    }
    
	/**
	 * Same logic as the element-based reader: it returns null only when the document cannot be
	 * read. With several Channel elements, the last one's fields overwrite earlier ones.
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
                    // Truncates to 16 characters; shorter text throws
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

    /**
     * Same mapping as getEpgFromAssetFile, but the document comes from a fixed HTTP URL, and no
     * news fetch follows.
     */
    public Epg getEpg() {
    	Epg epg = new Epg();
        Document doc = null;
        try {
        	URL url = new URL("http://apps.isp.example/mobile/bbtv_epg/epg_config.xml");
        	doc = parse(url);
        } catch (MalformedURLException e) {
			Log.e(TAG, "" + e);
        }
        if(doc != null) {
        	Element root = doc.getRootElement();
        	
            List typeList = new ArrayList();
            Iterator i = root.elementIterator("type");
            while(i.hasNext()) {
                Element typeElement = (Element)i.next();
                Type type = new Type();
                // Positional as in getEpgFromAssetFile: at most three type attributes fit, and
                // missing ones stay null.
                String[] typeAttArr = new String[3];
                Iterator jj = typeElement.attributeIterator();
                int ii = 0;
                while (jj.hasNext()) {
                	Attribute attElement = (Attribute)jj.next();
                	String att = attElement.getText();
                	Log.e(TAG, "text: " + att);
                	typeAttArr[ii] = att; 
                	ii++;
                }

                // Type attributes in document order: cname, ename, prompt
                type.setcName(typeAttArr[0]);
                type.seteName(typeAttArr[1]);
                type.setPrompt(typeAttArr[2]);

                List channelList = new ArrayList();
                Iterator j = typeElement.elementIterator("channel");
                while(j.hasNext()) {
				    Element channelElement = (Element)j.next();
				    Channel channel = new Channel();
                    channel.setcName(channelElement.element("cname").getText());
                    channel.seteName(channelElement.element("ename").getText());

                    channel.setIcon(channelElement.element("icon").getText());
                    // Only the icon's last attribute survives as the update value.
                    Iterator jjj = channelElement.element("icon").attributeIterator();
                    while (jjj.hasNext()) {
                    	Attribute attElement = (Attribute)jjj.next();
                    	channel.setIconUpdate(attElement.getText());
                    }
                    channel.setNo(channelElement.element("no").getText());

                    channelList.add(channel);
				}
                type.setChannelList(channelList);
                typeList.add(type);
            }
            // The path ends up as the text of the root's last attribute.
            Iterator jj = root.attributeIterator();
            while (jj.hasNext()) {
            	Attribute attElement = (Attribute)jj.next();
            	epg.setPath(attElement.getText());
            }
            epg.setTypeList(typeList);
            return epg;
        } else {
        	return null;
        }
    }

	// Reader that does not resolve external entities
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		// A rejected feature is only logged, and the reader is returned regardless.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Log.e(TAG, "" + e);
		}
		return reader;
	}

	/**
	 * On DocumentException it logs and returns null.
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
	 * Leaves closing the stream to the caller.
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
	 * POSTs to the address and parses any reply that is not 404. All exceptions are logged and
	 * give null.
	 */
	private Document parse(String url) {
		SAXReader reader = createReader();
		Document document = null;
		// A client is created per call and shut down in the finally block to release its
		// connections.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(request);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode(); 
			if (statusCode != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (result != null) {
					// Recovers the raw body bytes from EntityUtils' ISO-8859-1 decoding (used when
					// the response names no charset) and reads them as UTF-8.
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
}
