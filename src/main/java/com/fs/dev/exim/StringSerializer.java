/*
 * Collects key/value pairs in insertion order and renders them as "key = value" lines or as one
 * XML element per pair, each followed by the platform line separator. Pairs are stored in a
 * TreeMap under their insertion position, so iteration follows the order of add calls and the same
 * key may appear more than once. Both serializers can skip pairs whose key exactly matches one of
 * the given except keys.
 */
package com.fs.dev.exim;

import com.fs.bean.util.BeanUtility;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class StringSerializer implements Serializable {
		
	public class KeyPair {
		
		String key = null;
		String value = null;
					
	    public KeyPair(String key, String value) {
	    	this.key = key;
	    	this.value = value;
	    }
	    
		public String getKey() {
			return key;
		}
		
		public String getValue() {
			return value;
		}
		
		public String toString() {
			return key+" = "+value;
		}
		
	    public String toXML() {
	    	// Only the value goes through BeanUtility.preserveXML; the key is used as the element
	    	// name as given, so key "id" with value "7" yields an id element containing 7.
	    	return "<"+key+">"+BeanUtility.preserveXML(value)+"</"+key+">";
	    }
	    	
	}

	private static String LF = System.getProperty("line.separator");

	private Map<Integer, KeyPair> maps = new TreeMap<Integer, KeyPair>();
	
	/**
	 * A null key or a null list never excludes a pair; matching is exact and case-sensitive.
	 */
	private boolean isExcepted(String key, String[] exceptKeys) {
		if(key == null || exceptKeys == null) return false;
		for(int i = 0; i < exceptKeys.length; i++) 
			if(key.equals(exceptKeys[i])) return true;
		return false;
	}

	public void add(String key, String value) {
		// The current size becomes the next key, so positions run 0, 1, 2 and sort in insertion
		// order; after clear they restart at 0.
		maps.put(new Integer(maps.size()), new KeyPair(key, value));
	}
	
	public void clear() {
		maps.clear();
	}
	
	public Collection<KeyPair> getValues() {
		return maps.values();		
	}
	
	public String serializeToString() {
		return serializeToString(null);
	}
	
	public String serializeToString(String[] exceptKeys) {
		StringBuffer buf = new StringBuffer();
		Integer key = null;
		KeyPair pair = null;		
		Iterator<Integer> it = maps.keySet().iterator();
		while(it.hasNext()) {
			key = (Integer)it.next();
			pair = (KeyPair)maps.get(key);
			if(isExcepted(pair.getKey(), exceptKeys)) continue;
			buf.append(pair.toString()).append(LF);
		}
		return buf.toString();
	}
	
	public String serializeToXML() {
		return serializeToXML(null);
	}
	
	public String serializeToXML(String[] exceptKeys) {
		StringBuffer buf = new StringBuffer();
		Integer key = null;
		KeyPair pair = null;		
		Iterator<Integer> it = maps.keySet().iterator();
		while(it.hasNext()) {
			key = (Integer)it.next();
			pair = (KeyPair)maps.get(key);
			if(isExcepted(pair.getKey(), exceptKeys)) continue;
			buf.append(pair.toXML()).append(LF);
		}
		return buf.toString();
	}
	
	public String toString() {
		return serializeToString();
	}
	
}
