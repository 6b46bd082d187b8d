/*
 * Reads an update description from UTF-8 XML into an UpdateInfo. It walks pull-parser events to
 * the end of the document and copies the text of verCode, verName, description and apkUrl start
 * tags at any depth, ignoring all other tags.
 */
package cn.ixleria.util;

import android.util.Xml;

import cn.ixleria.bean.UpdateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class UpdateInfoParser {
	// 解析传入的XML输入流，返回UpdateInfo
	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		int type = xmlPullParser.getEventType();
		UpdateInfo updateInfo = new UpdateInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("verCode".equals(xmlPullParser.getName())) {
					// Non-numeric text throws NumberFormatException out of getUpdateInfo. Tags
					// that are absent are never set here, and a repeated tag keeps its last value.
					updateInfo.setVerCode(Integer.parseInt(xmlPullParser
							.nextText()));
				} else if ("verName".equals(xmlPullParser.getName())) {
					updateInfo.setVerName(xmlPullParser.nextText());
				} else if ("description".equals(xmlPullParser.getName())) {
					updateInfo.setDescription(xmlPullParser.nextText());
				} else if ("apkUrl".equals(xmlPullParser.getName())) {
					updateInfo.setApkUrl(xmlPullParser.nextText());
				}

				break;
			}
			type = xmlPullParser.next();
		}
		return updateInfo;
	}
}
