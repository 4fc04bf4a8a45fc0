/*
 * Builds a PostgreSQL URL from the host and port settings and the given name, then logs in with
 * the stored user and password, falling back to the system user name.
 */
package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;
import java.util.prefs.Preferences;

/**
 * A database on a PostgreSQL server; host, port, user and password come from the
 * user's preferences of this package and default to this machine.
 */
public class ServerDatabaseSource extends JdbcDatabase
{
    public ServerDatabaseSource(boolean readOnly, String name) throws Exception
    {
        Preferences settings = Preferences.userNodeForPackage(ServerDatabaseSource.class);
        // Only the last path element is used, so a name such as projects/survey1 connects to
        // database survey1.
        databaseName = new File(name).getName();
        user = settings.get("user", System.getProperty("user.name"));
        url = "jdbc:postgresql://" + settings.get("host", "localhost") + ":" + settings.get("port", "5432") + "/" + databaseName;
        connection = DriverManager.getConnection(url, user, settings.get("password", ""));
        connection.setReadOnly(readOnly);
        connected = true;
    }
}
