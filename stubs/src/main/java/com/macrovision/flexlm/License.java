// Stand-in for the outside licence client library (com.macrovision.flexlm), which no registry serves.
// It stands for a licence server that ALWAYS refuses: checkout throws FlexlmException whatever it is given.
package com.macrovision.flexlm;

import java.io.File;

public class License
{
	private final FeatureSpecifier feature;
	private final String licensePath;

	public License(FeatureSpecifier feature, String licensePath, VendorInfo vendorInfo, Object options)
	{
		this.feature = feature;
		this.licensePath = licensePath;
	}

	public boolean checkout(int count)
	{
		throw new FlexlmException("No licence server: checkout of " + feature.name + " " + feature.getVersion() + " refused");
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return feature;
	}

	public File getLicenseSource()
	{
		return new File(licensePath);
	}
}
