package fendevel.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import fendevel.resource.ConfigDefinition;

/**
 * Reads setting values out of the XML document last set.
 */
public class XmlReader {
	private static XmlReader own;

	private Document document;

	public static XmlReader getInstance() {
		if (own == null) own = new XmlReader();

		return own;
	}

	private XmlReader() {}

	public void setXmlInputStream(InputStream in) throws Exception {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * Returns null when no document is set or the document has no element for the setting.
	 */
	public String getString(ConfigDefinition cd) {
		if (document == null) return null;
		NodeList list = document.getElementsByTagName(cd.getTag().getName());
		return (list.getLength() == 0) ? null : list.item(0).getTextContent().trim();
	}
}
