// Stand-in for the outside seismic-database library that EchosLibrary loads natively (not to be had): a plain
// replacement written from this program's calls. It holds no survey data: a survey it opens is not valid.
package com.BrasaLin.Echos;

public class XtParadigmSeisDataAttributeInfo
{
	protected String name = "", unit = "", lineName = "", surveyName = "";
	protected int shotCount, recCount, shotInterval, recInterval, fold;

	public String getName() { return name; }
	public String getUnit() { return unit; }
	public int getShotCount() { return shotCount; }
	public int getRecCount() { return recCount; }
	public String getLineName() { return lineName; }
	public String getSurveyName() { return surveyName; }
	public int getShotInterval() { return shotInterval; }
	public int getRecInterval() { return recInterval; }
	public int getFold() { return fold; }
}
