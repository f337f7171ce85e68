package fendevel.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import fendevel.resource.ConfigDefinition;
import fendevel.resource.TagCategory;

public class ConfigReader {
	private static ConfigReader own;

	private XmlReader reader = XmlReader.getInstance();

	private String path;

	public static ConfigReader getInstance() {
		if (own == null) own = new ConfigReader();

		return own;
	}

	private ConfigReader() {}

	public String getString(Object id) {
		InputStream in = null;
		String value = null;
		try {
			// USER tags read fendevel.xml from the application root. The path must end in
			// /WEB-INF/lib/fendevel.jar, e.g. file:/app/WEB-INF/lib/fendevel.jar gives
			// file:/app/fendevel.xml.
			if (((ConfigDefinition)id).getTag().getTagCategory().equals(TagCategory.USER)) {
				//プロジェクトローカルのXMLからの場合
				in = new URL(path.substring(0, path.length() - "/WEB-INF/lib/fendevel.jar".length())+"/"+"fendevel.xml").openStream();
				reader.setXmlInputStream(in);
			} else {
				//jarファイル内のXMLからの場合
				in = new URL("jar:"+path+"!/"+"config.xml").openStream();
				reader.setXmlInputStream(in);
			}
			// A file that cannot be opened or read gives null, not a value from the last file read.
			value = reader.getString((ConfigDefinition)id);
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	public int getInt(Object id) {
		// Throws NumberFormatException when the value is not an integer.
		return Integer.parseInt(getString(id));
	}

	public void setJarFilePath(String path) {
		this.path = path;
	}
}
