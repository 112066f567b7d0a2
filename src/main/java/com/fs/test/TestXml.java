/*
 * Reads an XML file with dom4j, selects nodes with an XPath expression and prints the names and
 * texts of related elements for each match. The file path and XPath come from the first two
 * command-line arguments, otherwise from the defaults.
 */
package com.fs.test;

import java.io.FileInputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

// 读取XML文件的值,满足自己的需求
public class TestXml {
	public static void main(String[] args) {
		try {
			String filename = "d:\\exim\\tso_data.xml";
			String xpath = "/root/items/row";

			if (args.length > 0) {
				filename = args[0];
			}

			if (args.length > 1) {
				xpath = args[1];
			}

			FileInputStream fin = new FileInputStream(filename);
			SAXReader xmlReader = new SAXReader();// Create a SAXReader object
			// , used to read xml
			// Do not resolve external entities or DTDs
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			InputSource ins = new InputSource(fin);
			org.dom4j.Document document;
			try {
				document = xmlReader.read(ins);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				fin.close();
			}

			org.dom4j.Element root = document.getRootElement();
			List nodelist = root.elements();
			// An empty XPath argument skips this block, so nothing is printed.
			if (xpath != null && (xpath.length() > 0)) {

				nodelist = document.selectNodes(xpath);
				int isz = nodelist.size();
				for (int i = 0; i < isz; i++) {
					// The cast assumes the XPath selects elements; selecting an attribute or a
					// text node throws ClassCastException.
					Element e = (Element) nodelist.get(i);
					// For the default path /root/items/row, this finds a remarks child of root, so
					// it is printed once per row.
					Element pe = (Element) e.selectSingleNode("../../remarks");
					if (pe != null) {
						System.out.println(pe.getName() + " = " + pe.getText());
					}

					// selectSingleNode returns only the first matching defvalue.
					Element ye = (Element) e.selectSingleNode("./item/defvalue");
					if (ye != null) {
						System.out.println(ye.getName() + " = " + ye.getText());
					}
					List lists = e.elements();
					int jsz = lists.size();
					Element se;
					for (int j = 0; j < jsz; j++) {
						se = (Element) lists.get(j);
						System.out.println(se.getName() + "=" + se.getText());
						Element ce = (Element) se.selectSingleNode("./defvalue");
						if (ce != null) {
							System.out.println(ce.getName() + " = " + ce.getText());
						}
					}
				}
				return;
			}

		} catch (Exception ex) {
			// Any failure, such as a missing file, a parse error or a bad XPath, only prints a
			// stack trace.
			ex.printStackTrace();
		}
	}
}
