/*
 * Opens a file database through the SQLite JDBC URL, naming it after the file's last path element
 * and passing the read-only request to the driver as an open property.
 */
package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * A database held in one file in the project folder (SQLite through its JDBC driver).
 */
public class FileDatabaseSource extends JdbcDatabase
{
    public FileDatabaseSource(boolean readOnly, String path) throws Exception
    {
        Properties properties = new Properties();
        if (readOnly) properties.setProperty("open_mode", "1");
        url = "jdbc:sqlite:" + path;
        databaseName = new File(path).getName();
        connection = DriverManager.getConnection(url, properties);
        connected = true;
    }
}
