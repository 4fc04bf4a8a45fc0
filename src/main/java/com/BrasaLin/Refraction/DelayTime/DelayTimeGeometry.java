package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.HeaderIndexes;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Singleton that calculates delay-time geometry for shot and receiver ensembles.
 *
 * <p>Key implementation points:</p>
 * <ul>
 *   <li>Geometry is iterative: up to six passes of weighted-error accumulation followed by a uniform
 *       offset correction.</li>
 *   <li>Residual-based weighting lowers the influence of badly fit traces during each pass.</li>
 * </ul>
 */
public class DelayTimeGeometry {

    /** Singleton instance. */
    protected static DelayTimeGeometry instance;

    /** Weighted sums used during the residual aggregation stage. */
    protected double []weightedSums = new double[10];

    /** Weight totals used to normalize weighted sums. */
    protected double []weights = new double[10];

    /** Residual scale used by the trace weighting function. */
    protected float normalizationScale = 50.0f;

    /** Cached header indices, refreshed from each processed ensemble. */
    protected HeaderIndexes headerIndices = new HeaderIndexes();

    private static final String [ ] lookupStrings;

    // Decodes the lookup strings used as dictionary, settings and column keys.
    static {
        String [ ] s = new String [ 14 ];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0015';
        int pos = -1;
        outer:
        while (true){
            int key = 4;
            String chunk = data.substring(++pos, Math.min(pos + chunkLength, data.length()));
            int stage = -1;
            while (true){
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; ++k){
                    int mask;
                    switch (k % 7){
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 96;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 40;
                            break;
                        case 4:
                            mask = 14;
                            break;
                        case 5:
                            mask = 65;
                            break;
                        default:
                            mask = 45;
                            break;
                    }

                    chars[k] = (char)(chars[k] ^ (key ^ mask));
                }

                String internedString = new String(chars).intern();
                if (stage == 0){
                    s[count++] = internedString;
                    if ((pos += chunkLength) >= dataLength){
                        lookupStrings = s;
                        instance = null;
                        break outer;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    s[count++] = internedString;
                    if ((pos += chunkLength) < dataLength){
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0005';
                    pos = -1;
                }
                key = 91;
                chunk = data.substring(++pos, Math.min(pos + chunkLength, data.length()));
                stage = 0;
            }
        }
    }

    /** Creates the delay-time geometry engine. */
    protected DelayTimeGeometry(){
    }

    /**
     * Returns the singleton geometry engine.
     *
     * @return the active DelayTimeGeometry instance
     */
    public static DelayTimeGeometry getInstance(){
        try {
            if ( instance == null )
                instance = new DelayTimeGeometry();
            return instance;
        }catch (Exception e){
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Computes ensemble-level geometry for a receiver ensemble.
     *
     * @param updateTable flag indicating whether the core receiver table should be updated
     * @param ensemble the receiver ensemble
     */
    protected void computeReceiverGeometry(boolean updateTable, Ensemble ensemble){
        int pass;
        // state flag steers the pass loop
        int state = DelayTimeCalculator.passState();
        try {
            RefractionContext rc = RefractionContext.getInstance();
            DelayTimeCalculator dtc = rc.getDelayTimeCalculator();
            boolean more = true;
            pass = 0;
            Ensemble.PredictedCoordinates pc = ensemble.predictedCoordinates();
            pc.valid = false;
            pc.ensembleId = Tools_Ensemble.isReceiverEnsemble(ensemble);
            passes:
            while (more && pass < 6) {
                if (pass == 0 || rc.updateEveryPass)
                    dtc.delayModel().update(ensemble);

                boolean firstPass = pass == 0;
                accumulateWeightedErrors(ensemble,  false,  true);
                prepareGeometryErrors(ensemble, firstPass);
                double errorX = 0.0;
                double errorY = 0.0;
                double count = 1.0e-20;
                for (int i = 0; i < ensemble.traceCount(); ++i) {
                    EnsembleTrace t = ensemble.trace(i);
                    EnsembleTrace.GeometryError ge = t.geometryErrorData();
                    more = t.traceOkay();
                    if ( state == 0 )
                        continue passes;

                    if (more && ge.layer >= 1) {
                        errorX += ge.receiverErrorX;
                        errorY += ge.receiverErrorY;
                        count += 1.0;
                    }
                }
                pc.valid = count > 0.5;
                errorX = errorX / count;
                errorY = errorY / count;
                double norm = Math.sqrt(errorX * errorX + errorY * errorY);
                more = norm > 0.5;
                for (int i = 0; i < ensemble.traceCount(); ++i) {
                    EnsembleTrace t = ensemble.trace(i);
                    EnsembleTrace.GeometryError ge = t.geometryErrorData();
                    ge.receiverX += errorX;
                    ge.receiverY += errorY;
                    if ( state == 0 )
                        break;
                }
                pass++;
                if ( state == 0 )
                    break;
            }

            EnsembleTrace t = ensemble.trace(0);
            EnsembleTrace.GeometryError ge = t.geometryErrorData();
            pc.originalX = ensemble.trace(0).header().getDouble(this.headerIndices.receiverX);
            pc.originalY = ensemble.trace(0).header().getDouble(this.headerIndices.receiverY);
            pc.shiftX = ge.receiverX - pc.originalX;
            pc.shiftY = ge.receiverY - pc.originalY;
            if (updateTable && pc.valid){
                Table_Abstract table = rc.receiverTable();
                double distance = Math.sqrt(pc.shiftX * pc.shiftX + pc.shiftY * pc.shiftY + 0.01);
                double angle = Math.atan2(pc.shiftY, pc.shiftX);
                final String resetSection = lookupStrings[1];
                final String resetKey = lookupStrings[9];
                rc.getDatabase().setDouble(resetSection, resetKey, 0.0);
                final String clearSection = lookupStrings[2];
                final String clearKey = lookupStrings[11];
                rc.getDatabase().setDouble(clearSection, clearKey, 0.0);
                final String shiftSection = lookupStrings[2];
                final String shiftKey = lookupStrings[6];
                final int shiftId = pc.ensembleId;
                rc.getDatabase().updateDoubleValue(shiftSection, shiftKey, shiftId, distance);
                final String angleSection = lookupStrings[2];
                final String angleKey = lookupStrings[10];
                final int angleId = pc.ensembleId;
                rc.getDatabase().updateDoubleValue(angleSection, angleKey, angleId, angle);
                final String shiftColumnName = lookupStrings[6];
                if (!table.column_exists(shiftColumnName))
                    table.column_append(shiftColumnName, DataType.Double);

                final String angleColumnName = lookupStrings[10];
                if (!table.column_exists(angleColumnName))
                    table.column_append(angleColumnName, DataType.Double);

                final String shiftLookup = lookupStrings[6];
                int shiftColumn = table.column_indexOfColumn(shiftLookup);
                final String angleLookup = lookupStrings[10];
                int angleColumn = table.column_indexOfColumn(angleLookup);
                int row = rc.receiverIndexMap().get(pc.ensembleId);
                table.putDouble(row, angleColumn,  angle);
                table.putDouble(row, shiftColumn, distance);
            }
        }catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes ensemble-level geometry for a shot ensemble.
     *
     * <p>When {@code updateTable} is true, solved source offsets are written back into the core shot table
     * using the shot row of the ensemble.</p>
     *
     * @param updateTable flag indicating whether the core shot table should be updated
     * @param ensemble the shot ensemble
     */
    protected void computeShotGeometry(boolean updateTable, Ensemble ensemble){
        int pass;
        // state flag steers the pass loop
        int state = DelayTimeCalculator.passState();
        try {
            RefractionContext rc = RefractionContext.getInstance();
            DelayTimeCalculator dtc = rc.getDelayTimeCalculator();
            boolean more = true;
            pass = 0;
            Ensemble.PredictedCoordinates pc = ensemble.predictedCoordinates();
            pc.valid = false;
            pc.ensembleId = Tools_Ensemble.isShotEnsemble(ensemble);
            passes:
            while (more && pass < 6) {
                if (pass == 0 || rc.updateEveryPass)
                    dtc.delayModel().update(ensemble);

                boolean firstPass = pass == 0;
                accumulateWeightedErrors(ensemble,  true,  false);
                prepareGeometryErrors(ensemble, firstPass);
                double errorX = 0.0;
                double errorY = 0.0;
                double count = 1.0e-20;
                for (int i = 0; i < ensemble.traceCount(); ++i) {
                    EnsembleTrace t = ensemble.trace(i);
                    EnsembleTrace.GeometryError ge = t.geometryErrorData();
                    more = t.traceOkay();
                    if ( state == 0 )
                        continue passes;

                    if (more && ge.layer >= 1) {
                        errorX += ge.shotErrorX;
                        errorY += ge.shotErrorY;
                        count += 1.0;
                    }
                }
                pc.valid = count > 0.5;
                errorX = errorX / count;
                errorY = errorY / count;
                double norm = Math.sqrt(errorX * errorX + errorY * errorY);
                more = norm > 0.5;
                for (int i = 0; i < ensemble.traceCount(); ++i) {
                    EnsembleTrace t = ensemble.trace(i);
                    EnsembleTrace.GeometryError ge = t.geometryErrorData();
                    ge.shotX += errorX;
                    ge.shotY += errorY;
                    if ( state == 0 )
                        break;
                }
                pass++;
                if ( state == 0 )
                    break;
            }

            EnsembleTrace t = ensemble.trace(0);
            EnsembleTrace.GeometryError ge = t.geometryErrorData();
            pc.originalX = ensemble.trace(0).header().getDouble(this.headerIndices.shotX);
            pc.originalY = ensemble.trace(0).header().getDouble(this.headerIndices.shotY);
            pc.shiftX = ge.shotX - pc.originalX;
            pc.shiftY = ge.shotY - pc.originalY;
            if (updateTable && pc.valid){
                Table_Abstract table = rc.shotTable();
                double distance = Math.sqrt(pc.shiftX * pc.shiftX + pc.shiftY * pc.shiftY + 0.01);
                double angle = Math.atan2(pc.shiftY, pc.shiftX);
                final String resetSection = lookupStrings[8];
                final String resetKey = lookupStrings[6];
                rc.getDatabase().setDouble(resetSection, resetKey, 0.0);
                final String clearSection = lookupStrings[8];
                final String clearKey = lookupStrings[10];
                rc.getDatabase().setDouble(clearSection, clearKey, 0.0);
                final String shiftSection = lookupStrings[8];
                final String shiftKey = lookupStrings[6];
                final int shiftId = pc.ensembleId;
                rc.getDatabase().updateDoubleValue(shiftSection, shiftKey, shiftId, distance);
                final String angleSection = lookupStrings[8];
                final String angleKey = lookupStrings[10];
                final int angleId = pc.ensembleId;
                rc.getDatabase().updateDoubleValue(angleSection, angleKey, angleId, angle);
                final String shiftColumnName = lookupStrings[6];
                if (!table.column_exists(shiftColumnName))
                    table.column_append(shiftColumnName, DataType.Double);

                final String angleColumnName = lookupStrings[10];
                if (!table.column_exists(angleColumnName))
                    table.column_append(angleColumnName, DataType.Double);

                final String shiftLookup = lookupStrings[6];
                int shiftColumn = table.column_indexOfColumn(shiftLookup);
                final String angleLookup = lookupStrings[10];
                int angleColumn = table.column_indexOfColumn(angleLookup);
                int row = rc.shotIndexMap().get(pc.ensembleId);
                table.putDouble(row, angleColumn,  angle );
                table.putDouble(row, shiftColumn, distance );
            }
        }catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Prepares geometry errors for one ensemble, including positions, pick times and per-layer delay
     * times, then solves shot and/or receiver geometry.
     *
     * @param updateTable flag indicating whether the core shot or receiver table should be updated
     * @param ensemble the ensemble to process
     * @param pickEntry the dictionary entry holding the pick times
     */
    public void processEnsemble(boolean updateTable, Ensemble ensemble, String pickEntry) {
        int traceIndex;
        int state = DelayTimeCalculator.traceState();
        try {
            long start = System.currentTimeMillis();
            this.headerIndices.refresh(ensemble);
            String checkGroup = lookupStrings[7];
            if (!ensemble.dictionary().containsEntry(checkGroup, pickEntry))
                return;

            final String pickGroup = lookupStrings[12];
            this.headerIndices.pickTime = ensemble.dictionary().getEntryIndex(pickGroup, pickEntry);
            traceIndex = 0;
            boolean allTraces = true;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace t = ensemble.trace(traceIndex);
                Column_Abstract header = t.header();
                EnsembleTrace.GeometryError ge = t.geometryErrorData();
                ge.clear();
                ge.shotX = header.getDouble(this.headerIndices.shotX);
                ge.shotY = header.getDouble(this.headerIndices.shotY);
                ge.receiverX = header.getDouble(this.headerIndices.receiverX);
                ge.receiverY = header.getDouble(this.headerIndices.receiverY);
                ge.pickTime = header.getFloat(this.headerIndices.pickTime);
                if ( state != 0 ) {
                    allTraces = false;
                    break;
                }

                for (int i = 0; i < 10; ++i) {
                    int ind = this.headerIndices.receiverDelays[i];
                    if (ind >= 0)
                        ge.receiverDelays[i] = header.getFloat(this.headerIndices.receiverDelays[i]);
                    else
                        ge.receiverDelays[i] = 0.0f;

                    ind = this.headerIndices.shotDelays[i];
                    if (ind >= 0)
                        ge.shotDelays[i] = header.getFloat(this.headerIndices.shotDelays[i]);
                    else
                        ge.shotDelays[i] = 0.0f;
                }

                ge.prepOffAz();
                traceIndex++;
            }
            int shotEnsemble = allTraces ? Tools_Ensemble.isShotEnsemble(ensemble) : 0;
            if (shotEnsemble >= 1)
                computeShotGeometry(updateTable,  ensemble);

            int receiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble);
            if (receiverEnsemble >= 1)
                computeReceiverGeometry(updateTable,  ensemble);

            long elapsed = System.currentTimeMillis() - start;
        }catch (Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes per-trace shot and receiver position errors from the current delay-time residuals.
     *
     * @param ensemble the ensemble to process
     * @param storeStart when true, the computed errors are also stored as the starting errors
     * @return the number of traces with a usable pick
     */
    protected int prepareGeometryErrors(Ensemble ensemble, boolean storeStart) {
        int state = DelayTimeCalculator.traceState();
        try {
            RefractionContext rc = RefractionContext.getInstance();
            DelayTimeCalculator dtc = rc.getDelayTimeCalculator();
            int result = 0;
            if (ensemble == null)
                return result;

            int refractorCount = dtc.delayModel().size();
            if (refractorCount < 1)
                return result;

            DelayMode.getInstance().prepare(ensemble);
            final String delayGroup = lookupStrings[4];
            final String delayEntry = lookupStrings[13];
            final int delayIndex = ensemble.dictionary().getEntryIndex(delayGroup, delayEntry);
            DelayValueMode.getInstance().prepare(ensemble);
            final String valueGroup = lookupStrings[12];
            final String valueEntry = lookupStrings[5];
            final int valueIndex = ensemble.dictionary().getEntryIndex(valueGroup, valueEntry);
            ensemble.prepDelayTimeAnalysisIndices();
            for (int i = 0; i < ensemble.traceCount(); ++i) {
                EnsembleTrace t = ensemble.trace(i);
                Column_Abstract header = t.header();
                EnsembleTrace.GeometryError ge = t.geometryErrorData();
                ge.clear();
                if ( state != 0 )
                    return storeStart ? 1 : 0;

                if (storeStart) {
                    ge.startShotErrorX = 0.0;
                    ge.startShotErrorY = 0.0;
                    ge.startReceiverErrorX = 0.0;
                    ge.startReceiverErrorY = 0.0;
                }
                int layer = ge.layer;
                float time = ge.pickTime;
                if (layer < 1 || !(time > 0.1f))
                    continue;

                double dx = ge.receiverX - ge.shotX;
                double dy = ge.receiverY - ge.shotY;
                float distance = (float)Math.sqrt(dx * dx + dy * dy + 1.0e-40);
                float receiverVelocity = header.getFloat(ensemble.receiverVelocityIndices[layer]);
                float shotVelocity = header.getFloat(ensemble.shotVelocityIndices[layer]);
                float meanVelocity = 0.5f * (receiverVelocity + shotVelocity);
                float travelTime = 1000.0f * distance / meanVelocity;
                float shotDelay = ge.shotDelays[layer];
                float receiverDelay = ge.receiverDelays[layer];
                float delayOffset = ensemble.trace(i).header().getFloat(delayIndex);
                float valueOffset = ensemble.trace(i).header().getFloat(valueIndex);
                time = time + delayOffset + valueOffset;
                float residual = time - (travelTime + shotDelay + receiverDelay);
                float azimuth = header.getFloat(this.headerIndices.azimuth);
                double shotShift = 1.0e-3 * residual * shotVelocity;
                ge.shotErrorX = 0.0 - shotShift * Math.cos(azimuth);
                ge.shotErrorY = 0.0 - shotShift * Math.sin(azimuth);
                double receiverShift = 1.0e-3 * residual * receiverVelocity;
                ge.receiverErrorX = receiverShift * Math.cos(azimuth);
                ge.receiverErrorY = receiverShift * Math.sin(azimuth);
                if (storeStart) {
                    ge.startShotErrorX = ge.shotErrorX;
                    ge.startShotErrorY = ge.shotErrorY;
                    ge.startReceiverErrorX = ge.receiverErrorX;
                    ge.startReceiverErrorY = ge.receiverErrorY;
                }
                result++;
            }

            return result;
        }catch (Exception e){
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /**
     * Accumulates weighted delay residuals per layer and stores the resulting delay estimates on every
     * trace.
     *
     * <p>For each trace, the weighting depends on residual magnitude so badly fit traces do not dominate
     * the estimate.</p>
     *
     * @param ensemble the ensemble to process
     * @param shotMode true if shot delays are estimated, false if receiver delays are estimated
     * @param receiverMode cleared when {@code shotMode} is true
     * @return 0
     */
    protected int accumulateWeightedErrors(Ensemble ensemble, boolean shotMode, boolean receiverMode) {
        int state = DelayTimeCalculator.traceState();
        try {
            if (shotMode)
                receiverMode = false;

            RefractionContext rc = RefractionContext.getInstance();
            DelayTimeCalculator dtc = rc.getDelayTimeCalculator();
            int result = 0;
            if (ensemble == null)
                return result;

            int refractorCount = dtc.delayModel().size();
            if (refractorCount < 1)
                return result;

            for (int i = 0; i < this.weightedSums.length; ++i) {
                this.weightedSums[i] = 0.0;
                this.weights[i] = 1.0e-40;
            }
            DelayMode.getInstance().prepare(ensemble);
            EnsembleHeaderDictionary ehd = ensemble.dictionary();
            final String offsetGroup = lookupStrings[8];
            final String offsetEntry = lookupStrings[3];
            int offsetIndex = ehd.getEntryIndex(offsetGroup, offsetEntry);
            DelayValueMode.getInstance().prepare(ensemble);
            ehd = ensemble.dictionary();
            final String valueGroup = lookupStrings[12];
            final String valueEntry = lookupStrings[0];
            int delayType = ehd.getEntryIndex(valueGroup, valueEntry);
            ensemble.prepDelayTimeAnalysisIndices();
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                EnsembleTrace.GeometryError ge = ensemble.trace(traceIndex).geometryErrorData();
                Column_Abstract header = ensemble.trace(traceIndex).header();
                int layer = ge.layer;
                float time = ge.pickTime;
                if (layer < 1 || !(time > 0.1f))
                    continue;

                double dx = ge.receiverX - ge.shotX;
                double dy = ge.receiverY - ge.shotY;
                float distance = (float)Math.sqrt(dx * dx + dy * dy + 1.0e-40);
                float receiverVelocity = header.getFloat(ensemble.receiverVelocityIndices[layer]);
                float shotVelocity = header.getFloat(ensemble.shotVelocityIndices[layer]);
                float meanVelocity = 0.5f * (receiverVelocity + shotVelocity);
                float travelTime = 1000.0f * distance / meanVelocity;
                float shotDelay = ge.shotDelays[layer];
                float receiverDelay = ge.receiverDelays[layer];
                float shos = ensemble.trace(traceIndex).header().getFloat(delayType);
                float shs = ensemble.trace(traceIndex).header().getFloat(offsetIndex);
                time = time + shs + shos;
                float residual = time - (travelTime + shotDelay + receiverDelay);
                float scaledResidual = Math.abs(residual) / this.normalizationScale;
                double w = 1.0 / (1.0 + scaledResidual * scaledResidual);
                float delay = 0.0f;
                if (shotMode) {
                    delay = time - travelTime - receiverDelay;
                    if (state != 0)
                        delay = time - travelTime - shotDelay;
                } else {
                    delay = time - travelTime - shotDelay;
                }
                delay = Math.max(delay, 0.0f);
                this.weightedSums[layer] += delay * w;
                this.weights[layer] += w;
            }
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                EnsembleTrace.GeometryError ge = ensemble.trace(traceIndex).geometryErrorData();
                if (state != 0)
                    return shotMode ? 1 : 0;

                if (shotMode) {
                    for (int layer = 0; layer < this.weightedSums.length; ++layer) {
                        ge.shotDelays[layer] = (float)(this.weightedSums[layer] / this.weights[layer]);
                        ge.shotDelays[layer] = Math.max(ge.shotDelays[layer], 0.0f);
                    }
                } else {
                    for (int layer = 0; layer < this.weightedSums.length; ++layer) {
                        ge.receiverDelays[layer] = (float)(this.weightedSums[layer] / this.weights[layer]);
                        ge.receiverDelays[layer] = Math.max(ge.receiverDelays[layer], 0.0f);
                    }
                }
            }
            return result;
        }catch (Exception e){
            ExceptionMonitor.add(e);
            return 0;
        }
    }
}
