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

public class SyntheticRicker extends EnsembleWorker_Base {
	protected Ensemble outputEnsemble = null;

	protected ArrayList<Arrival> receiverArrivals = new ArrayList<>();
	protected ArrayList<Arrival> sourceArrivals = new ArrayList<>();
	protected int sourceIndex = 0;

	protected Ensemble ensemble = new Ensemble();

	protected LinearLayoutWidget editorPanel = null;
	protected JTextField distanceField;
	protected JTextField scaleField;
	protected JTextField baseVelocityField;
	protected JTextField rampVelocityField;
	protected JTextField rampTimeField;
	protected JTextField maxOffsetField;
	protected JTextField velocityField;
	protected JTextField recordLengthField;
	protected JTextField[] layerVelocityFields = new JTextField[5];
	protected JTextField[] layerFrequencyFields = new JTextField[5];

	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] decoded = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			if(packedLength == 0) break;
			int key = 109;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (stage) {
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
						key = 39;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 4;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 52;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 51;
							break;
						case 5:
							mask = 65;
							break;
						default:
							mask = 32;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}

	public SyntheticRicker() {
		super();
		try{
		  name=STRINGS[20];
		  description=STRINGS[2];
		  category=STRINGS[9];
		  acceptsInput=false;
		  modifiesInput=false;
		  isSource=true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	public String uniqueID() { return STRINGS[25]; }
	// ------------------------------------------------------------------------------------------------------------

	public double rampVelocity(double aoffsets, double abase, double aramp, double aramptime) {
		try{
		  double s0=5000;
		  double s1=6000;
		  double e1=s1+aramptime;
		  double e0=e1+1000;
		  if(aoffsets>=s0 && aoffsets<=s1) return(abase+(aramp-abase)*(aoffsets-s0)/(s1-s0));
		  if(aoffsets>=e1 && aoffsets<=e0) return(aramp+(abase-aramp)*(aoffsets-e1)/(e0-e1));
		  if(aoffsets>=s1 && aoffsets<=e1) return(aramp);
		  return(abase);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return(1000);
	}
	// ------------------------------------------------------------------------------------------------------------

	public double scaledRatio(double avelocity, double ascale) { return (1000*ascale/avelocity); }
	// ------------------------------------------------------------------------------------------------------------

	public boolean prepareSource() {
		try{
		  getParametersFromWidget();
		  receiverArrivals.clear();
		  sourceArrivals.clear();
		  sourceIndex=0;
		  double t=parameters.double_get(STRINGS[54],20000);
		  double si=parameters.double_get(STRINGS[42],50);
		  double v1=parameters.double_get(STRINGS[56],1300);
		  double v0=parameters.double_get(STRINGS[8],1000);
		  double rt=parameters.double_get(STRINGS[14],8000);
		  double om=parameters.double_get(STRINGS[44],2000);                  // 2000m offset
		  double mo=om;
		  mo=Math.max(mo,v1+200);
		  // store the effective maximum offset
		  parameters.double_put(STRINGS[53],mo);
		  // 50 milliseconds separation
		  int ai=1000;
		  {double tt=0;while(tt<=t){
		  	Arrival a=new Arrival(); a.id=ai; a.time=tt; a.velocity=rampVelocity(tt,v0,v1,rt);
		  	a.period=scaledRatio(a.velocity,si);
		  	a.delay=si*Math.sqrt(mo*mo-a.velocity*a.velocity)/(mo*a.velocity);
		  	receiverArrivals.add(a); tt=tt+50.0; ai=ai+1;
		  }}
		  ai=1000;
		  {double tt=25.0;while(tt<=t){
		  	Arrival a=new Arrival(); a.id=ai; a.time=tt; a.velocity=rampVelocity(tt,v0,v1,rt);
		  	a.period=scaledRatio(a.velocity,si);
		  	a.delay=si*Math.sqrt(mo*mo-a.velocity*a.velocity)/(mo*a.velocity);
		  	sourceArrivals.add(a); tt=tt+50.0; ai=ai+1;
		  }}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return true;
	}
	// ------------------------------------------------------------------------------------------------------------

	public boolean hasMoreEnsembles() {
		try{
		  if(sourceIndex>=sourceArrivals.size()) return false;
		  if(sourceIndex==sourceArrivals.size()/2) System.out.println(STRINGS[52]);
		  double t=parameters.double_get(STRINGS[35],3000);
		  double o=parameters.double_get(STRINGS[17],3000);
		
		  Arrival am=sourceArrivals.get(sourceIndex);
		  ensemble.clearTraces(false);
		  int h0=ensemble.dictionary().addEntry(STRINGS[22], STRINGS[29], DataType.Int);
		  int h1=ensemble.dictionary().addEntry(STRINGS[1], STRINGS[57], DataType.Int);
		  int h2=ensemble.dictionary().addEntry(STRINGS[27], STRINGS[38], DataType.Double);
		  int h3=ensemble.dictionary().addEntry(STRINGS[27], STRINGS[40], DataType.Double);
		  int h4=ensemble.dictionary().addEntry(STRINGS[27], STRINGS[55], DataType.Double);
		  int h5=ensemble.dictionary().addEntry(STRINGS[49], STRINGS[4], DataType.Int);
		  int h6=ensemble.dictionary().addEntry(STRINGS[11], STRINGS[37], DataType.Double);
		  int h7=ensemble.dictionary().addEntry(STRINGS[11], STRINGS[13], DataType.Double);
		  int h8=ensemble.dictionary().addEntry(STRINGS[11], STRINGS[24], DataType.Double);
		  // layers
		  double[] freq=new double[layerVelocityFields.length];
		  double[] velo=new double[layerVelocityFields.length];
		  {int i=0;while(i<layerVelocityFields.length){
		  	velo[i]=parameters.double_get(STRINGS[17]+Integer.toString(i),500+i*200);
		  	freq[i]=parameters.double_get(STRINGS[28]+Integer.toString(i),2000+i*200);
		  	i=i+1;
		  }}
		  float isi=4.0f;
		  int nsamp=(int)(o/isi);
		  float samp[]=new float[nsamp];
		  double maxOffset=parameters.double_get(STRINGS[53],2000);
		  Iterator<Arrival> it=receiverArrivals.iterator();
		  {boolean stop=!(it.hasNext());while(!stop){
		  	Arrival a=it.next();
		  	double sd=Math.abs(a.time-am.time);
		  	if(!(sd<=t)) { stop=!(it.hasNext()); continue; }
		  	// save this trace
		    EnsembleTrace trc=ensemble.addTrace();
		    // save some header data, we can save some parameter info too
	    	trc.header().putInt(h0, 1);
	    	trc.header().putInt(h1, am.id);
	    	trc.header().putDouble(h2, am.time);
	    	trc.header().putDouble(h3, 0.0f);
	    	trc.header().putDouble(h4, 1000.0f);
	    	trc.header().putInt(h5, a.id);
	    	trc.header().putDouble(h6, a.time);
	    	trc.header().putDouble(h7, 0.0f);
	    	trc.header().putDouble(h8, 1000.0f);

			{int i=0;while(i<nsamp){
				samp[i]=0.0f;
				i=i+1;
			}}
			// compute convolutional model samples
			{int j=0;while(j<layerVelocityFields.length){
				// velocity
				double velocity=velo[j];
				// frequency
				double freq0=freq[j];
				// determine the two way time
		    	double z=0.001f*velocity, u=sd/freq0;
		    	double twt=Math.sqrt(z*z+u*u);
		    	twt=twt+0.001*(am.period+a.period);
				{int i=0;while(i<nsamp){
					float delt=(float)Math.abs(twt-i*0.001*isi);
					float rick=(float)(Math.cos(delt/0.007f)*Math.exp(-delt/0.012f));
					rick=rick*3.0f;
					rick=rick+0.5f*(0.5f-(float)Math.random());
					samp[i]=samp[i]+rick;
					i=i+1;
				}}
				j=j+1;
			}}
			// earliest arriving energy
			{double delt1=a.delay+am.delay;
			delt1=delt1+sd/maxOffset;
			double sdf=0.5*(am.velocity+a.velocity);
			sdf=sd/sdf;
			sdf=Math.min(sdf,delt1);
			// add the main wavelet
			{int i=0;while(i<nsamp){
				float delt=(float)Math.abs(sdf-i*0.001*isi);
				float rick=(float)(Math.cos(delt/0.007f)*Math.exp(-delt/0.012f));
				rick=rick*3.0f;
				samp[i]=samp[i]+rick;
				i=i+1;
			}}
			// set the data
			trc.data().insertArray(samp,nsamp);
			// set sampling interval in ms
			trc.data().setSampleInterval(isi);
			// first sample is 0
			trc.data().setFirstSampleCoord(0.0f);
			}
		  	stop=!(it.hasNext());
		  }}
		  sourceIndex=sourceIndex+1;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return false; }
		return true;
	}
	// ------------------------------------------------------------------------------------------------------------

	public double percentDone() {
		double d=100.0*sourceIndex/(0.01+sourceArrivals.size());
		return d;
	}
	// ------------------------------------------------------------------------------------------------------------

	public Ensemble nextEnsemble() {
		return ensemble;
	}
	// ------------------------------------------------------------------------------------------------------------

	public void getParametersFromWidget() {
		try{
		  if(editorPanel==null) return ;
		  {int i=0;while(i<layerVelocityFields.length){
		  	parameters.double_put(STRINGS[15]+Integer.toString(i),Tools_Widget.extractDouble(layerVelocityFields[i],500,100,3000));
		  	parameters.double_put(STRINGS[34]+Integer.toString(i),Tools_Widget.extractDouble(layerFrequencyFields[i],2000,500,100000));
		  	i=i+1;
		  }}
		  parameters.double_put(STRINGS[36],Tools_Widget.extractDouble(scaleField,50,10,200));
		  parameters.double_put(STRINGS[12],Tools_Widget.extractDouble(baseVelocityField,1000,800,3000));
		  parameters.double_put(STRINGS[39],Tools_Widget.extractDouble(rampVelocityField,1500,1000,4000));
		  parameters.double_put(STRINGS[16],Tools_Widget.extractDouble(rampTimeField,8000,2000,20000));
		  parameters.double_put(STRINGS[53],Tools_Widget.extractDouble(maxOffsetField,2000,4000,5000));
		  parameters.double_put(STRINGS[7],Tools_Widget.extractDouble(distanceField,40000,10000,100000));
		  parameters.double_put(STRINGS[41],Tools_Widget.extractDouble(velocityField,3000,500,6000));
		  parameters.double_put(STRINGS[17],Tools_Widget.extractDouble(recordLengthField,3000,1000,10000));
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	// ------------------------------------------------------------------------------------------------------------

	public boolean hasEditorWidget() {
		return true;
	}
	// ------------------------------------------------------------------------------------------------------------

	public JComponent editorWidget() throws Exception {
		try{
		  if(editorPanel==null) {
			  editorPanel=LinearLayoutWidget.vert(3, null);
			  scaleField=new JTextField(STRINGS[3]);
			  baseVelocityField=new JTextField(STRINGS[10]);
			  rampVelocityField=new JTextField(STRINGS[19]);
			  rampTimeField=new JTextField(STRINGS[32]);
			  maxOffsetField=new JTextField(STRINGS[18]);
			  distanceField=new JTextField(STRINGS[0]);
			  velocityField=new JTextField(STRINGS[23]);
			  recordLengthField=new JTextField(STRINGS[6]);
			  layerVelocityFields=new JTextField[5];
			  layerFrequencyFields=new JTextField[5];
			  // setup the parameter entry fields
			  GridLayoutWidget g=editorPanel.createGridLayoutWidget(3, STRINGS[26], 0);
			  int row=0;
			  g.addSimple(row++,new JLabel(STRINGS[31]),distanceField);
			  g.addSimple(row++,new JLabel(STRINGS[30]),scaleField);
			  g.addSimple(row++,new JLabel(STRINGS[21]),baseVelocityField);
			  g.addSimple(row++,new JLabel(STRINGS[50]),rampVelocityField);
			  g.addSimple(row++,new JLabel(STRINGS[33]),rampTimeField);
			  g.addSimple(row++,new JLabel(STRINGS[47]),maxOffsetField);
			  g.addSimple(row++,new JLabel(STRINGS[45]),velocityField);
			  g.addSimple(row++,new JLabel(STRINGS[48]),recordLengthField);
			  g=editorPanel.createGridLayoutWidget(3, STRINGS[5], 0);
			  row=0;
			  {int i=0;while(i<layerVelocityFields.length){
				  layerVelocityFields[i]=new JTextField(Integer.toString(500+500*i));
				  layerFrequencyFields[i]=new JTextField(Integer.toString(2000+200*i));
				  g.addSimple(row++,new JLabel(STRINGS[46]),layerVelocityFields[i],layerFrequencyFields[i]);
				  i=i+1;
			  }}
			  editorPanel.addStretch(10); // this flushes all to top
			  getParametersFromWidget();
		  }
		  return editorPanel;// return the label and entry fields for editing
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	// ------------------------------------------------------------------------------------------------------------

	protected class Arrival {
		public int id;
		public double time;
		public double velocity;
		public double period;// in milliseconds
		public double delay;
	}
	protected void work(Ensemble e) throws Exception {
		try {
			outputEnsemble = e;
		} catch (Exception ex) {
			final Exception e2 = ex; 
			ExceptionMonitor.add(ex); 
			success=false;
			errorMessage=e2.getMessage();
		}
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int key) throws Exception{
		try {
			switch (key) {
				case 0:
					return outputEnsemble!=null;
				
				default: return false;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	public String outputName(int key) throws Exception {
		try {
			switch (key) {
				case 0:
					return STRINGS[51];
				
				default:
					return STRINGS[43];
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	public Ensemble output(int key) throws Exception {
		try {
			switch (key) {
				case 0:
					return outputEnsemble;
			}
			return null;
		} catch (Exception ex) {
			throw ex;
		}
	}	
	public void reloadEditorWidgetFromParams() {
	}
}
