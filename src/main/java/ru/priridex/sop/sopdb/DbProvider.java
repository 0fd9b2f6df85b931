/*
 * A process-wide holder of one c3p0 pooled data source, created when the class loads and
 * configured from c3p0's default configuration. Each caller must close the connection it borrows
 * to return it to the pool.
 */
package ru.priridex.sop.sopdb;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbProvider {
    private static Logger log = LoggerFactory.getLogger(DbProvider.class);
    private static DbProvider instance = new DbProvider();
    private ComboPooledDataSource cpds;

    private DbProvider() {
        cpds = new ComboPooledDataSource();
    }

    public static Connection getConnection() throws SQLException { return instance.cpds.getConnection(); }

    public static void close() { instance.cpds.close(); }

}
