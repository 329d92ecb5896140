/*
 * Frame that lists the titles of a queue's actions and gives Run and Cancel buttons for the queue.
 * The constructor registers the window as the queue's progress monitor, fills the list, builds the
 * layout and shows the window. Each level-one message reloads the list along with the label, and
 * every monitor callback hands its update to the Swing event thread through invokeLater.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ProcessAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Window that lists the actions of a queue, shows the progress of the running one and starts or
 * cancels the queue.
 */
@SuppressWarnings("serial")
public class ActionWindow extends JFrame implements ActionListener, IProgressMonitor
{
	protected ActionQueue queue;
	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JLabel messageLabel = new JLabel(" ");
	protected JButton runButton = new JButton("Run");
	protected JButton cancelButton = new JButton("Cancel");

	public ActionWindow(ActionQueue queue)
	{
		super("Actions");
		this.queue = queue;
		try
		{
			// Registered before the window is shown, so reports from a queue that is started later
			// reach this window.
			queue.setMonitor(this);
			refresh();
			JPanel buttons = new JPanel();
			buttons.add(runButton);
			buttons.add(cancelButton);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			JPanel bottom = new JPanel(new BorderLayout());
			bottom.add(messageLabel, BorderLayout.NORTH);
			bottom.add(progressBar, BorderLayout.CENTER);
			bottom.add(buttons, BorderLayout.SOUTH);
			getContentPane().add(new JScrollPane(new JList<String>(listModel)), BorderLayout.CENTER);
			getContentPane().add(bottom, BorderLayout.SOUTH);
			setSize(400, 300);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void refresh()
	{
		// Rebuilt from scratch, one entry per action title, so repeated calls never duplicate
		// entries.
		listModel.clear();
		for (ProcessAction action : queue.getActions())
			listModel.addElement(action.title);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Any other event source is ignored.
			if (e.getSource() == runButton) queue.start();
			else if (e.getSource() == cancelButton) queue.cancel();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void setMessage_Level1(String message)
	{
		// invokeLater runs the update on the Swing event thread, so callers on other threads never
		// touch the components directly; the list is reloaded with every level-one message.
		SwingUtilities.invokeLater(() -> { refresh(); messageLabel.setText(message); });
	}

	@Override
	public void setMessage_Level2(String message)
	{
		SwingUtilities.invokeLater(() -> progressBar.setString(message));
	}

	@Override
	public void setPercentDone(double percent)
	{
		// The percentage is truncated to an int; the bar's range is 0 to 100.
		SwingUtilities.invokeLater(() -> progressBar.setValue((int) percent));
	}
}
