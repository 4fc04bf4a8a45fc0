// Stand-in for the outside licence client library (com.macrovision.flexlm), which no registry serves.
// The licence refusal; unchecked, as LicenseManager's catch blocks need.
package com.macrovision.flexlm;

public class FlexlmException extends RuntimeException
{
	public FlexlmException(String message)
	{
		super(message);
	}
}
