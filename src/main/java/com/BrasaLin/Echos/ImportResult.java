/*
 * Filled by EchoImporter.importTable, where readCount always equals matchedCount plus
 * skippedCount.
 */
package com.BrasaLin.Echos;

/** Counts of an echo import: rows read, rows whose key matched, rows imported with all values, rows skipped. */
public class ImportResult
{
	public int readCount, matchedCount, importedCount, skippedCount;
}
