/*
 * Keeps three insertion-ordered maps (text values, string lists and child trees) that the typed
 * getters and putters read and write; numbers, booleans and colours are stored as text. save
 * writes the maps in that order with tab-separated fields and escaped text, nesting each child
 * between its T line and an E line. read clears the tree and rebuilds it, recursing into a child
 * for each T line until that child's E. File errors go to ExceptionMonitor rather than to the
 * caller.
 */
package com.SoldeBex.Data;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Tree of named settings: values (kept as text, read back typed with a default),
 * string lists and named sub-trees. Saved to and read from a text file:
 * one entry a line, "V key value", "L key count" + count item lines, "T key" ... "E".
 */
public class ParameterTree {

	protected LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	protected LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();
	protected LinkedHashMap<String, ParameterTree> children = new LinkedHashMap<String, ParameterTree>();

	public ParameterTree() {
		}

	public boolean string_exists(String key) {
		return values.containsKey(key);
		}

	public String string_get(String key) {
		return string_get(key, "");
		}

	public String string_get(String key, String defaultValue) {
		String value = values.get(key);
		return value != null ? value : defaultValue;
		}

	public void string_put(String key, String value) {
		values.put(key, value);
		}

	public ArrayList<String> string_keyList() {
		return new ArrayList<String>(values.keySet());
		}

	public boolean double_exists(String key) {
		try {
			// A missing key makes trim throw, and the catch turns that into false, the same answer
			// as for unparsable text.
			Double.parseDouble(values.get(key).trim());
			return true;
			}
		catch (Exception ex) {
			return false;
			}
		}

	public double double_get(String key) {
		return double_get(key, 0.0);
		}

	public double double_get(String key, double defaultValue) {
		try {
			// Missing keys and unparsable text both return the default; surrounding whitespace is
			// ignored.
			return Double.parseDouble(values.get(key).trim());
			}
		catch (Exception ex) {
			return defaultValue;
			}
		}

	/** Reads the value (or the default) and shows it in the field. */
	public double double_get(JTextField field, String key, double defaultValue) {
		double value = double_get(key, defaultValue);
		// The field shows the parsed or default value, not the stored text.
		field.setText(Double.toString(value));
		return value;
		}

	/** Reads the value (or the default) limited to [min, max]. */
	public double double_get_range(String key, double defaultValue, double min, double max) {
		// E.g. a stored 150 with the range 0 to 100 gives 100; the default is clamped too.
		return Math.max(min, Math.min(max, double_get(key, defaultValue)));
		}

	public void double_put(String key, double value) {
		values.put(key, Double.toString(value));
		}

	public int int_get(String key) {
		return int_get(key, 0);
		}

	public int int_get(String key, int defaultValue) {
		try {
			return Integer.parseInt(values.get(key).trim());
			}
		catch (Exception ex) {
			return defaultValue;
			}
		}

	public int int_get(JTextField field, String key, int defaultValue) {
		int value = int_get(key, defaultValue);
		field.setText(Integer.toString(value));
		return value;
		}

	public void int_put(String key, int value) {
		values.put(key, Integer.toString(value));
		}

	public long long_get(String key) {
		try {
			return Long.parseLong(values.get(key).trim());
			}
		catch (Exception ex) {
			// There is no overload with a default: a missing or unparsable value gives 0.
			return 0L;
			}
		}

	public void long_put(String key, long value) {
		values.put(key, Long.toString(value));
		}

	public boolean bool_get(String key) {
		return bool_get(key, false);
		}

	public boolean bool_get(String key, boolean defaultValue) {
		String value = values.get(key);
		// Present text other than true, in any case, reads as false; only a missing key gives the
		// default.
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
		}

	public void bool_put(String key, boolean value) {
		values.put(key, Boolean.toString(value));
		}

	public Color color_get(String key, Color defaultValue) {
		try {
			// Stored as getRGB with alpha included and rebuilt with hasalpha true, so transparency
			// survives.
			return new Color(Integer.parseInt(values.get(key).trim()), true);
			}
		catch (Exception ex) {
			return defaultValue;
			}
		}

	public void color_put(String key, Color value) {
		values.put(key, Integer.toString(value.getRGB()));
		}

	public boolean stringList_exists(String key) {
		return lists.containsKey(key);
		}

	/** Returns a copy of the list; empty if absent. */
	public ArrayList<String> stringList_get(String key) {
		ArrayList<String> list = lists.get(key);
		// Copies on both get and put, so callers never share the stored list.
		return list != null ? new ArrayList<String>(list) : new ArrayList<String>();
		}

	public void stringList_put(String key, ArrayList<String> list) {
		lists.put(key, new ArrayList<String>(list));
		}

	/** Returns the sub-tree of this name, created empty (and kept) if absent. */
	public ParameterTree ParameterTree_get(String key) {
		ParameterTree tree = children.get(key);
		// Reading a child creates it, so even an unused lookup adds an empty T and E pair on the
		// next save.
		if (tree == null) {
			tree = new ParameterTree();
			children.put(key, tree);
			}
		return tree;
		}

	public void print(int indent) {
		StringBuilder pad = new StringBuilder();
		for (int i = 0; i < indent; i++) pad.append("  ");
		for (Map.Entry<String, String> e : values.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, ArrayList<String>> e : lists.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, ParameterTree> e : children.entrySet()) {
			System.out.println(pad + e.getKey() + ":");
			e.getValue().print(indent + 1);
			}
		}

	public void save(String path) {
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))) {
			write(out);
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			}
		}

	/** Replaces the contents by those of the file; a file that does not exist leaves the tree empty. */
	public void read(String path) {
		values.clear();
		lists.clear();
		children.clear();
		// The maps are cleared first, so a missing file or a failure midway leaves an empty or
		// partial tree.
		if (!new File(path).isFile()) return;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			read(in);
			}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			}
		}

	protected void write(PrintWriter out) {
		// Values are written first, then lists, then children; read accepts them in any order.
		for (Map.Entry<String, String> e : values.entrySet()) out.println("V\t" + escape(e.getKey()) + "\t" + escape(e.getValue()));
		for (Map.Entry<String, ArrayList<String>> e : lists.entrySet()) {
			// An L line carries the item count, and exactly that many escaped item lines follow
			// it.
			out.println("L\t" + escape(e.getKey()) + "\t" + e.getValue().size());
			for (String item : e.getValue()) out.println(escape(item));
			}
		for (Map.Entry<String, ParameterTree> e : children.entrySet()) {
			out.println("T\t" + escape(e.getKey()));
			e.getValue().write(out);
			out.println("E");
			}
		}

	protected void read(BufferedReader in) throws Exception {
		// Stops at E or at the end of the file, so a child call consumes lines through its own E
		// and the caller resumes after it.
		for (String line = in.readLine(); line != null && !line.equals("E"); line = in.readLine()) {
			// Limit -1 keeps trailing empty fields, so a value saved as empty text still has a
			// third part and reads back empty.
			String[] parts = line.split("\t", -1);
			if (parts[0].equals("V")) values.put(unescape(parts[1]), unescape(parts[2]));
			else if (parts[0].equals("L")) {
				ArrayList<String> list = new ArrayList<String>();
				int count = Integer.parseInt(parts[2]);
				for (int i = 0; i < count; i++) list.add(unescape(in.readLine()));
				lists.put(unescape(parts[1]), list);
				}
			else if (parts[0].equals("T")) ParameterTree_get(unescape(parts[1])).read(in);
			}
		}

	private static String escape(String s) {
		// null is written as the two characters backslash and 0, which unescape turns back into
		// null.
		if (s == null) return "\\0";
		// Backslashes are doubled first so the escapes added afterwards are not doubled again.
		// E.g. a tab becomes backslash t, and a literal backslash 0 becomes three characters that
		// cannot match the null marker.
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
		}

	private static String unescape(String s) {
		if (s.equals("\\0")) return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				// Any other escaped character is kept as itself, so a doubled backslash gives one
				// backslash; a lone trailing backslash is kept.
				b.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
				}
			else b.append(c);
			}
		return b.toString();
		}
	}
