package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.SoldeBex.Shared.PolygonUsage;

/** Run options of a delay-time run as checked before it starts: validity, error code, columns and polygon. */
public class IntegrityCheck
{
	public boolean valid = true;
	public int errorCode;
	public PolygonUsage polygonUsage = PolygonUsage.NotUsed;
	public String inputName = "", outputName = "";
	public CurvePaintable polygon;
}
