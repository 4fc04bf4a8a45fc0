/*
 * Opens a connection saved by name: the URL is looked up in the user's preferences, the name
 * becomes the database name, and the connection is made read-only when asked.
 */
package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.util.prefs.Preferences;

/**
 * A named connection: the JDBC URL is stored under the name in the user's preferences
 * (node "dsn" of this package), as ConnectionManager lists them.
 */
public class DsnSource extends JdbcDatabase
{
    public DsnSource(boolean readOnly, String name) throws Exception
    {
        url = Preferences.userNodeForPackage(DsnSource.class).node("dsn").get(name, null);
        // A name with no stored URL fails before any driver is tried.
        if (url == null) throw new Exception("no connection named " + name);
        databaseName = name;
        connection = DriverManager.getConnection(url);
        connection.setReadOnly(readOnly);
        connected = true;
    }
}
