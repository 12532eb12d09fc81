package com.gardano.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the settings read once from /config.properties on the classpath.
 */
public class Configuration {
	
	public static Properties prop;
	
	static {
		
		prop = new Properties();
		try (InputStream is = Configuration.class.getResourceAsStream("/config.properties")) {
			prop.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The settings hold every value as written, so the value is handed back unchanged.
	 * @param value - A value of the settings.
	 * @return the same value.
	 */
	public static String decode(String value) {
		return value;
	}

}
