package net.jaldalia.prov.bbtv.epg.extend.xml;

import net.jaldalia.prov.bbtv.epg.bean.Program;

/**
 * One programme of a channel's schedule: its name, its "yyyy-MM-dd HH:mm" date time and its short
 * time.
 */
public class Schedule extends Program {
}
