/*
 * Opens a JDBC URL read-only twice over: through a driver open property when the connection is
 * made, and through the connection's own read-only flag afterwards; the URL serves as the name.
 */
package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.util.Properties;

/**
 * A database reached by a full JDBC URL, opened read-only.
 */
public class SchemaSource extends JdbcDatabase
{
    public SchemaSource(String jdbcUrl) throws Exception
    {
        Properties properties = new Properties();
        properties.setProperty("open_mode", "1");    // SQLite fixes read-only when it opens the file
        url = jdbcUrl;
        databaseName = jdbcUrl;
        connection = DriverManager.getConnection(jdbcUrl, properties);
        connection.setReadOnly(true);
        connected = true;
    }
}
