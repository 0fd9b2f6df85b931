package ru.priridex.sop.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the entries of the settings file kept outside the jar into the System properties, where
 * c3p0 takes every c3p0.* entry as its default. The file is sop.properties in the working
 * directory unless the System property sop.properties names another path.
 */
public class PropertiesLoader {

    private static Logger log = LoggerFactory.getLogger(PropertiesLoader.class);

    public static void loadAnotherProperties() {
        String path = System.getProperty("sop.properties", "sop.properties");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        } catch (IOException e) {
            log.error("Cannot read properties file " + path + ": " + e.getLocalizedMessage());
            return;
        }
        for (String name : props.stringPropertyNames()) {
            System.setProperty(name, props.getProperty(name));
        }
        log.info("Properties loaded from " + path);
    }
}
