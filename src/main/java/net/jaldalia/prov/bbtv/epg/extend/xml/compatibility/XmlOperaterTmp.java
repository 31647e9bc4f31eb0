/*
 * Builds the EPG model objects from XML. It produces the channel catalogue (an Epg holding Type
 * and Channel lists) from a bundled asset or a remote config, and one channel's programme list as
 * a ChannelSchedule. Each public method gets a dom4j Document through a parse overload. Every
 * parse overload builds its reader with createReader, logs failures and returns null rather than
 * throwing. The public methods then walk the tree by fixed element and attribute names, returning
 * null when no document was obtained.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml.compatibility;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlOperaterTmp {

	private static final String TAG = "epg";

	private Context mContext;


	public XmlOperaterTmp(Context context) {
		this.mContext = context;
	}

	/**
	 * Reads epg_config.xml from the app assets; a failure to open or read it is logged and ends in
	 * a null return.
	 */
	public Epg getEpgFromAssetFile() {
		Epg epg = new Epg();

		Document doc = null;

		try {
			AssetManager am = mContext.getAssets();
			InputStream is = am.open("epg_config.xml");
			doc = parse(is);
			is.close();
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		}

		// 成功获得xml
		if (doc != null) {
			// 获在根在点<epg>
			Element root = doc.getRootElement();

			List<Type> typeList = new ArrayList<Type>();
			Type type = null;
			List<Channel> channelList = null;
			Channel channel = null;

			// 在根节点下遍历子节点<type>
			Iterator i = root.elementIterator("type");
			// Every <type> needs cname, ename and prompt attributes, and each <channel> needs
			// cname, ename, icon (with an update attribute) and no children. dom4j returns null
			// for a missing one, so the next call throws NullPointerException out of this method.
			while (i.hasNext()) {
				Element typeElement = (Element) i.next();
				// 加载节点属性
				type = new Type();
				type.setcName(typeElement.attribute("cname").getValue());
				type.seteName(typeElement.attribute("ename").getValue());
				type.setPrompt(typeElement.attribute("prompt").getValue());

				channelList = new ArrayList<Channel>();

				// 遍历子节点<channel>
				Iterator j = typeElement.elementIterator("channel");
				while (j.hasNext()) {
					Element channelElement = (Element) j.next();
					channel = new Channel();

					channel.setcName(channelElement.element("cname").getText());
					channel.seteName(channelElement.element("ename").getText());
					channel.setIcon(channelElement.element("icon").getText());
					channel.setIconUpdate(channelElement.element("icon").attribute("update").getValue());
					channel.setNo(channelElement.element("no").getText());

					channelList.add(channel);
				}

				type.setChannelList(channelList);
				typeList.add(type);
			}

			// The root <epg> must carry a path attribute, or this line throws as above.
			epg.setPath(root.attribute("path").getValue());
			epg.setTypeList(typeList);
			return epg;
		} else
			return null;
	}

	/**
	 * Loads one channel's schedule from the address Constants builds from path, channelNo and
	 * dateNumber. Every <Channel> element writes into the same ChannelSchedule, so with several of
	 * them the last one's values and schedule list win.
	 */
	public ChannelSchedule getChannelSchedule(String path, String channelNo, String dateNumber) {

		ChannelSchedule channelSchedule = new ChannelSchedule();
		Document doc = parse(Constants.getChannelScheduleListXmlUrl(this.mContext, path, channelNo, dateNumber));

		// 成功获得xml
		if (doc != null) {
			// 获在根在点
			Element root = doc.getRootElement();

			// 遍历子节点<Channel>
			Iterator i = root.elementIterator("Channel");
			while (i.hasNext()) {
				Element channelElement = (Element) i.next();

				// 加载节点属性
				channelSchedule.setNo(channelElement.element("No").getText());
				channelSchedule.setDisplayName(channelElement.element("DisplayName").getText());
				channelSchedule.setDisplayDate(channelElement.element("DisplayDate").getText());

				List<Schedule> scheduleList = new ArrayList<Schedule>();

				Iterator j = channelElement.elementIterator("Schedule");
				while (j.hasNext()) {
					Element scheduleElement = (Element) j.next();

					Schedule schedule = new Schedule();

					schedule.setName(scheduleElement.element("Name").getText());
					// Split the date time to minute
					schedule.setDateTime(scheduleElement.element("DateTime").getText().substring(0, 16));
					schedule.setShortDate(scheduleElement.element("ShortDate").getText());
					scheduleList.add(schedule);
				}

				channelSchedule.setScheduleList(scheduleList);
			}

			return channelSchedule;
		} else
			return null;

	}

	/**
	 * Same walk and required attributes as getEpgFromAssetFile, but the config comes from the
	 * remote address through parse(String); any network or parse failure gives null.
	 */
	public Epg getEpg() {
		Epg epg = new Epg();

		Document doc = parse("http://apps.provider.example/mobile/epg/epg_config.xml");

		// 成功获得xml
		if (doc != null) {
			// 获在根在点<epg>
			Element root = doc.getRootElement();

			List<Type> typeList = new ArrayList<Type>();
			Type type = null;
			List<Channel> channelList = null;
			Channel channel = null;

			// 在根节点下遍历子节点<type>
			Iterator i = root.elementIterator("type");
			while (i.hasNext()) {
				Element typeElement = (Element) i.next();
				// 加载节点属性
				type = new Type();
				type.setcName(typeElement.attribute("cname").getValue());
				type.seteName(typeElement.attribute("ename").getValue());
				type.setPrompt(typeElement.attribute("prompt").getValue());

				channelList = new ArrayList<Channel>();

				// 遍历子节点<channel>
				Iterator j = typeElement.elementIterator("channel");
				while (j.hasNext()) {
					Element channelElement = (Element) j.next();
					channel = new Channel();

					channel.setcName(channelElement.element("cname").getText());
					channel.seteName(channelElement.element("ename").getText());
					channel.setIcon(channelElement.element("icon").getText());
					channel.setIconUpdate(channelElement.element("icon").attribute("update").getValue());
					channel.setNo(channelElement.element("no").getText());

					channelList.add(channel);
				}

				type.setChannelList(channelList);
				typeList.add(type);
			}

			epg.setPath(root.attribute("path").getValue());
			epg.setTypeList(typeList);
			return epg;
		} else
			return null;
	}

	// Reader that does not resolve external entities or DTDs
	private SAXReader createReader() {
		SAXReader reader = new SAXReader();
		try {
			// An unsupported feature throws SAXException, which is logged; the reader is still
			// returned with the features set before it.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			Log.e(TAG, "" + e);
		}
		return reader;
	}

	/**
	 * dom4j fetches and parses the URL itself; a DocumentException is logged and null returned.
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
	 * The caller owns the stream and closes it.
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

	private Document parse(String url) {
		SAXReader reader = createReader();
		Document document = null;
		// A new client per call; the finally block shuts its connection manager down on every
		// path.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(request);
			// Only 404 counts as missing; any other status, server errors included, has its body
			// handed to the parser.
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (result != null) {
					// EntityUtils.toString falls back to ISO-8859-1 when the response names no
					// charset, so encoding back to ISO-8859-1 restores the raw bytes, which are
					// then decoded as UTF-8.
					ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes("iso8859-1"));
					InputStreamReader inStreamReader = new InputStreamReader(is, "UTF-8");
					document = reader.read(inStreamReader);
				}
			}

		} catch (Exception e) {
			// Network, encoding and parse errors all end here, leaving document null.
			Log.e(TAG, "" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return document;
	}

}
