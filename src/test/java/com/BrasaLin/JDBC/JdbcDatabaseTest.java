/*
 * Runs every database source through the same round trip: create a table, insert two rows, read
 * them back with their types, find the table and its columns in the catalogue listings, then
 * close. The file source is also opened read-only and on a missing file, and a BIGINT column must
 * come back as Long. The URL-based generic and schema sources share one file. The server test
 * makes a uniquely named database and sets a login in the preference node of
 * ServerDatabaseSource's package; finally removes both, and the test is skipped when no server can
 * be reached.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Project databases opened by the sources: a SQLite file, and a PostgreSQL server
 * (localhost:5432, role seis/seis, as .ci/run starts it) in a fresh database each run.
 */
class JdbcDatabaseTest
{
    @TempDir
    Path dir;

    /** Writes two rows with the caller's SQL, reads them back typed, lists the table and its columns, closes. */
    static void roundTrip(DatabaseConnection db) throws Exception
    {
        // Each source is expected to be connected as soon as it is constructed.
        assertTrue(db.isConnected());
        db.executeUpdate("CREATE TABLE shots (shot_id INTEGER, x DOUBLE PRECISION, label VARCHAR(20))");
        db.executeUpdate("INSERT INTO shots VALUES (7, 1250.5, 'north'), (8, -3.25, 'south')");

        // With 0 both rows come back and with 1 only one, so the last argument caps the rows read
        // and 0 sets no cap.
        Table_Abstract t = db.queryTable("shots", "SELECT shot_id, x, label FROM shots ORDER BY shot_id", 0);
        assertEquals("shots", t.name());
        assertEquals(2, t.row_count());
        assertEquals(3, t.column_count());
        // Column types follow the result set: INTEGER reads as Int and VARCHAR as Text.
        assertEquals(DataType.Int, t.column_type(0));
        assertEquals(DataType.Text, t.column_type(2));
        // getInt takes row, then column; after ORDER BY, row 1 is shot 8.
        assertEquals(8, t.getInt(1, 0));
        assertEquals(-3.25, t.getDouble(1, 1), 1e-9);
        assertEquals("north", t.getString(0, 2));
        assertEquals(1, db.queryTable("shots", "SELECT * FROM shots", 1).row_count());

        Table_Abstract tables = db.getAllTables();
        int name = tables.column_indexOfColumn("TABLE_NAME");
        boolean found = false;
        // Compared ignoring case, so a catalogue that folds names to one case still matches.
        for (int r = 0; r < tables.row_count(); r++) found |= tables.getString(r, name).equalsIgnoreCase("shots");
        assertTrue(found);
        Table_Abstract columns = db.getAllColumns();
        int column = columns.column_indexOfColumn("COLUMN_NAME");
        int owner = columns.column_indexOfColumn("TABLE_NAME");
        int count = 0;
        for (int r = 0; r < columns.row_count(); r++)
            if (columns.getString(r, owner).equalsIgnoreCase("shots") && columns.getString(r, column).matches("(?i)shot_id|x|label")) count++;
        assertEquals(3, count);

        // The connection is taken before close so the test can confirm that close ended it too.
        Connection connection = db.getConnection();
        db.close();
        assertFalse(db.isConnected());
        assertTrue(connection.isClosed());
    }

    @Test
    void fileDatabase() throws Exception
    {
        File file = dir.resolve("project.db").toFile();
        roundTrip(new FileDatabaseSource(false, file.getPath()));

        DatabaseConnection readOnly = new FileDatabaseSource(true, file.getPath());
        assertEquals(2, readOnly.queryTable("shots", "SELECT * FROM shots", 0).row_count());
        // A read-only source must refuse writes.
        assertThrows(Exception.class, () -> readOnly.executeUpdate("DELETE FROM shots"));
        readOnly.close();
        // Opening a file that does not exist in read-only mode must throw.
        assertThrows(Exception.class, () -> new FileDatabaseSource(true, dir.resolve("missing.db").toString()));
    }

    @Test
    void bigintColumnReadsBackAsLong() throws Exception
    {
        DatabaseConnection db = new FileDatabaseSource(false, dir.resolve("long.db").toString());
        db.executeUpdate("CREATE TABLE counts (total BIGINT)");
        // 5000000000 exceeds the int range, so it can only come back intact as Long.
        db.executeUpdate("INSERT INTO counts VALUES (5000000000)");
        Table_Abstract t = db.queryTable("counts", "SELECT total FROM counts", 0);
        assertEquals(DataType.Long, t.column_type(0));
        assertEquals(5000000000L, t.getLong(0, 0));
        db.close();
    }

    @Test
    void urlSources() throws Exception
    {
        // Both URL sources open the same SQLite file: the generic one creates table t, and the
        // schema one reads it and must refuse an insert.
        String url = "jdbc:sqlite:" + dir.resolve("url.db");
        DatabaseConnection generic = new GenericSource(url);
        generic.executeUpdate("CREATE TABLE t (a INTEGER)");
        generic.close();
        DatabaseConnection schema = new SchemaSource(url);
        assertEquals(1, schema.queryTable("t", "SELECT * FROM t", 0).column_count());
        assertThrows(Exception.class, () -> schema.executeUpdate("INSERT INTO t VALUES (1)"));
        schema.close();
    }

    @Test
    void serverDatabase() throws Exception
    {
        String admin = "jdbc:postgresql://localhost:5432/postgres";
        Connection server;
        try
        {
            // This admin connection is used only to create and drop the test database.
            server = DriverManager.getConnection(admin, "seis", "seis");
        }
        catch (Exception e)
        {
            // Without a server the test is skipped, not failed; the return keeps server definitely
            // assigned below, because Java cannot tell that assumeTrue(false) always throws.
            assumeTrue(false, "no PostgreSQL server with role seis on localhost:5432");
            return;
        }
        // nanoTime makes the name unique per run, so a database left by an earlier run does not
        // clash.
        String name = "seis_test_" + System.nanoTime();
        Preferences settings = Preferences.userNodeForPackage(ServerDatabaseSource.class);
        try (Statement s = server.createStatement())
        {
            s.executeUpdate("CREATE DATABASE " + name);
            // The login is set in this preference node before the sources are made and removed
            // again in finally.
            settings.put("user", "seis");
            settings.put("password", "seis");
            roundTrip(new ServerDatabaseSource(false, name));

            DatabaseConnection readOnly = new ServerDatabaseSource(true, name);
            assertThrows(Exception.class, () -> readOnly.executeUpdate("DELETE FROM shots"));
            readOnly.close();
        }
        finally
        {
            settings.remove("user");
            settings.remove("password");
            try (Statement s = server.createStatement())
            {
                // IF EXISTS lets cleanup run even when CREATE DATABASE failed.
                s.executeUpdate("DROP DATABASE IF EXISTS " + name);
            }
            server.close();
        }
    }
}
