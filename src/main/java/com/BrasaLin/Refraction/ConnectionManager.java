/*
 * Keeps one process-wide registry of named connections: names come from the preference keys
 * DsnSource reads, getConnection opens each on first use and caches it, and the table listings
 * query the JDBC metadata of that cached connection.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DsnSource;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.prefs.Preferences;

/**
 * The named database connections of the user's preferences (see DsnSource), each opened once.
 */
public class ConnectionManager {

	private static ConnectionManager instance;
	private final HashMap<String, DatabaseConnection> connections = new HashMap<>();

	public static synchronized ConnectionManager getInstance() {
		// Created lazily; synchronized so two threads cannot each create an instance.
		if (instance == null) instance = new ConnectionManager();
		return instance;
	}

	public ArrayList<String> getConnectionNames() throws Exception {
		ArrayList<String> names = new ArrayList<>(Arrays.asList(Preferences.userNodeForPackage(DsnSource.class).node("dsn").keys()));
		Collections.sort(names);
		return names;
	}

	public DatabaseConnection getConnection(String name) throws Exception {
		DatabaseConnection connection = connections.get(name);
		// A cached connection that reports itself closed is replaced by a newly opened, writable
		// one under the same name.
		if (connection == null || !connection.isConnected()) {
			connection = new DsnSource(false, name);
			connections.put(name, connection);
		}
		return connection;
	}

	/** Tables, and views too when withViews is set. */
	public ArrayList<String> getTableNames(String name, boolean withViews) throws Exception {
		return withViews ? tables(name, "TABLE", "VIEW") : tables(name, "TABLE");
	}

	public ArrayList<String> getPrimaryTableNames(String name) throws Exception {
		return tables(name, "TABLE");
	}

	public ArrayList<String> getSecondaryTableNames(String name) throws Exception {
		return tables(name, "VIEW");
	}

	private ArrayList<String> tables(String name, String... types) throws Exception {
		ArrayList<String> list = new ArrayList<>();
		// Null catalog and schema leave the search unnarrowed; the types array keeps only the
		// requested kinds of table.
		ResultSet rs = getConnection(name).getConnection().getMetaData().getTables(null, null, null, types);
		while (rs.next()) list.add(rs.getString("TABLE_NAME"));
		// The result set is closed here, but the connection stays open in the cache for later
		// calls.
		rs.close();
		return list;
	}
}
