/*
 * Abstract table of named, typed columns and numbered rows, whose storage is supplied by
 * subclasses through the abstract put/get, column and row methods declared below. The concrete
 * methods here are built only on those accessors: they copy rows to and from an Ensemble (one
 * trace per row, one dictionary entry per column), pick the row nearest a given X/Y point, and
 * write the table as delimited text, fixed-width text or XML, or load it back from XML. Every
 * public operation except modifiedSinceLastSave is synchronized on the table instance. A static
 * table of 48 strings, filled once when the class loads, supplies the column names, XML tag and
 * attribute names, separators, file suffix and messages that the methods use.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Table_Abstract
{  
  /**
   * Protected so subclasses can set it; in this class it is only read, by modifiedSinceLastSave.
   */
  protected boolean modified = false;
  
  /**
   * Filled by the static initializer at the end of the class, which runs before any static method
   * or instance can use it; methods refer to entries only by index.
   */
  private static final String[] strings = new String[48];
  
  //==========================================================================================================
  //  Create a dummy table with some numeric data.
  public static Table_Abstract make_dummy(String s, int iCount)
  {
    try
    {
    Table_Abstract t = new Table_Memory();
    t.setName(s);
    
    int iFirstValue = -9999;
    int iSecondValue = -9999;
    int iThirdValue = -9999;
    int iFourthValue = -9999;
    int iFifthValue = -9999;
    int iSixthValue = -9999;
    int iSeventhValue = -9999;
    // The ID column's name is the table name with a suffix from the strings table; the -9999
    // values above are placeholders that these column_append results replace.
    int iID = t.column_append(s + strings[47], DataType.Int);
    
    iFirstValue = t.column_append(strings[23], DataType.Double);
    iSecondValue = t.column_append(strings[24], DataType.Double);
    iThirdValue = t.column_append(strings[16], DataType.Double);
    iFourthValue = t.column_append(strings[8], DataType.Double);
    iFifthValue = t.column_append(strings[0], DataType.Double);
    iSixthValue = t.column_append(strings[39], DataType.Double);
    iSeventhValue = t.column_append(strings[22], DataType.Double);
    t.column_append(strings[18], DataType.Double);
    
    for (int i=0; i<iCount; i++)
    {
    	int iRow = t.row_increment();
      
      t.putInt(iRow, iID, i);
      t.putDouble(iRow, iFirstValue, iRow * i);
      t.putDouble(iRow, iSecondValue, iRow * i);
      t.putDouble(iRow, iThirdValue, iRow * i);
      t.putDouble(iRow, iFourthValue, iRow * i);
      t.putDouble(iRow, iFifthValue, iRow * i);
    }
    
    
    return t;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  //======================================================================
  //Public methods
  
  //==========================================================================================================
public synchronized void fillEnsemble(Ensemble e_Ensemble)
{
  try
  {
  
    int iEntry = -9999;
    
    for (int iRow=0; iRow<row_count(); iRow++)
    {
      e_Ensemble.addTrace();
    }
    
    for (int iColumn=0; iColumn<column_count(); iColumn++)
    {
      String sColumn = column_name(iColumn);
      DataType col_type = column_type(iColumn);
      
      //Create dictionary entry for this column.
      iEntry = e_Ensemble.dictionary().addEntry(name(), sColumn, col_type);
      
      for (int iRow=0; iRow<row_count(); iRow++)
      {
        Column_Abstract header = e_Ensemble.trace(iRow).header();
            
        if (col_type == DataType.Double)
        {
          header.putDouble(iEntry, getDouble(iRow, iColumn));
        }
        if (col_type == DataType.Float)
        {
          header.putFloat(iEntry, getFloat(iRow, iColumn));
        }
        if (col_type == DataType.Int)
        {
          header.putInt(iEntry, getInt(iRow, iColumn));
        }
        if (col_type == DataType.Short)
        {
          header.putInt(iEntry, getInt(iRow, iColumn));
        }
        if (col_type == DataType.Bool)
        {
          header.putBool(iEntry, getBool(iRow, iColumn));
        }
        if (col_type == DataType.Long)
        {
          header.putLong(iEntry, getLong(iRow, iColumn));
        }
      }
    }
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
  }
}

  //==========================================================================================================
public synchronized void populateFromEnsemble(Ensemble e_Ensemble)
{
  try
  {
    int iEntry = -9999;
    String sTable = "";
    
    // Must come before the row_increment loop; otherwise the new rows would be added after the old
    // ones, and row iRow would no longer match trace iRow.
    row_clear(false);
    
    //Add one row per trace...
    for (int iRow=0; iRow<e_Ensemble.traceCount(); iRow++)
    {
      row_increment();
    }
    
    //Get the corresponding entries...
    sTable = name();
    
    for (int iColumn=0; iColumn<column_count(); iColumn++)
    {
      String sColumn = column_name(iColumn);
      
      if (!e_Ensemble.dictionary().containsEntry(sTable, sColumn))
      {
        //Missing entries are not treated differently.
      }
      
      DataType valueType = e_Ensemble.dictionary().getPreferredType(sTable, sColumn);
      iEntry = e_Ensemble.dictionary().getEntryIndex(sTable, sColumn);
      
      for (int iRow=0; iRow<e_Ensemble.traceCount(); iRow++)
      {
        if ((valueType == DataType.Int) || (valueType == DataType.Short))
        {
          int i = e_Ensemble.trace(iRow).header().getInt(iEntry);
          putInt(iRow, iColumn, i);
        }
        else if (valueType == DataType.Bool)
        {
          boolean b = e_Ensemble.trace(iRow).header().getBool(iEntry);
          putBool(iRow, iColumn, b);
        }
        else
        {
          double d = e_Ensemble.trace(iRow).header().getDouble(iEntry);
          putDouble(iRow, iColumn, d);
        }
      }
    }
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
  }
}

  //==========================================================================================================
protected class EnsembleConnector
{
  public int index;
}
  //==========================================================================================================
public synchronized boolean selectNearestSpatialPoint_MouseMove(double dMouseX, double dMouseY) throws Exception
{
  try
  {
    double dClosestDistance = 1.0E+40;
    double dClosestX = 0.0;
    double dClosestY = 0.0;
    int iClosestIndex = -9999;
    
    String sNearestPoint = name() + strings[20];
    
    if (!(column_exists(strings[11]))){throw new Exception(strings[9]);}
    if (!(column_exists(strings[10]))){throw new Exception(strings[14]);}
    if (!(column_exists(sNearestPoint))){throw new Exception(strings[33]);}
    
    //If no data, nothing to select
    if (row_count() < 1){return false;}
    
    int iColumnX = column_indexOfColumn(strings[11]);
    int iColumnY = column_indexOfColumn(strings[10]);
    int iColumnNearestPoint = column_indexOfColumn(sNearestPoint);
    
    for (int iPoint=0; iPoint<row_count(); iPoint++)
    {
      double dDiffX = dMouseX - getDouble(iPoint, iColumnX);
      double dDiffY = dMouseY - getDouble(iPoint, iColumnY);
      
      double dAbsDiffX = Math.abs(dDiffX);
      double dAbsDiffY = Math.abs(dDiffY);
      
      double dDiff_Hypotenuse = dAbsDiffX + dAbsDiffY;
      
      if (dDiff_Hypotenuse < dClosestDistance)
      {
        dClosestDistance = dDiff_Hypotenuse;
        iClosestIndex = iPoint;
        dClosestX = getDouble(iPoint, iColumnX);
        dClosestY = getDouble(iPoint, iColumnY);
      }
    }
    
    // Compared against the previous call's nearestRow before it is overwritten, so callers can
    // skip redrawing when the same point is still nearest.
    nearestChanged = (iClosestIndex != nearestRow);
    nearestRow = iClosestIndex;
    
    // nearestInt is the value from the name-plus-suffix column at the chosen row, not the row
    // index itself.
    nearestInt = getInt(nearestRow, iColumnNearestPoint);
    
    return true;
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    throw e;
  }
}

  //==========================================================================================================
public synchronized boolean selectNearestSpatialPoint(double dMouseX, double dMouseY) throws Exception
{
  try
  {
    nearestIndex = -9999;
    nearestValue = -9999;
    
    double dClosestDistance = 1.0E+40;
    
    String sNearestPoint = name() + strings[20];
    
    if (!(column_exists(strings[2]))){throw new Exception(strings[45]);}
    if (!(column_exists(strings[30]))){throw new Exception(strings[19]);}
    if (!(column_exists(sNearestPoint))){throw new Exception(strings[27]);}
    
    //If no data, nothing to select
    if (row_count() < 1){return false;}
    
    int iColumnX = column_indexOfColumn(strings[11]);
    int iColumnY = column_indexOfColumn(strings[10]);
    int iColumnNearestPoint = column_indexOfColumn(sNearestPoint);
    
    for (int iPoint=0; iPoint<row_count(); iPoint++)
    {
      double dDiffX = dMouseX - getDouble(iPoint, iColumnX);
      double dDiffY = dMouseY - getDouble(iPoint, iColumnY);
      
      double dDiff_Squared = dDiffX * dDiffX + dDiffY * dDiffY;
      
      if (dDiff_Squared < dClosestDistance)
      {
        dClosestDistance = dDiff_Squared;
        nearestIndex = iPoint;
      }
    }
    
    nearestValue = getInt(nearestIndex, iColumnNearestPoint);
    
    return true;
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    throw e;
  }
}

  //==========================================================================================================
public synchronized void exportCSV(String sFile, String sColumn, double dMinimumValue, double dMaximumValue)
{
  BufferedWriter writer = null;
  
  try
  {
    int column = column_indexOfColumn(sColumn);
    
    writer = new BufferedWriter(new FileWriter(sFile));
    
    //column headers
    for (int col=0; col<column_count(); col++)
    {
      if (col >= 1)
      {
        writer.write(strings[37]);
      }
      
      writer.write(column_name(col));
    }
    writer.newLine();
    
    //Rows
    for (int row=0; row<row_count(); row++)
    {
      //Check the mapping value and ensure the point is within the map range...
      double dValue = getDouble(row, column);
      // The conditions are written as negations so that a NaN value, for which both comparisons
      // are false, is skipped as out of range.
      if ((!(dValue >= dMinimumValue)) || (!(dValue <= dMaximumValue)))
      {
        continue;
      }
      
      //Columns
      for (int col=0; col<column_count(); col++)
      {
        if (col>=1)
        {
          writer.write(strings[6]);
        }
        
        String strValue = getString(row, col);
        writer.write(strValue);
      }
      
      writer.newLine();
    }
  }
  catch (Exception e) { ExceptionMonitor.add(e); }
  
  try
  {
    if (writer != null)
    {
      writer.flush();
      writer.close();
    }
  }
  catch (Exception e) { ExceptionMonitor.add(e); }	
}

  //==========================================================================================================
  public synchronized void importXML(String s_Filepath)
  {
    try
    {
      //Remove all existing columns and rows
      column_removeAll();
      row_clear(true);
      
      //Return empty table if nonexistant
      if (!Tools_FileSystem.exists_file(s_Filepath)){return;}
      
      //Load XML file
      Document doc = Tools_XML.readDocument(s_Filepath);
      
      String sName = "";
      String sColumnName = "";
      String sColumnType = "";
      String sValue = "";
      
      Element el_Root = (Element)doc.getFirstChild();
      sName = el_Root.getAttribute(strings[1]);
      setName(sName);
      
      //Set the row count
      String sRows = el_Root.getAttribute(strings[46]);
      int iRows = Integer.parseInt(sRows);
      // The row count is set before any column is created, so the putString calls below address
      // rows that already exist.
      row_countset(iRows);
      
      //Column
      ArrayList<Element> column_nodes = Tools_XML.getChildListWithTagName(el_Root, strings[3]);
      
      for (Element el_Column : column_nodes)
      {
        //Retrieve the column name
        sColumnName = el_Column.getAttribute(strings[36]);
        sColumnType = el_Column.getAttribute(strings[40]);
        
        DataType type = DataType.typeFromDescription(sColumnType);
        
        //Create the column
        int iColumn = column_append(sColumnName, type);
        
        ArrayList<Element> value_nodes = Tools_XML.getChildListWithTagName(el_Column, strings[5]);
        
        //Values
        for (Element el_Value : value_nodes)
        {
          // Values are placed by their stored row index, not by their order in the file. Rows with
          // no value element keep whatever row_countset gave them.
          int iRow = Integer.parseInt(el_Value.getAttribute(strings[28]));
          
          sValue = el_Value.getAttribute(strings[42]);
          
          // Every value is stored as text, so conversion to the column's type is left to the
          // subclass's putString.
          putString(iRow, iColumn, sValue);
        }
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }  
  }
  
  //==========================================================================================================
  public synchronized void exportXML(String s_Filepath)
  {
    try
    {
      boolean bFirstTable = true;
      
      long lBeanStart = MemoryMonitor.singleton().used_bean();
      long lRuntimeStart = MemoryMonitor.singleton().used_runtime();
      
      Document doc = Tools_XML.createDocument();
      
      Element el_Root = doc.createElement(strings[7]);
      doc.appendChild(el_Root);
      el_Root.setAttribute(strings[36], name());
      el_Root.setAttribute(strings[43], Integer.toString(row_count()));
      
      for (int iColumn=0; iColumn<column_count(); iColumn++)
      {
        Element el_Column = el_Root.getOwnerDocument().createElement(strings[29]);
        el_Root.appendChild(el_Column);
        
        el_Column.setAttribute(strings[36], column_name(iColumn));
        el_Column.setAttribute(strings[12], column_type(iColumn).Description);
        
        for (int iRow=0; iRow<row_count(); iRow++)
        {
          Element el_Value = el_Root.getOwnerDocument().createElement(strings[44]);
          el_Column.appendChild(el_Value);
          
          el_Value.setAttribute(strings[21], Integer.toString(iRow));
          el_Value.setAttribute(strings[38], getString(iRow, iColumn));
        }
      }
      
      Tools_XML.writeDocumentToFile(doc, s_Filepath);
      
      // bFirstTable is never changed, so this report prints after every export that reaches this
      // point.
      if (bFirstTable)
      {
        long lBeanEnd = MemoryMonitor.singleton().used_bean();
        long lRuntimeEnd = MemoryMonitor.singleton().used_runtime();
        
        long lBeanDifference = lBeanEnd - lBeanStart;
        // Integer division by 1,000,000 truncates, so a 2,500,000-byte difference prints as 2, and
        // a negative difference can occur if memory was freed during the export.
        lBeanDifference = lBeanDifference / 1000000;
        
        long lRuntimeDifference = lRuntimeEnd - lRuntimeStart;
        lRuntimeDifference = lRuntimeDifference / 1000000L;
        
        java.lang.System.out.println(strings[13] + (name()) + strings[25] + (lBeanDifference) + strings[26] + (lRuntimeDifference));
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  //==========================================================================================================
  public synchronized void exportCSV_Basic(String sFile)
  {
    BufferedWriter writer = null;
    
    try
    {
      ArrayList<String> alForbidden = new ArrayList<String>();
      
      //Column name prefixes that are left out of the export.
      alForbidden.add(strings[15]);
      alForbidden.add(strings[4]);
      alForbidden.add(strings[35]);
      alForbidden.add(strings[32]);
      alForbidden.add(strings[34]);
      alForbidden.add(strings[41]);
      
      ArrayList<Integer> alColumns = new ArrayList<Integer>();
      
      //Add columns which are not in the forbidden list.
      for (int col=0; col<column_count(); col++)
      {
        String sColumnName = column_name(col).toUpperCase();
        
        boolean bForbidden = false;
        
        for (String sForbidden : alForbidden)
        {
          // The OR collects a match over all prefixes without stopping early; one matching prefix
          // is enough to exclude the column.
          bForbidden = bForbidden || sColumnName.startsWith(sForbidden);
        }
        
        if (!bForbidden)
        {
          alColumns.add(col);
        }
      }
      
      // The output file is opened only after the column list is built, so alColumns fixes which
      // columns appear, and in what order, for both the header and the rows.
      writer = new BufferedWriter(new FileWriter(sFile));
      
      //column headers
      for (int col=0; col<alColumns.size(); col++)
      {
        if (col >= 1)
        {
          writer.write("");
        }
        
        int iColumn = alColumns.get(col);
        
        writer.write(column_name(iColumn));
      }
      writer.newLine();
      
      //Rows
      for (int row=0; row<row_count(); row++)
      {
        //Columns
        for (int col=0; col<alColumns.size(); col++)
        {
          if (col>=1)
          {
            writer.write("");
          }
          
          int iColumn = alColumns.get(col);
          String strValue = getString(row, iColumn);
          writer.write(strValue);
        }
        
        writer.newLine();
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
      
    try
    {
      if (writer != null)
      {
        writer.flush();
        writer.close();
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }	
  }

  //==========================================================================================================
  public synchronized void exportCSV(String sFile)
  {
    BufferedWriter writer = null;
    
    try
    {
      writer = new BufferedWriter(new FileWriter(sFile));
      
      //column headers
      for (int column=0; column<column_count(); column++)
      {
        if (column >= 1)
        {
          writer.write(strings[6]);
        }
        
        writer.write(column_name(column));
      }
      writer.newLine();
      
      //Rows
      for (int row=0; row<row_count(); row++)
      {
        //Columns
        for (int column=0; column<column_count(); column++)
        {
          if (column>=1)
          {
            writer.write(strings[6]);
          }
          
          String strValue = getString(row, column);
          writer.write(strValue);
        }
        
        writer.newLine();
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
      
    try
    {
      if (writer != null)
      {
        writer.flush();
        writer.close();
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }	
  }
  
  //==========================================================================================================
  public synchronized void exportColumn(String sFile)
  {
    BufferedWriter writer = null;
    
    try
    {
      writer = new BufferedWriter(new FileWriter(sFile));
      
      int iColumnGap = 11;
      
      for (int i=0; i<column_count(); i++)
      {
        String sColumnName = column_name(i);
        int iColumnNameSize = sColumnName.length();
        
        // Only the names set the width; data values are not measured, which is why long values can
        // overflow their slot as described above.
        if (iColumnNameSize > iColumnGap){iColumnGap = iColumnNameSize;}
      }
      
      //Add additional buffer...
      iColumnGap += 2;
      
      //Column headers
      StringBuilder line = new StringBuilder();
      
      for (int iColumn=0; iColumn<column_count(); iColumn++)
      {
        int iTargetLength = (iColumn + 1) * iColumnGap;
        
        line.append(column_name(iColumn));
        
        while (line.length() < iTargetLength)
        {
          line.append(" ");
        }
      }
      
      writer.write(line.toString());
      writer.newLine();
      
      //table
      for (int row=0; row<row_count(); row++)
      {
        //Create a new line
        line = new StringBuilder();
        
        //Columns
        for (int column=0; column<column_count(); column++)
        {
          int iTargetLength = (column + 1) * iColumnGap;
          
          line.append(getString(row, column));
          
          while (line.length() < iTargetLength)
          {
            line.append(" ");
          }
        }
        
        //Write the line to file.
        writer.write(line.toString());
        writer.newLine();
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
      
    try
    {
      if (writer != null)
      {
        writer.flush();
        writer.close();
      }
    }
    catch (Exception e) { ExceptionMonitor.add(e); }	
  }

  //==========================================================================================================
  public synchronized int append(Table_Abstract t_Other)
  {
    try
    {
    int iNewRowStart = row_count();
    
    //Create corresponding columns - this requires mapping the indexes
    int iMappedColumn[] = new int[t_Other.column_count()];
    
    for (int iColumn=0; iColumn<t_Other.column_count(); iColumn++)
    {
      String sColumnName = t_Other.column_name(iColumn);
      DataType column_type = t_Other.column_type(iColumn);
      
      int iIndex = column_append(sColumnName, column_type);
      
      iMappedColumn[iColumn] = iIndex;
    }
    
    for (int iRow=0; iRow<t_Other.row_count(); iRow++)
    {
      int iTargetRow = row_increment();
      
      for (int iColumn=0; iColumn<t_Other.column_count(); iColumn++)
      {
        DataType valueType = t_Other.column_type(iColumn);
            
        if (valueType == DataType.Bool)
        {
          putBool(iTargetRow, iMappedColumn[iColumn], t_Other.getBool(iRow, iColumn));
        }
        if (valueType == DataType.Double)
        {
          putDouble(iTargetRow, iMappedColumn[iColumn], t_Other.getDouble(iRow, iColumn));
        }
        if (valueType == DataType.Float)
        {
          putFloat(iTargetRow, iMappedColumn[iColumn], t_Other.getFloat(iRow, iColumn));
        }
        if (valueType == DataType.Int)
        {
          putInt(iTargetRow, iMappedColumn[iColumn], t_Other.getInt(iRow, iColumn));
        }
        if (valueType == DataType.Short)
        {
          putInt(iTargetRow, iMappedColumn[iColumn], t_Other.getInt(iRow, iColumn));
        }
        if (valueType == DataType.Long)
        {
          putLong(iTargetRow, iMappedColumn[iColumn], t_Other.getLong(iRow, iColumn));
        }
        if (valueType == DataType.Text)
        {
          putString(iTargetRow, iMappedColumn[iColumn], t_Other.getString(iRow, iColumn));
        }
      }
    }
    return iNewRowStart;
    }
    catch (Exception e) { ExceptionMonitor.add(e); return row_count(); }
  }
  
  //==========================================================================================================
  public boolean modifiedSinceLastSave()
  {
    return modified;
  }
  
  //==========================================================================================================
  public abstract void saveBinary(String sFile) throws Exception;
  public abstract void readBinary(String sFile) throws Exception;
  
  
  /**
   * Saves as XML to a file named from the table name inside path. exportXML reports and swallows
   * its own errors, so the rethrow here covers only failures in tablePath or name().
   */
  public synchronized void saveToPath(String path) throws Exception
  {
    try
    {
      String saveTo = tablePath(path, name());
      
      exportXML(saveTo);
    }
    catch (Exception e) { ExceptionMonitor.add(e); throw e; }
  }
  
  /**
   * Joins the directory and table name with the platform separator and appends the suffix from the
   * strings table. Example: with "/data" and "wells" on Unix, the result is "/data/wells" followed
   * by that suffix.
   */
  protected static String tablePath(String path, String name)
  {
    return path + File.separator + name + strings[17];
  }
  //======================================================================
  //virtual
  public abstract HashMap_Integer createMapID() throws Exception;
  public abstract HashMap_Integer createMapTwoColumn(String sColIntID, String sColDoubleValue) throws Exception;
  public abstract String name() throws Exception;
  public abstract void setName(String name);
  public abstract void moveColumnsToUnusedStorage();
  public abstract void deleteColumnsInUnusedStorage();
  //======================================================================
  //virtual
  public abstract int traceHeader_getIndex(int entry) throws Exception;
  public abstract void traceHeader_setIndex(int entry, int index) throws Exception;
  
  
  //--- data -----------------------------------------------------------
  
  //==========================================================================================================
public synchronized boolean canConvertToDouble(int iRow, int iColumn)
  {
    try
    {
      String sValue;
      
      if (iColumn < 0)
      {
        return false;
      }
      
      sValue = getString(iRow, iColumn);
      
      if (sValue.length() < 1)
      {
        return false;
      }
      
      try
      {
        Double.parseDouble(sValue);
        
        return true;
      }
      catch (Exception ex) { return false; }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }
  
  //==========================================================================================================
  public synchronized boolean columnHasSingleValue(String sColumn) throws Exception
  {
    try
    {
      if (row_count() < 1)
      {
        return true;
      }
      
      int iColumn = column_indexOfColumn(sColumn);
      
      //Prime
      int iInitialValue = getInt(0, iColumn);
      
      for (int row=1; row<row_count(); row++)
      {
        if (iInitialValue != getInt(row, iColumn))
        {
          return false;
        }
      }
      
      return true;
    }
    catch (Exception e) { ExceptionMonitor.add(e); throw e; }
  }
  
  
  //------- data management ------------------------------------------------
  
  public abstract void putBool(int iRow, int iColumn, boolean value) throws Exception;
  public abstract boolean getBool(int iRow, int iColumn) throws Exception;
  
  public abstract void putInt(int iRow, int iColumn, int value) throws Exception;
  public abstract int getInt(int iRow, int iColumn) throws Exception;
  
  public abstract void putLong(int iRow, int iColumn, long value) throws Exception;
  public abstract long getLong(int iRow, int iColumn) throws Exception;
  
  public abstract void putFloat(int iRow, int iColumn, float value) throws Exception;
  public abstract float getFloat(int iRow, int iColumn) throws Exception;
  
  public abstract void putDouble(int iRow, int iColumn, double value) throws Exception;
  public abstract double getDouble(int iRow, int iColumn) throws Exception;
  public abstract void column_copy_double(String source, String target) throws Exception;
  
  public abstract void putString(int iRow, int iColumn, String value) throws Exception;
  public abstract String getString(int iRow, int iColumn) throws Exception;
  public abstract String getString(int iRow, int iColumn, int iLengthLimit) throws Exception;
  
  //------- columns ------------------------------------------------
  
  public abstract int column_count();
  public abstract boolean column_exists(String sColumn) throws Exception;
  public abstract int column_append(String strColumn, DataType eColumnType) throws Exception;
  public abstract ArrayList<String> column_listOfNames() throws Exception;
  public abstract String column_name(int iColumn) throws Exception;
  public abstract DataType column_type(int iColumn) throws Exception;
  public abstract int column_indexOfColumn(String column_name) throws Exception;
  public abstract void column_setToValue(int uCol, double dValue) throws Exception;
  public abstract void column_removeAll() throws Exception;
  public abstract void column_range(String sColumn, Range_Double range) throws Exception;
  
  //------- rows ------------------------------------------------
  
  public abstract void row_countset(int count) throws Exception;
  public abstract int row_count();
  public abstract void row_delete(int row) throws Exception;
  public abstract void row_clearRowValues(int index) throws Exception;
  public abstract int row_increment() throws Exception;
  public abstract void row_clear(boolean clear_columns) throws Exception;
  
  /**
   * Results of selectNearestSpatialPoint_MouseMove: the chosen row, its nearest-point column
   * value, and whether the row changed since the previous call.
   */
  public int nearestRow = -9999;
  public int nearestInt = -9999;
  public boolean nearestChanged = false;
  
  //------- Misc ------------------------------------------------
  public int nearestIndex = -9999;
  public int nearestValue = -9999;
  
  
  /**
   * Assigned from the strings table once the static initializer has filled it.
   */
  public static String defaultName;
  
  /**
   * Fills the strings table from two encoded source blocks. Each block is read as chunks, the
   * first of a fixed length and each later one preceded by a character holding its length. Every
   * character of a chunk is XORed with the block key combined with a key chosen by the character's
   * position in a seven-step cycle, and the result is interned and stored in the next slot. The
   * sources must yield no more than 48 chunks, or the store overflows the array.
   */
  static
  {
  	int actual_index = 0;
  	String current_string = "";
  	int raw_length = "".length();
  	
  	//Length of the first chunk; every later chunk is preceded by its length.
  	int key = 4;
  	int offset = -1;
  	int block_key = 47;
  	
  	while (true)
  	{
  		offset++;
  		// Math.min keeps the last chunk within the source when fewer than key characters remain.
  		char[] decoded = current_string.substring(offset, Math.min(offset + key, current_string.length())).toCharArray();
  		
  		for (int chunk_index = 0; chunk_index < decoded.length; chunk_index++)
  		{
  			int chunk_key;
  			switch (chunk_index % 7)
  			{
  				case 0:
  					chunk_key = 72;
  					break;
  				case 1:
  					chunk_key = 64;
  					break;
  				case 2:
  					chunk_key = 21;
  					break;
  				case 3:
  					chunk_key = 116;
  					break;
  				case 4:
  					chunk_key = 70;
  					break;
  				case 5:
  					chunk_key = 64;
  					break;
  				default:
  					chunk_key = 100;
  					break;
  			}
  			// Combining the block key with the cycle key means the same position decodes
  			// differently in the two blocks.
  			decoded[chunk_index] = (char) (decoded[chunk_index] ^ (block_key ^ chunk_key));
  		}
  		strings[actual_index++] = new String(decoded).intern();
  		
  		// After the chunk, offset points at the next chunk's length character; the offset++ at the
  		// top of the loop then steps past it.
  		offset += key;
  		if (offset < raw_length)
  		{
  			key = current_string.charAt(offset);
  			continue;
  		}
  		
  		// Block key 26 marks the second block, so finishing it ends the loop; otherwise the state
  		// is reset below to read the second block.
  		if (block_key == 26)
  		{
  			break;
  		}
  		
  		//Continue with the second block, which uses another key
  		current_string = "";
  		raw_length = "".length();
  		key = 8;
  		offset = -1;
  		block_key = 26;
  	}
  
  	// Runs after both blocks are read, so strings[31] is already set.
  	defaultName = strings[31];
  }
}
