package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;

/**
 * Builds a grid from the refraction model, steps the selected wave solver and records
 * the wavefield at the receiver positions of the input traces.
 */
public class VelocityModelBuilder {
    
    protected Ensemble primaryEnsemble = new Ensemble();
    protected Ensemble outputEnsemble = new Ensemble();
    protected Ensemble inputEnsemble = new Ensemble();
	
	protected WaveGrid grid = new WaveGrid();
	
	public SpectralSolver spectralSolver = new SpectralSolver();
	public ImplicitSolver implicitSolver = new ImplicitSolver();
	public ExplicitSolver explicitSolver = new ExplicitSolver();
	
	public double velocityLimit = 1000;
	
    public double windowLength = 300;
	
	public double gridSpacing = 50;
	public double stepSize = 0.25;
	
	public int margin = 10;
	public int mode = 0;

	private static final String[] STRINGS;

	// Decodes the packed string table: chunks are XOR-masked with a key and a 7-entry pattern
	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int key = 9;
		char chunkLength = '\b';
		int position = -1;
		boolean secondPart = false;
		
		while (true) {
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 66;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			
			if (secondPart) {
				break;
			}
			
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 49;
			secondPart = true;
		}
		
		STRINGS = decoded;
	}
    
	public Ensemble getPrimaryEnsemble() {
		return primaryEnsemble;
	}
	
	public Ensemble getOutputEnsemble() {
		return outputEnsemble;
	}
	
	public Ensemble getInputEnsemble() {
		return inputEnsemble;
	}
	
	public WaveGrid getGrid() {
		return grid;
	}
	
	/**
	 * Copies the windowed input traces to the output ensemble, fills the grid from the VNS model
	 * and steps the selected solver, storing the wavefield value at each receiver per sample.
	 */
	public void process() {
	
		try {
			
			final String stackHeaderName = STRINGS[4];
			final String stackHeaderFormat = STRINGS[9];
			inputEnsemble.sortDouble(0, STRINGS[13], STRINGS[17]);
			outputEnsemble.clearTraces(false);
			
			final int stackHeader = outputEnsemble.dictionary().addEntry(stackHeaderName, stackHeaderFormat, DataType.Double);
			
      final int inputShotOffset = inputEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[2], DataType.Double);
      final int outputShotOffset = outputEnsemble.dictionary().addEntry(STRINGS[13], STRINGS[2], DataType.Double);
            
			final int inputSrcX = inputEnsemble.dictionary().addEntry(STRINGS[15], STRINGS[3], DataType.Double);
			final int outputSrcX = outputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[5], DataType.Double);
			final int inputSrcY = inputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[10], DataType.Double);
			final int outputSrcY = outputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[7], DataType.Double);
			final int inputSrcZ = inputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[6], DataType.Double);			
			final int outputSrcZ = outputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[18], DataType.Double);
			final int inputRcvX = inputEnsemble.dictionary().addEntry(STRINGS[8], STRINGS[5], DataType.Double);
			final int outputRcvX = outputEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[5], DataType.Double);
			final int inputRcvY = inputEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[7], DataType.Double);
			final int outputRcvY = outputEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[7], DataType.Double);			
			final int inputRcvZ = inputEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[18], DataType.Double);
			final int outputRcvZ = outputEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[18], DataType.Double);
			
			float[] sampleArray = new float[2];
			float[] prevSampleArray = { 0, 0 };
			
			double msOut = 0;
			double shotX = 0;
			double shotY = 0;
			double shotZ = 0;
			
			double zmin = Double.MAX_VALUE;
			double zmax = -Double.MAX_VALUE;
			
			float sampleInterval = 4;
			int sampleCount = 20;
			
			for (int t = 0; t < inputEnsemble.traceCount(); t++) {
				
				EnsembleTrace inputTrace0 = inputEnsemble.trace(t);
        
                // Resize the input buffer to the trace length
                sampleArray = sampleArray.length != inputTrace0.data().length() ? new float[ inputTrace0.data().length() ] : sampleArray;
				
				inputTrace0.data().copyToArray(sampleArray);
				sampleInterval = inputTrace0.data().getSampleInterval();
				
				// Number of output samples covering the time window
				sampleCount = (int) (0.5 + windowLength / sampleInterval);
				
				if (prevSampleArray.length != sampleCount) {
					prevSampleArray = new float[sampleCount];
                }
				
				for (int s = 0; s < prevSampleArray.length; s++) {
					prevSampleArray[s] = 0;
                }
				
				for (int s = 0; s < Math.min(prevSampleArray.length, sampleArray.length); s++) {
					prevSampleArray[s] = sampleArray[s];
                }
                
				// Offset of the input trace
				final double inputTraceX = inputTrace0.header().getDouble(inputShotOffset);
				
				final double outputTraceX = inputTraceX;
				
                // Disregard traces at or beyond the offset limit
				if (outputTraceX >= velocityLimit) {
					continue;
                }
				
				// Two output traces per input trace, stacked at t - 0.15 and t + 0.15
				for (int m = 0; m < 2; m++) {
					
					msOut = t - 0.15;
					
					if (m == 1) {
						msOut = t + 0.15;
                    }
					
					final EnsembleTrace outputTrace0 = outputEnsemble.addTrace();

                    // Copy the windowed samples into the new trace
					outputTrace0.data().setSampleInterval(sampleInterval);
					outputTrace0.data().insertArray(prevSampleArray, sampleCount);
					
					shotX = inputTrace0.header().getDouble(inputSrcX);
					shotY = inputTrace0.header().getDouble(inputSrcY);
					shotZ = inputTrace0.header().getDouble(inputSrcZ);
					
					zmin = Math.min(zmin, inputTrace0.header().getDouble(inputSrcZ));
					zmin = Math.min(zmin, inputTrace0.header().getDouble(inputRcvZ));
					
					zmax = Math.max(zmax, inputTrace0.header().getDouble(inputSrcZ));
					zmax = Math.max(zmax, inputTrace0.header().getDouble(inputRcvZ));
					
					outputTrace0.header().putDouble(stackHeader, msOut);
					outputTrace0.header().putDouble(outputSrcX, inputTrace0.header().getDouble(inputSrcX));
					outputTrace0.header().putDouble(outputSrcY, inputTrace0.header().getDouble(inputSrcY));
					outputTrace0.header().putDouble(outputSrcZ, inputTrace0.header().getDouble(inputSrcZ));
					outputTrace0.header().putDouble(outputRcvX, inputTrace0.header().getDouble(inputRcvX));
					outputTrace0.header().putDouble(outputRcvY, inputTrace0.header().getDouble(inputRcvY));
					outputTrace0.header().putDouble(outputRcvZ, inputTrace0.header().getDouble(inputRcvZ));
					outputTrace0.header().putDouble(outputShotOffset, inputTrace0.header().getDouble(inputShotOffset));
				}
            }
            
            // Determine grid parameters and solver parameters
			final int pad = margin;
			final int halfWidth = margin + (int) (velocityLimit / gridSpacing);
			final int kxLength = 1 + 2 * halfWidth;
			final int kyLength = 1 + 2 * halfWidth;
			
			final VnsModel vns = RefractionContext.getInstance().getVnsModel();
			float topology[] = vns.getTopography();			
			float topg = topology[topology.length - 1];

			final double z0 = zmin - topg - pad * gridSpacing;
			
			final int kzLength = pad + (int) ((zmax - z0) / gridSpacing);
			
			System.out.format(STRINGS[11], zmin, zmax, z0, topg, kzLength);

            // Grid origin centred horizontally on the shot
			final double x0 = shotX - halfWidth * gridSpacing;
			final double y0 = shotY - halfWidth * gridSpacing;
			
			grid.setDimensions(kxLength, kyLength, kzLength);
			grid.setAngle(0);
			grid.setSpacing(gridSpacing);
			grid.setOrigin(x0, y0, z0);
			
			final float[][][] velocityModel = grid.getProperty(STRINGS[12]);
			
			for (int ix = 0; ix < kxLength; ix++) {
				for (int iy = 0; iy < kyLength; iy++) {
					for (int iz = 0; iz < kzLength; iz++) {
						
						final double x = x0 + ix * gridSpacing;
						final double y = y0 + iy * gridSpacing;
						final double z = z0 + iz * gridSpacing;
						
						vns.interpolate(x, y, z, true, true);
						
						final double vel = vns.velocity;

						velocityModel[ix][iy][iz] = (float) (1000.0 / vel);
					}
				}
			}
			
			// Limit the step size to the sample interval, otherwise make it an integer fraction of it
			if (stepSize > sampleInterval || stepSize == sampleInterval) {
				stepSize = sampleInterval;
            }
			
			else {
				final int multipleSteps = (int) (0.5 + sampleInterval / stepSize);
				stepSize = sampleInterval / multipleSteps;
			}

			if (mode == 0) {
				spectralSolver.setSource(grid, shotX, shotY, shotZ, stepSize);
				spectralSolver.setBoundary(grid, pad, 0.5);
			}

			if (mode == 1) {
				implicitSolver.setSource(grid, shotX, shotY, shotZ, stepSize);
				implicitSolver.setBoundary(grid, pad, 0.5);
			}

			if (mode == 2) {
				explicitSolver.setSource(grid, shotX, shotY, shotZ, stepSize);
				explicitSolver.setBoundary(grid, pad, 0.006);
			}

			if (mode == 3) {
				explicitSolver.setSource(grid, shotX, shotY, shotZ, stepSize);
				explicitSolver.setBoundary(grid, pad, 0.006);
			}
			
			for (int n = 0; n < sampleCount; n++) {
				
				System.out.println(String.format(STRINGS[14], n, sampleCount, sampleInterval, stepSize));

                /* Record the wavefield value at each receiver into its output trace */
				
				for (int t = 1; t < outputEnsemble.traceCount(); t += 2) {
					
					final EnsembleTrace outputTrace = outputEnsemble.trace(t);
					
					final double rx = outputTrace.header().getDouble(outputRcvX);
					final double ry = outputTrace.header().getDouble(outputRcvY);
					final double rz = outputTrace.header().getDouble(outputRcvZ);
					
					grid.setPosition(rx, ry, rz, true);
					
					outputTrace.data().copyToArray(prevSampleArray);
					prevSampleArray[n] = grid.getValue(STRINGS[1]);
					outputTrace.data().insertArray(prevSampleArray, prevSampleArray.length);
				}
				

				if (mode == 0) {
					spectralSolver.step(grid, sampleInterval);
				}

				if (mode == 1) {
					implicitSolver.step(grid, sampleInterval);
				}

				if (mode == 2) {
					explicitSolver.step(grid, sampleInterval, 0);
				}

				if (mode == 3) {
					explicitSolver.step(grid, sampleInterval, 1);
				}
			}
			
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }
    
}
