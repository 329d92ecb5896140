package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;

/**
 * This action generates a SEGY file from a VnsModel.
 */

public class SegyTomographyExport extends ProcessAction
{
	public double[] cornerEastings = new double[3];
	public double[] cornerNorthings = new double[3];
	public int[] cornerLines = new int[3];
	public int[] cornerCrosslines = new int[3];

	
	/**
	 * Maximum Depth
	 */
	public double maxDepth = 0;
	
	/**
	 * Minimum Depth
	 */
	public double minDepth = 0;
	
	/**
	 * Sample Spacing
	 */
	public double sampleSpacing = 25;
	
	/**
	 * Segy File Name
	 */
	public String outputLabel = "";
	

	/**
	 * Export velocity traces
	 */
	public boolean exportVelocity = false;
	
	/**
	 * Export travel time traces
	 */	
	public boolean exportTravelTime = false;
	
	/**
	 * Grid by the inline/crossline bin geometry
	 */
	public boolean gridByInline = false;
	
	/**
	 * Grid from Corners
	 */
	public boolean gridByCorners = false;
	
	
	public SegyTomographyExport() {
		boolean altFlag = ActionFlags.altFlowCheck();
		
		enabled = true;
		title = stringTble[5];
		modal = false;
		bufferSize = 512;
		if (RefractionContext.getCounter() == 0)
			ActionFlags.setAltFlowCheck(!altFlag);
	}
	
	/**
	 * No startup configuration is needed for this action.
	 */
	@Override
	protected void reset()
	{
	}
	
	 /**
	  * Generate a VNS Export.
	  *@param IProgressMonitor pm - a progress monitor for monitoring the progress, update description and percentage to show progress
	  *
	  *@return Boolean - indicate success 
	  */
	 @Override
	 public boolean execute(IProgressMonitor pm)
	 {
		boolean flowFlag = ActionFlags.flowCheck();
		try
		{
			if (this.gridByInline)
			{
				return this.exportInlineGrid(pm);
			}
			if (this.gridByCorners)
			{
				return this.exportCornerGrid(pm);
			}
			RefractionContext context = RefractionContext.getInstance();
			
			VnsModel vnsModel = context.getVnsModel();
			
			int numSamples = (int)(1.5+(this.maxDepth-this.minDepth)/this.sampleSpacing);

			Segy_Exporter segy = new Segy_Exporter();
			
			segy.setUnits(context.units_feet());
			
			segy.fileName = this.outputLabel;
			segy.sampleInterval   = (float)this.sampleSpacing;
			segy.numSamples   = numSamples;
			segy.scale = 1.0f;
			
			float[] sampleValues = new float[numSamples];
			
			segy.headerDictionary = new Segy_Dictionary();
			segy.headerDictionary.addEntry(stringTble[3], stringTble[2], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[18], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[7], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[14], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[12], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[8], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[15], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
			segy.prepareFile();
			
			float[][][] velocityArray = vnsModel.getVelocities();
			float[][][] travelTimeArray = vnsModel.getTravelTimes();
			float[][] arrivalTimeArray = vnsModel.getArrivalTimes();
			
			float[] layerDepth = vnsModel.getLayerDepths();
			float[] depthArray = new float[layerDepth.length];
			
			for (int ens=0; ens<vnsModel.getNumEnsembles(); ens++)
			{
				percentDone = 100.0 * (double)ens / vnsModel.getNumEnsembles();
				
				Ensemble ensemble = new Ensemble();
				EnsembleHeaderDictionary hd = ensemble.dictionary();
				int posInLine = hd.addEntry(stringTble[6], stringTble[13], DataType.Int);
				int posCrossline = ensemble.dictionary().addEntry(stringTble[6], stringTble[1], DataType.Int);
				int posEasting = ensemble.dictionary().addEntry(stringTble[6], stringTble[17], DataType.Int);
				int posNorthing = ensemble.dictionary().addEntry(stringTble[6], stringTble[16], DataType.Int);
				int posArrivalTime = ensemble.dictionary().addEntry(stringTble[6], stringTble[10], DataType.Float);
				int posSampleInterval = ensemble.dictionary().addEntry(stringTble[6], stringTble[9], DataType.Short);
				int posSampleCount = ensemble.dictionary().addEntry(stringTble[6], stringTble[11], DataType.Short);

				// stop here when the shared flow flag is not set
				if (!flowFlag)
					return false;
				
				for (int trc=0; trc<vnsModel.getNumTraces(); trc++)
				{
					EnsembleTrace et = ensemble.addTrace();
					
					vnsModel.selectNode(ens,trc);
					
					float arrivalTime = arrivalTimeArray[ens][trc];
					
					for (int s=0; s<layerDepth.length; s++)
					{
						depthArray[s] = arrivalTime - layerDepth[s];
					}
					
					BinGeometry geometry = context.getBinGeometry();
					
					int inline = geometry.getInline(vnsModel.easting, vnsModel.northing);
					int crossline = geometry.getCrossline(vnsModel.easting, vnsModel.northing);
					
					//Insert header values in the trace
					et.header().putInt(posInLine, inline);
					et.header().putInt(posCrossline, crossline);
					et.header().putDouble(posEasting, vnsModel.easting);
					et.header().putDouble(posNorthing, vnsModel.northing);
					et.header().putDouble(posArrivalTime, arrivalTime);
					et.header().putInt(posSampleInterval, (int)this.sampleSpacing);
					et.header().putInt(posSampleCount, numSamples);
										
					if(this.exportTravelTime)
					{
						float[] depTravelTime = travelTimeArray[ens][trc];
						for (int s=0; s<numSamples; s++)
						{
							float sampleDepth = (float) (this.maxDepth - s * this.sampleSpacing); 
							try
							{
								sampleValues[s] = this.interpolateFloat(depthArray, depTravelTime, sampleDepth);
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						
						FloatArrayWrapper values = et.data();
						values.setSampleInterval((float)this.sampleSpacing);						
						values.insertArray(sampleValues, numSamples);
					}
					
					if(this.exportVelocity)
					{
						float[] depVel = velocityArray[ens][trc];
						
						for (int s=0; s<numSamples; s++)
						{
							float sampleDepth = (float) (this.maxDepth - s * this.sampleSpacing); 
							try
							{								
								sampleValues[s] = 1000.0f/(this.interpolateFloat(depthArray, depVel, sampleDepth));
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						
						FloatArrayWrapper values = et.data();
						values.setSampleInterval((float)this.sampleSpacing);						
						values.insertArray(sampleValues, numSamples);
					}
				}

				boolean appendOperation = false;
				segy.appendEnsemble(ensemble, appendOperation);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		return true;
	 }
	

	public boolean exportInlineGrid(IProgressMonitor pm)
	{
		boolean altFlag = ActionFlags.altFlowCheck();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			
			int lineIndex = 0;
			
			BinGeometry geometry = context.getBinGeometry();
			
			int crosslineBin = 1;
			int inlineBin = 1;

			int firstInline = geometry.inlineMin();
			int firstCrossline = geometry.crosslineMin();
			int numCrossline = geometry.numCrossline();
			
			
			VnsModel vnsModel = context.getVnsModel();
			int numSamples = (int)(1.5+(this.maxDepth-this.minDepth)/this.sampleSpacing);

			Segy_Exporter segy = new Segy_Exporter();
			
			segy.setUnits(context.units_feet());
			segy.fileName = this.outputLabel;
			segy.sampleInterval   = (float)this.sampleSpacing;
			segy.numSamples   = numSamples;
			segy.scale = 1.0f;
			
			float[] sampleValues = new float[numSamples];

			segy.headerDictionary = new Segy_Dictionary();
			segy.headerDictionary.addEntry(stringTble[6], stringTble[13], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[1], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[0], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[16], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[10], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[9], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[11], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
			segy.prepareFile();
			
			float[] layerDepth = vnsModel.getLayerDepths();
			float[] depthArray = new float[layerDepth.length];
			
			int inlineLabel = geometry.inlineMin();
			
			while (inlineLabel <= geometry.inlineMax())
			{
				
				percentDone = 100.0 * (double)(inlineLabel-geometry.inlineMin()) / (double)geometry.numInline();
				
				Ensemble ensemble = new Ensemble();
				EnsembleHeaderDictionary hd = ensemble.dictionary();
				
				int posInLine = hd.addEntry(stringTble[6], stringTble[13], DataType.Int);
				int posCrossline = ensemble.dictionary().addEntry(stringTble[6], stringTble[1], DataType.Int);
				int posLineLine = ensemble.dictionary().addEntry(stringTble[6], stringTble[4], DataType.Int);
				
				int posEasting = ensemble.dictionary().addEntry(stringTble[6], stringTble[17], DataType.Int);
				int posNorthing = ensemble.dictionary().addEntry(stringTble[6], stringTble[16], DataType.Int);
				int posArrivalTime = ensemble.dictionary().addEntry(stringTble[6], stringTble[10], DataType.Float);
				int posSampleInterval = ensemble.dictionary().addEntry(stringTble[6], stringTble[9], DataType.Short);
				int posSampleCount = ensemble.dictionary().addEntry(stringTble[6], stringTble[11], DataType.Short);
				
				
				int crosslineLabel = geometry.crosslineMin();
				// leave here when the shared flow flag is set
				if (altFlag)
					return (crosslineLabel & 1) != 0;
						
				while (crosslineLabel <= geometry.crosslineMax())
				{
					
					EnsembleTrace et = ensemble.addTrace();
					
					lineIndex = (inlineLabel-firstInline)/inlineBin*numCrossline + (crosslineLabel-firstCrossline)/crosslineBin + 1;					
					
					double easting, northing;
					easting = geometry.getWorldX(inlineLabel,crosslineLabel);
					northing = geometry.getWorldY(inlineLabel, crosslineLabel);
					
					vnsModel.evaluateAt(easting,northing,true,true,true,true);
					
					float[] arrivalTimeArray = vnsModel.depthProfile;
					
					//Insert header values in the trace
					et.header().putDouble(posEasting, vnsModel.easting);
					et.header().putDouble(posNorthing, vnsModel.northing);
					et.header().putInt(posInLine, inlineLabel);
					et.header().putInt(posCrossline, crosslineLabel);
					et.header().putInt(posLineLine, lineIndex);
					
					et.header().putDouble(posArrivalTime, arrivalTimeArray[0]);
					et.header().putInt(posSampleInterval, (int)this.sampleSpacing);
					et.header().putInt(posSampleCount, numSamples);
										
					if(this.exportTravelTime)
					{
						float[] depTravelTime = vnsModel.travelTimeProfile;
						
						for (int s=0; s<numSamples; s++)
						{
							float sampleDepth = (float) (this.maxDepth - s * this.sampleSpacing); 
							try
							{
								sampleValues[s] = this.interpolateFloat(arrivalTimeArray, depTravelTime, sampleDepth);
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						
						FloatArrayWrapper values = et.data();
						values.setSampleInterval((float)this.sampleSpacing);						
						values.insertArray(sampleValues, numSamples);
					}
					
					if(this.exportVelocity)
					{
						float[] depVel = vnsModel.velocityProfile;
						
						for (int s=0; s<numSamples; s++)
						{
							float sampleDepth = (float) (this.maxDepth - s * this.sampleSpacing); 
							try
							{								
								sampleValues[s] = 1000.0f/(this.interpolateFloat(arrivalTimeArray, depVel, sampleDepth));
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						
						FloatArrayWrapper values = et.data();
						values.setSampleInterval((float)this.sampleSpacing);						
						values.insertArray(sampleValues, numSamples);
					}
					
					crosslineLabel+=crosslineBin;
				}

				boolean appendOperation = false;
				segy.appendEnsemble(ensemble, appendOperation);
				
				inlineLabel+=inlineBin;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		return true;
	}

	public boolean exportCornerGrid(IProgressMonitor pm)
	{
		boolean altFlag = ActionFlags.altFlowCheck();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			
			int nCrossline = cornerCrosslines[1]-cornerCrosslines[0];
			if (nCrossline<=1) return false;
			
			double deCrossline = (this.cornerEastings[1]-this.cornerEastings[0])/nCrossline;
			double dnCrossline = (this.cornerNorthings[1]-this.cornerNorthings[0])/nCrossline;
			
			int nInline = cornerLines[2]-cornerLines[0];
			if (nInline<=1) return false;
			
			double deInline = (this.cornerEastings[2]-this.cornerEastings[0])/nInline;
			double dnInline = (this.cornerNorthings[2]-this.cornerNorthings[0])/nInline;

			VnsModel vnsModel = context.getVnsModel();
			int numSamples = (int)(1.5+(this.maxDepth-this.minDepth)/this.sampleSpacing);

			Segy_Exporter segy = new Segy_Exporter();
			
			segy.setUnits(context.units_feet());
			segy.fileName = this.outputLabel;
			segy.sampleInterval   = (float)this.sampleSpacing;
			segy.numSamples   = numSamples;
			segy.scale = 1.0f;
			
			float[] sampleValues = new float[numSamples];

			segy.headerDictionary = new Segy_Dictionary();
			segy.headerDictionary.addEntry(stringTble[6], stringTble[13], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[1], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[4], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[16], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[10], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[9], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			segy.headerDictionary.addEntry(stringTble[6], stringTble[11], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
			segy.prepareFile();
			
			float[] layerDepth = vnsModel.getLayerDepths();
			float[] depthArray = new float[layerDepth.length];
			
			int ilno = cornerLines[0];
			
			while (ilno <= cornerLines[2])
			{
				double eilno = cornerEastings[0] + (ilno-cornerLines[0])*deInline;
				double nilno = cornerNorthings[0] + (ilno-cornerLines[0])*dnInline;
				
				percentDone = 100.0 * (double)(ilno-cornerLines[0]) / (double)nInline;
				
				Ensemble ensemble = new Ensemble();
			
				EnsembleHeaderDictionary hd = ensemble.dictionary();
				
				int posInLine = hd.addEntry(stringTble[6], stringTble[13], DataType.Int);
				int posCrossline = ensemble.dictionary().addEntry(stringTble[6], stringTble[1], DataType.Int);
				int posLineLine = ensemble.dictionary().addEntry(stringTble[6], stringTble[4], DataType.Int);
				
				int posEasting = ensemble.dictionary().addEntry(stringTble[6], stringTble[17], DataType.Int);
				int posNorthing = ensemble.dictionary().addEntry(stringTble[6], stringTble[16], DataType.Int);
				int posArrivalTime = ensemble.dictionary().addEntry(stringTble[6], stringTble[10], DataType.Float);
				int posSampleInterval = ensemble.dictionary().addEntry(stringTble[6], stringTble[9], DataType.Short);
				int posSampleCount = ensemble.dictionary().addEntry(stringTble[6], stringTble[11], DataType.Short);
				
				
				int xlno = cornerCrosslines[0];
				// leave here when the shared flow flag is set
				if (altFlag)
					return (xlno & 1) != 0;
						
				while (xlno <= cornerCrosslines[1])
				{
					
					EnsembleTrace et = ensemble.addTrace();
					
					int ilIndex = (ilno-cornerLines[0])*(nCrossline+1) + (xlno-cornerCrosslines[0]) + 1;					
					
					double easting, northing;
					easting = eilno + (xlno-cornerCrosslines[0])*deCrossline;
					northing = nilno + (xlno-cornerCrosslines[0])*dnCrossline;					
					
					vnsModel.evaluateAt(easting,northing,true,true,true,true);
					
					float[] arrivalTimeArray = vnsModel.depthProfile;
					
					et.header().putDouble(posEasting, vnsModel.easting);
					et.header().putDouble(posNorthing, vnsModel.northing);
					et.header().putInt(posInLine, ilno);
					et.header().putInt(posCrossline, xlno);
					et.header().putInt(posLineLine, ilIndex);
					
					et.header().putDouble(posArrivalTime, arrivalTimeArray[0]);
					et.header().putInt(posSampleInterval, (int)this.sampleSpacing);
					et.header().putInt(posSampleCount, numSamples);
										
					if(this.exportTravelTime)
					{
						float[] depTravelTime = vnsModel.travelTimeProfile;
						
						for (int s=0; s<numSamples; s++)
						{
							float sampleDepth = (float) (this.maxDepth - s * this.sampleSpacing); 
							try
							{								
								sampleValues[s] = this.interpolateFloat(arrivalTimeArray, depTravelTime, sampleDepth);
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						
						FloatArrayWrapper values = et.data();
						values.setSampleInterval((float)this.sampleSpacing);						
						values.insertArray(sampleValues, numSamples);
					}
					
					if(this.exportVelocity)
					{
						float[] depVel = vnsModel.velocityProfile;
						
						for (int s=0; s<numSamples; s++)
						{
							float sampleDepth = (float) (this.maxDepth - s * this.sampleSpacing); 
							try
							{								
								sampleValues[s] = 1000.0f/(this.interpolateFloat(arrivalTimeArray, depVel, sampleDepth));
							}
							catch(Exception e)
							{
								throw e;
							}
						}
						
						FloatArrayWrapper values = et.data();
						values.setSampleInterval((float)this.sampleSpacing);						
						values.insertArray(sampleValues, numSamples);
					}
					
					xlno++;
				}

				boolean appendOperation = false;
				segy.appendEnsemble(ensemble, appendOperation);
				
				ilno++;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		return true;
	}
	
	// Linear interpolation of a value at the given depth from a profile ordered by decreasing depth.
	protected float interpolateFloat(float[] depth, float[] vel, float dep)
	{
		boolean flowFlag = ActionFlags.flowCheck();
		try
		{
			int nlayers = depth.length;
			
			if (dep >= depth[0])
			{
				return vel[0]; 			
			}
				
			if (dep <= depth[nlayers-1])
			{
				return vel[nlayers-1];
			}			
			
			for (int i = 0; i < nlayers-1; i++)
			{
				if (!flowFlag)
					return dep;
				if (dep <= depth[i] && dep >= depth[i+1])
				{
					float dr = (depth[i]-dep)/(depth[i]-depth[i+1]);
					float realVal = (1.0f-dr)*vel[i]+dr*vel[i+1];
					return realVal;
				}
			}
			return vel[nlayers-1];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return vel[0];
		}
	}


	// Linear interpolation of a value at the given depth from a profile ordered by decreasing depth.
	protected double interpolateDouble(double[] depth, double[] vel, float dep)
	{
		boolean flowFlag = ActionFlags.flowCheck();
		try
		{
			int nlayers = depth.length;
			
			if (dep >= depth[0])
			{
				return vel[0]; 			
			}
				
			if (dep <= depth[nlayers-1])
			{
				return vel[nlayers-1];
			}			
			
			for (int i = 0; i < nlayers-1; i++)
			{
				if (!flowFlag)
					return dep;
				if (dep <= depth[i] && dep >= depth[i+1])
				{
					double dr = (depth[i]-dep)/(depth[i]-depth[i+1]);
					float realVal = (float)((1.0d-dr)*vel[i]+dr*vel[i+1]);
					return realVal;
				}
			}
			return vel[nlayers-1];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return vel[0];
		}
	}

	// Linear interpolation of a value at the given depth from a profile ordered by decreasing depth.
	protected double interpolateMixed(float[] depth, double[] vel, float dep)
	{
		boolean flowFlag = ActionFlags.flowCheck();
		try
		{
			int nlayers = depth.length;
			
			if (dep >= depth[0])
			{
				return vel[0]; 			
			}
				
			if (dep <= depth[nlayers-1])
			{
				return vel[nlayers-1];
			}			
			
			for (int i = 0; i < nlayers-1; i++)
			{
				if (dep <= depth[i] && dep >= depth[i+1])
				{
					float dr = (depth[i]-dep)/(depth[i]-depth[i+1]);
					float realVal = (float)((1.0f-dr)*vel[i]+dr*vel[i+1]);
					return realVal;
				}
				if (!flowFlag)
					break;
			}
			return vel[nlayers-1];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return vel[0];
		}
	}

	private static final String[] stringTble;
	static
	{
		String[] stringPool = new String[19];
		int stringPoolIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0003';
		int position = -1;
		outer:
		for (;;)
		{
			if (encodedLength == 0) break;
			int seed = 36;
			position++;
			String segment = encoded.substring(position, position + segmentLength);
			int mode = -1;
			for (;;)
			{
				char[] chars = segment.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int key;
					switch (k % 7)
					{
					case 0:
						key = 69;
						break;
					case 1:
						key = 37;
						break;
					case 2:
						key = 13;
						break;
					case 3:
						key = 51;
						break;
					case 4:
						key = 20;
						break;
					case 5:
						key = 91;
						break;
					default:
						key = 94;
						break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ key));
				}
				String decoded = new String(chars).intern();
				switch (mode)
				{
				case 0:
					stringPool[stringPoolIndex++] = decoded;
					position += segmentLength;
					if (position < encodedLength)
					{
						segmentLength = encoded.charAt(position);
						break;
					}
					break outer;
				default:
					stringPool[stringPoolIndex++] = decoded;
					position += segmentLength;
					if (position < encodedLength)
					{
						segmentLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					segmentLength = '\u0004';
					position = -1;
					break;
				}
				seed = 21;
				position++;
				segment = encoded.substring(position, position + segmentLength);
				mode = 0;
			}
		}
		stringTble = stringPool;
	}
}
