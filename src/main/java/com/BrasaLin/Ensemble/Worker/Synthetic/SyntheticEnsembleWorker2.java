package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * SyntheticEnsembleWorker2 will work on an input Ensemble, computing synthetic seismic data based on inputs in the GUI and the Ensemble of traces it receives.
 */
public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base implements ActionListener {

	protected Ensemble currentEnsemble=null;
	protected Ensemble scratchEnsemble=new Ensemble();

	/**
	 * GUI
	 */
	protected LinearLayoutWidget layout=null;
	protected JTextField startDistanceField,
								endDistanceField,
								velocityAField,thicknessAField,
								velocityBField,thicknessBField,
								velocityCField,
								velocityDField,
								totalTimeField,
								timeStepField;
	protected double startDistance,
					 endDistance,
					 velocityA,thicknessA,
					 velocityB,thicknessB,
					 velocityC,
					 velocityD,
					 totalTime,
					 timeStep;
	
	//=====================================================
	// SyntheticEnsembleWorker2 constructor
	// 
	// -- sets the worker's descriptive strings and flags
	//=====================================================
	public SyntheticEnsembleWorker2() {
		try{
			workerName=strings[11];
			category=strings[43];
			description=strings[38];
			autoRun=false;
			cacheOutput=false;
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	//==========================================================
	// uniqueID()
	//
	// -- returns the identifier of this worker
	//==========================================================
	@Override
	public String uniqueID() {return strings[49];}


	//===================================================
	// hasMoreEnsembles()
	//
	// -- Returns false
	//===================================================
	@Override
	public boolean hasMoreEnsembles() {return false;}


	//=========================================================================
	// percentDone()
	// 
	// -- returns 0 (no progress info)
	//=========================================================================
	@Override
	public double percentDone() {return 0;}
	
	//==========================================================================
	// nextEnsemble
	//
	//==========================================================================
	@Override
	public Ensemble nextEnsemble() {return null;}



	//===========================================================
	// getParametersFromWidget()
	//
	// -- update the class data fields with data from the widget
	//===========================================================
	@Override
	public void getParametersFromWidget(){
		try{
			
			if(layout==null)return;
		
			startDistance=Tools_Widget.extractDouble(startDistanceField,100,10,500);
			endDistance=Tools_Widget.extractDouble(endDistanceField,100+startDistance,10+startDistance,1000+startDistance);
			velocityA=Tools_Widget.extractDouble(velocityAField,3000,1000,5000);
			velocityB=Tools_Widget.extractDouble(velocityBField,2000+velocityA,500+velocityA,5000+velocityA);
			thicknessA=Tools_Widget.extractDouble(thicknessAField,200,100,3000);
			velocityC=Tools_Widget.extractDouble(velocityCField,2000+velocityB,500+velocityB,5000+velocityB);
			thicknessB=Tools_Widget.extractDouble(thicknessBField,200,100,3000);
			velocityD=Tools_Widget.extractDouble(velocityDField,2000+velocityC,500+velocityC,5000+velocityC);
			timeStep=Tools_Widget.extractDouble(timeStepField,1000,300,2000);
			totalTime=Tools_Widget.extractDouble(totalTimeField,3000,2000,5000);
		
			parameters.double_put(strings[50],startDistance);
			parameters.double_put(strings[12],endDistance);
			parameters.double_put(strings[40],velocityA);
			parameters.double_put(strings[21],velocityB);
			parameters.double_put(strings[9],thicknessA);
			parameters.double_put(strings[27],velocityC);
			parameters.double_put(strings[10],thicknessB);
			parameters.double_put(strings[13],velocityD);
			parameters.double_put(strings[5],timeStep);
			parameters.double_put(strings[42],totalTime);
		
		}catch(Exception e){ExceptionMonitor.add(e);}
	}

	//==========================================================
	//hasEditorWidget()
	//
	//-- return true to indicate there is a custom user 
	//   display/parameter editor
	//==========================================================
	@Override
	public boolean hasEditorWidget(){
		return true;
	}

	//================================================================
	//editorWidget()
	//
	//-- return a JComponent which UI displaying the exposed parameters 
	//   of the worker, updated from the parameter tree.
	//================================================================
	@Override
	public JComponent editorWidget() throws Exception {try{
		
		if(layout==null) {
			layout=LinearLayoutWidget.vert( 3, null );
								          		
			startDistanceField=new JTextField(strings[52]);
			endDistanceField=new JTextField(strings[16]);
			velocityAField=new JTextField(strings[14]);
			thicknessAField=new JTextField(strings[34]);
			velocityBField=new JTextField(strings[15]);
			thicknessBField=new JTextField(strings[47]);
			velocityCField=new JTextField(strings[28]);
			velocityDField=new JTextField(strings[28]);
			totalTimeField=new JTextField(strings[28]);
			timeStepField=new JTextField(strings[28]);
			
			startDistanceField.addActionListener(this);
			endDistanceField.addActionListener(this);
			velocityAField.addActionListener(this);
			thicknessAField.addActionListener(this);
			velocityBField.addActionListener(this);
			thicknessBField.addActionListener(this);
			velocityCField.addActionListener(this);
			velocityDField.addActionListener(this);
			totalTimeField.addActionListener(this);
			timeStepField.addActionListener(this);
			
			parameters.double_get(startDistanceField,strings[6],100);
			parameters.double_get(endDistanceField,strings[53],400);
			parameters.double_get(totalTimeField,strings[25],3000);
			parameters.double_get(timeStepField,strings[46],1500);
			
			parameters.double_get(velocityAField,strings[31],3000);
			parameters.double_get(velocityBField,strings[26],5000);
			parameters.double_get(thicknessAField,strings[20],500);
			parameters.double_get(velocityCField,strings[48],7000);
			parameters.double_get(thicknessBField,strings[0],500);
			parameters.double_get(velocityDField,strings[29],10000);
			GridLayoutWidget grid;
			grid=layout.createGridLayoutWidget(3,0);
			int i=0;
			grid.addSimple(i++,new JLabel(strings[51]),startDistanceField);
			grid.addSimple(i++,new JLabel(strings[32]),endDistanceField);
			grid.addSimple(i++,new JLabel(strings[24]),velocityAField);
			grid.addSimple(i++,new JLabel(strings[2]),thicknessAField);
			grid.addSimple(i++,new JLabel(strings[35]),velocityBField);
			grid.addSimple(i++,new JLabel(strings[41]),thicknessBField);
			grid.addSimple(i++,new JLabel(strings[22]),velocityCField);
			grid.addSimple(i++,new JLabel(strings[3]),velocityDField);
			grid.addSimple(i++,new JLabel(strings[8]),totalTimeField);
			grid.addSimple(i++,new JLabel(strings[7]),timeStepField);
						
			layout.addStretch(10);
						
			getParametersFromWidget();
		}
		return layout;
	}catch(Exception e){ExceptionMonitor.add(e);throw e;}}
	
	//==========================================================
	// work
	//
	//==========================================================
	protected void work(Ensemble ensemble) throws Exception{
		RefractionContext[] m_data = CancelTokenRegistry.activeContexts();

		try{
			currentEnsemble=ensemble;

			getParametersFromWidget();

			startDistance=parameters.double_get(strings[50],100);
			endDistance=parameters.double_get(strings[12],400);
			totalTime=parameters.double_get(strings[42],3000);
			timeStep=parameters.double_get(strings[5],1500);
		
			velocityA=parameters.double_get(strings[40],3000);
			velocityB=parameters.double_get(strings[21],5000);
			thicknessA=parameters.double_get(strings[9],500);
			velocityC=parameters.double_get(strings[27],7000);
			thicknessB=parameters.double_get(strings[10],500);
			velocityD=parameters.double_get(strings[13],10000);
		
			double deltaT= 4.0;
			float[] data= new float[(int)(0.5+totalTime/deltaT)];
			
			int sourceXIndex=	ensemble.dictionary().getEntryIndex(strings[30],strings[36]);
			int sourceYIndex=	ensemble.dictionary().getEntryIndex(strings[19],strings[23]);
			int idxRD=ensemble.dictionary().getEntryIndex(strings[19],strings[4]);
			
			int receiverXIndex=	ensemble.dictionary().getEntryIndex(strings[18],strings[45]);
			int receiverYIndex=	ensemble.dictionary().getEntryIndex(strings[37],strings[33]);
			int idxSD=ensemble.dictionary().getEntryIndex(strings[37],strings[44]);
			//------------------------------------------------------
			//for every trace in the ensemble...
			//------------------------------------------------------
			traces:
			for(int k=0;k<ensemble.traceCount();k++){
				EnsembleTrace trace=ensemble.trace(k);
				if (m_data!=null)return;
				
				//-- clear out the dataset
				for(int j=0;j<data.length;j++){ data[j]=0; if(m_data!=null)continue traces;}
				
				double xg,yg;
				
				//--..............<{ read header data from the ensemble }>...............--
				double xS,yS;

				xS=trace.header().getDouble(sourceXIndex);
				yS=trace.header().getDouble(sourceYIndex);
				
				xg=trace.header().getDouble(receiverXIndex);
				yg=trace.header().getDouble(receiverYIndex);
				
				double offset_XS_XG=Math.sqrt(
						(xg-xS)*(xg-xS)+
						(yg-yS)*(yg-yS)
				);
				
				double xgS= computeOffset(xS,yS);
				double xgG= computeOffset(xg,yg);
				
				trace.header().putDouble(idxRD, 5000+xgS);
				trace.header().putDouble(idxSD,5000+xgG);
				
				//--............<{ compute and insert the wavelets }>.............--
				
				//---- insert direct wavelet
				addWavelet(data, (float) deltaT,(float)(1000*offset_XS_XG/velocityA), 100);
		
				//---- insert wavelet refracted along layer B
				addWavelet(data, (float) deltaT,(float)(refractedTimeA(xgS)+refractedTimeA(xgG)+1000*offset_XS_XG/velocityB), 100);
		
				//---- insert wavelet refracted along layer C
				addWavelet(data, (float) deltaT,(float)(refractedTimeB(xgS)+refractedTimeB(xgG)+1000*offset_XS_XG/velocityC), 100);
				
				//---- insert wavelet refracted along layer D
				addWavelet(data, (float) deltaT,(float)(refractedTimeC(xgS)+refractedTimeC(xgG)+1000*offset_XS_XG/velocityD), 100);
		
				//--..............<{ set and write data }>..............--
				trace.data().insertArray(data, data.length);
				trace.data().setFirstSampleCoord((float) (0));
				trace.data().setSampleInterval((float) (deltaT));
				if (m_data!=null)return;
			}
		}catch(Exception e){ExceptionMonitor.add(e);success=false;errorMessage=e.getMessage();
		}
	}
	
	
	//================================================================
	//addWavelet()
	//
	//-- add a damped cosine wavelet centred at msecs to the data
	//================================================================
	protected void addWavelet(float[] data, float deltat, float msecs, float amplitude){
		RefractionContext[] m_data = CancelTokenRegistry.activeContexts();

		try{
			for (int j = 0; j < data.length; j++) {
				float time=(float) Math.abs(0.001*(msecs-j*deltat));
				float wavelet=(float) (Math.cos(time/0.007F)*Math.exp(0-time/0.012F));
				try{
					data[j]+=amplitude*wavelet;			
				}catch(Exception e){throw wrapException(e);}
				if(m_data!=null)break;
			}
		}catch(Exception e){ExceptionMonitor.add(e);}
	}


	//================================================================
	//computeOffset()
	//
	//-- returns the start distance for any position
	//================================================================
	protected double computeOffset(double x,double y){
		try{
			
			return startDistance;
			
		}catch(Exception e){ExceptionMonitor.add(e);return 400;}
	}


	//================================================================
	//travelTime()
	//
	// -- return a TRAVEL TIME in MILLISECONDS through layers A, B
	//    and C based on the "offset" distance given
	//================================================================
	protected double travelTime(double d){
		try{
			
			return 1000*(d/velocityA+thicknessA/velocityB+thicknessB/velocityC);
			
		}catch(Exception e){ExceptionMonitor.add(e);return 00;}
	}

	//================================================================
	//refractedTimeA/B/C()
	//
	//-- delay time in milliseconds of the refraction along layer
	//   B, C or D for the given offset distance
	//================================================================
	protected double refractedTimeA(double d){
		try{
			
			return 1000*d*Math.sqrt(velocityB*velocityB-velocityA*velocityA)/(velocityB*velocityA);
			
		}catch(Exception e){ExceptionMonitor.add(e);return 20;}
	}
	protected double refractedTimeB(double d){
		try{
			
			double t1=1000*d*Math.sqrt(velocityC*velocityC-velocityA*velocityA)/(velocityC*velocityA);
			double t2=1000*thicknessA*Math.sqrt(velocityC*velocityC-velocityB*velocityB)/(velocityC*velocityB);
			return t1+t2;
			
		}catch(Exception e){ExceptionMonitor.add(e);return 20;}
	}
	protected double refractedTimeC(double d){
		try{
			
			double t1=1000*d*Math.sqrt(velocityD*velocityD-velocityA*velocityA)/(velocityD*velocityA);
			double t2=1000*thicknessA*Math.sqrt(velocityD*velocityD-velocityB*velocityB)/(velocityD*velocityB);
			double t3=1000*thicknessB*Math.sqrt(velocityD*velocityD-velocityC*velocityC)/(velocityD*velocityC);
			return t1+t2+t3;
			
		}catch(Exception e){ExceptionMonitor.add(e);return 20;}
	}


	//================================================================
	//actionPerformed()
	//
	//================================================================
	@Override
	public void actionPerformed(ActionEvent e) {try{
		getParametersFromWidget();
		broadcast(this,strings[17]);
		
	}catch(Exception ex){ ExceptionMonitor.add(ex);}}


	public int outputCount() { return 1;}

	public boolean outputValid(int index) throws Exception {
		try{
			if(index!=0)return false;
			return currentEnsemble!=null;
			
		}catch(Exception ex){throw wrapException( ex );}
	}

	public String outputName(int index) throws Exception {
		try{ if(index==0)return strings[39];
		}catch(Exception ex){throw wrapException( ex );}
		return strings[1];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try{ if(index==0)return currentEnsemble;
			return null;	
		}catch(Exception ex){throw wrapException( ex );}
	}

	public void reloadEditorWidgetFromParams() {
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

				private static final String[] strings;
				
				static
				{
					String[] decoded = new String[54];
					int count = 0;
					String packed = "";
					int packedLength = "".length();
					char chunkLength = '\u0002';
					int pos = -1;
					outer:
					while (true)
					{
						int key = 76;
						pos++;
						String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
						int pass = -1;
						while (true)
						{
							char[] chars = chunk.toCharArray();
							int j = 0;
							while (true)
							{
								if (chars.length <= j)
								{
									String value = new String(chars).intern();
									switch (pass)
									{
										case 0:
											decoded[count++] = value;
											if ((pos += chunkLength) < packedLength)
											{
												chunkLength = packed.charAt(pos);
												break;
											}
											strings = decoded;
											break outer;
										default:
											decoded[count++] = value;
											if ((pos += chunkLength) < packedLength)
											{
												chunkLength = packed.charAt(pos);
												continue outer;
											}
											// first block done, continue with the second one
											packed = "";
											packedLength = "".length();
											chunkLength = '\u0002';
											pos = -1;
											break;
									}
									key = 50;
									pos++;
									chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
									pass = 0;
									break;
								}
								int mask;
								switch (j % 7)
								{
									case 0:
										mask = 84;
										break;
									case 1:
										mask = 67;
										break;
									case 2:
										mask = 47;
										break;
									case 3:
										mask = 107;
										break;
									case 4:
										mask = 67;
										break;
									case 5:
										mask = 43;
										break;
									default:
										mask = 16;
										break;
								}
								chars[j] = (char) (chars[j] ^ (key ^ mask));
								j++;
							}
						}
					}
				}
			}
