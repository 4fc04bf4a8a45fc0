/*
 * Choices for where a gather places each trace along x.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

public enum EnsembleSpacing { UniformSpacing, TraceHeader }
