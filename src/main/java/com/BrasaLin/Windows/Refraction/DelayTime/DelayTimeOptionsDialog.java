/*
 * Shows the delay-time statics options: a maximum distance, a percent, a multiplier with a check
 * box, a method choice and a unit choice. The constructor only builds the modal dialog; showDialog
 * resets confirmed, preselects the context's current delay method and blocks until the dialog
 * closes. On OK, only the chosen method is stored back into RefractionContext. Callers read the
 * numeric fields, the check box and the unit choice afterwards through the getters. Because window
 * closing only hides the dialog, one instance can be shown again.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayMethod;
import com.BrasaLin.Refraction.DelayTime.DelayMethod.Method;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog that lets the user select the parameters for delay time statics.
 */
public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Reset to false by each showDialog call and set to true only on OK, so it reflects the most
	 * recent showing.
	 */
	public boolean confirmed;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JTextField percentField;
	protected JTextField multiplierField;
	protected JCheckBox useCheckBox;
	protected JTextField maxDistanceField;
	protected JCheckBox optionCheckBox;
	
	/**
	 * The method chooser's rows follow Method.values() order, and that order is what
	 * getSelectedMethod and DelayMethod.toIndex/fromIndex map against.
	 */
	protected  com.BrasaLin.Windows.Shared.ModeSelectorWidget methodChooser;
	protected  com.BrasaLin.Windows.Shared.ModeSelectorWidget unitChooser;
	protected com.BrasaLin.Refraction.RefractionContext refraction;
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeSettings settings;
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeData parameters;
	private static final String[] STRINGS;
	
	//	Decodes the dialog texts
	static {
		String[] decoded=new String[20];
		int count=0;
		String[] blobs={"",""};
		int[] firstLengths={53,34};
		int[] keys={1,125};
		int[] masks={16,11,118,43,9,18,32};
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
	 * Returns whether the check box in the grid is selected
	 */
	public boolean isOptionSelected() 
	{
		return useCheckBox.isSelected();
	}
	
	/**
	 * Returns the multiplier
	 */
	public double getMultiplier() 
	{
		// The getters read the live text fields, so they return the entries as they stood when the
		// dialog closed.
		return Tools_Widget.extractDouble(multiplierField,2,1,100);
	}
	
	/**
	 * Returns the maximum distance
	 */
	public double getMaxDistance() 
	{
		return Tools_Widget.extractDouble(maxDistanceField,1000,1,20000);
	}
	
	/**
	 * Returns the percent
	 */
	public double getPercent() 
	{
		return Tools_Widget.extractDouble(percentField,30,1,100);
	}
	
	/**
	 * Get the method selected by the user from the dialog
	 */
	public Method getSelectedMethod() {
		// Index 1 maps to JustUseUpholeTime and index 2 to None; every other index, including 0 or
		// no selection, maps to SoftwareDeterminesBest.
		if (methodChooser.getSelectedIndex()==1) return Method.JustUseUpholeTime;
		if (methodChooser.getSelectedIndex()==2) return Method.None;
		return Method.SoftwareDeterminesBest;
	}
	
	/**
	 * Get the selected unit method
	 */
	public boolean isUpholeChosen() {
		// If reading the chooser throws, the error is logged and depth units are reported as not
		// chosen.
		try { return unitChooser.getSelectedIndex()==1; } catch (Exception exception) { ExceptionMonitor.add(exception); }
		return false;
	}

	public DelayTimeOptionsDialog() 
	{ super();
		// Building the controls is kept apart from showing them, so showDialog can reuse the same
		// instance.
		maxDistanceField=new JTextField(STRINGS[17]);
		percentField=new JTextField(STRINGS[13]);
		optionCheckBox=new JCheckBox(STRINGS[18]);
		multiplierField=new JTextField(STRINGS[15]);
		useCheckBox=new JCheckBox(STRINGS[8]);
		okButton=new JButton(STRINGS[10]);
		cancelButton=new JButton(STRINGS[16]);
		confirmed=false;
		try 
		{
			refraction=RefractionContext.getInstance();
			settings=refraction.getDelayTimeSettings();
			parameters=settings.getDelayTimeData();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget overall=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			
			//	Add warning
			JLabel warning=new JLabel(STRINGS[7]);
			overall.addComponent(warning,0);
			warning.setForeground(Color.red);
			
			//	Add information label
			overall.addComponent(new JLabel(STRINGS[11]),0);
			
			//	Add the parameter grid and the choosers
			GridLayoutWidget grid=overall.createGridLayoutWidget(0,STRINGS[9],0);
			int index=0;
			grid.addSimple(index++,new JLabel(STRINGS[3]),maxDistanceField);
			grid.addSimple(index++,new JLabel(STRINGS[4]),percentField);
			// The check box has an empty label in the grid and starts selected, so
			// isOptionSelected returns true unless the user clears it.
			grid.addSimple(index++,new JLabel(""),useCheckBox);
			grid.addSimple(index++,new JLabel(STRINGS[2]),multiplierField);
			useCheckBox.setSelected(true);
			// The three method descriptions are shown in enum order, which makes row index equal
			// to enum position.
			methodChooser=new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,STRINGS[14],
				Method.values()[0].Description,Method.values()[1].Description,Method.values()[2].Description);
			overall.addComponent(methodChooser,0);
			unitChooser=new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,STRINGS[0],STRINGS[6],STRINGS[1]);
			overall.addComponent(unitChooser,0);
			
			//	Compose the dialog
			LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttons.addComponent(okButton,0);
			buttons.addComponent(cancelButton,0);
			buttons.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(overall,STRINGS[5]);
			getContentPane().add(buttons,STRINGS[19]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window hides rather than disposes, leaving confirmed false and the
			// instance reusable; the buttons call dispose instead.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(STRINGS[12]);
			setLocationRelativeTo(null);			
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	/**
	 * Shows the dialog, initializing the controls first
	 */
	public void showDialog() {
		try {
			// Reset here so a result from an earlier showing cannot leak into this one.
			confirmed=false;
			Method method=refraction.getDelayMethod();
			// The chooser starts on the context's current method, so pressing OK without changes
			// stores the same method again.
			int index=DelayMethod.toIndex(method);
			methodChooser.setSelectedIndex(index);
			// Modal, so this call returns only once OK, Cancel or the window close ends the
			// dialog.
			setVisible(true);
			requestFocus();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
	
	public void handleGenericObjectListener(Object o1,Object o2) {
		// Do nothing
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try 
		{
			if (actionEvent.getSource()==okButton) 
			{
				// Only the method goes back into the context here; the other entries stay in the
				// controls for the caller to read.
				int index=methodChooser.getSelectedIndex();
				Method method=DelayMethod.fromIndex(index);
				refraction.setDelayMethod(method);
				confirmed=true;
				dispose();
			}
			if (actionEvent.getSource()==cancelButton) dispose();
		} catch (Exception exception) { ExceptionMonitor.add(exception); }
	}
}
