/*
 * Event object for a repeat callback, carrying an owner, data, a header list, an entry map and the
 * row, counter and round numbers. The one-argument constructor leaves the extra fields null and
 * the three numbers at -1.
 */
package com.fs.dev.exim;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class RepeatEvent extends EventObject {

	private Object owner = null;
	private Object datas = null;
	private List headers = null;	
	private Map entries = null;
	
	private int round = -1;
	private int row = -1;
	private int counter = -1;
	
	public RepeatEvent(Object source) {
		super(source);
	}

	/**
	 * The owner comes first and the event source second; only the source is handed to EventObject.
	 */
	public RepeatEvent(Object owner, Object source, Object datas, List headers, Map entries, int row, int counter, int round) {
		super(source);
		this.datas = datas;
		this.owner = owner;
		this.headers = headers;
		this.entries = entries;
		
		this.row = row;
		this.counter = counter;
		this.round = round;		
	}

	public int getCounter() {
		return counter;
	}
	
	public Object getDatas() {
		return datas;
	}
	
	public Map getEntries() {
		return entries;
	}
	
	public List getHeaders() {
		return headers;
	}
	
	public Object getOwner() {
		return owner;
	}
	
	public int getRound() {
		return round;
	}

	public int getRow() {
		return row;
	}

}
