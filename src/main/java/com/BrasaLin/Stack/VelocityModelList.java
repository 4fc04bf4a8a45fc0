/*
 * Maps names to velocity models and keeps them in insertion order through a LinkedHashMap. names()
 * lists the names in that order.
 */
package com.BrasaLin.Stack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Named velocity models, in the order they were added. */
public class VelocityModelList
{
	protected final LinkedHashMap<String, VelocityModel> models = new LinkedHashMap<>();

	public void put(String name, VelocityModel model)
	{
		// Putting an existing name replaces its model but keeps the name's original place in the
		// order.
		models.put(name, model);
	}

	public VelocityModel getModel(String name)
	{
		return models.get(name);
	}

	public List<String> names()
	{
		// Returns a copy, so changing it does not change the map.
		return new ArrayList<>(models.keySet());
	}
}
