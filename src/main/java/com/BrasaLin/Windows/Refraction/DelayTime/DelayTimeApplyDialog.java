/*
 * Collects a column, two velocities, an output label, a reference elevation and a tolerance, then
 * rescales the grid that a trace-table job builds from those inputs and writes the result back.
 * All work happens inside the constructor: it lays out the controls, fills the column combo from
 * the trace table and shows a modal dialog, which blocks until OK or Cancel disposes it. On OK,
 * applyCorrection runs the scan on the calling thread and uses this dialog as the scan monitor, so
 * setPercentDone drives the progress bar. Callers then read confirmed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableGridJob;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeApplyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
	protected RefractionContext refraction;
	protected ComboStringListWrapper columnCombo;
	protected JProgressBar progressBar;
	protected JTextField velocityField;
	protected JTextField referenceVelocityField;
	protected JTextField labelField;
	protected JTextField elevationField;
	protected JTextField toleranceField;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * Set to true only after the OK path has run applyCorrection; it stays false on Cancel or
	 * window close.
	 */
	public boolean confirmed;
	private static final String[] STRINGS;
	
	//	Decodes the dialog texts
	static {
		String[] decoded=new String[16];
		int count=0;
		String[] blobs={"",""};
		int[] firstLengths={6,3};
		int[] keys={87,99};
		int[] masks={80,2,79,34,39,87,99};
		for (int block=0;block<blobs.length;block++)
		{
			String blob=blobs[block];
			int length=blob.length();
			int segmentLength=firstLengths[block];
			int position=-1;
			while (true)
			{
				if (length == 0) break;
				position++;
				char[] chars=blob.substring(position,position+segmentLength).toCharArray();
				for (int index=0;index<chars.length;index++)
				{
					chars[index]=(char)(chars[index]^(keys[block]^masks[index%7]));
				}
				decoded[count++]=new String(chars).intern();
				position+=segmentLength;
				if (position>=length) break;
				segmentLength=blob.charAt(position);
			}
		}
		STRINGS=decoded;
	}
	
	/**
	 * Ignores scanner messages; only percentage progress is shown.
	 */
	public void setMessage(String s) 
	{
		//	Do nothing
	}
	
	/**
	 * Initializes the delay time apply dialog
	 */
	public DelayTimeApplyDialog() { 
		columnCombo=new ComboStringListWrapper();
		progressBar=new JProgressBar();
		velocityField=new JTextField(STRINGS[2]);
		referenceVelocityField=new JTextField(STRINGS[12]);
		labelField=new JTextField(STRINGS[15]);
		elevationField=new JTextField(STRINGS[10]);
		toleranceField=new JTextField(STRINGS[14]);
		okButton=new JButton(STRINGS[1]);
		cancelButton=new JButton(STRINGS[6]);
		confirmed=false;
		try 
		{
			// The context is fetched before any layout, so a failure here skips the whole dialog
			// and goes to ExceptionMonitor.
			refraction=RefractionContext.getInstance();
			getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget grid=new GridLayoutWidget(3,null);
			
			//	Add pairs to the grid layout widget
			int index=0;
			grid.addSimple(index++,new JLabel(STRINGS[11]),columnCombo);
			grid.addSimple(index++,new JLabel(STRINGS[4]),velocityField);
			grid.addSimple(index++,new JLabel(STRINGS[5]),referenceVelocityField);
			grid.addSimple(index++,new JLabel(STRINGS[8]),labelField);
			grid.addSimple(index++,new JLabel(STRINGS[13]),elevationField);
			grid.addSimple(index++,new JLabel(STRINGS[9]),toleranceField);
			
			//	Fill in the columns and set the layout widget
			ArrayList<String> columns=refraction.getTraceData().traceTable().columns();
			// The combo offers the trace table's current columns; the selected name becomes the
			// job's input column in applyCorrection.
			columnCombo.setStringArray(columns);
			
			//	Create ok/cancel buttons
			LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttons.addComponent(okButton,0);
			buttons.addComponent(cancelButton,0);
			// The progress bar gets the stretch weight of 10, so it takes the spare width beside
			// the two buttons.
			buttons.addComponent(progressBar,10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			//	Compose dialog and show
			getContentPane().add(grid,STRINGS[0]);
			getContentPane().add(buttons,STRINGS[7]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle(STRINGS[3]);
			setLocationRelativeTo(null);
			// Because the dialog is application-modal, setVisible blocks here until dispose is
			// called, so the constructor returns only after the user has finished.
			setVisible(true);
			requestFocus();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	/**
	 * Updates the progress bar
	 */
	@Override
	public void setPercentDone(double percentDone) {
		try {
			// Input is clamped to 0..99.99 and scaled by 10, so 50 percent gives the bar a value
			// of 500.
			percentDone=Math.max(percentDone,0);
			percentDone=Math.min(percentDone,99.99);
			progressBar.setValue((int)(10*percentDone));
			// The bar repaints synchronously because the scan runs on the event thread, where a
			// normal repaint request would not be handled until the scan ends.
			progressBar.paintImmediately(0,0,500,30);
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	/**
	 * Handles gob calls
	 */
	public void handleGenericObjectListener(Object o1,Object o2) {
		return; //	Do nothing
	}
	
	/**
	 * Applies the correction to the values in the bin grid
	 */
	protected void applyCorrection() {
		// The abort flag is read once, before the scan starts; a non-null value makes the row loop
		// return at its first check, before any value changes and without writeTable.
		String c=DelayTimeBase.getAbortFlag();
		try {
			double refVel=Tools_Widget.extractDouble(referenceVelocityField,500,100,2000);
			double vel=Tools_Widget.extractDouble(velocityField,140,1,5000);
			double refElev=Tools_Widget.extractDouble(elevationField,3000,300,19000);
			double refElevTol=Tools_Widget.extractDouble(toleranceField,100,1,2000);
			String table=labelField.getText();
			String column=columnCombo.getSelectedString();
			
			//	Go through the grid, adjusting each position
			TraceTableGridJob job=new TraceTableGridJob(refraction.getTraceData().traceTable(),column,table,vel,refVel,refraction.createVelocityModel(refVel,refVel,refVel));
			// The table is scanned with this dialog as the monitor, and that scan fills the grid
			// read on the next line.
			job.scanTable(refraction.getTraceData().traceTable(),this,true);
			BinGeometry grid=job.getGrid();
			// With the values 3000 and 100 in the elevation and tolerance fields, results are
			// clamped to 2800..3200.
			double minElev=refElev-2*refElevTol;
			double maxElev=refElev+2*refElevTol;
			float origin=grid.getOrigin();
			float interval=grid.interval;
			float[][] values=grid.getValues();
			outer:
			for (int inline=0;inline<grid.numInline();inline++)
			{
				if (c!=null) return; 
				for (int cdp=0;cdp<grid.numCrossline();cdp++)
				{
					float currentVal=values[inline][cdp];
					float delval=currentVal-origin;
					// Each cell becomes a linear function of its offset from the grid origin. With
					// origin 0 and interval 4, a value of 8 gives 3000+100*8/4=3200, and a value
					// of 12 gives 3300, which is clamped to 3200.
					double newval=refElev+refElevTol*delval/interval;
					newval=Math.min(newval,maxElev);
					newval=Math.max(newval,minElev);
					values[inline][cdp]=(float)newval;
					if (c!=null) break outer; 
				}
			}
			// The rescaled values were written in place into the grid's array, and the job writes
			// them out under the label taken from labelField.
			job.writeTable();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	/**
	 * Handles the apply and cancel buttons
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try 
		{
			if (actionEvent.getSource()==okButton) 
			{
				// The correction finishes before confirmed is set, and errors inside it are caught
				// there, so confirmed becomes true even when the correction failed.
				applyCorrection();
				confirmed=true;
				dispose();
			}
			if (actionEvent.getSource()==cancelButton) dispose();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
}
