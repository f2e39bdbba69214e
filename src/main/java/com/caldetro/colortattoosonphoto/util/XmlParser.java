package com.caldetro.colortattoosonphoto.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {

	/**
	 * Returns the body fetched from the url, or null when the request fails.
	 */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			try (InputStream in = connection.getInputStream()) {
				// Always decoded as UTF-8, whatever charset the response declares.
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				// Runs after the stream is closed, on success and on failure alike.
				connection.disconnect();
			}
		} catch (IOException e) {
			// An HTTP error status also gives null, because getInputStream throws for it.
			return null;
		}
	}

	/**
	 * Returns the parsed document, or null for null or unparsable text.
	 */
	public Document getDomElement(String xml) {
		// A failed fetch passes through as null instead of throwing here.
		if (xml == null) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			return null;
		}
	}

	/**
	 * Returns the text of the item's first element of that name, or the literal "" when there is
	 * none or it is empty, as the callers compare the result with == "".
	 */
	public String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return "";
		}
		String text = nodes.item(0).getTextContent();
		return text == null || text.isEmpty() ? "" : text;
	}
}
