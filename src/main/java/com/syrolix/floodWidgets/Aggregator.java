/*
 * Keeps per-county tallies of flood messages by severity. Callers pass a county name and a
 * severity level to inc, which finds or creates that county's Accumulator and bumps one of its
 * three counters.
 */
package com.syrolix.floodWidgets;

import java.util.HashMap;
import java.util.Map;

public class Aggregator {
    protected Map<String, Accumulator> counts = new HashMap<>();
    
    /**
     * The first lookup of a county creates a zeroed Accumulator and stores it in the map, so this
     * never returns null.
     */
    public Accumulator getCount(String county) {
        Accumulator acc = counts.get(county);
        if (acc == null) {
            acc = new Accumulator();
            counts.put(county, acc);
        }
        return acc;
    }
    
    public void inc(String county, int alertLevel) {
        getCount(county).inc(alertLevel);
    }
    
    public class Accumulator {
        int severeWarning = 0;
        int warning = 0;
        int alert = 0;

        /**
         * Levels other than the three configured ones are ignored without error; for example,
         * level 4 leaves every counter unchanged.
         */
        public void inc(int alertLevel) {
            if (alertLevel == Configuration.SEVERE_WARNING_LEVEL) {
                severeWarning++;
            } else if (alertLevel == Configuration.WARNING_LEVEL) {
                warning++;
            } else if (alertLevel == Configuration.ALERT_LEVEL) {
                alert++;
            }
        }
        
        public int getSevereWarning() {
            return severeWarning;
        }

        public int getWarning() {
            return warning;
        }

        public int getAlert() {
            return alert;
        }
        
        @Override
        public String toString() {
            return String.format("%d severe, %d warnings, %d alerts", severeWarning, warning, alert);
        }
    }
}
