/*
 * Modal dialog that steps through a list of pages held in a CardLayout, each keyed by its index as
 * text. Pages whose component implements the WizardPage interface take part. The dialog subscribes
 * to their listener so the buttons are recomputed whenever their input changes, calls onLeave and
 * onEnter as the shown page changes, and calls applySettings on each of them when the wizard
 * finishes. Button clicks go through actionPerformed to back, next and finish, which callers may
 * also call directly.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal Back / Next / Finish / Cancel dialog over a list of pages. Next and Finish are enabled
 * only while the shown page is complete (a page without a listener is checked when they are pressed);
 * Finish applies the settings of every page.
 * accepted tells whether the wizard was finished.
 */
public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * A page of the wizard: its component (a Wizard.WizardPage), title and description.
	 */
	public static class WizardPage
	{
		public Component component;
		public String title;
		public String description;

		public WizardPage(Component component, String title, String description)
		{
			this.component = component;
			this.title = title;
			this.description = description;
		}
	}

	/**
	 * Set only by a successful finish; Cancel and closing the window dispose the dialog and leave
	 * it false.
	 */
	public boolean accepted = false;

	protected ArrayList<WizardPage> pages;
	protected int current = 0;
	protected CardLayout cards = new CardLayout();
	protected JPanel cardPanel = new JPanel(cards);
	protected JLabel titleLabel = new JLabel();
	protected JLabel descriptionLabel = new JLabel();
	protected JButton backButton;
	protected JButton nextButton;
	protected JButton finishButton;
	protected JButton cancelButton;

	public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height)
	{
		// Modal with no owner frame, so setVisible in showDialog blocks until the dialog is
		// disposed.
		super((java.awt.Frame)null, title, true);
		try
		{
			this.pages = pages;
			JPanel header = new JPanel(new BorderLayout());
			header.add(titleLabel, BorderLayout.NORTH);
			header.add(descriptionLabel, BorderLayout.SOUTH);
			for (int i = 0; i < pages.size(); i++)
			{
				// The card name is the page index, which showPage uses to bring the page forward.
				cardPanel.add(pages.get(i).component, String.valueOf(i));
				com.BrasaLin.Windows.Wizard.WizardPage step = step(i);
				if (step != null && step.getListener() != null) step.getListener().addListener(this);
			}
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			backButton = buttons.createButton("< Back", this, 0);
			nextButton = buttons.createButton("Next >", this, 0);
			finishButton = buttons.createButton("Finish", this, 0);
			cancelButton = buttons.createButton("Cancel", this, 0);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(header, BorderLayout.NORTH);
			getContentPane().add(cardPanel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setSize(width, height);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setLocationRelativeTo(null);
			// current is already 0, so the first page gets onEnter without an onLeave.
			showPage(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the wizard and returns when it is closed. */
	public void showDialog()
	{
		setVisible(true);
	}

	public int getCurrentPage()
	{
		return current;
	}

	/**
	 * The page's component as a WizardPage, or null when the component does not implement that
	 * interface.
	 */
	protected com.BrasaLin.Windows.Wizard.WizardPage step(int index)
	{
		Component c = pages.get(index).component;
		return c instanceof com.BrasaLin.Windows.Wizard.WizardPage ? (com.BrasaLin.Windows.Wizard.WizardPage)c : null;
	}

	protected boolean isComplete(int index)
	{
		com.BrasaLin.Windows.Wizard.WizardPage step = step(index);
		return step == null || step.isComplete();
	}

	protected void showPage(int index)
	{
		// With no pages nothing is shown, and next, back and finish all refuse, because no index
		// passes their checks.
		if (pages.size() == 0) return;
		com.BrasaLin.Windows.Wizard.WizardPage old = step(current);
		if (old != null && index != current) old.onLeave();
		current = index;
		com.BrasaLin.Windows.Wizard.WizardPage step = step(current);
		if (step != null) step.onEnter();
		titleLabel.setText(pages.get(current).title);
		descriptionLabel.setText(pages.get(current).description);
		cards.show(cardPanel, String.valueOf(current));
		updateButtons();
	}

	protected void updateButtons()
	{
		// A page without a listener cannot report changes, so its buttons stay enabled and its
		// completeness is checked only in next or finish; a page with a listener is asked on each
		// update.
		boolean complete = step(current) == null || step(current).getListener() == null || isComplete(current);
		backButton.setEnabled(current > 0);
		nextButton.setEnabled(complete && current < pages.size() - 1);
		finishButton.setEnabled(complete && current == pages.size() - 1);
	}

	/** goes to the next page; refused while the shown page is not complete. */
	public boolean next()
	{
		if (current >= pages.size() - 1 || !isComplete(current)) return false;
		showPage(current + 1);
		return true;
	}

	public boolean back()
	{
		if (current == 0) return false;
		showPage(current - 1);
		return true;
	}

	/** applies every page and closes; refused unless on the last page and it is complete. */
	public boolean finish()
	{
		if (current != pages.size() - 1 || !isComplete(current)) return false;
		// Every page is applied in list order, including pages the user never opened.
		for (int i = 0; i < pages.size(); i++)
		{
			com.BrasaLin.Windows.Wizard.WizardPage step = step(i);
			if (step != null) step.applySettings();
		}
		accepted = true;
		dispose();
		return true;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == backButton) back();
			if (e.getSource() == nextButton) next();
			if (e.getSource() == finishButton) finish();
			if (e.getSource() == cancelButton) dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Any message from a page's listener only recomputes the buttons; the source and the message
	 * are not examined.
	 */
	public void handleGenericObjectListener(Object source, Object message)
	{
		updateButtons();
	}
}
