package com.BrasaLin.Action;

import java.util.ArrayList;

/** The actions an ActionWindow runs, in order. */
public class ActionList extends ArrayList<ActionBase>
{
}
