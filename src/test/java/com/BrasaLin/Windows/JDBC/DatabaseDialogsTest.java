/*
 * Drives the database dialogs under the Database submenu of the main window's first menu. Each
 * test uses two named connections made fresh for it: SQLite files in a temporary folder, or
 * databases created on a local PostgreSQL server, with the test skipped if none answers. Names and
 * URLs go into the dsn preferences node of DsnSource's package before the main window is built.
 * Menu items are clicked later on the event thread, shown polls until the dialog appears, and pick
 * answers each table chooser in turn. After each test the connections are closed, the names
 * removed and any server databases dropped.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.ConnectionManager;
import com.BrasaLin.JDBC.DsnSource;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;

import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The database dialogs opened from the start's Open menu, with no project open, on named connections that the
 * user picks: two SQLite files in a fresh folder, or two fresh databases on the PostgreSQL server
 * (localhost:5432, role seis/seis, as .ci/run starts it), each run.
 */
class DatabaseDialogsTest
{
    /**
     * A database name follows this base, and admin work goes through the postgres database with
     * the fixed role.
     */
    static final String SERVER = "jdbc:postgresql://localhost:5432/";

    @TempDir
    Path dir;

    Preferences names = Preferences.userNodeForPackage(DsnSource.class).node("dsn");
    /**
     * nanoTime suffixes keep the names distinct between runs and parameter cases, so database
     * names and preference keys don't clash.
     */
    String first = "first" + System.nanoTime(), second = "second" + System.nanoTime();
    /**
     * Filled per name by connections, and close walks its keys, so a test that stopped early
     * cleans up only what it made.
     */
    Map<String, String> urls = new HashMap<>();
    boolean server;
    MainFrame frame;

    /** Two named connections, each to a database holding the tables shots and receivers and the view far. */
    void connections(String kind) throws Exception
    {
        // Any kind other than postgresql keeps the SQLite file URL built first.
        server = kind.equals("postgresql");
        for (String name : new String[] { first, second })
        {
            String url = "jdbc:sqlite:" + dir.resolve(name + ".db");
            if (server)
            {
                try (Connection c = DriverManager.getConnection(SERVER + "postgres", "seis", "seis"); Statement s = c.createStatement())
                {
                    s.executeUpdate("CREATE DATABASE " + name);
                }
                catch (Exception e)
                {
                    // assumeTrue(false) aborts the test as skipped, not failed, when the database
                    // can't be created on the server.
                    assumeTrue(false, "no PostgreSQL server with role seis on localhost:5432");
                }
                // User and password go in the URL because the later getConnection(url) passes
                // none.
                url = SERVER + name + "?user=seis&password=seis";
            }
            urls.put(name, url);
            try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
            {
                s.executeUpdate("CREATE TABLE shots (shots_id INTEGER, x DOUBLE PRECISION)");
                s.executeUpdate("CREATE TABLE receivers (receivers_id INTEGER, x DOUBLE PRECISION)");
                // The view far lets the listings tell tables from views: it selects shots whose x
                // is over 100.
                s.executeUpdate("CREATE VIEW far AS SELECT * FROM shots WHERE x > 100");
            }
            // The name is stored only once its database holds the tables and view.
            names.put(name, url);
        }
        // The window is built after the names exist, so its dialogs can list them.
        frame = Main.createMainWindow();
    }

    @AfterEach
    void close() throws Exception
    {
        for (String name : urls.keySet())
        {
            // The connection the manager returns for each name is closed before the name leaves
            // the preferences and its server database is dropped.
            ConnectionManager.getInstance().getConnection(name).close();
            names.remove(name);
            if (server)
                try (Connection c = DriverManager.getConnection(SERVER + "postgres", "seis", "seis"); Statement s = c.createStatement())
                {
                    s.executeUpdate("DROP DATABASE IF EXISTS " + name);
                }
        }
        // frame stays null when connections ended before building the window.
        if (frame != null) frame.dispose();
    }

    void click(String item)
    {
        // Finds the Database submenu by text and queues a click on each item with the given text,
        // so the test thread stays free to wait in shown.
        JMenu open = frame.getJMenuBar().getMenu(0);
        JMenu database = null;
        for (int i = 0; i < open.getItemCount(); i++)
            if ("Database".equals(open.getItem(i).getText())) database = (JMenu) open.getItem(i);
        for (int i = 0; i < database.getItemCount(); i++)
        {
            JMenuItem menuItem = database.getItem(i);
            if (menuItem.getText().equals(item)) SwingUtilities.invokeLater(menuItem::doClick);
        }
    }

    static <T extends Window> T shown(Class<T> type) throws Exception
    {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), and returns the first showing
        // window of the type.
        for (int i = 0; i < 200; i++)
        {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing()) return type.cast(window);
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " shown");
        return null;
    }

    /** Lists the chooser's rows in the order shown, picks the one of that value (none for null) and presses OK. */
    static List<String> pick(String value) throws Exception
    {
        TableChooserDialog chooser = shown(TableChooserDialog.class);
        List<String> values = new ArrayList<>();
        // Listing, selecting and pressing the button run as one step on the event thread, so the
        // chooser can't change between them.
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < chooser.model.getRowCount(); row++)
            {
                values.add((String) chooser.model.getValueAt(row, 0));
                // values.get(row) is the value just added, so the list index and the table row
                // match.
                if (values.get(row).equals(value)) chooser.table.setRowSelectionInterval(row, row);
            }
            (value == null ? chooser.cancelButton : chooser.okButton).doClick();
        });
        return values;
    }

    static List<String> items(JComboBox<String> combo)
    {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) list.add(combo.getItemAt(i));
        // Sorted, so the assertions don't depend on the order the combo lists its items.
        list.sort(null);
        return list;
    }

    @ParameterizedTest
    @ValueSource(strings = { "sqlite", "postgresql" })
    void dialogsActOnTheConnectionAndTablePicked(String kind) throws Exception
    {
        connections(kind);
        click("AddColumnDialog");
        // The add-column flow asks for a connection and then a table. Other names in the
        // preferences node may be listed as well, hence containsAll.
        assertTrue(pick(second).containsAll(Arrays.asList(first, second)));
        List<String> tables = pick("shots");
        tables.sort(null);
        // Only the two tables of the chosen connection are offered here, not the view far.
        assertEquals(Arrays.asList("receivers", "shots"), tables);
        AddColumnDialog addColumn = shown(AddColumnDialog.class);
        assertEquals("shots", addColumn.tableName);
        // The URL shows that the dialog holds the connection picked second, on the table picked.
        assertEquals(urls.get(second), addColumn.database.getUrl());
        SwingUtilities.invokeAndWait(addColumn.cancelButton::doClick);

        click("SqlEditDialog");
        // The SQL editor asks only for a connection, so one pick is enough.
        pick(first);
        SqlEditDialog sqlEdit = shown(SqlEditDialog.class);
        assertEquals(urls.get(first), sqlEdit.sqlExecutor.getUrl());
        SwingUtilities.invokeAndWait(sqlEdit.closeButton::doClick);

        click("AddColumnDialog");
        pick(null);
        // The empty invokeAndWait lets queued events run before the check that cancelling showed
        // no AddColumnDialog.
        SwingUtilities.invokeAndWait(() -> {});
        for (Window window : Window.getWindows()) assertFalse(window instanceof AddColumnDialog && window.isShowing());
    }

    @ParameterizedTest
    @ValueSource(strings = { "sqlite", "postgresql" })
    void copyDialogListsTheNamedConnectionsAndTheirTablesAndViews(String kind) throws Exception
    {
        connections(kind);
        click("JdbcCopyDialog");
        JdbcCopyDialog copy = shown(JdbcCopyDialog.class);
        List<List<String>> lists = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The right combo lists the connection names, and the table lists are read after
            // choosing first on the left and second on the right.
            lists.add(items(copy.rightConnectionCombo));
            copy.leftConnectionCombo.setSelectedItem(first);
            copy.rightConnectionCombo.setSelectedItem(second);
            lists.add(items(copy.leftTableCombo));
            copy.secondOptionCheckBox.doClick();
            // With the option boxes as they start, the left list holds both tables and far; after
            // toggling the second box only the tables remain.
            lists.add(items(copy.leftTableCombo));
            copy.firstOptionCheckBox.doClick();
            copy.secondOptionCheckBox.doClick();
            // After toggling the first box and the second box back, the right list holds only the
            // view far.
            lists.add(items(copy.rightTableCombo));
            copy.cancelButton.doClick();
        });
        assertTrue(lists.get(0).containsAll(Arrays.asList(first, second)));
        assertEquals(Arrays.asList("far", "receivers", "shots"), lists.get(1));
        assertEquals(Arrays.asList("receivers", "shots"), lists.get(2));
        assertEquals(Arrays.asList("far"), lists.get(3));
    }

    /** A transfer between two picked tables that fails is passed on, so the run ends before its success message. */
    @Test
    void aFailedTransferEndsTheRunBeforeTheSuccessMessage() throws Exception
    {
        connections("sqlite");
        JdbcCopyDialog[] copy = new JdbcCopyDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // Built directly with first as its left connection, so both table lists are refreshed
            // by hand before shots is chosen on each side.
            copy[0] = new JdbcCopyDialog(first);
            copy[0].refreshLeftTables();
            copy[0].refreshRightTables();
            copy[0].rightConnectionCombo.setSelectedItem(second);
            copy[0].leftTableCombo.setSelectedItem("shots");
            copy[0].rightTableCombo.setSelectedItem("shots");
        });
        try
        {
            // Any Exception type satisfies assertThrows, and transferData runs straight on the
            // test thread.
            assertThrows(Exception.class, () -> copy[0].transferData("x"));
        }
        finally
        {
            // dispose runs on the event thread even when the assertion fails.
            SwingUtilities.invokeAndWait(copy[0]::dispose);
        }
    }
}
