package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class ShotTimeCorrectionWidget extends DelayTimeBase
        implements FrameContent {

    private static final String[] strings;

	// Decodes the packed string table
	static {
		String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;

        outer: while (true) {
            int seed = 88;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;

                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = 'K';
                                position = -1;
                                break;
                        }
                        seed = 50;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }

                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 77;
							break;
                        case 1:
                            key = 125;
							break;
                        case 2:
                            key = 76;
							break;
                        case 3:
                            key = 125;
							break;
                        case 4:
                            key = 4;
							break;
                        case 5:
                            key = 84;
							break;
                        default:
                            key = 5;
							break;
                    }

                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }

    @Override
    public String getFrameTitle() {return strings[11];}

    @Override
    public String getFrameToolTip() {return strings[8];}

    @Override
    public String getFrameDescription() {return strings[2];}

    @Override
    public boolean isFrameEnabled() {return true;}

    public ShotTimeCorrectionWidget() {
        super(3000);
        try {
            RefractionContext context = RefractionContext.getInstance();
            context.ensureColumn(strings[1], 0.0);
            context.ensureColumn(strings[1], 0.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void applyShotStatics() {
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }

            RefractionContext context = RefractionContext.getInstance();
            context.ensureColumn(strings[1], 0.0);
            context.ensureColumn(strings[1], 0.0);

            int modelledIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[10]);
            int offsetIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[1]);

            HashMap_Integer shotMap = context.shotIndexMap();
            Table_Abstract shotTable = context.shotTable();
            int dataTimeIndex = shotTable.column_indexOfColumn(strings[1]);
            double factor = 0.01 * Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0);
            
            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int row = shotMap.get(trace.ensembleNumber);
                double modelledTime = trace.header().getDouble(modelledIndex);
                double offset = trace.header().getDouble(offsetIndex);
                if (modelledTime > -3000.0 && modelledTime < 3000.0) {
                    double correctedTime = offset + modelledTime * factor;
                    shotTable.putDouble(row, dataTimeIndex, correctedTime);
                    getDatabase().updateDoubleValue(strings[12], strings[1], trace.ensembleNumber, correctedTime);
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void applyReceiverStatics() {
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }

            RefractionContext context = RefractionContext.getInstance();
            context.ensureColumn(strings[5], 0.0);
            context.ensureColumn(strings[1], 0.0);

            int modelledIndex = ensemble.dictionary().getEntryIndex(strings[0], strings[6]);
            int offsetIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[1]);

            HashMap_Integer receiverMap = context.receiverIndexMap();
            Table_Abstract receiverTable = context.receiverTable();
            int dataTimeIndex = receiverTable.column_indexOfColumn(strings[1]);
            double factor = 0.01 * Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0);
            
            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int row = receiverMap.get(trace.ensembleNumber);
                double modelledTime = trace.header().getDouble(modelledIndex);
                double offset = trace.header().getDouble(offsetIndex);
                if (modelledTime > -3000.0 && modelledTime < 3000.0) {
                    double correctedTime = offset + modelledTime * factor;
                    receiverTable.putDouble(row, dataTimeIndex, correctedTime);
                    getDatabase().updateDoubleValue(strings[9], strings[1], trace.ensembleNumber, correctedTime);
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
