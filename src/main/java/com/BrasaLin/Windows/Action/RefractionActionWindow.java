/*
 * Tab form of the action window: a panel that the main window shows through ApplicationPanel,
 * holding no queue until initialize is called. initialize chooses the queue, registers the panel
 * as its progress monitor and fills the list; until then refresh leaves the list empty and the
 * buttons do nothing. Monitor callbacks pass their updates to the Swing event thread through
 * invokeLater, and each level-one message also reloads the list.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.AVO.AvoProject;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Tab that lists the queued actions of a project, shows the progress of the running one and starts or
 * cancels the queue.
 */
@SuppressWarnings("serial")
public class RefractionActionWindow extends JPanel implements ApplicationPanel, ActionListener, IProgressMonitor
{
	/**
	 * Refraction is the only value, so windowType always holds it.
	 */
	public enum WindowType { Refraction }

	public WindowType windowType = WindowType.Refraction;
	protected ActionQueue queue;
	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JProgressBar progressBar = new JProgressBar(0, 100);
	protected JLabel messageLabel = new JLabel(" ");
	protected JButton runButton = new JButton("Run");
	protected JButton cancelButton = new JButton("Cancel");

	public RefractionActionWindow()
	{
		// The panel gets no queue here, since the main window creates tabs through a no-argument
		// constructor.
		super(new BorderLayout());
		try
		{
			JPanel buttons = new JPanel();
			buttons.add(runButton);
			buttons.add(cancelButton);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			JPanel bottom = new JPanel(new BorderLayout());
			bottom.add(messageLabel, BorderLayout.NORTH);
			bottom.add(progressBar, BorderLayout.CENTER);
			bottom.add(buttons, BorderLayout.SOUTH);
			add(new JScrollPane(new JList<String>(listModel)), BorderLayout.CENTER);
			add(bottom, BorderLayout.SOUTH);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** shows the given queue; null: the action queue of the open AVO project. */
	public void initialize(ActionQueue actionQueue)
	{
		try
		{
			// A null argument falls back to the open AVO project's queue; the monitor is
			// registered on whichever queue is chosen.
			queue = actionQueue != null ? actionQueue : AvoProject.getInstance().getActionQueue();
			queue.setMonitor(this);
			refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void refresh()
	{
		listModel.clear();
		// Before initialize there is no queue, so the list stays empty.
		if (queue == null) return;
		for (ProcessAction action : queue.getActions())
			listModel.addElement(action.title);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Button clicks are ignored until a queue is set.
			if (queue == null) return;
			if (e.getSource() == runButton) queue.start();
			else if (e.getSource() == cancelButton) queue.cancel();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void setMessage_Level1(String message)
	{
		// invokeLater keeps component updates on the Swing event thread; the list is reloaded with
		// every level-one message.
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
		// The percentage is truncated to an int for the 0 to 100 bar.
		SwingUtilities.invokeLater(() -> progressBar.setValue((int) percent));
	}

	/**
	 * MainWindow.addComponent uses this title for the tab unless the caller fixes one, and the
	 * subtitle as the tab's tooltip when none is given.
	 */
	public String getTitle() { return "Actions"; }

	public String getSubtitle() { return "Queued actions of the project"; }

	public String getDescription() { return "Lists the queued actions of the project and runs them."; }

	public boolean isClosable() { return true; }
}
