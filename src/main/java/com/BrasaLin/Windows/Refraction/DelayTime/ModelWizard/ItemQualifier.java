package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Where a model item's value comes from: the delay-time solution, or the user. */
public enum ItemQualifier { Computed, Fixed }
