/*
 * Collects HTML fragments, each ending in a line break, and wraps them in html tags on build.
 * Names and values are added as given, so any markup in them is interpreted. build does not clear
 * the text, so later calls add to it.
 */
package com.BrasaLin.Windows.Shared;

/**
 * Builds the HTML text of a multi-line label: plain lines and "name: value" entries.
 */
public class HtmlTextBuilder {

	protected StringBuilder text = new StringBuilder();

	public void addLine(String line) {
		text.append(line).append("<br>");
	}

	public void addEntry(String name, String value) {
		text.append("<b>").append(name).append("</b> ").append(value).append("<br>");
	}

	public String build() {
		return "<html>" + text + "</html>";
	}
}
