/*
 * Serializable holder for one scheduled program, with id, channel number, datNo, short date,
 * date-time text and name, each reachable both as a public field and through a getter and setter
 * pair.
 */
package net.jaldalia.prov.bbtv.epg.bean;

import java.io.Serializable;

public class Program implements Serializable {
	public int id;
	public int channel;
	public int datNo;
	public String shortDate;
	/**
	 * Kept as text; AlarmAlertManager parses it with the pattern yyyy-MM-dd HH:mm, so a value used
	 * there must follow that form.
	 */
	public String dateTime;
	public String name;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getDatNo() {
		return datNo;
	}
	public void setDatNo(int datNo) {
		this.datNo = datNo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortDate() {
		return shortDate;
	}
	public void setShortDate(String shortDate) {
		this.shortDate = shortDate;
	}
		
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
