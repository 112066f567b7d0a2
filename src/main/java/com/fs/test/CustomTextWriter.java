package com.fs.test;

import com.fs.bean.util.BeanFormat;
import com.fs.dev.exim.WriterAdapter;
import com.fs.dev.exim.WriterEvent;
import com.fs.dev.exim.util.ItemElement;

import java.io.Writer;
import java.sql.ResultSet;
import java.util.Map;

/**
 * is TextWriter listener
 */
public class CustomTextWriter extends WriterAdapter {

	private static String LF = System.getProperty("line.separator");
	/**
	 * constructor
	 */
	public CustomTextWriter() {
		super();
	}
	
	/**
	 * get current user
	 */
	public static String getCurrentUser() {
		return System.getProperty("user.name");
	}
	
	BeanFormat format = new BeanFormat();
	
	/**
	 * get properti
	 */
	String getProperty(Map map, String key) {
		String result = null;
		if (map != null) {
			// A key missing from the map is looked up in the properties of the ItemElement stored
			// under "ItemElement".
			result = (String) map.get(key);
			if (result == null) {
				ItemElement item = (ItemElement) map.get("ItemElement");
				if (item != null) {
					Map prop = item.getProperties();
					if (prop != null) {
						result = (String) prop.get(key);
					}
				}
			}
		}
		return result;
	}

	/**
	 * finish writing event
	 */
	public void finishWriting(WriterEvent event) {
	}

	/**
	 * start writing event
	 */
	public void startWriting(WriterEvent event) {
		System.out.println("start writing : " + event);
		try {
			ResultSet rs = (ResultSet) event.getSource();
			Writer writer = (Writer) event.getWorkbook();
			int counter = 0;
			// Counting moves the cursor past the last row, and beforeFirst() rewinds it. That needs a
			// scrollable result set: a forward-only one throws, and the total line is not written.
			while (rs.next()) {
				counter++;
			}
			rs.beforeFirst();
			String text = "Total = " + counter;
			if (text != null && text.trim().length() > 0) {
				writer.write(text + LF);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
