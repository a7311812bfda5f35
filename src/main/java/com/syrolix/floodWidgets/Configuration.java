/*
 * Holds the fixed names, paths and config keys used across the program, and lazily loads a YAML
 * settings file from a base directory found on first use. getBaseDir must locate widgets/conf.yaml
 * before getConfig can read it. The parsed map is cached in a static field, so later lookups don't
 * touch the file. The typed getters fall back to a caller-supplied default when a key is absent.
 */
package com.syrolix.floodWidgets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class Configuration {
    protected static Logger logger = Logger.getLogger(Configuration.class.getName());
    
    // Configuration constants
    public static final String DIR_BASE = "/var/opt/flood-monitoring";
    
    /**
     * Severity codes compared against each alert's severityLevel; Aggregator counts only these
     * three values.
     */
    public static final int SEVERE_WARNING_LEVEL = 1;
    public static final int WARNING_LEVEL = 2;
    public static final int ALERT_LEVEL = 3;
    
    public static final String COUNTY_MAPPING_FILE = "widgets/counties.csv";
    public static final String CONF_FILE = "widgets/conf.yaml";
    public static final String TEMPLATES_DIR = "widgets";
    public static final String TEMPLATE = "template.vm";
    public static final String DESIGNER_TEMPLATE = "designer.vm";
    public static final String DESIGNER_PAGE = "index.html";
    
    public static final String ALERTS_URL = "http://environment.data.gov.uk/flood-monitoring/id/floods.json";
    public static final String ITEMS_FIELD = "items";
    public static final String SEVERITY_LEVEL_FIELD = "severityLevel";
    public static final String FLOOD_AREA_FIELD = "floodArea";
    public static final String COUNTY_FIELD = "county";
    
    public static final String COUNTY_VAR = "county";
    public static final String COUNT_VAR = "count";
    public static final String TIMESTAMP_VAR =  "timestamp";
    
    public static final String COLOURS_CONF = "colours";
    public static final String S3_BUCKET_CONF = "s3bucket";
    public static final String S3_BASE_CONF = "s3base";
    public static final String COMPRESS_CONF = "compress";
    public static final String ALERTS_URL_CONF = "alertsurl";
    public static final String S3_ENDPOINT_CONF = "s3endpoint";
    public static final String WIDGETS_FOLDER = "widgets";

    public static final String COUNTRY_LABEL = "England";

    // Implementation
    
	protected static File baseDir;
	protected static Map<String, Object> config;
	
	/**
	 * The result is cached after the first successful call. If the config file is in neither
	 * /var/opt/flood-monitoring nor the working directory, a RuntimeException is thrown and
	 * nothing is cached.
	 */
	public static File getBaseDir() {
	    if (baseDir == null) {
	        // Work out the base of the file hierarchy: fixed location first, then the working directory
    	    baseDir = new File(DIR_BASE);
    	    if (!new File(baseDir, CONF_FILE).exists()) {
    	        baseDir = new File(System.getProperty("user.dir"));
    	        if (!new File(baseDir, CONF_FILE).exists())
    	        	throw new RuntimeException("Can't find configuration files");
    	    }
	    }
	    return baseDir;
	}
	
    public static Object getConfig(String key) {
	    try {
            // The whole file is parsed once, and every later key lookup reuses the same map.
            if (config == null) {
                File configfile = new File( getBaseDir(), CONF_FILE);
                config = new Yaml().load(new FileInputStream(configfile));
            }
        } catch (IOException e) {
            fatal("Could not read configuration: "+e);
        }
	    return config.get(key);
	}
	
	/**
	 * A present value of any type is returned through toString, so a YAML number 5 comes back as
	 * "5".
	 */
	public static String getConfigString(String key, String deflt) {
	    Object value = getConfig(key);
	    if (value == null) {
	    	return deflt;
	    } else {
	    	return value.toString();
	    }
	}
	
	/**
	 * Only a value the YAML parser produced as a boolean counts; a quoted string or a number
	 * yields the default.
	 */
	public static Boolean getConfigBoolean(String key, boolean deflt) {
	    Object value = getConfig(key);
	    if (value instanceof Boolean) {
	        return ((Boolean)value);
	    } else {
	    	return deflt;
	    }
	}
	
	public static void reportNonFatal(String message) {
	    logger.warning(message);
	}
	
	/**
	 * Logs at severe level and then ends the JVM with status 1, so code following a call is not
	 * reached.
	 */
	public static void fatal(String message) {
	    logger.severe(message);
	    System.exit(1);
	}
}
