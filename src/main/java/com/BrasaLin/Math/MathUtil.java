package com.BrasaLin.Math;

/** Numeric helpers held by the synthetic worker. */
public class MathUtil
{
}
