/*
 * Provides static text utilities with no shared state for checking names, cleaning input,
 * formatting numbers and durations, and splitting lines into tokens. Most methods call methods on
 * the text directly, so null text throws; isAlphaNumeric answers false instead.
 */
package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.Locale;

// String helpers: checks of names, clean-up, splitting of text lines into tokens.
public class Tools_Strings {

	// Adds the suffix unless the text already ends with it (case ignored).
	public static String confirmSuffix(String text, String suffix)
	{
		// The root locale keeps case folding independent of the user's language: "data.CSV" with
		// ".csv" stays unchanged.
		return text.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT)) ? text : text + suffix;
	}

	// True when the character appears twice in a row (an empty field between two separators).
	public static boolean containsDoubleChar(String text, char c)
	{
		// "a,,b" with ',' is true; "a,b" is false.
		return text.indexOf("" + c + c) >= 0;
	}

	public static String getString(double value, int decimals)
	{
		// The root locale keeps a dot as the decimal mark: 3.14159 with 2 decimals gives "3.14".
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	// Letters and digits only, plus '_' and ' ' where allowed; empty text is not a name.
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		if (text == null || text.isEmpty()) return false;
		for (char c : text.toCharArray())
			if (!Character.isLetterOrDigit(c) && !(allowUnderscore && c == '_') && !(allowSpace && c == ' ')) return false;
		return true;
	}

	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	// Keeps letters, digits and '_'; the other characters are dropped, or become '_' when toUnderscore.
	public static String removeCrap(String text, boolean toUnderscore)
	{
		StringBuilder b = new StringBuilder();
		// Outer blanks are trimmed first so they never become underscores: " a-b " gives "a_b", or
		// "ab" without toUnderscore.
		for (char c : text.trim().toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '_') b.append(c);
			else if (toUnderscore) b.append('_');
		}
		return b.toString();
	}

	// Drops quotes, separators and control characters; keeps letters, digits, blanks and _ - . + /
	public static String removeMostSpecialChars(String text)
	{
		StringBuilder b = new StringBuilder();
		for (char c : text.toCharArray())
			if (Character.isLetterOrDigit(c) || c == ' ' || "_-.+/".indexOf(c) >= 0) b.append(c);
		return b.toString();
	}

	public static String removeSpace(String text)
	{
		return text.replaceAll("\\s", "");
	}

	// A duration in seconds as text, e.g. "1h 02m 05s".
	public static String runTimeMessage(int seconds)
	{
		// 65 gives m 1 and s 5, so "1m 05s"; 5 gives "5s"; minutes and seconds are zero-padded
		// only after a larger unit.
		int h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
		if (h > 0) return String.format("%dh %02dm %02ds", h, m, s);
		if (m > 0) return String.format("%dm %02ds", m, s);
		return s + "s";
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		// False when the prefix is longer than the text; an empty prefix gives true.
		return text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean startsWithNumber(String text)
	{
		// Only the first character is checked, so "-5" and ".5" give false.
		return !text.isEmpty() && Character.isDigit(text.charAt(0));
	}

	// Tokens separated by blanks, tabs or commas.
	public static ArrayList<String> tokenizer(String line)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		// Runs of separators count as one, and the empty token from a leading comma or a blank
		// line is dropped: ",a, b" gives [a, b].
		for (String t : line.trim().split("[\\s,]+")) if (!t.isEmpty()) tokens.add(t);
		return tokens;
	}

	// Tokens between commas (empty ones kept), trimmed when asked.
	public static ArrayList<String> tokenizer_comma(String line, boolean trim)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		// The -1 limit keeps trailing empty fields: "a,,b," gives four tokens, a, empty, b, empty.
		for (String t : line.split(",", -1)) tokens.add(trim ? t.trim() : t);
		return tokens;
	}

	// Tokens between blanks or tabs; keepEmpty keeps the empty ones between two separators.
	public static ArrayList<String> tokenizer_space(String line, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		// With keepEmpty each single blank or tab separates, so "a  b" gives a, empty, b; without
		// it, runs count as one but a leading separator still leaves an empty first token dropped
		// by the filter.
		for (String t : line.split(keepEmpty ? "[ \\t]" : "[ \\t]+", -1))
			if (keepEmpty || !t.isEmpty()) tokens.add(t);
		return tokens;
	}

	// Trimmed tokens between separators (empty ones kept); a separator inside double quotes does not
	// split, the quotes are dropped.
	public static ArrayList<String> tokenizer_improved(String line, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			// A quote toggles the quoted state and is never copied: "x,y",z with ',' gives x,y and
			// z; an unmatched quote leaves the rest of the line unsplit.
			if (c == '"') quoted = !quoted;
			else if (c == separator && !quoted) { tokens.add(b.toString().trim()); b.setLength(0); }
			else b.append(c);
		}
		// The last field is added after the loop, so n unquoted separators always give n + 1
		// tokens and an empty line gives one empty token.
		tokens.add(b.toString().trim());
		return tokens;
	}
}
