/*
 * Runs one full publish. It fetches the current flood alerts as JSON and tallies them per county
 * and for the whole country. It then renders and uploads one HTML widget per county and colour,
 * and finally a designer index page listing all counties. CountyMapper must be built before
 * aggregateAlerts, because it normalises each alert's county label, and the Aggregator field
 * carries the tallies from aggregation into rendering.
 */
package com.syrolix.floodWidgets;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class Generator {
    protected static Logger logger = Logger.getLogger(Generator.class.getName());

    protected Aggregator aggregator = new Aggregator();
    protected CountyMapper mapper;
    protected TemplateProcessor templateProcessor;
    protected S3Uploader uploader;
    
    public void generate() {
        
        try {
            mapper = new CountyMapper();
            templateProcessor = new TemplateProcessor();
            uploader = new S3Uploader();
            
            // The colours setting is a comma list. For example, "blue, red" gives two widgets per
            // county, widget-<county>-blue.html and widget-<county>-red.html, while without the
            // setting each county gets a single "default" widget.
            String[] colours = Configuration.getConfigString(Configuration.COLOURS_CONF, "default").split(",");
            String timestamp = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z").format(new Date());
            
            aggregateAlerts( fetchAlerts() );
            
            System.out.println("Alerts fetched: "+aggregator.getCount(Configuration.COUNTRY_LABEL));
            System.out.println("Starting upload ...");
            
            int count = 0;
            for (String county : mapper.getAllCounties()) {
                for(String clr : colours) {
                    String colour = clr.trim();
                    String widgetName = String.format("widget-%s-%s.html", county.replace(" ", ""), colour);
                    // getCount creates an empty tally for a county with no alerts, so every county
                    // still gets a widget, showing zeros.
                    String render = templateProcessor.renderCount(county, aggregator.getCount(county), timestamp, "colour", colour);
                    uploader.upload(Configuration.WIDGETS_FOLDER + "/" + widgetName, render);
                    count++;
                }
            }
            
            System.out.println(String.format("Uploaded %d widgets", count));
            
            // Create index page
            List<String> counties = new ArrayList<>(mapper.getAllCounties());
            counties.remove(Configuration.COUNTRY_LABEL);
            Collections.sort(counties);
            counties.add(0, Configuration.COUNTRY_LABEL);
            
            String render = templateProcessor.render(Configuration.DESIGNER_TEMPLATE, 
                                    "counties", counties);
            uploader.upload(Configuration.DESIGNER_PAGE, render);
            System.out.println("Uploaded design page");
            
        } catch (IOException e) {
            Configuration.fatal("Access problem: "+e);
        }
    }
    
    public void aggregateAlerts(JsonArray alerts) {
        for (JsonValue alrt : alerts) {
            JsonObject alert = (JsonObject) alrt;
            int severityLevel = alert.getInt(Configuration.SEVERITY_LEVEL_FIELD);
            String countyLabel = alert.getJsonObject(Configuration.FLOOD_AREA_FIELD).getString(Configuration.COUNTY_FIELD);
            // Makes sure each alert reaches the country total: if no mapped name equals the
            // country label, it is added below. For example, "Kent, Surrey", where neither maps to
            // England, increments Kent, Surrey and England once each.
            boolean addedToEngland = false;
            for (String countyFrag : countyLabel.split(",")) {
            	for (String county : mapper.getNormalizedNames(countyFrag.trim())) {
            		aggregator.inc(county, severityLevel);
            		if (county.equals(Configuration.COUNTRY_LABEL)) addedToEngland = true;
            	}
            }
            if (!addedToEngland) {
            	aggregator.inc(Configuration.COUNTRY_LABEL, severityLevel);
            }
        }
    }
    
    public JsonArray fetchAlerts() {
        Client client = ClientBuilder.newClient();
        Response response = client.target(Configuration.getConfigString(Configuration.ALERTS_URL_CONF, Configuration.ALERTS_URL)).
                request(MediaType.APPLICATION_JSON_TYPE).get();
        // Any non-200 status logs the response body and exits the process.
        if (response.getStatus() != 200) {
            Configuration.fatal(String.format("Alerts fetch failed (%d): %s", response.getStatus(), response.readEntity(String.class)));
        }
        JsonObject alertsResponse = response.readEntity(JsonObject.class);
        
        // Only the items array is used. aggregateAlerts reads severityLevel and floodArea.county
        // from each element without checks.
        return alertsResponse.getJsonArray(Configuration.ITEMS_FIELD);
    }

    public static void main(String[] args) {
        new Generator().generate();
    }
}
