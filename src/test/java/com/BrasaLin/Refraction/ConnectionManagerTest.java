/*
 * Adds a SQLite URL under a unique name to the dsn preferences node, then checks how
 * ConnectionManager handles it. The manager lists the name, returns one cached connection while it
 * is open, sorts tables from views, opens a new connection after close, and throws for unknown
 * names. finally removes the name again.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DsnSource;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Named connections of the user's preferences, as JdbcCopyDialog lists and opens them.
 */
class ConnectionManagerTest
{
	@TempDir
	Path dir;

	@Test
	void listsNamedConnectionsAndTheirTablesAndViews() throws Exception
	{
		String name = "test_" + System.nanoTime();
		// The manager finds connection names in the dsn node under DsnSource's package node.
		Preferences names = Preferences.userNodeForPackage(DsnSource.class).node("dsn");
		names.put(name, "jdbc:sqlite:" + dir.resolve("named.db"));
		try
		{
			ConnectionManager manager = ConnectionManager.getInstance();
			assertTrue(manager.getConnectionNames().contains(name));
			DatabaseConnection db = manager.getConnection(name);
			// While the connection is open, asking for the same name returns the same object.
			assertSame(db, manager.getConnection(name));
			db.executeUpdate("CREATE TABLE receivers (receiver_id INTEGER)");
			db.executeUpdate("CREATE VIEW near_receivers AS SELECT * FROM receivers");
			assertEquals("[receivers]", manager.getPrimaryTableNames(name).toString());
			assertEquals("[near_receivers]", manager.getSecondaryTableNames(name).toString());
			// With true the list holds both the table and the view; with false it holds only the
			// table.
			assertEquals(2, manager.getTableNames(name, true).size());
			assertEquals(1, manager.getTableNames(name, false).size());

			db.close();
			// Once closed, the cached connection is replaced by a new one, which is closed next so
			// the database file is not left open.
			assertNotSame(db, manager.getConnection(name));
			manager.getConnection(name).close();
			assertThrows(Exception.class, () -> manager.getConnection(name + "_unknown"));
		}
		finally
		{
			names.remove(name);
		}
	}
}
