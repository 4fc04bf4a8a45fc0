/*
 * Opens whatever JDBC URL it is given with the driver manager's default settings, using the URL
 * itself as the database name and leaving the connection writable.
 */
package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * A database reached by a full JDBC URL, through whichever driver serves it.
 */
public class GenericSource extends JdbcDatabase
{
    public GenericSource(String jdbcUrl) throws Exception
    {
        url = jdbcUrl;
        databaseName = jdbcUrl;
        connection = DriverManager.getConnection(jdbcUrl);
        connected = true;
    }
}
