// Stand-in for the outside licence client library (com.macrovision.flexlm), which no registry serves.
// Names the licensed feature and its version.
package com.macrovision.flexlm;

public class FeatureSpecifier
{
	final String name;
	private final String version;

	public FeatureSpecifier(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}
}
