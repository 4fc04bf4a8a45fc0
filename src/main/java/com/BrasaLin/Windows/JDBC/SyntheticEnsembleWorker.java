package com.BrasaLin.Windows.JDBC;

/**
 * A source of text; a TextReceiver (SqlEditDialog) takes the text it hands over.
 */
public class SyntheticEnsembleWorker {
	public interface TextReceiver {
		void setText(SyntheticEnsembleWorker worker, String text);
	}
}
