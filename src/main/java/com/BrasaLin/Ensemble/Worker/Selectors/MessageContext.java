package com.BrasaLin.Ensemble.Worker.Selectors;

/** The message that stops the selector workers' loops; none while null. */
public class MessageContext {
	private static String message;

	public static String currentMessage() {
		return message;
	}
}
