/*
 * Keeps only the traces of an input ensemble whose selected points lie inside a polygon from the
 * shared RefractionContext, and exposes the result as its single output. Three check boxes in an
 * editor built on first request choose whether the start point, end point and midpoint must be
 * inside. commitValue copies their states into the parameters and broadcasts a change. work reads
 * each trace's coordinates from header entries found through the ensemble dictionary, and it reads
 * a skipping state held by RangeSelector before the loop and flips it afterwards.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class WindowTraceSelector

	extends EnsembleWorker_Base

	implements GenericObjectListener.Listener,

			   ActionListener,

			   IParameterWidgetListener,

			   ItemListener

{

/**
 * Decoded once at class load; every label, key and event name below is an index into this table.
 */
private static final String[] strings;

//decodes the string table: two encoded blocks, each made of length-prefixed chunks
static
{
	String[] array = new String[20];

	int arrayIndex = 0;

	String s = "";
	int numberLength = s
		.length();

	// The first block starts with chunk length 31 and key 86, and the second, reached when the
	// first is exhausted, starts with 39 and key 7. Each character is XORed with key ^ a constant
	// chosen by its position mod 7, and each later chunk length is the character just after the
	// previous chunk.
	int maxCharLen = 31;

	int numberIndex = -1;

	int key = 86;

	boolean secondBlock = false;

	while (true)
	{
		if (numberLength == 0) break;
		int tempIndex = numberIndex += 1;

		int substringEnd = tempIndex + maxCharLen;

		String temp = s.substring(tempIndex, substringEnd);

		char[] charArray = temp.toCharArray();

		for (int currentCharIndex = 0; currentCharIndex < charArray.length; ++currentCharIndex)
		{
			int temp2;

			switch (currentCharIndex % 7)
			{
				case 0:
					temp2 = 70;

					break;

				case 1:
					temp2 = 17;

					break;

				case 2:
					temp2 = 33;

					break;

				case 3:
					temp2 = 74;

					break;

				case 4:
					temp2 = 96;

					break;

				case 5:
					temp2 = 38;

					break;

				default:
					temp2 = 50;

					break;

			}

			charArray[currentCharIndex] = (char)(charArray[currentCharIndex] ^ (key ^ temp2));
		}

		String final0 = new String(charArray);
		final0 = final0.intern();

		array[arrayIndex++] = final0;

		int next = numberIndex += maxCharLen;

		if (next < numberLength)
		{
			maxCharLen = s.charAt(next);

			continue;
		}

		if (secondBlock)
		{
			break;
		}

		s = "";

		numberLength = s.length();
		maxCharLen = 39;
		numberIndex = -1;
		key = 7;
		secondBlock = true;
	}

	strings = array;

}
	/**
	 * Takes the name, category and description from the table, starts disabled and only logs a
	 * failure.
	 */
	public WindowTraceSelector()

		{

		try {

		name = strings[7];

		category = strings[0];

		description = strings[8];

		enabled = false;}

		catch (Exception e)

		{

		ExceptionMonitor.add(e);}

		}

	@Override
	public String uniqueID()

		{

		return strings[1];

		}

	 protected Ensemble ensemble = null;

	 //handleParameterWidgetChanged()

	public void handleParameterWidgetChanged(Object parameterWidget)

		{

		try {

		commitValue(true); }

		catch (Exception e) {

		ExceptionMonitor.add(e); }

		}

	protected void commitValue(boolean fireEvent)

		{

		try {

		// The three check box states are written under three table keys; the check boxes exist
		// only after editorWidget has built them, which getParametersFromWidget checks through
		// layout.
		parameters.bool_put(strings[12], startCheckBox.isSelected());

		parameters.bool_put(strings[17], endCheckBox.isSelected());

		parameters.bool_put(strings[14], midpointCheckBox.isSelected());

		if (fireEvent) {

		broadcast(this, strings[6]); } }

		catch (Exception e) {

		ExceptionMonitor.add(e); }

		}

	 public void handleGenericObjectListener(Object sender, Object eventParams)

		{

		}

	  //widget events

	

	 @Override
	 public void itemStateChanged(ItemEvent event)

		{

		}

		

	 @Override
	 public void actionPerformed(ActionEvent event)

		{

		try {

		commitValue(true); }

		catch (Exception e) {

		ExceptionMonitor.add(e); }

		}

		

	 //getParametersFromWidget()

	

	 @Override
	 public void getParametersFromWidget()

		{

		try{

		if (layout == null)

		{

		  return; }

		commitValue(false); }

		catch (Exception e) {

		ExceptionMonitor.add(e); }

		}

		

	 //hasEditorWidget()

	 //return true to give us an editor widget

	 @Override
	 public boolean hasEditorWidget() { return true; }

	

	 protected LinearLayoutWidget layout;

	 protected JCheckBox startCheckBox;

	 protected JCheckBox endCheckBox;

	 protected JCheckBox midpointCheckBox;

	@Override
	public javax.swing.JComponent editorWidget() throws Exception

		{

		try {

		try {

		if (layout == null) {

		  layout = new LinearLayoutWidget

		  (LinearLayoutWidget.Direction.Vertical,

		  0, null);

		  

		  startCheckBox = new JCheckBox(strings[18]);

		  endCheckBox = new JCheckBox(strings[10]);

		  midpointCheckBox = new JCheckBox(strings[19]);

		  

		  // Each click commits and broadcasts through actionPerformed; itemStateChanged does
		  // nothing in this worker.
		  startCheckBox.addActionListener(this);

		  endCheckBox.addActionListener(this);

		  midpointCheckBox.addActionListener(this);

		  

		  layout.addComponent(startCheckBox, 0);

		  layout.addComponent(endCheckBox, 0);

		  layout.addComponent(midpointCheckBox, 0);

		  

		  layout.addStretch(10);

		  

		  Tools_FontChanger.changeSizeOfFont(layout, -2, null, true); }

		

		return layout; }

		catch (Exception e1){

		// The inner handler rethrows unchanged; the outer one logs once and rethrows to the
		// caller.
		throw unwrapException(e1); } }

		catch (Exception e){

		ExceptionMonitor.add(e);

		throw e; }

		}

		

	//reloadEditorWidgetFromParams()

	

	public void reloadEditorWidgetFromParams()

		{

		}

		

	//work()

	protected void work(Ensemble input) throws Exception

		{

		// Read once from RangeSelector before any trace is visited; its negation is written back
		// at the end.
		boolean skipping = RangeSelector.isEnabled();

		try {

		ensemble = input;

		// With all three options false, inPoly stays true and no trace is removed.
		boolean operA = parameters.bool_get(strings[13], false);

		boolean operB = parameters.bool_get(strings[3], false);

		boolean operC = parameters.bool_get(strings[9], false);

		

		// A null polygon returns at once, which also skips the RangeSelector update after the try
		// block.
		PolygonPaintable poly = RefractionContext.getInstance().getPolygon();

		if (poly == null){

		  return; }

		

		// Header positions are looked up once per call, not once per trace; each pair of table
		// keys names the dictionary entry that an x or y value comes from.
		int posi1x = ensemble.dictionary().getEntryIndex(strings[13], strings[2]);

		int posi1y = ensemble.dictionary().getEntryIndex(strings[13], strings[11]);

		int posi2x = ensemble.dictionary().getEntryIndex(strings[3], strings[4]);

		int posi2y = ensemble.dictionary().getEntryIndex(strings[3], strings[15]);

		

		//remove traces

		for (int tCtr = ensemble.traceCount() - 1; tCtr >= 0; tCtr--) { try {

		double sx = ensemble.trace(tCtr).header().getDouble(posi1x);

		double sy = ensemble.trace(tCtr).header().getDouble(posi1y);

		double ex = ensemble.trace(tCtr).header().getDouble(posi2x);

		double ey = ensemble.trace(tCtr).header().getDouble(posi2y);

		

		// Midpoint example: start (0, 0) and end (10, 4) give (5, 2).
		double mx = 0.5 * (sx + ex);

		double my = 0.5 * (sy + ey);

		

		// All three containment tests run for each visited trace, whether or not their option is
		// selected.
		boolean sI = poly.contains(sx, sy);

		boolean eI = poly.contains(ex, ey);

		boolean mI = poly.contains(mx, my);

		

		boolean inPoly = true;

		// When the flag read at the start is false, the loop stops at the first trace visited,
		// before any removal.
		if (!skipping)

		{

		  break; }

		// Selected tests are combined with AND: with start and midpoint chosen, a trace whose
		// start is inside but whose midpoint is outside is removed.
		if (operA) { try {

		inPoly = inPoly && sI; } catch (Exception e1) { throw unwrapException(e1); } }

		if (operB) { try {

		inPoly = inPoly && eI; } catch (Exception e1) { throw unwrapException(e1); } }

		if (operC) { try {

		inPoly = inPoly && mI; } catch (Exception e1) { throw unwrapException(e1); } }

		

		if (!inPoly) { try {

		// Going from the last index down keeps the indices of unvisited traces valid after a
		// removal.
		ensemble.removeTrace(tCtr); } catch (Exception e1) { throw unwrapException(e1); } }

		} catch (Exception e2) { throw unwrapException(e2); } }

		}

		catch (Exception x){

		ExceptionMonitor.add(x);

		// Traces already removed stay removed; the failure is reported through success and
		// errorMessage.
		success = false;

		errorMessage = x.getMessage();}

		

		// A counter of 0 leaves RangeSelector untouched; any other value sets its skipping state
		// to the opposite of the flag read at the start, so true becomes false.
		if (RefractionContext.getCounter() == 0) { try {

		return; } catch (Exception e1) { throw unwrapException(e1); } }

		RangeSelector.setSkipping(skipping == false);

		}

		

	

	//outputCount()

	//return number of outputs: just 1 here.

	

	public int outputCount()

		{

		return 1;}

	

	//outputValid()

	/////zero based index

	public boolean outputValid(int index) throws Exception

		{

		try {

		if (index == 0){

		  // Output 0 is valid only after work has stored an ensemble.
		  return ensemble != null; }

		else {

		  return false; } }

		catch (Exception e1){

		throw unwrapException(e1); }

		}

		

	//outputName()

	/////zero based index

	

	public java.lang.String outputName(int index) throws Exception

		{

		try{

		if (index == 0){

		  return strings[16];}

		return strings[5]; }

		catch (Exception e1){

		throw unwrapException(e1); }

		}

		

	//output()

	@Override
	public Ensemble output(int index) throws Exception

		{

		try {

		if (index == 0){

		  return ensemble; }

		return null; }

		catch (Exception e1){

		throw unwrapException(e1); }

		}

	/**
	 * Returns its argument unchanged, so each rethrow keeps the original exception.
	 */
	private static Exception unwrapException(Exception e1)

		{

		return e1;

		}

}
