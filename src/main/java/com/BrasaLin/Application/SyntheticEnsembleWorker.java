package com.BrasaLin.Application;

import com.macrovision.flexlm.VendorInfo;

// The vendor data LicenseManager.createVendorInfo() hands to the licence client; it carries no key.
public class SyntheticEnsembleWorker extends VendorInfo
{
}
