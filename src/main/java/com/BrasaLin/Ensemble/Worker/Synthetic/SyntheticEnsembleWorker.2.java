/*
 * Generates synthetic shot ensembles from parameters alone, with no input. prepareSource builds
 * two lists of points along a line, one at offsets 0, 50, 100, ... and one at 25, 75, 125, ...;
 * each point carries a velocity from rampValue, a travel time and a slowness. Each
 * hasMoreEnsembles call takes the next shifted point as the source and refills the shared
 * generatedEnsemble with one trace per unshifted point within the maximum offset. It then advances
 * temp_i, so prepareSource must run before the first call. Every trace sums decaying cosine pulses
 * for the blob events, random noise and a direct-wave pulse, and nextEnsemble returns that same
 * ensemble object.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker extends EnsembleWorker_Base {

 //Constructor
	public SyntheticEnsembleWorker() {
		// Marks the worker as a multi-pass source that needs no input ensemble; names come from
		// the strings table, and a failure is only logged so construction still completes.
		try {
			workerName = strings[7];
			category = strings[2];
			description = strings[53];
			singlePass = false;
			requiresInput = false;
			isSource = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
 //Info queries
	@Override
	public String uniqueID() {return strings[41];};
	
	//velocity along the line: ramps from r1 to r2 over 5000..6000,
	//holds r2 for r_offset, ramps back to r1 over the next 1000, else r1
	public double rampValue(
		double r, double r1, double r2, double r_offset) {
		// Piecewise ramp with fixed breakpoints 5000 and 6000 and an end at 6000 + r_offset +
		// 1000. With r1=1000, r2=1300 and r_offset=8000: r=5500 gives 1000+300*500/1000 = 1150,
		// r=10000 gives 1300, r=14500 gives 1300-300*0.5 = 1150, and r=20000 gives 1000.
		try {
			double s = 5000;
			double s1 = 6000;
			double s2 = s1 + r_offset;
			double s3 = s2 + 1000;
			if (r>=s && r<=s1)
				return r1 + (r2-r1)*(r-s)/(s1-s);
			if (r>=s2 && r<=s3)
				return r2 + (r1-r2)*(r-s2)/(s3-s2);
			else if (r>=s1 && r<=s2)
				return r2;
			else
				return r1;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			// Any failure yields a fixed 1000 instead of an exception.
			return 1000;
		}
	}
	
	//time = ray slowness * distance-in-meters
	//returns time in msec
	public double travelTime(double v, double d) {
		// With v=1000 and d=50 the result is 50; prepareSource passes t_spacing as d for every
		// point, so only the velocity varies the result along the line.
		return 1000*d/v;
	}
	
 //Methods that must be implemented
	@Override
	public boolean prepareSource() {
		try {
			// Pulls editor values into parameters first; until editorWidget has built the fields
			// this does nothing, and the double_get defaults below then apply to keys never
			// stored.
			getParametersFromWidget();
			
			// Clearing both lists and resetting temp_i restarts the shot sequence, so a new run
			// does not append to the points of the previous one.
			temp_even.clear();
			temp_odd.clear();
			temp_i = 0;
			
			double t_max = parameters.double_get(strings[32], 20000);
			double t_spacing = parameters.double_get(strings[30], 50);
			double v2 = parameters.double_get(strings[49], 1300);
			double v1 = parameters.double_get(strings[24], 1000);
			double r_offset = parameters.double_get(strings[43], 8000);
			double total_ray = parameters.double_get(strings[38], 2000);
			// Keeps total_ray at least 200 above v2 and stores it back, because the slowness
			// formula takes the square root of total_ray squared minus velocity squared; with the
			// defaults 1000 and 1300, total_ray stays 2000.
			total_ray = Math.max(total_ray, v2+200);
			parameters.double_put(strings[38], total_ray);
			
			int i = 1000;
			// Receiver points at offsets 0, 50, ... up to t_max, numbered from 1000; with
			// t_max=20000 that is 401 points.
			for (double dist=0; dist <=t_max; dist+=50) {
				RayPoint ray = new RayPoint();
				ray.index = i;
				ray.offset = dist;
				ray.velocity = rampValue(dist, v1, v2, r_offset);
				ray.travelTime = travelTime(ray.velocity, t_spacing);
				// Example at velocity 1000, t_spacing 50 and total_ray 2000:
				// 50*sqrt(4,000,000-1,000,000)/2,000,000 = 50*1732.05/2,000,000 ≈ 0.0433.
				ray.slowness = t_spacing*Math.sqrt(total_ray*total_ray - ray.velocity*ray.velocity)/(total_ray*ray.velocity);
				
				temp_even.add(ray);
				i++;
			}
			i = 1000;
			// Source points sit halfway between receivers at 25, 75, ...; with t_max=20000 there
			// are 400, also numbered from 1000, so only offsets tell a source from a receiver with
			// the same index.
			for (double dist=25; dist <=t_max; dist+=50) {
				RayPoint ray = new RayPoint();
				ray.index = i;
				ray.offset = dist;
				ray.velocity = rampValue(dist, v1, v2, r_offset);
				ray.travelTime = travelTime(ray.velocity, t_spacing);
				ray.slowness = t_spacing*Math.sqrt(total_ray*total_ray - ray.velocity*ray.velocity)/(total_ray*ray.velocity);
				
				temp_odd.add(ray);
				i++;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// The result is true whether or not setup threw; failures only reach ExceptionMonitor.
		return true;
	}
	
	@Override
	public boolean hasMoreEnsembles() {
		try {
			// temp_i indexes the source list, so the run ends after one ensemble per source point.
			if (temp_i >= temp_odd.size())
				return false;
			// Prints a message once, when the cursor reaches the middle of the source list.
			if (temp_i == temp_odd.size()/2)
				System.out.println(strings[11]);
			
			// Receivers farther than max_offset from the source get no trace; dur sets the record
			// length.
			double max_offset = parameters.double_get(strings[21], 3000);
			double dur = parameters.double_get(strings[22], 3000);
			int i_sensor = 0;
			RayPoint source = (RayPoint) temp_odd.get(temp_i);
			
			// The same object is reused for every shot and returned by nextEnsemble, so its
			// contents always belong to the latest call.
			generatedEnsemble.clearTraces(false);
			// Header entries are registered again after each clear; the returned indices are what
			// the putInt and putDouble calls below write to.
			int i_index = generatedEnsemble.dictionary().addEntry(
				strings[25], strings[45], DataType.Int);
			int i_rayIndex = generatedEnsemble.dictionary().addEntry(
				strings[18], strings[55], DataType.Int);
			int i_sourceOffset = generatedEnsemble.dictionary().addEntry(
				strings[16], strings[13], DataType.Double);
			int i_sourceStart = generatedEnsemble.dictionary().addEntry(
				strings[16], strings[29], DataType.Double);
			int i_sourceEnd = generatedEnsemble.dictionary().addEntry(
				strings[16], strings[4], DataType.Double);
			int i_receiverIndex = generatedEnsemble.dictionary().addEntry(
				strings[31], strings[47], DataType.Int);
			int i_receiverOffset = generatedEnsemble.dictionary().addEntry(
				strings[19], strings[10], DataType.Double);
			int i_receiverStart = generatedEnsemble.dictionary().addEntry(
				strings[19], strings[35], DataType.Double);
			int i_receiverEnd = generatedEnsemble.dictionary().addEntry(
				strings[19], strings[46], DataType.Double);
			
			// The blob count follows blob_centre_field's length, which is 5 from the field
			// initializer even before the editor exists; the defaults give distances 500, 700, ...
			// and velocities 2000, 2200, ....
			double[] blob_dist = new double[blob_centre_field.length];
			double[] velocity = new double[blob_centre_field.length];
			for (int i=0; i < blob_centre_field.length; i++) {
				blob_dist[i] = parameters.double_get(strings[40] + Integer.toString(i), 500 + 200*i);
				velocity[i] = parameters.double_get(strings[27] + Integer.toString(i), 2000 + 200*i);
			}
			
			float dt = 4;
			// Sample i is placed at time 0.001*i*dt, so with dur=3000 the 750 samples span 0 to
			// 2.996 on the scale the pulse times below use.
			int n_samples = (int) (dur/dt);
			float[] temp = new float[n_samples];
			
			double velocity_body = parameters.double_get(strings[28], 2000);
			for (Iterator iterSensor=temp_even.iterator(); iterSensor.hasNext();) {
				RayPoint sensor = (RayPoint) iterSensor.next();
				
				// Source-receiver distance; with the source at 1025 and max_offset 3000, receivers
				// at 0 through 4000 get traces.
				double dist = Math.abs(sensor.offset - source.offset);
				if (dist <= max_offset)
				{
					// Headers record source and receiver index and offset; the start and end
					// values are fixed at 0 and 1000 for both.
					EnsembleTrace tmp = generatedEnsemble.addTrace();
					tmp.header().putInt(i_index, 1);
					tmp.header().putInt(i_rayIndex, source.index);
					tmp.header().putDouble(i_sourceOffset, source.offset);
					tmp.header().putDouble(i_sourceStart, 0);
					tmp.header().putDouble(i_sourceEnd, 1000);
					tmp.header().putInt(i_receiverIndex, sensor.index);
					tmp.header().putDouble(i_receiverOffset, sensor.offset);
					tmp.header().putDouble(i_receiverStart, 0);
					tmp.header().putDouble(i_receiverEnd, 1000);
					
					// One buffer serves every trace of the shot and the pulses below are added
					// with +=, so it must be zeroed first.
					for (i_sensor=0; i_sensor < n_samples; i_sensor++)
						temp[i_sensor] = 0;
					int i;
					//blob events with noise
					for (i=0; i < blob_centre_field.length; i++) {
						// Blob arrival is the hypotenuse of sigma (blob distance times 0.001) and
						// dist/velocity, plus both points' travel times times 0.001; for blob
						// distance 500 and velocity 2000 at dist 1000: sqrt(0.25+0.25) = 0.707,
						// plus 0.001*(50+50) gives 0.807.
						double sigma = 0.001f*blob_dist[i];
						
						double head = dist/velocity[i];
						double d = Math.sqrt(sigma*sigma + head*head);
						d += 0.001*(source.travelTime + sensor.travelTime);
						
						for (i_sensor=0; i_sensor < n_samples; i_sensor++) {
							float t = (float) Math.abs(d - 0.001*i_sensor*dt);
							// Each blob adds the pulse 3*cos(t/0.007)*exp(-t/0.012), with t the
							// distance from d, plus uniform noise between -0.25 and 0.25 per
							// sample, so the noise grows with the blob count.
							temp[i_sensor] +=
								3*(float) (Math.cos(t/.007f)*Math.exp(-t/.012f))
								+ 0.5f*((float) 0.5f - (float) Math.random());
						}
					}
					
					{// direct wave
						// The direct arrival takes the earlier of a path through the body (both
						// slownesses plus dist/velocity_body) and a path at the mean velocity of
						// the two points; the same pulse shape is added, without noise.
						double time_body = sensor.slowness + source.slowness +
							(dist/velocity_body);
						
						double ray_velo = 0.5*(sensor.velocity + source.velocity);
						double time_water = dist/ray_velo;
						double min_time = Math.min(time_water, time_body);
						for (i_sensor=0; i_sensor < n_samples; i_sensor++) {
							float t = (float) Math.abs(min_time - 0.001*i_sensor*dt);
							temp[i_sensor] += 3*(float) (Math.cos(t/.007f)*Math.exp(-t/.012f));
						}
					}
					
					// The buffer becomes this trace's samples, with interval dt and first sample
					// at 0.
					tmp.data().insertArray(temp, temp.length);
					tmp.data().setSampleInterval(dt);
					tmp.data().setFirstSampleCoord(0);
				}
			}
			
			// The cursor advances only after a full build; on an exception false ends the run and
			// temp_i stays put.
			temp_i++;
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	@Override
	public double percentDone() {
		// The 0.01 keeps an empty source list from dividing by zero; after the last of 400 sources
		// the result is 100*400/400.01, just under 100.
		return 100.0*temp_i/(0.01 + temp_odd.size());
	}
	
	@Override
	public Ensemble nextEnsemble() {return generatedEnsemble;}
	
 //Methods that might need to be implemented
	@Override
	public void getParametersFromWidget() {
		try {
			// Until editorWidget runs, C_W and the blob velocity and other text fields are null,
			// so reading is skipped and parameters keep what they hold.
			if (C_W == null)
				return;
			// Each blob value is stored under its key prefix plus the row index.
			for (int k=0; k < blob_centre_field.length; k++) {
				parameters.double_put(strings[40]+Integer.toString(k), 
					Tools_Widget.extractDouble(blob_centre_field[k], 500, 100, 3000));
				parameters.double_put(strings[52]+Integer.toString(k), 
					Tools_Widget.extractDouble(blob_velocity_field[k], 2000, 500, 100000));
			}
			
			parameters.double_put(strings[12],
				Tools_Widget.extractDouble(t_spacing_field, 50, 10, 200));
			parameters.double_put(strings[33],
				Tools_Widget.extractDouble(near_offset_field, 1000, 800, 3000));
			parameters.double_put(strings[42],
				Tools_Widget.extractDouble(far_offset_field, 1500, 1000, 4000));
			parameters.double_put(strings[8],
				Tools_Widget.extractDouble(t_max_field, 8000, 2000, 20000));
			parameters.double_put(strings[38],
				Tools_Widget.extractDouble(total_ray_field, 2000, 4000, 5000));
			parameters.double_put(strings[5],
				Tools_Widget.extractDouble(dur_field, 40000, 10000, 100000));
			parameters.double_put(strings[51],
				Tools_Widget.extractDouble(dominant_freq_field, 3000, 500, 6000));
			parameters.double_put(strings[40],
				Tools_Widget.extractDouble(blob_echo_freq, 3000, 1000, 10000));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void reloadEditorWidgetFromParams() {}
	@Override
	public boolean hasEditorWidget() {return true;}
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			// Built once; later calls return the same component with its current field texts.
			if (C_W == null) {
				C_W = LinearLayoutWidget.vert(3, null );
				
				t_spacing_field = new JTextField(strings[3]);
				near_offset_field = new JTextField(strings[37]);
				far_offset_field = new JTextField(strings[9]);
				t_max_field = new JTextField(strings[0]);
				total_ray_field = new JTextField(strings[20]);
				dur_field = new JTextField(strings[1]);
				dominant_freq_field = new JTextField(strings[17]);
				blob_echo_freq = new JTextField(strings[50]);
				// These arrays replace the initial ones, and their length fixes both the number of
				// blob rows and the number of blob events generated.
				blob_centre_field = new JTextField[5];
				blob_velocity_field = new JTextField[5];
				
				GridLayoutWidget tmp = C_W.createGridLayoutWidget(3, strings[44], 0);
				int i=0;
				tmp.addSimple(i++, new JLabel(strings[57]), dur_field);
				tmp.addSimple(i++, new JLabel(strings[39]), t_spacing_field);
				tmp.addSimple(i++, new JLabel(strings[54]), near_offset_field);
				tmp.addSimple(i++, new JLabel(strings[48]), far_offset_field);
				tmp.addSimple(i++, new JLabel(strings[34]), t_max_field);
				tmp.addSimple(i++, new JLabel(strings[26]), total_ray_field);
				tmp.addSimple(i++, new JLabel(strings[23]), dominant_freq_field);
				tmp.addSimple(i++, new JLabel(strings[14]), blob_echo_freq);
				
				
				tmp = C_W.createGridLayoutWidget(3, strings[6], 0);
				for (int r=0; r < blob_centre_field.length; r++) {
					// Starting text for blob row r: distance 500+500r and velocity 2000+200r.
					blob_centre_field[r] = new JTextField(Integer.toString(500 + 500*r));
					blob_velocity_field[r] = new JTextField(Integer.toString(2000 + 200*r));
					tmp.addSimple(r,
						new JLabel(strings[56]),
						blob_centre_field[r], blob_velocity_field[r]);
				}
				C_W.addStretch(10);
				
				// Stores the starting values into parameters as soon as the fields exist.
				getParametersFromWidget();
			}
			return C_W;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void work(Ensemble e)
	throws Exception {
		try {
			// The given ensemble becomes the single output, so outputValid(0) turns true once it
			// is non-null.
			outputEnsemble = e;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	
	
 //Output
	public int outputCount() {return 1;}
	
	public boolean outputValid(int output_index) throws Exception {
		try {
			switch (output_index) {
			case 0: return outputEnsemble != null;
			default: return false;
			}
		} catch (Exception e) {throw e;}
	}
	
	/**
	 * Index 0 has its own name; every other index shares one.
	 */
	public String outputName(int output_index) throws Exception {
		try {
			switch (output_index) {
			case 0:
				return strings[15];
			default:
				return strings[36];
			}
		} catch (Exception e) {throw e;}
	}
	
	@Override
	public Ensemble output(int output_index) throws Exception {
		try {
			switch (output_index) {
			case 0: return outputEnsemble;
			default: return null;
			}
		} catch (Exception e) {throw e;}
	}
	
 //Data members
	protected Ensemble outputEnsemble = null;
	
	/**
	 * Receiver points at offsets 0, 50, 100, ..., filled by prepareSource.
	 */
	protected ArrayList<RayPoint> temp_even = new ArrayList<>();
	/**
	 * Source points at 25, 75, ...; its size is the number of ensembles a run produces.
	 */
	protected ArrayList<RayPoint> temp_odd = new ArrayList<>();
	/**
	 * Cursor into temp_odd, reset by prepareSource, advanced by hasMoreEnsembles and read by
	 * percentDone.
	 */
	protected int temp_i = 0;
	
	protected Ensemble generatedEnsemble = new Ensemble();
	
	/**
	 * One point on the line with the index, offset, ramp velocity, travel time and slowness set in
	 * prepareSource.
	 */
	protected class RayPoint {
		public int index;
		public double offset;
		public double velocity;
		public double travelTime;
		public double slowness;
	}
	
	
	protected LinearLayoutWidget C_W = null;
	
	protected JTextField dur_field;
	protected JTextField t_spacing_field;
	protected JTextField near_offset_field;
	protected JTextField far_offset_field;
	protected JTextField t_max_field;
	protected JTextField total_ray_field;
	protected JTextField dominant_freq_field;
	protected JTextField blob_echo_freq;
	/**
	 * Allocated here so hasMoreEnsembles has a blob count before any editor exists;
	 * blob_velocity_field stays null until editorWidget.
	 */
	protected JTextField[] blob_centre_field = new JTextField[5];
	protected JTextField[] blob_velocity_field;

	private static final String[] strings;
	static {
		// Fills the table that names, keys, labels and messages all index into; this class refers
		// to entries 0 through 57.
		String[] decoded = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 4;
		int pos = -1;
		// Each pass reads one chunk whose length comes from the preceding character and XORs each
		// char with the key and a mask picked by position mod 7; the first text uses key 112, the
		// second key 35.
		outer: while (true) {
			int key = 112;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
					case 0: mask = 46; break;
					case 1: mask = 100; break;
					case 2: mask = 20; break;
					case 3: mask = 41; break;
					case 4: mask = 8; break;
					case 5: mask = 126; break;
					default: mask = 100; break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				pos += chunkLength;
				if (stage == 0) {
					if (pos >= packedLength) {
						strings = decoded;
						break outer;
					}
					chunkLength = packed.charAt(pos);
				} else {
					// While characters remain the next chunk length is read and the outer loop
					// continues; at the end of the first text the state is reset to read the
					// second one.
					if (pos < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					//switch to the second packed block
					packed = "";
					packedLength = packed.length();
					chunkLength = 14;
					pos = -1;
				}
				key = 35;
				pos++;
				chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
				stage = 0;
			}
		}
	}
}
