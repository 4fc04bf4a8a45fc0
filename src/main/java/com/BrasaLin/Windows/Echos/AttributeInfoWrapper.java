package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionContext;

public class AttributeInfoWrapper
{
	//Static data
	private static final String[] lookupStrings;

	//Decode the lookup strings
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0007';
		int offset = -1;
		outer: while (true)
		{
			offset++;
			char[] chars = source.substring(offset, Math.min(offset + chunkLength, source.length())).toCharArray();
			int charCount = chars.length;
			int key = 64;
			int pos = 0;
			while (true)
			{
				if (charCount <= pos)
				{
					decoded[count++] = new String(chars).intern();
					if ((offset += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(offset);
						break;
					}
					lookupStrings = decoded;
					break outer;
				}
				int mask;
				switch (pos % 7)
				{
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 49;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 65;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
		}
	}

	//Local storage
	XtParadigmSeisDataAttributeInfo info;
	String attributeName;
	String attributeUnit;
	int shotCount;
	int recCount;
	String lineName;
	String surveyName;
	int shotInterval;
	int recInterval;
	int fold;

	//Constructor
	public AttributeInfoWrapper(XtParadigmSeisDataAttributeInfo info)
	{
		String[] sharedStrings = EchoConfig.getSharedStrings();

		this.info = info;
		this.attributeName = this.info.getName();
		this.attributeUnit = this.info.getUnit();
		this.shotCount = this.info.getShotCount();
		this.recCount = this.info.getRecCount();
		this.lineName = this.info.getLineName();
		this.surveyName = this.info.getSurveyName();
		this.shotInterval = this.info.getShotInterval();
		this.recInterval = this.info.getRecInterval();
		this.fold = this.info.getFold();
		if (this.lineName.equals(AttributeInfoWrapper.lookupStrings[1]) && this.surveyName.equals(AttributeInfoWrapper.lookupStrings[0]))
		{
			int check = 0;
			check++;
		}
		if (sharedStrings == null)
		{
			RefractionContext.setFlags(new int[1]);
		}
	}

	//Getters
	public XtParadigmSeisDataAttributeInfo getInfo() { return info; }
	public String getAttributeName() { return attributeName; }
	public String getAttributeUnit() { return attributeUnit; }
	public int getShotCount() { return shotCount; }
	public int getRecCount() { return recCount; }
	public String getLineName() { return lineName; }
	public String getSurveyName() { return surveyName; }
	public int getShotInterval() { return shotInterval; }
	public int getRecInterval() { return recInterval; }
	public int getFold() { return fold; }

	//Line and survey names for display
	@Override
	public String toString()
	{
		String line = this.info.getLineName();
		String survey = this.info.getSurveyName();
		return line + " " + survey;
	}
}
