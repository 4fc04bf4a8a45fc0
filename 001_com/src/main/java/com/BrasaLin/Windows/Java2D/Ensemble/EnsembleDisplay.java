package com.BrasaLin.Windows.Java2D.Ensemble;

public class EnsembleDisplay
{
}
