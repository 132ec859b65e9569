// Stand-in for the publisher's shared XML converter (com.share.utils.Xml2Json): turns an XML raw
// resource into JSON. The root element becomes the returned object; an element with child
// elements becomes a nested object under its tag name, any other element its trimmed text.
package com.share.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class Xml2Json {

	/**
	 * Null when rawId is 0 or the resource is not readable XML.
	 */
	public static JSONObject getJsonFromXml(Context context, int rawId) {
		if (rawId == 0) {
			return null;
		}
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			try {
				return toJson(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject toJson(Element element) throws JSONException {
		JSONObject json = new JSONObject();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element child = (Element) node;
				json.put(child.getTagName(), hasElements(child) ? toJson(child) : child.getTextContent().trim());
			}
		}
		return json;
	}

	private static boolean hasElements(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				return true;
			}
		}
		return false;
	}
}
