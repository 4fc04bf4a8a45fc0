package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Fourier harmonic series.
 */
public class HarmonicSeries
{
  /**
   * Number of series elements.
   */
  int count;

  /**
   * Array with first geometry input.
   */
  double[] primary;

  /**
   * Array with second geometry input.
   */
  double[] secondary;

  /**
   * Array with third geometry input.
   */
  double[] tertiary;

  /**
   * Array with weight value.
   */
  float[] weight;

  /**
   * Array with valid input indicator.
   */
  boolean[] valid;

  /**
   * Array with IDs for the primary and secondary array pairs.
   */
  int[] ids;

  /**
   * Array with harmonic terms, indexed by element and degree.
   */
  float[][] cosTerms;

  /**
   * Array with the base harmonic terms used by evaluateSeries.
   */
  float[][] sinTerms;

  /**
   * Array with harmonic phase terms.
   */
  float[][] phases;

  /**
   * Array with harmonic amplitude terms.
   */
  float[][] amplitudes;

  /**
   * Array with the first set of additional harmonic terms.
   */
  public float[][] derivA;

  /**
   * Array with the second set of additional harmonic terms.
   */
  public float[][] derivB;

  /**
   * Array with the x offsets.
   */
  float[] offsetX;

  /**
   * Array with the y offsets.
   */
  float[] offsetY;

  /**
   * Degree of harmonic expansion.
   */
  int degree;

  /**
   * Reverse (ID to index) lookup
   */
  transient int[] reverseIndex;

  /**
   * Constructs an empty harmonic series with default values.
   */
  public HarmonicSeries() {
    this.count = 0;
    this.primary = null;
    this.secondary = null;
    this.tertiary = null;
    this.weight = null;
    this.valid = null;
    this.ids = null;
    this.cosTerms = null;
    this.sinTerms = null;
    this.phases = null;
    this.amplitudes = null;
    this.derivA = null;
    this.derivB = null;
    this.offsetX = null;
    this.offsetY = null;
    this.degree = 0;
    this.reverseIndex = null;

  } // HarmonicSeries()

  /**
   * Allocates the series based on the given size. All data arrays are allocated.
   * 
   * @param size array size
   * 
   */
  public HarmonicSeries( int size )
  {
    String[] shared = ProjectSettings.getSharedStrings();
    this.count = 0;
    primary = null;
    secondary = null;
    tertiary = null;
    weight = null;
    valid = null;
    ids = null;
    cosTerms = null;
    sinTerms = null;
    phases = null;
    amplitudes = null;
    derivA = null;
    derivB = null;
    offsetX = null;
    offsetY = null;
    degree = 0;
    reverseIndex = null;
    allocate( size );
    if( RefractionContext.getSharedFlags() != null )
    {
      ProjectSettings.setSharedStrings( new String[ 2 ] );
    }
  }

  /**
   * Returns the degree of the harmonic expansion.
   * 
   * @return harmonic degree
   * @see HarmonicSeries
   * @see #degree
   */
  public int getDegree()
  {
    return degree;
  }

  /**
   * Returns the array with cosine harmonic terms.
   * 
   * @return array with cosine harmonic terms
   * @see HarmonicSeries
   * @see #cosTerms
   */
  public float[][] getCosTerms()
  {
    return cosTerms;
  }

  /**
   * Returns the array with sine harmonic terms.
   * 
   * @return array with sine harmonic terms
   * @see HarmonicSeries
   * @see #sinTerms
   */
  public float[][] getSinTerms()
  {
    return sinTerms;
  }

  /**
   * Returns the array with weight values.
   * 
   * @return array with weight values
   * @see HarmonicSeries
   * @see #weight
   */
  public float[] getWeight()
  {
    return weight;
  }

  /**
   * Returns the array with the x offsets.
   * 
   * @return array with the x offsets
   * @see HarmonicSeries
   * @see #offsetX
   */
  public float[] getOffsetX()
  {
    return offsetX;
  }

  /**
   * Returns the array with the y offsets.
   * 
   * @return array with the y offsets
   * @see HarmonicSeries
   * @see #offsetY
   */
  public float[] getOffsetY()
  {
    return offsetY;
  }

  /**
   * Returns the array with the first geometry input.
   * 
   * @return array with the first geometry input
   * @see HarmonicSeries
   * @see #primary
   */
  public double[] getPrimary()
  {
    return primary;
  }

  /**
   * Returns the array with the second geometry input.
   * 
   * @return array with the second geometry input
   * @see HarmonicSeries
   * @see #secondary
   */
  public double[] getSecondary()
  {
    return secondary;
  }

  /**
   * Returns the array with valid input indicator.
   * 
   * @return array with valid input indicator
   * @see HarmonicSeries
   * @see #valid
   */
  public boolean[] getValid()
  {
    return valid;
  }

  /**
   * Returns the array with IDs for the primary and secondary array pairs.
   * 
   * @return array with IDs for the primary and secondary array pairs
   * @see HarmonicSeries
   * @see #ids
   */
  public int[] getIds()
  {
    return ids;
  }

  /**
   * Allocates the series based on size. Sets all data arrays to the new allocated size and sets
   * reverse lookup array to null.
   * 
   * @param size array size
   * @see HarmonicSeries
   * @see #count
   * @see #primary
   * @see #secondary
   * @see #tertiary
   * @see #weight
   * @see #ids
   * @see #valid
   * @see #reverseIndex
   * @see #offsetX
   * @see #offsetY
   */
  final void allocate( int size )
  {
    this.count = size;
    primary = new double[ size ];
    secondary = new double[ size ];
    tertiary = new double[ size ];
    weight = new float[ size ];
    ids = new int[ size ];
    valid = new boolean[ size ];
    reverseIndex = null;
    offsetX = new float[ size ];
    offsetY = new float[ size ];
  }

  /**
   * Allocates the series based on data from input table (tbl).
   * 
   * @param tbl input table with geometry and offset data
   * @throws Exception if reading the table fails
   * @see HarmonicSeries
   * @see #valid
   */
  public HarmonicSeries( Table_Abstract tbl )
      throws Exception {
    this.count = 0;
    primary = null;
    secondary = null;
    tertiary = null;
    weight = null;
    String[] shared = ProjectSettings.getSharedStrings();
    valid = null;
    ids = null;
    cosTerms = null;
    sinTerms = null;
    phases = null;
    amplitudes = null;
    derivA = null;
    derivB = null;
    offsetX = null;
    offsetY = null;
    degree = 0;
    reverseIndex = null;
    try
    {
      String tableName = tbl.name();
      String idColumnName = tableName + labels[ 9 ];
      int idColumnIndex = tbl.column_indexOfColumn( idColumnName );
      int secondaryColumnIndex = tbl.column_indexOfColumn( labels[ 10 ] );
      int primaryColumnIndex = tbl.column_indexOfColumn( labels[ 24 ] );
      int tertiaryColumnIndex = tbl.column_indexOfColumn( labels[ 19 ] );
      int validColumnIndex = -1;
      try
      {
        if( tbl.column_exists( labels[ 5 ] ) )
        {
          // Reading valid column from table
          validColumnIndex = tbl.column_indexOfColumn( labels[ 14 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      int weightColumnIndex = -1;
      if( tbl.column_exists( labels[ 3 ] ) )
      {
        weightColumnIndex = tbl.column_indexOfColumn( labels[ 7 ] );
      }
      int offsetXColumnIndex = -1;
      if( tbl.column_exists( labels[ 13 ] ) )
      {
        offsetXColumnIndex = tbl.column_indexOfColumn( labels[ 12 ] );
      }
      int offsetYColumnIndex = -1;
      if( tbl.column_exists( labels[ 15 ] ) )
      {
        offsetYColumnIndex = tbl.column_indexOfColumn( labels[ 4 ] );
      }
      int rowCount = tbl.row_count();
      allocate( rowCount );
      for( int i = 0; i < rowCount; ++i )
      {
        int elementId = tbl.getInt( i, idColumnIndex );
        double primaryValue = tbl.getDouble( i, primaryColumnIndex );
        double secondaryValue = tbl.getDouble( i, secondaryColumnIndex );
        double tertiaryValue = tbl.getDouble( i, tertiaryColumnIndex );
        float weightValue = 0.0f;
        float offsetXValue = 0.0f;
        float offsetYValue = 0.0f;
        boolean validValue = false;
        try
        {
          if( shared != null )
          {
            return;
          }
          // If weight column exists read weight value from table
          if( weightColumnIndex >= 0 )
          {
            weightValue = tbl.getFloat( i, weightColumnIndex );
          }
        }
        catch( Exception ex )
        {
          throw wrap( ex );
        }
        // If valid column exists read valid value from table
        if( validColumnIndex >= 0 )
        {
          validValue = tbl.getBool( i, validColumnIndex );
        }
        // If x offset column exists read x offset value from table
        if( offsetXColumnIndex >= 0 )
        {
          offsetXValue = tbl.getFloat( i, offsetXColumnIndex );
        }
        // If y offset column exists read y offset value from table
        if( offsetYColumnIndex >= 0 )
        {
          offsetYValue = tbl.getFloat( i, offsetYColumnIndex );
        }
        primary[ i ] = primaryValue;
        secondary[ i ] = secondaryValue;
        tertiary[ i ] = tertiaryValue;
        weight[ i ] = weightValue;
        offsetX[ i ] = offsetXValue;
        offsetY[ i ] = offsetYValue;
        valid[ i ] = validValue;
        ids[ i ] = elementId;
        if( shared != null )
        {
          RefractionContext.setSharedFlags( new int[ 5 ] );
          return;
        }
      }
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      throw ex;

    }
  } // HarmonicSeries( Table_Abstract tbl )

  /**
   * <p>
   * Returns the array index for the given element id, or -1 if there is none.
   * 
   * @param id element id
   * @return resulting array index
   * @see HarmonicSeries
   * @see #reverseIndex
   */
  public int findIndex( int id )
  {
    String[] shared = ProjectSettings.getSharedStrings();
    // Build the reverse lookup on first use
    if( reverseIndex == null )
    {
      int maxId = 0;
      for( int i = 0; i < count; ++i )
      {
        int elementId = ids[ i ];
        if( elementId >= maxId )
        {
          maxId = elementId;
        }
      }
      reverseIndex = new int[ ++maxId ];
      for( int i = 0; i < maxId; ++i )
      {
        reverseIndex[ i ] = -1;
      }
      for( int i = 0; i < count; ++i )
      {
        reverseIndex[ ids[ i ] ] = i;
        if( shared != null )
        {
          return -1;
        }
      }
    } 
    if( id < 0 || id >= reverseIndex.length )
    {
      return -1;
    } 
    return reverseIndex[ id ];

  }
  
  public double getPrimaryAt( int index )
  {
    return primary[ index ];
  }

  public void setPrimaryAt( int index,
                            double primaryValue )
  {
    this.primary[ index ] = primaryValue;
  }

  public double getSecondaryAt( int index )
  {
    return secondary[ index ];
  }

  public void setSecondaryAt( int index,
                              double secondaryValue )
  {
    this.secondary[ index ] = secondaryValue;
  }

  public double getTertiaryAt( int index )
  {
    return tertiary[ index ];
  }

  public void setTertiaryAt( int index,
                             double tertiaryValue )
  {
    this.tertiary[ index ] = tertiaryValue;
  }

  public float getWeightAt( int index )
  {
    return weight[ index ];
  }

  public void setWeightAt( int index,
                           float weightValue )
  {
    this.weight[ index ] = weightValue;
  }

  public float getOffsetYAt( int index )
  {
    return offsetY[ index ];
  }

  public void setOffsetYAt( int index,
                            float offsetYValue )
  {
    this.offsetY[ index ] = offsetYValue;
  }

  public float getOffsetXAt( int index )
  {
    return offsetX[ index ];
  }

  public void setOffsetXAt( int index,
                            float offsetXValue )
  {
    this.offsetX[ index ] = offsetXValue;
  }

  public int getIdAt( int index )
  {
    return ids[ index ];
  }

  public void setIdAt( int index,
                       int idValue )
  {
    this.ids[ index ] = idValue;
  }

  public boolean isValidAt( int index )
  {
    return valid[ index ];
  }

  public void setValidAt( int index,
                          boolean validValue )
  {
    this.valid[ index ] = validValue;
  }

  public int getCount()
  {
    return this.count;
  }

  public float getCosTermAt( int i,
                             int j )
  {
    return cosTerms[ j ][ i ];
  }

  public void setCosTermAt( int i,
                            int j,
                            float value )
  {
    cosTerms[ j ][ i ] = value;
  }

  public float getSinTermAt( int i,
                             int j )
  {
    return sinTerms[ j ][ i ];
  }

  public void setSinTermAt( int i,
                            int j,
                            float value )
  {
    sinTerms[ j ][ i ] = value;
  }

  public float evaluateSeries( int m,
                               int i,
                               double phi,
                               boolean method,
                               boolean includeB )
  {
    if( method == false )
    {
      return sinTerms[ i ][ m ];
    }
    float sine = sinTerms[ i ][ m ];
    float theta = phases[ i ][ m ];
    float alpha = amplitudes[ i ][ m ];
    double delta = alpha * Math.cos( 2.0 * ( phi - theta ) );
    return sine + (float) delta;
  }

  public void loadTerms( int degree,
                         int[] ids,
                         float[][] cos,
                         float[][] sin,
                         float[][] phase,
                         float[][] amplitude,
                         float[][] derivativeA,
                         float[][] derivativeB )
      throws Exception
  {
    String[] shared = ProjectSettings.getSharedStrings();
    try
    {
      try
      {
        if( ids == null )
        {
          throw new Exception( labels[ 26 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( cos == null )
        {
          throw new Exception( labels[ 11 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( sin == null )
        {
          throw new Exception( labels[ 16 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( phase == null )
        {
          throw new Exception( labels[ 29 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( amplitude == null )
        {
          throw new Exception( labels[ 27 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( derivativeA == null )
        {
          throw new Exception( labels[ 2 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( derivativeB == null )
        {
          throw new Exception( labels[ 17 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      int length = ids.length;
      try
      {
        if( length != this.count )
        {
          throw new Exception( labels[ 23 ] + Integer.toString( this.count ) + labels[ 0 ]
              + Integer.toString( length ) );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      try
      {
        if( this.degree != degree || cosTerms == null )
        {
          this.degree = degree;
          cosTerms = new float[ this.count ][ this.degree + 1 ];
          sinTerms = new float[ this.count ][ this.degree + 1 ];
          phases = new float[ this.count ][ this.degree + 1 ];
          amplitudes = new float[ this.count ][ this.degree + 1 ];
          derivA = new float[ this.count ][ this.degree + 1 ];
          derivB = new float[ this.count ][ this.degree + 1 ];
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      for( int row = 0; row < length; ++row )
      {
        int id = ids[ row ];
        int rowIndex = findIndex( id );
        try
        {
          if( shared != null )
          {
            return;
          }
          if( rowIndex < 0 )
          {
            throw new Exception( labels[ 18 ] + Integer.toString( id ) );
          }
        }
        catch( Exception ex )
        {
          throw wrap( ex );
        }
        for( int degree_count = 0; degree_count <= degree; ++degree_count )
        {
          float cosValue = cos[ row ][ degree_count ];
          float sinValue = sin[ row ][ degree_count ];
          float phaseValue = phase[ row ][ degree_count ];
          float amplitudeValue = amplitude[ row ][ degree_count ];
          float derivAValue = derivativeA[ row ][ degree_count ];
          float derivBValue = derivativeB[ row ][ degree_count ];
          try
          {
            cosTerms[ rowIndex ][ degree_count ] = cosValue;
            sinTerms[ rowIndex ][ degree_count ] = sinValue;
            phases[ rowIndex ][ degree_count ] = phaseValue;
            amplitudes[ rowIndex ][ degree_count ] = amplitudeValue;
            derivA[ rowIndex ][ degree_count ] = derivAValue;
            derivB[ rowIndex ][ degree_count ] = derivBValue;
          }
          catch( Exception ex )
          {
            throw wrap( ex );
          }
          if( shared != null )
          {
            break;
          }
        }
        if( shared != null )
        {
          return;
        }
      }
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      throw ex;


    }

  } // loadTerms()

  public void copySinTerms( int degree,
                            int[] ids,
                            float[][] target,
                            double[] primary,
                            double[] secondary )
      throws Exception
  {
    String[] shared = ProjectSettings.getSharedStrings();
    int length = ids.length;
    try
    {
      if( length != count )
      {
        throw new Exception( labels[ 25 ] + Integer.toString( length ) + labels[ 20 ]
            + Integer.toString( count ) );
      }
    }
    catch( Exception ex )
    {
      throw wrap( ex );
    }
    try
    {
      if( this.degree != degree )
      {
        throw new Exception( labels[ 1 ] );
      }
    }
    catch( Exception ex )
    {
      throw wrap( ex );
    }
    for( int row = 0; row < length; ++row )
    {
      int id = ids[ row ];
      int rowId = findIndex( id );
      try
      {
        if( rowId < 0 )
        {
          throw new Exception( labels[ 28 ] + Integer.toString( id ) );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      double primaryValue = primary[ row ];
      double secondaryValue = secondary[ row ];
      double otherPrimary = this.primary[ rowId ];
      double otherSecondary = this.secondary[ rowId ];
      try
      {
        if( primaryValue != otherPrimary || secondaryValue != otherSecondary )
        {
          throw new Exception( labels[ 21 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      for( int degree_count = 0; degree_count <= degree; ++degree_count )
      {
        float sinValue = this.sinTerms[ rowId ][ degree_count ];
        try
        {
          target[ row ][ degree_count ] = sinValue;
        }
        catch( Exception ex )
        {
          throw wrap( ex );
        }
        if( shared != null )
        {
          break;
        }
      }
      if( shared != null )
      {
        return;
      }
    }

  } // copySinTerms()

  public void copyCosTerms( int degree,
                            int[] ids,
                            float[][] destination_of_cos,
                            double[] source_of_primary,
                            double[] source_of_secondary )
      throws Exception
  {
    String[] shared = ProjectSettings.getSharedStrings();
    int row_count = ids.length;
    try
    {
      if( row_count != this.count )
      {
        throw new Exception( labels[ 30 ] + Integer.toString( row_count ) + labels[ 6 ]
            + Integer.toString( count ) );
      }
    }
    catch( Exception ex )
    {
      throw wrap( ex );
    }
    try
    {
      if( this.degree != degree )
      {
        throw new Exception( labels[ 22 ] );
      }
    }
    catch( Exception ex )
    {
      throw wrap( ex );
    }
    for( int row_id = 0; row_id < row_count; ++row_id )
    {
      int id = ids[ row_id ];
      int rowIdx = findIndex( id );
      try
      {
        if( rowIdx < 0 )
        {
          throw new Exception( labels[ 18 ] + Integer.toString( id ) );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      double primaryValue = source_of_primary[ row_id ];
      double secondaryValue = source_of_secondary[ row_id ];
      double otherPrimary = primary[ rowIdx ];
      double otherSecondary = secondary[ rowIdx ];
      try
      {
        if( primaryValue != otherPrimary || secondaryValue != otherSecondary )
        {
          throw new Exception( labels[ 8 ] );
        }
      }
      catch( Exception ex )
      {
        throw wrap( ex );
      }
      for( int m = 0; m <= degree; ++m )
      {
        float value = cosTerms[ rowIdx ][ m ];
        try
        {
          destination_of_cos[ row_id ][ m ] = value;
        }
        catch( Exception ex )
        {
          throw wrap( ex );
        }
        if( shared != null )
        {
          break;
        }
      }
      if( shared != null )
      {
        return;
      }
    }

  } // copyCosTerms()

  public void addToSinTerms( int index,
                             double value )
      throws Exception
  {
    String[] shared = ProjectSettings.getSharedStrings();
    try
    {
      int row = 0;
      while( row < count )
      {
        try
        {
          sinTerms[ row ][ index ] = sinTerms[ row ][ index ] + (float) value;
          ++row;
          if( shared != null )
          {
            return;
          }
        }
        catch( Exception ex )
        {
          throw wrap( ex );
        }
      }
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      throw ex;


    }
  } // addToSinTerms()

  /**
   * Raises each term from degree 2 on to at least the previous term plus one.
   * 
   * @return true if any term was changed
   */
  public boolean enforceMonotonic()
      throws Exception
  {
    String[] shared = ProjectSettings.getSharedStrings();
    boolean isCornerCase = false;
    try {
      for (int row = 0; row < count; ++row) {
        if (shared != null) {
          return false;
        }
        for (int column = 2; column <= degree; ++column) {
          double previousColumn = sinTerms[row][column-1];
          double sinTerm = sinTerms[row][column];
          if (sinTerm < previousColumn + 1.0) {
            sinTerms[row][column] = sinTerms[row][column-1] + 1.0f;
            isCornerCase = true;
          }
          if (shared != null) {
            break;
          }
        }
        if (shared != null) {
          return isCornerCase;
        }
      }
      return isCornerCase;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  /**
   * Zeros the derivative-b array.
   */
  public void clearDerivB() throws Exception
  {
    String[] shared = ProjectSettings.getSharedStrings();
    try
    {
      int degree_count = 0;
      while( degree_count <= degree && shared == null )
      {
        for( int rowIndex = 0; rowIndex < count; ++rowIndex )
        {
          try
          {
            derivB[ rowIndex ][ degree_count ] = 0.0f;
            if( shared != null )
            {
              break;
            }
          }
          catch( Exception ex )
          {
            throw wrap( ex );
          }
        }
        ++degree_count;
        if( shared != null )
        {
          return;
        }
      }
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      throw ex;


    }
  } // clearDerivB()

  /**
   * Zeros the derivative-a array.
   */
  public void clearDerivA()
      throws Exception
  {
    String[] strings = ProjectSettings.getSharedStrings();
    try
    {
      int degree_count = 0;
      while( degree_count <= degree && strings == null )
      {
        for( int row = 0; row < count; ++row )
        {
          try
          {
            derivA[ row ][ degree_count ] = 0.0f;
            if( strings != null )
            {
              break;
            }
          }
          catch( Exception ex )
          {
            throw HarmonicSeries.wrap( ex );


          }
        }
        ++degree_count;
        if( strings != null )
        {
          return;
        }
      }
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      throw ex;


    }

  }
  private static final String[] labels;
  
  // Decodes the packed label table.
  static
  {
    String[] decoded = new String[ 31 ];
    int decodedCount = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0011';
    int position = -1;
    outer:
    while( true )
    {
      int key = 71;
      position++;
      String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
      int pass = -1;
      while( true )
      {
        char[] chars = chunk.toCharArray();
        for( int k = 0; k < chars.length; k++ )
        {
          int mask;
          switch( k % 7 )
          {
            case 0:
              mask = 115;
              break;
            case 1:
              mask = 38;
              break;
            case 2:
              mask = 113;
              break;
            case 3:
              mask = 83;
              break;
            case 4:
              mask = 50;
              break;
            case 5:
              mask = 117;
              break;
            default:
              mask = 23;
              break;
          }
          chars[ k ] = (char)( chars[ k ] ^ ( key ^ mask ) );
        }
        decoded[ decodedCount++ ] = new String( chars ).intern();
        position += chunkLength;
        if( position < packedLength )
        {
          chunkLength = packed.charAt( position );
          if( pass != 0 )
          {
            continue outer;
          }
        }
        else if( pass == 0 )
        {
          break outer;
        }
        else
        {
          packed = "";
          packedLength = "".length();
          chunkLength = '\r';
          position = -1;
        }
        key = 99;
        position++;
        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
        pass = 0;
      }
    }
    labels = decoded;
  }

  // Returns the given exception unchanged.
  private static Exception wrap( Exception ex1 ) {
    return ex1;
  }

} // class
