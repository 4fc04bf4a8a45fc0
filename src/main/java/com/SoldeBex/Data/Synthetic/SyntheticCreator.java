package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator {

   protected Table_Abstract    shotTable,
                               receiverTable;

   protected HashMap_Integer   shotIDMap,
                               receiverIDMap;

   protected int               shotCount,
                               receiverCount,
                               receiversPerShot;

   protected long              totalTraces;

   protected double            shotStepY,
                               shotStepX,
                               recvStepX,
                               recvStepY;

   protected int               shotsAcross,
                               recvsAcross,
                               shotRows,
                               recvRows;

   protected double            shotOriginX,
                               shotOriginY,
                               recvOriginX,
                               recvOriginY;

   protected double            marginX,
                               marginY,
                               shotExtentX,
                               shotExtentY,
                               recvExtentX,
                               recvExtentY;

   protected int               recvGridWidth,
                               recvGridHeight;

   protected double            maxOffset,
                               thickness1,
                               thickness2,
                               thickness3,
                               velocity1,
                               velocity2,
                               velocity3,
                               velocity4;

   // default parameter values
   public static final int     DEFAULT_SHOT_COUNT          = 1000,
                               DEFAULT_RECEIVER_COUNT      = 2000,
                               DEFAULT_RECEIVERS_PER_SHOT  = 500;

   public static final double  DEFAULT_SHOT_STEP_Y         = 100.0,
                               DEFAULT_SHOT_STEP_X         = 800.0,
                               DEFAULT_RECEIVER_STEP_X     = 100.0,
                               DEFAULT_RECEIVER_STEP_Y     = 800.0,

                               DEFAULT_RECEIVER_SPACING    = 2000.0,

                               DEFAULT_MARGIN_X            = 100000.0,
                               DEFAULT_MARGIN_Y            = 100000.0,

                               DEFAULT_THICKNESS_1         = 300.0,    // layer 1 thickness
                               DEFAULT_THICKNESS_2         = 300.0,    // layer 2 thickness
                               DEFAULT_THICKNESS_3         = 300.0,    // layer 3 thickness

                               DEFAULT_VELOCITY_1          = 3000.0,   // velocity layer 1
                               DEFAULT_VELOCITY_2          = 5000.0,   // velocity layer 2
                               DEFAULT_VELOCITY_3          = 7000.0,   // velocity layer 3
                               DEFAULT_VELOCITY_4          = 9000.0;   // velocity layer 4

   public SyntheticCreator() {
      boolean unflagged = isUnflagged();
      shotTable      = new Table_Memory();
      receiverTable  = new Table_Memory();
      if (ExceptionMonitor.getState() != null) {
         setFlag(!unflagged);
      }
   }

   // function:      creates a set of traces for a given shot ID, one per receiver recorded by the shot,
   //                using the shot and receiver tables built by createGeometry.
   // parameters:
   //    ensemble    ensemble that receives the new traces
   //    shotID      ID for shot
   //    modelData   true fills the traces with data from the velocity model, false stores a single sample per trace
   public void createEnsemble(Ensemble ensemble, int shotID, boolean modelData) {
      try {

      //create header entries
      EnsembleHeaderDictionary dict = ensemble.dictionary();
      int shot_id             = dict.addEntry(strings[3], strings[8],  DataType.Int),
          shot_line           = dict.addEntry(strings[28], strings[41], DataType.Int),
          shot_point          = dict.addEntry(strings[28], strings[33], DataType.Int),
          shot_x              = dict.addEntry(strings[28], strings[10], DataType.Double),
          shot_y              = dict.addEntry(strings[28], strings[46], DataType.Double),
          shot_z              = dict.addEntry(strings[28], strings[9], DataType.Double),
          line_set            = dict.addEntry(strings[28], strings[36], DataType.Int),
          live                = dict.addEntry(strings[28], strings[37], DataType.Bool),
          recv_id             = dict.addEntry(strings[44], strings[0], DataType.Int),
          recv_line           = dict.addEntry(strings[12], strings[38], DataType.Int),
          recv_point          = dict.addEntry(strings[12], strings[47], DataType.Int),
          recv_x              = dict.addEntry(strings[12], strings[10], DataType.Double),
          recv_y              = dict.addEntry(strings[12], strings[46], DataType.Double),
          recv_z              = dict.addEntry(strings[12], strings[14], DataType.Double),
          active              = dict.addEntry(strings[12], strings[27], DataType.Bool),
          no_sample           = dict.addEntry(strings[50], strings[25], DataType.Int),
          cmp_x               = dict.addEntry(strings[34], strings[48], DataType.Double),
          cmp_y               = dict.addEntry(strings[34], strings[26], DataType.Double),
          cmp_ro              = dict.addEntry(strings[34], strings[24], DataType.Int),
          cmp_rc              = dict.addEntry(strings[34], strings[19], DataType.Int),
          firstbrk            = dict.addEntry(strings[34], strings[49], DataType.Int);

      //get row within shot table given the shot ID
      int shotPos = shotIDMap.get(shotID);

      //get columns containing shot info
      int shotID_shots     = shotTable.column_indexOfColumn(strings[0]),
          line_shots       = shotTable.column_indexOfColumn(strings[38]),
          pt_shots         = shotTable.column_indexOfColumn(strings[47]),
          cmpX_shots       = shotTable.column_indexOfColumn(strings[10]),
          cmpY_shots       = shotTable.column_indexOfColumn(strings[46]),
          setno_shots      = shotTable.column_indexOfColumn(strings[23]),
          live_shots       = shotTable.column_indexOfColumn(strings[27]);

      //get columns containing receiver info
      int rcvID_rcvrs      = receiverTable.column_indexOfColumn(strings[0]),
          line_rcvrs       = receiverTable.column_indexOfColumn(strings[38]),
          pt_rcvrs         = receiverTable.column_indexOfColumn(strings[47]),
          cmpX_rcvrs       = receiverTable.column_indexOfColumn(strings[10]),
          cmpY_rcvrs       = receiverTable.column_indexOfColumn(strings[46]),
          live_rcvrs       = receiverTable.column_indexOfColumn(strings[27]);

      //get shot table info needed to compute cmp for traces.
      int shotID_val             = shotTable.getInt(shotPos, shotID_shots),
          line_val               = shotTable.getInt(shotPos, line_shots),
          pt_val                 = shotTable.getInt(shotPos, pt_shots);

      double cmpX_val            = shotTable.getDouble(shotPos, cmpX_shots),
              cmpY_val            = shotTable.getDouble(shotPos, cmpY_shots);

      int setno_val              = shotTable.getInt(shotPos, setno_shots);

      boolean live_val           = shotTable.getBool(shotPos, live_shots);

      //find receivers recorded by the given shot
      int[] rcvIDs = findReceivers(shotID);

      //create a trace for each receiver and fill in headers as needed
      for(int testID: rcvIDs){

         //create a new EnsembleTrace
         EnsembleTrace tc = ensemble.addTrace();

         //get receiver info from receiver table, given receiver table position
         int rcvPos                 = receiverIDMap.get(testID);

         int rID_val                = receiverTable.getInt(rcvPos, rcvID_rcvrs),
             line_vl                = receiverTable.getInt(rcvPos, line_rcvrs),
             pt_vl                  = receiverTable.getInt(rcvPos, pt_rcvrs);

         double cmpX_vl             = receiverTable.getDouble(rcvPos, cmpX_rcvrs),
             cmpY_vl                = receiverTable.getDouble(rcvPos, cmpY_rcvrs);

         boolean live_vl            = receiverTable.getBool(rcvPos, live_rcvrs);

         //store info as trace headers for current trace
         tc.header().putInt(no_sample, 1);
         //shot
         tc.header().putInt(shot_id, shotID_val);
         tc.header().putInt(shot_line, line_val);
         tc.header().putInt(shot_point, pt_val);
         tc.header().putDouble(shot_x, cmpX_val);
         tc.header().putDouble(shot_y, cmpY_val);
         tc.header().putDouble(shot_z, 100.0); // fixed depth
         tc.header().putInt(line_set, setno_val);
         tc.header().putBool(live, live_val);
         //receiver
         tc.header().putInt(recv_id, rID_val);
         tc.header().putInt(recv_line, line_vl);
         tc.header().putInt(recv_point, pt_vl);
         tc.header().putDouble(recv_x, cmpX_vl);
         tc.header().putDouble(recv_y, cmpY_vl);
         tc.header().putDouble(recv_z, 100.0); // fixed depth
         tc.header().putBool(active, live_vl);
         //cmp - computed by averaging source & receiver pos
         double cmp_pos_x = (cmpX_val + cmpX_vl) / 2,
                cmp_pos_y = (cmpY_val + cmpY_vl) / 2,
                binsize   = 100.0; // bin size
         int bin_pos_x = (int) (cmp_pos_x / binsize),
             bin_pos_y = (int) (cmp_pos_y / binsize);
         tc.header().putDouble(cmp_x, cmp_pos_x);
         tc.header().putDouble(cmp_y, cmp_pos_y);
         tc.header().putInt(cmp_ro, bin_pos_x);
         tc.header().putInt(cmp_rc, bin_pos_y);
      }

      //compute attributes from relative positions of source & receivers,
      //must do this before loading velocity model data into traces
      Tools_Ensemble.computeAzimuthAndOffset(ensemble);

      int offset_key = ensemble.dictionary().getEntryIndex(strings[34], strings[16]);

      if(modelData){

         //load the velocity model response into each trace and store first break

         //sample interval
         double s_intv = 4.0;

         //create enough empty samples to cover the maximum offset
         int sampleCount = 0;
         sampleCount = (int) (0.5 + maxOffset / s_intv);
         float[] tca = new float[ sampleCount ];

         //process every trace
         for(int i = 0; i < ensemble.traceCount(); i++){
            EnsembleTrace tc = ensemble.trace(i);

            //get offset
            double offset = tc.header().getDouble(offset_key);

            //create all events with parameters calculated from offset
            double firsttime1, firsttime2, firsttime3;

            //clear array
            Arrays.fill(tca, 0);

            //direct arrival
            double xp1 = ((1000 * offset) / velocity1);
            for(int s = 0; s < tca.length; s++){
               float distToFB = (float) Math.abs(0.001 * (xp1 - (s * s_intv)));
               float wavelet = (float) (Math.cos(distToFB / 0.007f) * Math.exp(0.0 - distToFB / 0.012f));
               tca[s] += 100 * wavelet;
            }
            //firsttime for layer 1
            firsttime1 = 2 * 1000 * thickness1 * (Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1)) / (velocity2 * velocity1) + (1000 * offset) / velocity2;
            for(int s = 0; s < tca.length; s++){
               float distToFB = (float) Math.abs(0.001 * (firsttime1 - (s * s_intv)));
               float wavelet = (float) (Math.cos(distToFB / 0.007f) * Math.exp(0.0 - distToFB / 0.012f));
               tca[s] += 100 * wavelet;
            }
            //firsttime for layer 2
            firsttime2 = 2 * ((1000 * thickness1 * (Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1)) / (velocity3 * velocity1)) + (1000 * thickness2 * (Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2)) / (velocity3 * velocity2))) + 1000 * offset / velocity3;
            for(int s = 0; s < tca.length; s++){
               float distToFB = (float) Math.abs(0.001 * (firsttime2 - (s * s_intv)));
               float wavelet = (float) (Math.cos(distToFB / 0.007f) * Math.exp(0.0 - distToFB / 0.012f));
               tca[s] += 100 * wavelet;
            }
            //firsttime for layer 3
            firsttime3 = 2 * ((1000 * thickness1 * (Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1)) / (velocity4 * velocity1)) + (1000 * thickness2 * (Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2)) / (velocity4 * velocity2)) + (1000 * thickness3 * (Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3)) / (velocity4 * velocity3))) + 1000 * offset / velocity4;
            for(int s = 0; s < tca.length; s++){
               float distToFB = (float) Math.abs(0.001 * (firsttime3 - (s * s_intv)));
               float wavelet = (float) (Math.cos(distToFB / 0.007f) * Math.exp(0.0 - distToFB / 0.012f));
               tca[s] += 100 * wavelet;
            }
            //earliest of all events
            double fb0 = Math.min(xp1, firsttime1),
                   fb1 = Math.min(firsttime2, firsttime3);
            double firstbreak = Math.min(fb0, fb1);

            //store first break info in trace header
            tc.header().putInt(firstbrk, (int) firstbreak);

            //store trace data
            tc.data().insertArray(tca, sampleCount);
            tc.data().setSampleInterval((float) s_intv);
            tc.data().setFirstSampleCoord(0.0f);
         }

      } else {
         //do not load a velocity model into traces
         for(int i = 0; i < ensemble.traceCount(); i++){
            EnsembleTrace tc = ensemble.trace(i);

            //get offset
            float[] tca = new float[ 1 ];
            double offset = tc.header().getDouble(offset_key);

            //create all events with parameters calculated from offset
            double xp1 = ((1000 * offset) / velocity1);
            double firsttime1, firsttime2, firsttime3;
            //first break
            firsttime1 = 2 * 1000 * thickness1 * (Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1)) / (velocity2 * velocity1) + (1000 * offset) / velocity2;
            firsttime2 = 2 * ((1000 * thickness1 * (Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1)) / (velocity3 * velocity1)) + (1000 * thickness2 * (Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2)) / (velocity3 * velocity2))) + 1000 * offset / velocity3;
            firsttime3 = 2 * ((1000 * thickness1 * (Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1)) / (velocity4 * velocity1)) + (1000 * thickness2 * (Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2)) / (velocity4 * velocity2)) + (1000 * thickness3 * (Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3)) / (velocity4 * velocity3))) + 1000 * offset / velocity4;
            //earliest of all events
            double fb0 = Math.min(xp1, firsttime1),
                   fb1 = Math.min(firsttime2, firsttime3);
            double firstbreak = Math.min(fb0, fb1);

            //store first break info in trace header
            tc.header().putInt(firstbrk, (int) firstbreak);

            //store trace data
            tc.data().insertArray(tca, 1);
            tc.data().setSampleInterval(4.0f);
            tc.data().setFirstSampleCoord(0.0f);
         }
      }
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   // function:      populate shot and receiver tables with regular grids built from the given parameters.
   // parameters:
   //    tree        counts, grid steps and margins; missing entries use the defaults above
   public void createGeometry(ParameterTree tree) {
      try {

      // get info from passed in parameters
      shotCount         = tree.int_get(strings[13], DEFAULT_SHOT_COUNT);
      receiverCount     = tree.int_get(strings[ 6], DEFAULT_RECEIVER_COUNT);
      receiversPerShot  = tree.int_get(strings[15], DEFAULT_RECEIVERS_PER_SHOT);

      shotStepY = tree.double_get(strings[39], DEFAULT_SHOT_STEP_Y);
      shotStepX = tree.double_get(strings[35], DEFAULT_SHOT_STEP_X);
      recvStepX = tree.double_get(strings[17], DEFAULT_RECEIVER_STEP_X);
      recvStepY = tree.double_get(strings[22], DEFAULT_RECEIVER_STEP_Y);
      marginX   = tree.double_get(strings[20], DEFAULT_MARGIN_X);
      marginY   = tree.double_get(strings[21], DEFAULT_MARGIN_Y);

      // total number of traces = shotCount * receiversPerShot
      totalTraces = shotCount * receiversPerShot;

      // length of the synthetic traces
      maxOffset = tree.double_get(strings[51], 3000.0);

      shotTable.setName(strings[28]);
      receiverTable.setName(strings[12]);

      //shots
      int shot_no     = shotTable.column_append(strings[43], DataType.Int),
          shot_line   = shotTable.column_append(strings[38], DataType.Int),
          shot_point  = shotTable.column_append(strings[0], DataType.Int),
          i_of_shots  = shotTable.column_append(strings[47], DataType.Int),
          shot_x      = shotTable.column_append(strings[10], DataType.Double),
          shot_y      = shotTable.column_append(strings[46], DataType.Double),
          shot_z      = shotTable.column_append(strings[14], DataType.Double),
          line_set    = shotTable.column_append(strings[23], DataType.Int),
          live        = shotTable.column_append(strings[27], DataType.Bool);

      //receivers
      int recv_no     = receiverTable.column_append(strings[7], DataType.Int),
          recv_line   = receiverTable.column_append(strings[38], DataType.Int),
          recv_point  = receiverTable.column_append(strings[0], DataType.Int),
          i_of_recvs  = receiverTable.column_append(strings[47], DataType.Int),
          recv_x      = receiverTable.column_append(strings[10], DataType.Double),
          recv_y      = receiverTable.column_append(strings[46], DataType.Double),
          recv_z      = receiverTable.column_append(strings[14], DataType.Double),
          active      = receiverTable.column_append(strings[27], DataType.Bool);

      // shots per row of the shot grid, scaled by the aspect ratio of the grid steps
      double originWidth = ((shotCount) * (shotStepX / shotStepY));
      double shotsAcrossExact = Math.sqrt(originWidth);
      shotsAcross = (int) shotsAcrossExact;

      // receivers per row of the receiver grid
      double grid = ((receiverCount) * (recvStepY / recvStepX));
      grid = Math.sqrt(grid);
      recvsAcross = (int) grid;

      // number of rows in each grid
      shotRows = (int) Math.ceil(shotCount / (double) shotsAcross);
      recvRows = (int) Math.ceil(receiverCount / (double) recvsAcross);

      // extent of each grid from first to last row and column
      shotExtentX = ((shotRows - 1) * shotStepX);
      shotExtentY = ((shotsAcross - 1) * shotStepY);
      recvExtentX = ((recvsAcross - 1) * recvStepX);
      recvExtentY = ((recvRows - 1) * recvStepY);

      // widen the margins if a grid would not fit within them

      double ex = Math.max(shotExtentX, recvExtentX),
             ey = Math.max(shotExtentY, recvExtentY);

      try {
      if((ex / 2) >= marginX){
         marginX += (ex / 2);
      }
      } catch(Exception e) {
         throw passException(e);
      }

      try {
      if((ey / 2) >= marginY){
         // do the same thing for y-axis
         marginY += (ey / 2);
      }
      } catch(Exception e) {
         throw passException(e);
      }

      // corner of each grid, so that both grids are centred on (marginX, marginY)
      shotOriginX = marginX - (shotExtentX / 2);
      shotOriginY = marginY - (shotExtentY / 2);
      recvOriginX = marginX - (recvExtentX / 2);
      recvOriginY = marginY - (recvExtentY / 2);

      //SHOTS - compute values and insert rows
      for (int p = 0; p < shotCount; p++) {

         // shot IDs start at 1000
         int shot_p = p + 1000;
         // get row and column number for shot grid
         int row = p / this.shotsAcross,
             col = p % this.shotsAcross;

         // line and point numbers start at 100
         int line = 100 + row,
             point = 100 + col;

         double coord_x = (row * shotStepX) + shotOriginX,
                coord_y = (col * shotStepY) + shotOriginY,
                coord_z = 100; // all the points are at the same depth.

         boolean act = false;

         int setno = p + 1;

         //commit values to shot table
         int the_row = shotTable.row_increment();
         shotTable.putInt(the_row, shot_no, shot_p);
         shotTable.putInt(the_row, shot_line, line); // line == row
         shotTable.putInt(the_row, shot_point, point); // point == column
         shotTable.putInt(the_row, i_of_shots, 1);
         shotTable.putDouble(the_row, shot_x, coord_x);
         shotTable.putDouble(the_row, shot_y, coord_y);
         shotTable.putDouble(the_row, shot_z, coord_z);
         shotTable.putInt(the_row, line_set, setno);
         shotTable.putBool(the_row, live, act);
      }

      shotIDMap = shotTable.createMapID();

      //RECEIVERS - compute values and insert rows
      for (int p = 0; p < receiverCount; p++) {

         // receiver IDs start at 1000
         int recv_p = p + 1000;

         // get row and column number for receiver grid
         int row = p / this.recvsAcross,
             col = p % this.recvsAcross;

         // line and point numbers start at 100
         int line = 100 + row,
             point = 100 + col;

         double coord_x = (col * recvStepX) + recvOriginX,
                coord_y = (row * recvStepY) + recvOriginY;

         double coord_z = 100; // all the points are at the same depth.

         boolean act = false;

         //commit values to receiver table
         int the_row = receiverTable.row_increment();
         receiverTable.putInt(the_row, recv_no, recv_p); // receiver number
         receiverTable.putInt(the_row, recv_line, line); // line == row
         receiverTable.putInt(the_row, recv_point, point); // point == column
         receiverTable.putInt(the_row, i_of_recvs, 1);
         receiverTable.putDouble(the_row, recv_x, coord_x);
         receiverTable.putDouble(the_row, recv_y, coord_y);
         receiverTable.putDouble(the_row, recv_z, coord_z);
         receiverTable.putBool(the_row, active, act);
      }

      receiverIDMap = receiverTable.createMapID();
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   // function:      finds the receivers recorded by the given shot: a rectangular patch of the
   //                receiver grid around the shot position.
   // parameters:
   //    shotID      ID for shot
   // returns:       receiver IDs, or null on failure

   public int[] findReceivers(int shotID){
      try {

      // patch width and height in receivers
      double preGrid = receiversPerShot * (recvStepY / recvStepX);
      recvGridWidth = (int) Math.sqrt(preGrid) ;
      preGrid = receiversPerShot * (recvStepX / recvStepY);
      recvGridHeight = (int) Math.sqrt(preGrid) ;

      int[] recvKeys = new int[ receiversPerShot ];

      // first look up X & Y from shotTable
      int cmpColumnX, cmpColumnY, shotPos = 0, pointX, pointY;
      double shotX, shotY;

      shotPos = shotIDMap.get(shotID);

      cmpColumnX = shotTable.column_indexOfColumn(strings[10]);
      cmpColumnY = shotTable.column_indexOfColumn(strings[46]);
      shotX      = shotTable.getDouble(shotPos, cmpColumnX);
      shotY      = shotTable.getDouble(shotPos, cmpColumnY);

      // receiver grid row (pointY) and column (pointX) at the shot position
      pointY = (int) ((shotY - recvOriginY) / recvStepY);
      pointX = (int) ((shotX - recvOriginX) / recvStepX);

      // row range (X) and column range (Y) of the patch around the shot
      int maxX = pointY + (recvGridHeight / 2),
          maxY = pointX + (recvGridWidth / 2),
          minX = pointY - (recvGridHeight / 2),
          minY = pointX - (recvGridWidth / 2);

      // check to see if we're on a side edge, if we're too close to an edge adjust max/min
      if (maxX >= recvRows) {
         // too close to bottom
         minX = recvRows - recvGridHeight - 1;
         maxX = recvRows - 1;
      }
      if (maxY >= recvsAcross) {
         // too close to right
         minY = recvsAcross - recvGridWidth - 1;
         maxY = recvsAcross - 1;
      }
      if (minX < 0) {
         // too close to top
         minX = 0;
      }
      if (minY < 0) {
         // too close to left
         minY = 0;
      }

      if (receiversPerShot > receiverCount) {
         receiversPerShot = receiverCount;
         recvKeys = new int[ receiversPerShot ];
         recvGridWidth = recvsAcross;
         recvGridHeight = recvRows;
         minY = 0;
         minX = 0;
      }

      // number of receivers already taken from outside the patch
      int outside = 0;
      // fill the patch left to right starting at its top row
      for (int i = 0; i < receiversPerShot; i++) {
         int rowOff = i / recvGridWidth, rowCur = minX + rowOff,
             colOff = i % recvGridWidth, colCur = minY + colOff,
             spotCount = colCur + rowCur * recvsAcross;

         try {
            if (spotCount < 0) {
               throw new Exception(strings[5] + spotCount);
            }
         } catch (Exception e) {
            throw passException(e);
         }

         if (spotCount < receiverCount) {
            recvKeys[i] = spotCount + 1000;
         } else if (minX > 0) {
            // patch runs past the last receiver: take receivers from the row above the patch
            recvKeys[i] = (minY + outside) + (minX - 1) * this.recvsAcross + 1000;
            outside++;
         } else if (minY > 0) {
            // take receivers from the column left of the patch, then from the column right of it
            int row = minX + outside;
            if (row < recvRows) {
               recvKeys[i] = (minY - 1) + row * this.recvsAcross + 1000;
            } else {
               recvKeys[i] = (maxY + 1) + (minX + outside - recvRows) * this.recvsAcross + 1000;
            }
            outside++;
         } else {
            // take receivers from the column right of the patch
            recvKeys[i] = (maxY + 1) + (minX + outside) * this.recvsAcross + 1000;
            outside++;
         }
      }

      return recvKeys;
      } catch(Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   // function:      writes first break picks to a binary file, one 12-byte record per shot-receiver pair
   //                with a positive pick time: shot ID, receiver ID, pick time.
   // parameters:
   //   outBuffer    buffer used to write each record
   //   outFile      channel receiving the records

   public void createBinaryPicks(ByteBuffer outBuffer, FileChannel outFile) throws Exception {
      try {

      // init
      long          pickRead = 0;
      long binBytes = 0, bigD = 0;
      double        offset = 0.0,
                    firstTime_l1 = 0.0,
                    firstTime_l2 = 0.0,
                    firstTime_l3 = 0.0,
                    firstbreak = 0;

      int           shotPos = 0;
      int           s_shotID;
      double        s_shotCoordX, s_shotCoordY;
      double        rcoordX, rcoordY;
      int           sx, sy, rx, ry;
      int           id_of_shots;
      int[]         receivers;

      // all shot rows
      for(shotPos = 0; shotPos < shotTable.row_count(); shotPos++){

         //shots
         id_of_shots = shotTable.column_indexOfColumn(strings[1]);
         sx = shotTable.column_indexOfColumn(strings[32]);
         sy = shotTable.column_indexOfColumn(strings[45]);
         //receivers
         rx = receiverTable.column_indexOfColumn(strings[10]);
         ry = receiverTable.column_indexOfColumn(strings[46]);

         s_shotID = shotTable.getInt(shotPos, id_of_shots);
         s_shotCoordX = shotTable.getDouble(shotPos, sx);
         s_shotCoordY = shotTable.getDouble(shotPos, sy);

         // get receivers recorded by this shot
         receivers = findReceivers(s_shotID);

         for(int receiverKey: receivers)
         {
            int rcvPos = receiverIDMap.get(receiverKey);

            rcoordX = receiverTable.getDouble(rcvPos, rx);
            rcoordY = receiverTable.getDouble(rcvPos, ry);

            //get offset between shot and receiver
            offset = Math.sqrt((s_shotCoordX - rcoordX) * (s_shotCoordX - rcoordX) + (s_shotCoordY - rcoordY) * (s_shotCoordY - rcoordY));

            // direct arrival
            firstbreak = ((1000 * offset) / velocity1);

            firstTime_l1 = 2 * 1000 * thickness1 * (Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1)) / (velocity2 * velocity1) + (1000 * offset) / velocity2;
            firstTime_l2 = 2 * ((1000 * thickness1 * (Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1)) / (velocity3 * velocity1)) + (1000 * thickness2 * (Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2)) / (velocity3 * velocity2))) + 1000 * offset / velocity3;
            firstTime_l3 = 2 * ((1000 * thickness1 * (Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1)) / (velocity4 * velocity1)) + (1000 * thickness2 * (Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2)) / (velocity4 * velocity2)) + (1000 * thickness3 * (Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3)) / (velocity4 * velocity3))) + 1000 * offset / velocity4;

            // earliest of all events
            firstbreak = Math.min(Math.min(firstbreak, firstTime_l1), Math.min(firstTime_l2, firstTime_l3));

            if(firstbreak > 0.0f){
               // 4 bytes x3 is 12 bytes per entry.
               //id, id, f
               outBuffer.putInt(s_shotID);
               outBuffer.putInt(receiverKey);
               outBuffer.putFloat((float) firstbreak);

               if(firstbreak > 1200)
                  pickRead++;

               binBytes++;
               if(binBytes > 5000000){
                  bigD += 5000000;
                  System.out.println(strings[18] + bigD);
                  binBytes -= 5000000;
               }

               outBuffer.flip();
               outFile.write(outBuffer);
               outBuffer.clear();
            }
         }
      }

      System.out.println(strings[4] + pickRead);
      } catch(Exception e) {
         throw e;
      }
   }

   // function:      set layer thicknesses and velocities of the layered model
   // parameters:
   //   trees        model parameters; missing entries use the defaults above
   public void setVelocityModel(ParameterTree trees) {
      try {

      thickness1 = trees.double_get(strings[31], DEFAULT_THICKNESS_1);
      thickness2 = trees.double_get(strings[11], DEFAULT_THICKNESS_2);
      thickness3 = trees.double_get(strings[40], DEFAULT_THICKNESS_3);
      velocity1 = trees.double_get(strings[2], DEFAULT_VELOCITY_1);
      velocity2 = trees.double_get(strings[29], DEFAULT_VELOCITY_2);
      velocity3 = trees.double_get(strings[42], DEFAULT_VELOCITY_3);
      velocity4 = trees.double_get(strings[30], DEFAULT_VELOCITY_4);
      } catch(Exception e) {
         ExceptionMonitor.add(e);
      }
   }


   // function:      function to get shotCount from object
   // example:
   //    shotCount = grid.shotCount()
   public int shotCount() { return shotCount; }

   // function:      function to get shot table from object
   // example:
   //    Table_Abstract shots = grid.getShotTable();
   public Table_Abstract getShotTable() { return shotTable; }

   // function:      function to get receiver table from object
   // example:
   //    Table_Abstract recvs = grid.getReceiverTable();
   public Table_Abstract getReceiverTable() { return receiverTable; }
   private static final String[] strings;
   private static boolean flag;

   public static void setFlag( boolean flag ) {
      SyntheticCreator.flag = flag;
   }
   public static boolean getFlag() {
      return flag;
   }
   public static boolean isUnflagged () {
      if(!getFlag()) return true;
      return false;
   }

   private static Exception passException(Exception paramException) {
      return paramException;
   }

   // decode the string table
   static {
      String[] decoded = new String[52];
      int count = 0;
      setFlag(false);
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u000b';
      int position = -1;
      outer:
      while (true) {
         int seed = 76;
         position++;
         String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
         int stage = -1;
         while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int currentSeed = seed;
            int index = 0;
            while (true) {
               if (charCount <= index) {
                  String value = new String(chars).intern();
                  switch (currentStage) {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                  }
                  seed = 43;
                  position++;
                  chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                  stage = 0;
                  break;
               }
               int key;
               switch (index % 7) {
                  case 0:
                     key = 122;
                     break;
                  case 1:
                     key = 84;
                     break;
                  case 2:
                     key = 72;
                     break;
                  case 3:
                     key = 43;
                     break;
                  case 4:
                     key = 26;
                     break;
                  case 5:
                     key = 79;
                     break;
                  default:
                     key = 105;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
               index++;
            }
         }
      }
      strings = decoded;
   }
}
