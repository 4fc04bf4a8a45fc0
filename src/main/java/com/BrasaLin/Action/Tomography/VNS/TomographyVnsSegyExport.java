package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import lombok.val;

public class TomographyVnsSegyExport extends ActionBase {
	public double[] cornerX = new double[3];
	public double[] cornerY = new double[3];
	public int[] inlineRange = new int[3];
	public int[] crosslineRange = new int[3];
	public double maxDepth = 0;
	public double minDepth = 0;
	public double depthStep = 25.0;
	public String outputFileName = "";
	public boolean outputVelocity = false;
	public boolean outputTimes = false;
	public boolean useInlineSweep = false;
	public boolean useCornerGrid = false;

	public TomographyVnsSegyExport() {
		enabled = true;
		title = STRINGS[5];
		modifiesProject = false;
		bufferSize = 512;
	}

	@Override
	protected void initialize() {
	}

	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
			if (useInlineSweep)
				return exportInlineSweep(monitor);
			if (useCornerGrid)
				return exportCornerGrid(monitor);

			val context_ = RefractionContext.getInstance();
			val worker_ = context_.worker();

			float[][][] v;
			float[][][] t;
			float[][] e;
			float[] z;
			float[] d;

			int outputSampleCount = (int) (1.5 + (maxDepth - minDepth) / depthStep);

			val segyOut = new Segy_Exporter();
			segyOut.setUnits(context_.units_feet());
			segyOut.fileName = outputFileName;
			segyOut.sampleInterval = (float) depthStep;
			segyOut.sampleCount = outputSampleCount;
			segyOut.scaleFactor = 1.0f;

			float[] outputSample = new float[outputSampleCount];

			// dictionary entry
			int xIdx, yIdx, inlineIdx, crosslineIdx, elevIdx, sampleCountIdx, sampleStepIdx, i;
			int ensembleIndex, traceIndex;

			segyOut.dictionary = new Segy_Dictionary();

			segyOut.dictionary.addEntry(STRINGS[15], STRINGS[16], DataType.Int, DataType.Int,
			                                      208, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[14], DataType.Int,
			                                      DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[17], DataType.Int, DataType.Int,
			                                      200, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[9], DataType.Int, DataType.Int,
			                                      204, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[6], DataType.Int, DataType.Int,
			                                      228, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[3], DataType.Short, DataType.Short,
			                                      116, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[1], DataType.Short, DataType.Short,
			                                      114, Segy_Dictionary.Modification.None, 1);
			segyOut.prepareFile();

			v = worker_.slownessGrid();
			t = worker_.timeGrid();
			e = worker_.elevations();
			z = worker_.depths();
			d = new float[z.length];

			val sites_ = context_.grid3D();

			for (ensembleIndex = 0; ensembleIndex < worker_.ensembleCount(); ensembleIndex++) {
				percentDone = (100. * ensembleIndex / worker_.ensembleCount());
				monitor.setPercentDone(percentDone);
				Ensemble shotpoint_ = new Ensemble();
				xIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[18], DataType.Int);
				yIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[8], DataType.Int);
				inlineIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[4], DataType.Int);
				crosslineIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[11],
				                                                        DataType.Int);
				elevIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[12], DataType.Float);
				sampleCountIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[0],
				                                                          DataType.Short);
				sampleStepIdx = shotpoint_.dictionary().addEntry(STRINGS[2], STRINGS[7],
				                                                         DataType.Short);
				for (traceIndex = 0; traceIndex < worker_.traceCount(); traceIndex++) {
					EnsembleTrace trace_ = shotpoint_.addTrace();
					worker_.select(ensembleIndex, traceIndex);
					val depth0 = e[ensembleIndex][traceIndex];
					for (i = 0; i < z.length; i++)
						d[i] = (float) (depth0 - z[i]);

					trace_.header().putInt(xIdx,
					                                           sites_.inlineIndexAt(worker_.worldX, worker_.worldY));
					trace_.header().putInt(yIdx,
					                                           sites_.crosslineIndexAt(worker_.worldX, worker_.worldY));
					trace_.header().putDouble(inlineIdx, worker_.worldX);
					trace_.header().putDouble(crosslineIdx, worker_.worldY);
					trace_.header().putDouble(elevIdx, depth0);
					trace_.header().putInt(sampleCountIdx,
					                                           (int) depthStep);
					trace_.header().putInt(sampleStepIdx, outputSampleCount);
					if (outputTimes) {
						val times_ = t[ensembleIndex][traceIndex];
						for (i = 0; i < outputSampleCount; i++) {
							float z_ = (float) (maxDepth - i * depthStep);
							outputSample[i] = interpolateFloat(d, times_, z_);
						}
						val frame_ = trace_.data();
						frame_.setSampleInterval((float) depthStep);
						frame_.insertArray(outputSample, outputSampleCount);
					}
					if (outputVelocity) {
						val vel_ = v[ensembleIndex][traceIndex];
						for (i = 0; i < outputSampleCount; i++) {
							float z_ = (float) (maxDepth - i * depthStep);
							outputSample[i] = 1000f / interpolateFloat(d, vel_, z_);
						}
						val frame_ = trace_.data();
						frame_.setSampleInterval((float) depthStep);
						frame_.insertArray(outputSample, outputSampleCount);
					}
				}

				segyOut.appendEnsemble(shotpoint_, false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	/**
	 * Generates velocity function traces at inlines/crosslines that fall within the Current RefractionContext grid
	 * Parameters affect frame header contents and output velocity/travel time traces.
	 *
	 * @param monitor progress indicator
	 * @return success
	 */
	public boolean exportInlineSweep(IProgressMonitor monitor) {
		try {
			val context_ = RefractionContext.getInstance();
			float[] z;
			var i = 0;
			var inlineStep = 1;
			var crosslineStep = 1;
			var elevationIndex = 0;

			val grid_ = context_.grid3D();
			val inlineMin_ = grid_.inlineMin();
			val crosslineMin_ = grid_.crosslineMin();
			val crosslineCount = grid_.numCrossline();

			val worker_ = context_.worker();

			int outputSampleCount = (int) (1.5 + (maxDepth - minDepth) / depthStep);

			val segyOut = new Segy_Exporter();
			segyOut.setUnits(context_.units_feet());
			segyOut.fileName = outputFileName;
			segyOut.sampleInterval = (float) depthStep;
			segyOut.sampleCount = outputSampleCount;
			segyOut.scaleFactor = 1.0f;

			float[] outputSample = new float[outputSampleCount];

			// dictionary entry
			int xIdx, yIdx, inlineIdx, crosslineIdx, traceNumberIdx, elevIdx, sampleCountIdx, sampleStepIdx;

			segyOut.dictionary = new Segy_Dictionary();

			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[18], DataType.Int, DataType.Int,
			                                      208, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[8], DataType.Int, DataType.Int,
			                                      212, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[13],DataType.Int, DataType.Int, 20,
			                                      Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[4], DataType.Int, DataType.Int,
			                                      200, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[11], DataType.Int, DataType.Int,
			                                      204, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[12], DataType.Int, DataType.Int,
			                                      228, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[0], DataType.Short, DataType.Short,
			                                      116, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[7], DataType.Short, DataType.Short,
			                                      114, Segy_Dictionary.Modification.None, 1);
			segyOut.prepareFile();

			z = worker_.depths();

			val depthCount = z.length;

			var depth0 = new float[depthCount];

			for (int inlineIndex = grid_.inlineMin(); inlineIndex <= grid_.inlineMax(); inlineIndex++) {
				percentDone = (100. * (inlineIndex - grid_.inlineMin()) / grid_.numInline());
				monitor.setPercentDone(percentDone);
				Ensemble shotpoint = new Ensemble();
				inlineIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[18], DataType.Int);
				crosslineIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[8], DataType.Int);
				traceNumberIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[10], DataType.Int);
				xIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[4], DataType.Int);
				yIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[11], DataType.Int);
				elevIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[12], DataType.Float);
				sampleCountIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[0], DataType.Short);
				sampleStepIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[7], DataType.Short);
				for (int crosslineIndex = grid_.crosslineMin(); crosslineIndex <= grid_.crosslineMax();
				     crosslineIndex++) {
					EnsembleTrace trace_ = shotpoint.addTrace();
					elevationIndex = 1 + (inlineIndex - inlineMin_) / inlineStep * crosslineCount
							+ (crosslineIndex - crosslineMin_) / crosslineStep;

					val wx_ = grid_.getWorldX(inlineIndex, crosslineIndex);
					val wy_ = grid_.getWorldY(inlineIndex, crosslineIndex);
					worker_.locate(wx_, wy_, true, true, true, true);
					depth0 = worker_.resultSlowness;
					trace_.header().putDouble(xIdx, worker_.worldX);
					trace_.header().putDouble(yIdx, worker_.worldY);
					trace_.header().putInt(inlineIdx, inlineIndex);
					trace_.header().putInt(crosslineIdx, crosslineIndex);
					trace_.header().putInt(traceNumberIdx, elevationIndex);
					trace_.header().putDouble(elevIdx, depth0[0]);
					trace_.header().putInt(sampleCountIdx, (int) depthStep);
					trace_.header().putInt(sampleStepIdx, outputSampleCount);
					if (outputTimes) {
						val times_ = worker_.timeCurveBack;
						for (i = 0; i < outputSampleCount; i++) {
							float z_ = (float) (maxDepth - i * depthStep);
							outputSample[i] = interpolateFloat(depth0, times_, z_);
						}
						val frame_ = trace_.data();
						frame_.setSampleInterval((float) depthStep);
						frame_.insertArray(outputSample, outputSampleCount);
					}
					if (outputVelocity) {
						val vel_ = worker_.slownessCurveBack;
						for (i = 0; i < outputSampleCount; i++) {
							float z_ = (float) (maxDepth - i * depthStep);
							outputSample[i] = 1000f / interpolateFloat(depth0, vel_, z_);
						}
						val frame_ = trace_.data();
						frame_.setSampleInterval((float) depthStep);
						frame_.insertArray(outputSample, outputSampleCount);
					}
				}

				segyOut.appendEnsemble(shotpoint, false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	/**
	 * Generates velocity function traces inlines/crosslines which fall between then current corners.
	 * Parameters affect frame header contents and output velocity/travel time traces.
	 *
	 * @param monitor progress indicator
	 * @return success
	 */
	public boolean exportCornerGrid(IProgressMonitor monitor) {
		try {
			val context_ = RefractionContext.getInstance();
			float[] z;

			var i = 0;

			var crosslineLength = crosslineRange[1] - crosslineRange[0];
			if (crosslineLength <= 1)
				return false;
			var crosslineXStep = (cornerX[1] - cornerX[0]) / crosslineLength;
			var crosslineYStep = (cornerY[1] - cornerY[0]) / crosslineLength;

			var inlineLength = inlineRange[2] - inlineRange[0];
			if (inlineLength <= 1)
				return false;
			var inlineXStep = (cornerX[2] - cornerX[0]) / inlineLength;
			var inlineYStep = (cornerY[2] - cornerY[0]) / inlineLength;

			val worker_ = context_.worker();

			int outputSampleCount = (int) (1.5 + (maxDepth - minDepth) / depthStep);

			val segyOut = new Segy_Exporter();
			segyOut.setUnits(context_.units_feet());
			segyOut.fileName = outputFileName;
			segyOut.sampleInterval = (float) depthStep;
			segyOut.sampleCount = outputSampleCount;
			segyOut.scaleFactor = 1.0f;

			float[] outputSample = new float[outputSampleCount];

			// dictionary entry
			int xIdx, yIdx, inlineIdx, crosslineIdx, traceNumberIdx, elevIdx, sampleCountIdx, sampleStepIdx;

			segyOut.dictionary = new Segy_Dictionary();

			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[18], DataType.Int, DataType.Int,
			                                      208, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[8], DataType.Int, DataType.Int,
			                                      212, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[10],DataType.Int, DataType.Int, 20,
			                                      Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[4], DataType.Int, DataType.Int,
			                                      200, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[11], DataType.Int, DataType.Int,
			                                      204, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[12], DataType.Int, DataType.Int,
			                                      228, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[0], DataType.Short, DataType.Short,
			                                      116, Segy_Dictionary.Modification.None, 1);
			segyOut.dictionary.addEntry(STRINGS[2], STRINGS[7], DataType.Short, DataType.Short,
			                                      114, Segy_Dictionary.Modification.None, 1);
			segyOut.prepareFile();

			z = worker_.depths();

			val depthCount = z.length;
			var depth0 = new float[depthCount];

			for (int inlineStart = inlineRange[0]; inlineStart <= inlineRange[2]; inlineStart++) {
				double worldbase_x = cornerX[0] + (inlineStart - inlineRange[0]) * inlineXStep;
				double worldbase_y = cornerY[0] + (inlineStart - inlineRange[0]) * inlineYStep;
				percentDone = (100. * (inlineStart - inlineRange[0]) / inlineLength);
				monitor.setPercentDone(percentDone);
				Ensemble shotpoint = new Ensemble();
				inlineIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[18], DataType.Int);
				crosslineIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[8], DataType.Int);
				traceNumberIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[10], DataType.Int);
				xIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[4], DataType.Int);
				yIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[11], DataType.Int);
				elevIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[12], DataType.Float);
				sampleCountIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[0], DataType.Short);
				sampleStepIdx = shotpoint.dictionary().addEntry(STRINGS[2], STRINGS[7], DataType.Short);
				for (int crosslineStart = crosslineRange[0]; crosslineStart <= crosslineRange[1]; crosslineStart++) {
					val trace_ = shotpoint.addTrace();
					var location = (inlineStart - inlineRange[0]) * (crosslineLength + 1) + (crosslineStart
							- crosslineRange[0]) + 1;
					double world_x = worldbase_x + (crosslineStart - crosslineRange[0]) * crosslineXStep;
					double world_y = worldbase_y + (crosslineStart - crosslineRange[0]) * crosslineYStep;
					worker_.locate(world_x, world_y, true, true, true, true);
					depth0 = worker_.resultSlowness;
					trace_.header().putDouble(xIdx, worker_.worldX);
					trace_.header().putDouble(yIdx, worker_.worldY);
					trace_.header().putInt(inlineIdx, inlineStart);
					trace_.header().putInt(crosslineIdx, crosslineStart);
					trace_.header().putInt(traceNumberIdx, location);
					trace_.header().putDouble(elevIdx, depth0[0]);
					trace_.header().putInt(sampleCountIdx, (int) depthStep);
					trace_.header().putInt(sampleStepIdx, outputSampleCount);
					if (outputTimes) {
						var times_ = worker_.timeCurveBack;
						for (i = 0; i < outputSampleCount; i++) {
							float z_ = (float) (maxDepth - i * depthStep);
							outputSample[i] = interpolateFloat(depth0, times_, z_);
						}
						var frame_ = trace_.data();
						frame_.setSampleInterval((float) depthStep);
						frame_.insertArray(outputSample, outputSampleCount);
					}
					if (outputVelocity) {
						var vel_ = worker_.slownessCurveBack;
						for (i = 0; i < outputSampleCount; i++) {
							float z_ = (float) (maxDepth - i * depthStep);
							outputSample[i] = 1000f / interpolateFloat(depth0, vel_, z_);
						}
						var frame_ = trace_.data();
						frame_.setSampleInterval((float) depthStep);
						frame_.insertArray(outputSample, outputSampleCount);
					}
				}

				segyOut.appendEnsemble(shotpoint, false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	// known0 is expected in descending order; values outside its range clamp to the end values of known1
	protected float interpolateFloat(float[] known0, float[] known1, float queryFrom0to1) {
		try {
			val knownCount0 = known0.length;
			if (queryFrom0to1 >= known0[0])
				return known1[0];
			if (queryFrom0to1 <= known0[knownCount0 - 1])
				return known1[knownCount0 - 1];
			int knownIndex = 0;
			while (knownIndex < knownCount0 - 1) {
				if (!(queryFrom0to1 <= known0[knownIndex]) || !(queryFrom0to1 >= known0[knownIndex + 1])) {
					knownIndex++;
					continue;
				} else break;
			}
			knownIndex++;
			if (knownIndex >= knownCount0)
				return known1[knownCount0 - 1];
			float depthWeight = (known0[knownIndex - 1] - queryFrom0to1)
					/ (known0[knownIndex - 1] - known0[knownIndex]);
			return (1f - depthWeight) * known1[knownIndex - 1] + depthWeight * known1[knownIndex];
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return known1[0];
	}

	protected double interpolateDouble(double[] known0, double[] known1, float queryFrom0to1) {
		try {
			val knownCount0 = known0.length;
			if (queryFrom0to1 >= known0[0])
				return known1[0];
			if (queryFrom0to1 <= known0[knownCount0 - 1])
				return known1[knownCount0 - 1];
			int knownIndex = 0;
			while (knownIndex < knownCount0 - 1) {
				if (!(queryFrom0to1 <= known0[knownIndex]) || !(queryFrom0to1 >= known0[knownIndex + 1])) {
					knownIndex++;
					continue;
				} else break;
			}
			knownIndex++;
			if (knownIndex >= knownCount0)
				return known1[knownCount0 - 1];
			double depthWeight = (known0[knownIndex - 1] - queryFrom0to1)
					/ (known0[knownIndex - 1] - known0[knownIndex]);
			return (float) ((1.0 - depthWeight) * known1[knownIndex - 1] + depthWeight * known1[knownIndex]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return known1[0];
	}

	protected double interpolateMixed(float[] known0, double[] known1, float queryFrom0to1) {
		try {
			val knownCount0 = known0.length;
			if (queryFrom0to1 >= known0[0])
				return known1[0];
			if (queryFrom0to1 <= known0[knownCount0 - 1])
				return known1[knownCount0 - 1];
			int knownIndex = 0;
			while (knownIndex < knownCount0 - 1) {
				if (queryFrom0to1 <= known0[knownIndex] && queryFrom0to1 >= known0[knownIndex + 1]) break;
				knownIndex++;
			}
			knownIndex++;
			if (knownIndex >= knownCount0)
				return known1[knownCount0 - 1];
			float depthWeight = (known0[knownIndex - 1] - queryFrom0to1)
					/ (known0[knownIndex - 1] - known0[knownIndex]);
			return (float) ((1f - depthWeight) * known1[knownIndex - 1] + depthWeight * known1[knownIndex]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return known1[0];
	}

	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 56;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 1;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 91;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 104;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
}
