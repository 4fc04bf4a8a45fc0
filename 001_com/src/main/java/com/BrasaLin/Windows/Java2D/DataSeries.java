package com.BrasaLin.Windows.Java2D;

public class DataSeries
{
}
