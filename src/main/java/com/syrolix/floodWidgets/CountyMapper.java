/*
 * Builds a lookup from lower-cased area labels to sets of county names, read once from a CSV file
 * in the constructor. The first column is the key, and each later non-empty column is a county the
 * key maps to. The union of all such counties is kept for callers that iterate over every widget.
 */
package com.syrolix.floodWidgets;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class CountyMapper {
    protected static Logger logger = Logger.getLogger(CountyMapper.class.getName());

    protected Map<String, Set<String>> mapping = new HashMap<>();
    protected Set<String> allCounties = new HashSet<>();
    
    public CountyMapper() throws IOException {
        File mapFile = new File( Configuration.getBaseDir(), Configuration.COUNTY_MAPPING_FILE );
        CSVReader reader = new CSVReader(new FileReader(mapFile));
        String[] line = null;
        while ((line = reader.readNext()) != null) {
            if (line.length < 2) {
                // Not a full mapping line, so skip
                logger.warning("Skipping short line in county mapping: "+Arrays.toString(line));
            } else {
                // Keys are lower-cased here and in getNormalizedNames, so lookups ignore case;
                // county values keep their original case.
                String key = line[0].toLowerCase();
                // Repeated keys on different lines merge into one set; for example, two lines for
                // "Kent" yield the union of their counties.
                Set<String> mapped = mapping.get(key);
                if (mapped == null) {
                    mapped = new HashSet<>();
                    mapping.put(key, mapped);
                }
                for (int i = 1; i < line.length; i++) {
                    String county = line[i];
                    // Blank cells and cells holding exactly "X" are not added as counties.
                    if (!county.isEmpty() && !county.equals("X")) {
                        mapped.add(county);
                        allCounties.add(county);
                    }
                }
            }
        }
        reader.close();
    }
    
    public Collection<String> getNormalizedNames(String key) {
        Set<String> mapped = mapping.get( key.toLowerCase() );
        // An unknown key is logged and gives an empty set, so the caller's loop over the result
        // does nothing for it.
        if (mapped == null) {
            logger.severe("No mapping found for: "+key);
            return Collections.emptySet();
        } else {
            return mapped;
        }
    }
    
    public Collection<String> getAllCounties() {
        return allCounties;
    }
}
