/*
 * Wraps a Velocity engine that loads templates from the widgets directory under the base
 * directory. renderCount fills the widget template with a county name, its Accumulator and a
 * timestamp, while render fills any named template. Both take extra context entries as alternating
 * key and value arguments. The string-returning overloads render into a StringWriter and return
 * its text.
 */
package com.syrolix.floodWidgets;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Logger;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;

public class TemplateProcessor {
    protected static Logger logger = Logger.getLogger(TemplateProcessor.class.getName());
    
    public static final String CONFIG_FILENAME = "velocity.properties";
    public static final String MACRO_FILE = "macros.vm";
    
    protected VelocityEngine ve;
    
    public TemplateProcessor() {
        init();
    }
    
    protected void init() {
        try {
            ve = new VelocityEngine();
            
            File templateDir = new File( Configuration.getBaseDir(), Configuration.TEMPLATES_DIR );
            
            // Template names passed to getTemplate are resolved as files relative to this
            // directory.
            ve.setProperty( RuntimeConstants.FILE_RESOURCE_LOADER_PATH, templateDir.getAbsolutePath());
            ve.setProperty( RuntimeConstants.INPUT_ENCODING, "UTF-8");
            ve.setProperty( RuntimeConstants.OUTPUT_ENCODING, "UTF-8");
            ve.setProperty( RuntimeConstants.ENCODING_DEFAULT, "UTF-8");
            // The macro library is registered only when macros.vm is readable, so templates still
            // load without it.
            if (new File(templateDir, MACRO_FILE).canRead()) {
                ve.setProperty( RuntimeConstants.VM_LIBRARY, MACRO_FILE);
                ve.setProperty( RuntimeConstants.VM_LIBRARY_AUTORELOAD, true);
            }
            File configFile = new File(templateDir, CONFIG_FILENAME);
            // ve.init, which loads that file's properties, is called only when velocity.properties
            // is readable in the template directory.
            if (configFile.canRead()) {
                ve.init( configFile.getAbsolutePath() );
                logger.info("Loaded config: "+configFile);
            }
        } catch (Exception e) {
            // Any setup failure ends the process through Configuration.fatal.
            Configuration.fatal("Problem setting up template render: "+e);
        }
    }

    // Versions that render to a given writer
    public void renderCount(Writer writer, String county, Aggregator.Accumulator counts ,
    		String timestamp, String ...args) {
        VelocityContext vc = new VelocityContext();
        vc.put(Configuration.COUNTY_VAR, county);
        vc.put(Configuration.COUNT_VAR, counts);
        vc.put(Configuration.TIMESTAMP_VAR, timestamp);
        // Arguments are read in pairs, key then value; for example, ("colour", "blue") gives the
        // template a colour variable holding "blue".
        for (int i = 0; i < args.length; ) {
        	String key = args[i++];
        	String val = args[i++];
     		vc.put(key, val);
        }
        
        Template template = ve.getTemplate(Configuration.TEMPLATE);
        template.merge(vc, writer);
    }
    
    public void render(Writer writer, String templateName, Object ...args) {
        VelocityContext vc = new VelocityContext();
        for (int i = 0; i < args.length; ) {
            // Keys may be any object and are turned into strings, while values keep their type, so
            // the counties List reaches the designer template as a list.
            String key = args[i++].toString();
            Object val = args[i++];
            vc.put(key, val);
        }
        Template template = ve.getTemplate(templateName);
        template.merge(vc, writer);
    }
    
    // Version that renders to a string buffer
    public String renderCount(String county, Aggregator.Accumulator counts , 
            String timestamp, String ...args) {
        StringWriter writer = new StringWriter();
        renderCount(writer, county, counts, timestamp, args);
        return writer.toString();
    }

    public String render(String templateName, Object ...args) {
        StringWriter writer = new StringWriter();
        render(writer, templateName, args);
        return writer.toString();
    }
}
