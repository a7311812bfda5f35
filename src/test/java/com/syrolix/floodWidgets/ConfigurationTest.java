/*
 * Checks how Configuration.getBaseDir picks its directory: with no configuration file under
 * DIR_BASE it returns the JVM working directory, and with an empty working directory it throws.
 */
package com.syrolix.floodWidgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigurationTest {

    @Test
    public void findsWidgetsInWorkingDirectoryElseFails(@TempDir File empty) {
        // The test is skipped when that file exists, since both expectations below assume it does
        // not.
        assumeFalse(new File(Configuration.DIR_BASE, Configuration.CONF_FILE).exists());
        String workingDir = System.getProperty("user.dir");
        try {
            // Clearing the static baseDir before each call makes getBaseDir resolve the directory
            // again.
            Configuration.baseDir = null;
            assertEquals(new File(workingDir), Configuration.getBaseDir());
            Configuration.baseDir = null;
            System.setProperty("user.dir", empty.getPath());
            RuntimeException e = assertThrows(RuntimeException.class, Configuration::getBaseDir);
            assertEquals("Can't find configuration files", e.getMessage());
        } finally {
            // Both user.dir and baseDir are JVM-wide state, so they are restored even when an
            // assertion fails.
            System.setProperty("user.dir", workingDir);
            Configuration.baseDir = null;
        }
    }
}
