package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Input of a project name or path: a statics project or a geometry project; complete once
 * it holds at least the minimum number of characters. Listeners hear of each change.
 */
public class GeometryInput extends LinearLayoutWidget implements DocumentListener
{
	public enum FlagSet { Statics, Geometry }

	public FlagSet flagSet;
	protected int minimumLength;
	protected JTextField field = new JTextField("");
	protected GenericObjectListener listeners = new GenericObjectListener();

	public GeometryInput(int minimumLength, FlagSet flagSet)
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		this.minimumLength = minimumLength;
		this.flagSet = flagSet;
		addComponent(field, 10);
		field.getDocument().addDocumentListener(this);
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	public String getFilePath()
	{
		return field.getText().trim();
	}

	public boolean isComplete()
	{
		return getFilePath().length() >= minimumLength;
	}

	protected void changed()
	{
		try { listeners.broadcast(this, getFilePath()); } catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void insertUpdate(DocumentEvent e) { changed(); }

	@Override
	public void removeUpdate(DocumentEvent e) { changed(); }

	@Override
	public void changedUpdate(DocumentEvent e) { changed(); }
}
