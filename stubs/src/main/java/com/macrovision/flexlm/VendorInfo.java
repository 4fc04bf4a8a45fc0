// Stand-in for the outside licence client library (com.macrovision.flexlm), which no registry serves.
// The vendor's data a licence is checked against; the application subclasses it. It holds no key.
package com.macrovision.flexlm;

public class VendorInfo
{
}
