/*
 * Builds a vertical panel that counts how many trace rows fall into each cell of a bin grid. It
 * holds an auto-update box, min/max offset fields, a full-coverage box, a run button and a
 * progress bar. Run creates a fresh grid from RefractionContext and scans the trace table with
 * HitCountScanner, with the panel as scan monitor. Listeners are then told to re-read the grid.
 * getGridVolume hands the grid out only while auto-update is checked, so toggling that box also
 * notifies listeners.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class HitCountPanel extends LinearLayoutWidget  implements  ActionListener , GenericObjectListener.Listener ,ITraceTableScannerMonitor
{
	/**
	 * Each notification passes this panel as sender and null as payload; it fires after every run
	 * and every auto-update toggle.
	 */
	protected GenericObjectListener  listeners                    = new GenericObjectListener();
	public GenericObjectListener getListeners() {return listeners;}

	protected JCheckBox		 autoUpdateBox           = new JCheckBox(labels[1]);
	protected JTextField     minOffsetField          = new JTextField("");
	protected JTextField     maxOffsetField          = new JTextField(labels[5]);
	protected JCheckBox		 fullCoverageBox         = new JCheckBox(labels[2]);;                        
	protected JProgressBar	 progressBar		     = new JProgressBar();
	
	protected JButton		 runButton;    		   
	/**
	 * Replaced on every run and read back through getGridVolume.
	 */
	protected BinGeometry    gridVolume;     
		
	public HitCountPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical,0,null);
		try
		{
			addComponent(autoUpdateBox,0);
			autoUpdateBox.addActionListener(this);
			GridLayoutWidget grid = createGridLayoutWidget(0,0);
			grid.addSimple(0,new JLabel(labels[3]),minOffsetField);
			grid.addSimple(1,new JLabel(labels[4]),maxOffsetField);
			grid.addSimple(2,new JLabel(" "),fullCoverageBox);
			runButton = createButton(labels[0], this ,0);
			addComponent(progressBar,0);
			// The 0..1000 range matches setPercentDone, which scales percent by 10: 42.5 percent
			// becomes 425.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			addStretch(10);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void setPercentDone(double percentDone)
	{
		// paintImmediately draws the new value now instead of waiting for a queued repaint.
		try{if (progressBar != null) {  progressBar.setValue((int) (percentDone*10.0)); progressBar.paintImmediately(0, 0, 777 , 33);     } 
		}catch(Exception e){ExceptionMonitor.add(e);}
	}
	public void setMessage(String message){};
	/**
	 * Returns null while auto-update is unchecked and before the first run, so consumers must
	 * handle a missing grid.
	 */
	public BinGeometry getGridVolume() { try { if (!autoUpdateBox.isSelected()) return null;  return gridVolume;  } catch(Exception e){ExceptionMonitor.add(e); } return null;}
	public void handleGenericObjectListener(Object sender, Object object) { }
	protected void runAnalysis()
	{
		try
		{
			gridVolume =  RefractionContext.getInstance().createGrid();
			// Checking the box here makes the new grid visible through getGridVolume as soon as
			// listeners are told.
			autoUpdateBox.setSelected(true);
			double minOffset = Tools_Widget.extractDouble(minOffsetField, 0 , 0 , 100000);
			// The max offset's bounds follow minOffset: a minimum of 500 gives 501 and 100500.
			double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 30000 , minOffset + 1 , minOffset + 100000);
			HitCountScanner scanner = new HitCountScanner(minOffset,maxOffset,fullCoverageBox.isSelected(),gridVolume);
		 	ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
		 	// The panel passes itself as monitor, so scan progress arrives through setPercentDone.
		 	scanner.scan(traceTable,this);
			progressBar.setValue(0);
			// Broadcast comes after the scan, so listeners read a finished grid.
			listeners.broadcast(this, null);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		try
		{
			
			if (actionevent.getSource() == runButton) { runAnalysis(); return; }
			// Only the auto-update box triggers a plain broadcast; other sources do nothing.
			if (actionevent.getSource() != autoUpdateBox) return;
			listeners.broadcast(this, null);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Per-row callback: offsetLength, amplitude and midpointX/Y come from the TraceScanner row
	 * being visited.
	 */
	protected class HitCountScanner extends TraceScanner
	{
		protected double minOffset;
		protected double maxOffset;
		protected BinGeometry gridVolume;
		protected boolean fullCoverageOnly;
		public HitCountScanner(double minOffset, double maxOffset , boolean fullCoverageOnly , BinGeometry gridVolume)
		{
			try
			{
			   this.minOffset = minOffset;
			   this.maxOffset = maxOffset;
			  this.gridVolume = gridVolume;
			   this.fullCoverageOnly = fullCoverageOnly;
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}
		@Override
		public void processRow() throws Exception
		{
			try
			{
				// Offsets form a half-open range: with min 0 and max 30000, 29999.9 counts and
				// 30000 is skipped.
				if (this.offsetLength < minOffset || this.offsetLength >= maxOffset) return;
				// With full coverage on, rows whose amplitude is below 1.0 are skipped.
				if (fullCoverageOnly && amplitude < 1.0F) return;
				// The indices read below are set by this call, so it must come first.
				gridVolume.setWorldLocation(midpointX, midpointY);
				float[][] grid = gridVolume.getValues();
				int iline  = gridVolume.inlineIndex;
				int crline = gridVolume.crosslineIndex;
				// Midpoints that land outside the grid are dropped rather than causing an index
				// error.
				if (iline < 0) return;
				if (iline >= gridVolume.numInline()) return;
				if (crline < 0) return;
				if (crline >= gridVolume.numCrossline()) return;
				// Each accepted row adds one, so a cell ends up holding its hit count.
				grid[iline][crline]++;
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}
		@Override
		public void finish() throws Exception { }
	}

	/**
	 * Six captions used by the field initializers and constructor; the static block fills them at
	 * class load, before any instance reads them.
	 */
	private static final String[] labels;
	static
	{
		String[] tempMessages = new String[6];
		int traceMessageIndex  = 0 ;
		String traceString = "";
		int traceStringLength = "".length();
		char traceChunkLength  = '\u0010';
		int traceStartingIndex = -1;
		
		l1: while (true)
		{
			if (traceStringLength == 0) break;
			int traceInt = 76;
			traceStartingIndex++;
			String traceChunk = traceString.substring(traceStartingIndex, traceStartingIndex + traceChunkLength);
			int x = -1;
			while (true)
			{
				int type = x;
				char c[] = traceChunk.toCharArray();
				for (int i = 0; i < c.length; i++)
				{
					int j;
					switch(i % 7)
					{
						case 0: j = 13; break;
						case 1: j = 50; break;
						case 2: j = 26; break;
						case 3: j = 64; break;
						case 4: j = 118; break;
						case 5: j = 103; break;
						default: j = 126; break;
					}
					c[i] = (char) (c[i] ^ (traceInt ^ j));
				}
				String tempString = (new String(c)).intern();
				switch (type)
				{
					case 0:
						tempMessages[traceMessageIndex++] = tempString;
						if ((traceStartingIndex += traceChunkLength) < traceStringLength)
						{
							traceChunkLength = traceString.charAt(traceStartingIndex);
							break;
						}
						break l1;
					default:
						tempMessages[traceMessageIndex++] = tempString;
						if ((traceStartingIndex += traceChunkLength) < traceStringLength)
						{
							traceChunkLength = traceString.charAt(traceStartingIndex);
							continue l1;
						}
						traceString = "";
						traceStringLength = "".length();
						traceChunkLength = '\n';
						traceStartingIndex = -1;
						break;
				}
				traceInt = 122;
				traceStartingIndex++;
				traceChunk = traceString.substring(traceStartingIndex, traceStartingIndex + traceChunkLength);
				x = 0;
			}
		} 
		labels = tempMessages;
	}
}
