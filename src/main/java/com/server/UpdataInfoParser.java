/*
 * Fills an UpdataInfo from a pull parse of an XML stream, keeping the text of version, url and
 * description elements wherever they appear. Other tags are ignored.
 */
package com.server;

import android.util.Xml;

import com.bean.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/** Reads &lt;info&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/info&gt; (UTF-8 XML). */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					// nextText reads the element's text and moves the parser to its end tag, so
					// the following next() continues after the element.
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		// Elements that never appear leave the corresponding fields unset, and a repeated element
		// keeps the last value.
		return info;
	}
}
