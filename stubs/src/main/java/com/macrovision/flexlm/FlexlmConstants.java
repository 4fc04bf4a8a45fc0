// Stand-in for the outside licence client library (com.macrovision.flexlm), which no registry serves.
// LicenseManager implements this interface but uses none of its constants, so it is empty.
package com.macrovision.flexlm;

public interface FlexlmConstants
{
}
