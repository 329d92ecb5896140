/*
 * Builds a Swing panel that puts a GroupingWidget picker beside controls for delay-time work on
 * the current ensemble. setEnsemble hands the ensemble to the picker and shows its rounded
 * predicted offset. The reject button recomputes pick errors through DelayTimeProcessor and marks
 * traces above a threshold, both in their headers and in the shared trace table. The run and apply
 * buttons pass the ensemble's common shot or receiver id to RefractionContext. The branch checkbox
 * stays in step with RefractionContext.useBranchOption through the Messenger singleton, and picker
 * changes and rejections reach outside listeners as broadcasts from this widget.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.GroupingWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, Messenger.Listener
	{
	/**
	 * Holds the label, header-entry and column-name strings that the code reads by fixed index;
	 * the static initializer fills it before any instance field initializer below can read it.
	 */
	private static final String[] labels;
	protected GroupingWidget picker;
    protected PickPlaneEnum pickPlane;
	protected Ensemble ensemble;
	protected JLabel distanceLabel = new JLabel("", JLabel.CENTER);
    protected JButton applyButton, runButton;
	protected JButton rejectButton;
	protected JTextField thresholdField = new JTextField(DelayTimeWidget.labels[10]);
	protected JCheckBox branchOptionCheckBox = new JCheckBox(DelayTimeWidget.labels[7]);
    /**
     * Listeners registered here hear of picker changes and of rejected traces; each broadcast
     * names this widget as the source and passes a null parameter.
     */
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    
    public GenericObjectListener getBroadcaster() {return broadcaster;}
    
//	----------------------------------------------------------------------------------------------------
//	Decodes the label strings.
//	----------------------------------------------------------------------------------------------------
	static
		{
		// Room for 16 strings; indexes 0 through 15 are read elsewhere in the class.
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		// A char used as a number: it gives the first chunk's length, and each later length is
		// read from the data character just before its chunk.
		char chunkLength = 'C';
		int position = -1;
		outer:
		while (true)
			{
			if (dataLength == 0) break;
			int key = 86;
			// Moves past the length character so the chunk starts at its first text character.
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
					{
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 62;
							break;
						case 1:
							mask = 111;
							break;
						case 2:
							mask = 92;
							break;
						case 3:
							mask = 46;
							break;
						case 4:
							mask = 47;
							break;
						case 5:
							mask = 41;
							break;
						default:
							mask = 58;
							break;
						}
					// XORs each character with the key combined with one of seven masks picked by
					// index % 7; because XOR is its own inverse, the same masks turn the stored
					// text back.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
				String text = new String(chars).intern();
				// Pass 0 means the loop is working through the second data string with the second
				// key.
				if (pass == 0)
					{
					decoded[count++] = text;
					if ((position += chunkLength) >= dataLength)
						{
						break outer;
						}
					chunkLength = data.charAt(position);
					}
				else
					{
					decoded[count++] = text;
					if ((position += chunkLength) < dataLength)
						{
						chunkLength = data.charAt(position);
						continue outer;
						}
					// When the first data string is used up, the loop switches to the second
					// string, resets position and reads with key 88.
					data = "";
					dataLength = ""
							.length();
					chunkLength = '\b';
					position = -1;
					}
				key = 88;
				position++;
				chunk = data.substring(position, position + chunkLength);
				pass = 0;
				}
			}
		labels = decoded;
		}
	
//	----------------------------------------------------------------------------------------------------
//	Constructor.
//	----------------------------------------------------------------------------------------------------
	public DelayTimeWidget()
		{
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);
        String[] labels = DelayTimeWidget.labels;
		try	{
			RefractionContext context = RefractionContext.getInstance();
		//
		//	Left column.
		//
			picker = new GroupingWidget();
			// Lets picker changes reach handleGenericObjectListener, which passes them on through
			// broadcaster.
			picker.getChangeListener().addListener(this);
			addComponent(picker, 10);
		//
		//	Right column: controls.
		//
			LinearLayoutWidget y = createVertical(4, null, 0);
			y.addComponent(distanceLabel, 0);
			distanceLabel.setForeground(Color.blue);
			distanceLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			applyButton = y.createButton(labels[3], this, 0);
            runButton = y.createButton(labels[9], this, 0);
			LinearLayoutWidget z = y.createVertical(0, null, 0);
			z.setBorder(BorderFactory.createRaisedBevelBorder());
			rejectButton = z.createButton(labels[8], this, 0);
			z.addHorzPair(new JLabel(labels[13]), 0, thresholdField, 9);
			y.addStretch(10);
			String t = labels[0];
			y.createLabel(t, 2, 0);
			y.addStretch(10);
			z = y.createVertical(0, null, 0);
			z.addComponent(new JLabel(labels[11]), 0);
            z.addComponent(new JLabel(labels[6]), 0);
            z.addComponent(branchOptionCheckBox, 0);
            branchOptionCheckBox.addActionListener(this);
            // The checkbox starts from the shared context value, so every instance opens showing
            // the same option.
            branchOptionCheckBox.setSelected(context.useBranchOption);
            // Called after all child components are added, so the font change can reach them.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// Registering with the Messenger lets a branch-option change made in another widget
			// update this checkbox.
			Messenger.singleton().addListener(this);
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}
	
	@Override
	public void handleMessenger(Messenger.Message message, Object originator, Object parameter)
	    {
		try	{
			// Only the branch-option message is handled. setSelected fires no ActionEvent, so this
			// update does not send the message out again.
			if (message == Messenger.Message.UpdateBranchOptionChanged)
			    {
		    	RefractionContext context = RefractionContext.getInstance();
		        branchOptionCheckBox.setSelected(context.useBranchOption);
			    }
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
	    }
	
	@Override
	public void handleGenericObjectListener(Object source, Object paramater)
		{
		try	{
			// Only picker events are passed on; they go out with this widget as the source.
			if (source == picker)
				broadcaster.broadcast(this, null);
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}
	
	public void setPickPlane(PickPlaneEnum plane)
	    {
	    pickPlane = plane;
		picker.setPickPlane(plane);
	    repaint();
	    }
	
	public void setEnsemble(Ensemble a)
		{
	    String[] labels = DelayTimeWidget.labels;
		try	{
			ensemble = a;
			picker.setEnsemble(a);
			if (ensemble != null)
 				{
				Ensemble.PredictedCoordinates coords = ensemble.predictedCoordinates();
				// Gives the horizontal offset length, with a tiny term added under the root; for
				// example, offsets 300 and 400 give about 500.000000001, and adding 0.5 before the
				// int cast rounds that to 500.
				double offset = Math.sqrt
				    (
				     0.000001 +
				     coords.offsetX * coords.offsetX +
				     coords.offsetY * coords.offsetY
				    );
				distanceLabel.setText(labels[15] + Integer.toString((int)(0.5d + offset)) + labels[4]);
				}
			else distanceLabel.setText(" ");
			repaint();
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}
	
	public void rejectHighErrorTraces()
		{
	    String[] labels = DelayTimeWidget.labels;
		try	{
			if ((ensemble == null)) return;
			Column_Int badTraceTimeList = new Column_Int();
			float threshold = (float) Tools_Widget.extractDouble(thresholdField, 20.0, 5.0, 500.0);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int iError, iTime;
			iError = dictionary.getEntryIndex(labels[2], labels[14]);
			iTime = ensemble.dictionary().getEntryIndex(labels[12], labels[5]);
			int k = 0;
			// Must run before the loop so that delayTimePickErrorData reflects the current picks.
			DelayTimeProcessor.singleton().computePickErrors(ensemble);
			for (int i=0; i<ensemble.traceCount(); i++)
				{
				EnsembleTrace.DelayTimePickError err = ensemble.trace(i).delayTimePickErrorData();
				// Traces with no picks are never rejected, whatever their error value.
				if ((err.pickCount) >= 1)
					{
					if (err.error > threshold)
					    {
						// Marks the trace's error entry with -9999 and keeps the trace's
						// time-header value as the key for the matching trace-table row.
						ensemble.trace(i).header().putFloat(iError, -9999.0F);
						long b = ensemble.trace(i).header().getLong(iTime);
						// k both counts rejected traces and gives the next free slot in the list.
						badTraceTimeList.putLong(k++, b);
					    }
					}
				}

			if ((k > 0))
				{
				RefractionContext context = RefractionContext.getInstance();
				int i = context.getTraceData().traceTable().column_indexOfColumn(labels[1]);
				long r;
				// Sorts the first k keys so the table is written in ascending key order; a single
				// key needs no sort.
				if ((k >= 2)) {badTraceTimeList.sort(k);}
				for (int j=0; j<k; j++)
					{
					r = badTraceTimeList.getLong(j);
					// Writes the same -9999 marker into column i of each rejected trace's row.
					context.getTraceData().traceTable().putFloat(r, i, -9999.0F);
					}
				// The section is saved once after all writes, and listeners are told only when at
				// least one trace was rejected.
				context.getTraceData().traceTable().saveCurrentSection();
				broadcaster.broadcast(this, null);
				}
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}
	
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try	{
	        RefractionContext context = RefractionContext.getInstance();
            if (e.getSource() == branchOptionCheckBox)
                {
                // Stores the new value and then tells every Messenger listener, including this
                // widget, so that all branch-option checkboxes show the same state.
                context.useBranchOption = branchOptionCheckBox.isSelected();
                Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged, this, null);
                return;
                }
			if (e.getSource() == rejectButton) {rejectHighErrorTraces(); return;}
			if (e.getSource() == runButton)
			    {
                // An id below 1 counts as absent; when both ids are valid, one click runs both the
                // shot and the receiver delay time.
                int shotEnsExists = Tools_Ensemble.commonShotId(ensemble);
			    int receiverEnsExists = Tools_Ensemble.commonReceiverId(ensemble);
                if ((shotEnsExists >= 1)) context.runShotDelayTime(ensemble, shotEnsExists);
                if ((receiverEnsExists >= 1)) context.runReceiverDelayTime(ensemble, receiverEnsExists);
			    return;
			    }
            if (e.getSource() == applyButton)
				{
				Ensemble.PredictedCoordinates coords = ensemble.predictedCoordinates();
				// The target is the origin shifted by the predicted offset; for example, origin
				// (1000, 2000) with offset (300, -400) gives (1300, 1600).
				double xTarget = coords.originX + coords.offsetX;
				double yTarget = coords.originY + coords.offsetY;
				int shotEnsExists = Tools_Ensemble.commonShotId(ensemble);
				int receiverEnsExists = Tools_Ensemble.commonReceiverId(ensemble);
				// The receiver id wins; the shot target is applied only when there is no receiver
				// id of 1 or more.
				if ((receiverEnsExists >= 1)) context.applyReceiverTarget(receiverEnsExists, xTarget, yTarget);			
				else if ((shotEnsExists >= 1)) context.applyShotTarget(shotEnsExists, xTarget, yTarget);
				return;
				}
			}
		catch (Exception e1) {ExceptionMonitor.add(e1);}
		}
	}
