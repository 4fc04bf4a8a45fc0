/*
 * Column and header value types, each with a description equal to its name, looked up by
 * typeFromDescription.
 */
package com.SoldeBex.Data;

/** Value type of a table column or a trace header entry. */
public enum DataType {
	Bool("Bool"),
	Short("Short"),
	Int("Int"),
	Long("Long"),
	Float("Float"),
	FloatIBM("FloatIBM"),
	Double("Double"),
	Text("Text");

	public final String Description;

	DataType(String description) {
		Description = description;
		}

	/** The type with this description (case ignored); Text if none matches. */
	public static DataType typeFromDescription(String description) {
		for (DataType type : values()) {
			// A null or unknown description matches nothing and falls through to Text.
			if (type.Description.equalsIgnoreCase(description)) return type;
			}
		return Text;
		}
	}
