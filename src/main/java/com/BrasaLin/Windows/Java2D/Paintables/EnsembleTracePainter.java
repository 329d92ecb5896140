package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Tools.Tools_Stroke;
import com.BrasaLin.Windows.Java2D.ColorStyler;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class EnsembleTracePainter implements Paintable
	{
	protected Ensemble ensemble = null;
	public int plotIndex = 0;
	public boolean ready = true;
	public int priority = 1;

	public boolean alternateStyle = false;

	public double traceSpacing;
	public double traceOrigin;
	public double timeScale;
	public double timeOrigin;
	public double minPosition;
	public double maxPosition;
	public double viewLeft;
	public double viewTop;
	public int viewSize;
	protected Graphics2D graphics = null;

	public float gainX = (float)1.1;
	public float gainY = (float)1.1;
	public boolean flipped = false;
	public boolean normalizePerTrace = true;

	protected float[] sampleBuffer = new float[3];
	protected double minimum;
	protected int count;
	protected double offsetX;
	protected double offsetY;
	protected double extentX;
	protected double extentY;

	private static final String[] STRINGS;

	// encoded header names and messages, decoded once at class load
	static
		{
		String[] decoded = new String[5];
		int decodedCount = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true)
			{
			if (sourceLength == 0) break;
			int key = 9;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true)
					{
					if (chars.length <= index)
						{
						String text = new String(chars).intern();
						if (stage == 0)
							{
							decoded[decodedCount++] = text;
							if ((position += chunkLength) < sourceLength)
								{
								chunkLength = source.charAt(position);
								}
							else
								{
								break outer;
								}
							}
						else
							{
							decoded[decodedCount++] = text;
							if ((position += chunkLength) < sourceLength)
								{
								chunkLength = source.charAt(position);
								continue outer;
								}
							source = "";
							sourceLength = "".length();
							chunkLength = '\u0010';
							position = -1;
							}
						key = 49;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
						}
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 4;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 9;
							break;
						case 4:
							mask = 15;
							break;
						case 5:
							mask = 67;
							break;
						default:
							mask = 96;
							break;
						}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
					}
				}
			}
		STRINGS = decoded;
		}
	

	@Override
	public boolean isSelectable(int depth) { return ready; }
	
	@Override
	public int getLayerOrder(int purpose) { return priority; }
	

	protected void paintPicks(PaintContext zm, Object params)
		{
		try
			{
			EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
			for(int i = 0; i < picks.size(); i++)
				{
				EnsembleFirstBreakPickPlotData.Entry entry = picks.getEntry(i);
	
				if( ! ensemble.dictionary().containsEntry(STRINGS[1], entry.fieldName)) continue;
				graphics.setColor(entry.color);
				int size = entry.size;
				int radius = size / 2;
				int index = ensemble.dictionary().getEntryIndex(STRINGS[0], entry.fieldName);
				for(int t = 0; t < ensemble.traceCount(); t++)
					{
					EnsembleTrace traceX = ensemble.trace(t);
					float pickTimeY = traceX.header().getFloat(index);
					boolean plotThis = traceX.paintInfo.visible;
					if( ! plotThis) continue;
					if( ! (pickTimeY > -980.0F)) continue;
					pickTimeY += traceX.data().getTotalFirstSampleShifts();
					int centerY = (int)(timeScale * pickTimeY + timeOrigin);
					int centerX = traceX.paintInfo.pixelX;
					if(entry.symbol == Java2D_PointSymbol.FilledSquare) graphics.fillRect(centerX - radius, centerY - radius, size, size);
					if(entry.symbol == Java2D_PointSymbol.FilledOval)   graphics.fillOval(centerX - radius, centerY - radius, size, size);
					if(entry.symbol == Java2D_PointSymbol.HollowSquare) graphics.drawRect(centerX - radius, centerY - radius, size, size);
					if(entry.symbol == Java2D_PointSymbol.HollowOval)   graphics.drawOval(centerX - radius, centerY - radius, size, size);
					if(entry.symbol == Java2D_PointSymbol.X)
						{
						graphics.drawLine(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
						graphics.drawLine(centerX + radius, centerY - radius, centerX - radius, centerY + radius);
						}
					if(entry.symbol == Java2D_PointSymbol.Plus)
						{
						graphics.drawLine(centerX - radius, centerY, centerX + radius, centerY);
						graphics.drawLine(centerX, centerY - radius, centerX, centerY + radius);
						}
					}
				}
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
		
		
		
	public Ensemble getEnsemble() { return ensemble; }
	
	public void setEnsemble(Ensemble newy)
		{
		try
			{
			ensemble = newy;
			if (ensemble != null)
				{
				Tools_Ensemble.killTraces(ensemble);
				}
			initPaintInfo();
			}
		catch (Exception e)
			{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			}
		}
		
		
	
	protected void initPaintInfo()
		{
		try
			{
			if (ensemble == null) return;
			for (int t = 0; t < ensemble.traceCount(); t++)
				{
				EnsembleTrace traceX = ensemble.trace(t);
				traceX.paintInfo.visible = false;
				traceX.paintInfo.hasSignal = traceX.data().absoluteMax() > 1e-10F;
				traceX.paintInfo.pixelX = -999999;
				traceX.paintInfo.position = -999999.0;
				}
			}
		catch (Exception e)
			{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			}
		}



	@Override
	public void paintCells(PaintContext zm, int pass)
		{
		try
			{
			if (ensemble == null) return;
	
			traceSpacing = zm.display.getScaleX();
			traceOrigin = zm.display.getOffsetX();
			timeScale = zm.display.getScaleY();
			timeOrigin = zm.display.getOffsetY();
			minPosition = zm.display.getMinX();
			maxPosition = zm.display.getMaxX();
			viewLeft = zm.display.getViewLeft();
			viewTop = zm.display.getViewTop();
			viewSize = zm.display.getViewSize();
			graphics = zm.graphics;
			
			if (zm.pass >= 1)
				{
				paintPicks(zm, pass);
				graphics = null;
				return;				
				}
	
			initPaintInfo();
			
			plotIndex = 0;
			Tools_Ensemble.killTraces(ensemble);
	
			for (int t = 0; t < ensemble.traceCount(); t++)
				{
				EnsembleTrace traceX = ensemble.trace(t);
				if (traceX.traceOkay())
					{
					if (traceX.paintInfo.enabled == false) continue;		// trace is turned off
					traceX.paintInfo.position = (double)plotIndex;
					traceX.paintInfo.pixelX = (int)( traceX.paintInfo.position * traceSpacing + traceOrigin );
					plotIndex ++;
					}
				if ( ! (traceX.paintInfo.position >= minPosition)) continue;
				if ( ! (traceX.paintInfo.position <= maxPosition)) continue;
				if (traceX.paintInfo.enabled == false) continue;		// trace is turned off
				if (traceX.traceOkay() == false) continue;
				traceX.paintInfo.visible = true;
				}

			if (plotIndex < 1)
				{
				graphics = null;
				return;
				}

			if (normalizePerTrace)
				{
				for (int t = 0; t < ensemble.traceCount(); t++)
					{
					EnsembleTrace traceX = ensemble.trace(t);
					if ( ! traceX.paintInfo.visible) continue;				// trace is off or off-screen
					traceX.paintInfo.amplitudeScale = Math.max(1.0e-20F, traceX.data().absoluteMax());
					}			
				}
			else
				{
				float globalMax = 1.0e-20F;
				for (int t = 0; t < ensemble.traceCount(); t++)
					{
					EnsembleTrace traceX = ensemble.trace(t);
					if ( ! traceX.paintInfo.visible) continue;	// trace is off or off-screen
					float currentMax = Math.max(1.0e-20F, traceX.data().absoluteMax());
					globalMax = Math.max(globalMax, currentMax);
					}			
				for (int t = 0; t < ensemble.traceCount(); t++)
					{
					EnsembleTrace traceX = ensemble.trace(t);
					if (traceX.paintInfo.visible) traceX.paintInfo.amplitudeScale = globalMax;
					}			
				}

			ColorStyler styler = ColorStyler.standard();
			if (alternateStyle) styler = ColorStyler.alternate();
			
			for (int t = 0; t < ensemble.traceCount(); t++)
				{
				EnsembleTrace traceX = ensemble.trace(t);
				boolean plotThis = traceX.paintInfo.visible;
				if ( ! plotThis) continue;
				if ( ! traceX.hasData()) continue;
				double startSample = traceX.data().getFirstSampleCoord_WithShifts();
				double stepSize = traceX.data().getSampleInterval();
				traceX.paintInfo.firstSamplePixel = timeOrigin + timeScale * startSample;
				traceX.paintInfo.samplePixelStep = stepSize * timeScale;
				traceX.paintInfo.inverseSampleStep = 1.0 / traceX.paintInfo.samplePixelStep;
				traceX.paintInfo.sampleOffset = -traceX.paintInfo.firstSamplePixel / traceX.paintInfo.samplePixelStep;
				}

			graphics.setStroke(Tools_Stroke.defaultStroke);
			int dataEntry = -999;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			if (dictionary.containsEntry(STRINGS[0], STRINGS[3]))
				{
				dataEntry = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[4]);
				}
			for (int t = 0; t < ensemble.traceCount(); t++)
				{
				EnsembleTrace traceX = ensemble.trace(t);
				if ( ! traceX.paintInfo.visible) continue;				// either trace is turned off or off-screen
				if ( ! traceX.hasData()) continue;
				if (sampleBuffer.length != traceX.data().length()) sampleBuffer = new float[traceX.data().length()];
				traceX.data().copyToArray(sampleBuffer);
				
				double startSample = traceX.data().getFirstSampleCoord_WithShifts();
				double stepSize = traceX.data().getSampleInterval();
				double pixelStep = stepSize * timeScale;
				double y = startSample * timeScale + timeOrigin;
				
				int py = 1 + (int)pixelStep;
				int px = (int)(traceSpacing * (traceX.paintInfo.position - 0.5) + traceOrigin);
				int width = 1 + (int)traceSpacing;
				styler.setScale(traceX.paintInfo.amplitudeScale);
				for (int s = 0; s < sampleBuffer.length; s++)
					{
					float value = sampleBuffer[s];
					int yy = (int)y;
					styler.applyColor(graphics, value);
					graphics.fillRect(px, yy, width, py);
					y += pixelStep;
					}
				}
			graphics = null;
			ready = false;
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		graphics = null;
		}
		

	protected void processTrace(EnsembleTrace trace)
		{
		}


	@Override
	public void expandRanges(Range_Double worldRangeX, Range_Double worldRangeY, int pass)
		{
		try
			{
			if (ensemble == null) return;
			if (ensemble.traceCount() < 1) return;
			ensemble.expandTimeRange(worldRangeY);
			worldRangeX.expandRange(0.0);
			int traceLimit = 0;
			for (int t = 0; t < ensemble.traceCount(); t++)
				{
				if (ensemble.trace(t).traceOkay()) 
					{
					if (ensemble.trace(t).paintInfo.enabled == false) continue;
					traceLimit++;
					}
				}
			worldRangeX.expandRange(traceLimit);
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}

		
	@Override
	public void onRangeChanged(Range_Double viewRange, int pass)
		{
		}


	public static BufferedImage renderImage(Ensemble ensemble_)
		{
		try
			{
			int width = ensemble_.traceCount();
			int height = ensemble_.trace(0).data().length();
			
			float maximum = 1.0e-5F;
			long start = System.currentTimeMillis();
			for (int t = 0; t < ensemble_.traceCount(); t++)
				{
				EnsembleTrace traceX = ensemble_.trace(t);
				maximum = Math.max(maximum, traceX.data().absoluteMax());
				}
			
			float gain = 255.0F / maximum;
			float[] sampleBuffer = new float[height];
			int[] positivePhase = new int[256];
			int[] negativePhase = new int[256];
			for(int i = 0; i < 256; i++)
				{
				Color positiveColor = new Color(255, 255 - i, 255 - i);
				positivePhase[i] = positiveColor.getRGB();
				Color negativeColor = new Color(255 - i, 255 - i, 255);
				negativePhase[i] = negativeColor.getRGB();			
				}
			
			BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);			
			for (int t = 0; t < ensemble_.traceCount(); t++)
				{
				EnsembleTrace traceX = ensemble_.trace(t);
				traceX.data().copyToArray(sampleBuffer);
				gain = 255.0F / (1.E-7F + traceX.data().absoluteMax());
				for (int s = 0; s < height; s++)
					{
					result.setRGB(t, s, 0);
					float value = sampleBuffer[s];
					if (value > 0.0F)
						{
						result.setRGB(t, s, negativePhase[(int)(gain * value)]);
						}
					else
						{
						value = -value;
						result.setRGB(t, s, positivePhase[(int)(gain * value)]);						
						}
					}
				}

			long diff = System.currentTimeMillis() - start;
			System.out.println(STRINGS[2] + diff);
			return result;
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
		}
		
		
		
	@Override
	public void onUpdated(PaintContext zoomManager)
		{

		}
	}
