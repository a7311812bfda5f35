/*
 * Runs Generator end to end and checks the pages it uploaded, reading each object back through the
 * uploader's own S3 client, bucket and key prefix. Counts are read from the generator's
 * aggregator. One test calls aggregateAlerts directly on inline JSON. The static configuration is
 * cleared after every test so that one test's overrides do not carry into the next.
 */
package com.syrolix.floodWidgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;

import javax.json.Json;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.amazonaws.util.IOUtils;

// Runs against the stand-ins that stubs/start.sh starts: the sample feed and s3proxy
public class GeneratorTest {

    @AfterEach
    public void reloadConfiguration() {
        // Without this, the COMPRESS_CONF override set in the compression test would stay in the
        // shared static config.
        Configuration.config = null;
    }

    protected byte[] uploaded(Generator generator, String name) throws Exception {
        S3Uploader uploader = generator.uploader;
        // Keys are the uploader's prefix, a slash, then the name, e.g. prefix "site" with
        // "index.html" gives "site/index.html".
        return IOUtils.toByteArray(uploader.s3client.getObject(uploader.s3bucket, uploader.s3base + "/" + name).getObjectContent());
    }

    @Test
    public void publishesWidgetsAndDesignerPage() throws Exception {
        Generator generator = new Generator();
        generator.generate();
        // the sample holds several counties in one label, an unmapped county and a level 4
        assertEquals("1 severe, 2 warnings, 4 alerts", generator.aggregator.getCount("England").toString());
        assertEquals("1 severe, 1 warnings, 0 alerts", generator.aggregator.getCount("Wiltshire").toString());
        assertEquals("0 severe, 0 warnings, 0 alerts", generator.aggregator.getCount("Cumbria").toString());

        String widget = new String(uploaded(generator, "widgets/widget-Devon-green.html"));
        assertTrue(widget.contains("Flood warnings: Devon"));
        assertTrue(widget.contains("<td>Flood warnings</td><td>1</td>"));
        assertTrue(widget.contains("<td>Flood alerts</td><td>1</td>"));
        assertTrue(widget.contains("solid green"));

        String index = new String(uploaded(generator, "index.html"));
        // England must be listed ahead of Bedfordshire, even though Bedfordshire sorts first
        // alphabetically.
        assertTrue(index.indexOf(">England<") < index.indexOf(">Bedfordshire<"));
        // Widget names drop the spaces from the county name and append the colour.
        assertTrue(index.contains("widgets/widget-EastRidingofYorkshire-blue.html"));
    }

    @Test
    public void compressedUploadIsGzipOfThePage() throws Exception {
        // getConfig runs first so that config is loaded and not null before the put.
        Configuration.getConfig(Configuration.COMPRESS_CONF);
        Configuration.config.put(Configuration.COMPRESS_CONF, true);
        Generator generator = new Generator();
        generator.generate();
        byte[] uploaded = uploaded(generator, "widgets/widget-Devon-blue.html");
        // Gunzipping the stored bytes must give the same markup that an uncompressed widget holds.
        String widget = new String(IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(uploaded))));
        assertTrue(widget.contains("<td>Flood warnings</td><td>1</td>"));
    }

    @Test
    public void alertLabelledEnglandCountsOnceForEngland() throws Exception {
        Generator generator = new Generator();
        // aggregateAlerts runs here without generate(), so its mapper is assigned by hand.
        generator.mapper = new CountyMapper();
        generator.aggregateAlerts(Json.createReader(new StringReader(
                "[{\"severityLevel\": 2, \"floodArea\": {\"county\": \"England, devon\"}}]")).readArray());
        // The single level-2 area labelled "England, devon" adds one warning each to England and
        // to lowercase devon, counted as Devon.
        assertEquals("0 severe, 1 warnings, 0 alerts", generator.aggregator.getCount("England").toString());
        assertEquals("0 severe, 1 warnings, 0 alerts", generator.aggregator.getCount("Devon").toString());
    }
}
