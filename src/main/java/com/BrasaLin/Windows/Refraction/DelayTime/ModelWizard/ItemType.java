package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** What a model item holds: the datum elevation or a layer velocity. */
public enum ItemType { Elevation, Velocity }
