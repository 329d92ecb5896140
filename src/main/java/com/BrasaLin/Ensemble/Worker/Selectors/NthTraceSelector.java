/*
 * Removes traces from an input ensemble so that only those whose zero-based index is a multiple of
 * a user-set step remain, and exposes the trimmed ensemble as its single output. The step is typed
 * into a text field in an editor built on first request. commitValue stores it in the shared
 * parameters, and work reads it back with a default of 10. Widget and parameter-widget events all
 * go through commitValue, which also broadcasts a change event, while getParametersFromWidget
 * commits without broadcasting.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class NthTraceSelector

	extends EnsembleWorker_Base

	implements GenericObjectListener.Listener,

			   ActionListener,

			   IParameterWidgetListener,

			   ItemListener

{

/**
 * Decoded once when the class loads; the name, category, description, id, parameter key, event
 * name and output labels are all indices into this table.
 */
private static final String[] strings;

//decodes the string table: two encoded blocks, each made of length-prefixed chunks
static
{
	// Sized for ten entries; arrayIndex advances by one for each decoded chunk across both blocks.
	String[] array = new String[10];

	int arrayIndex = 0;

	String s = "";
	int numberLength = s
		.length();

	int maxCharLen = 5;

	int numberIndex = -1;

	int key = 38;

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

			// Each character is XORed with key ^ temp2, where temp2 cycles through seven constants
			// by position; a character at position 8 uses the case 1 constant because 8 % 7 == 1.
			switch (currentCharIndex % 7)
			{
				case 0:
					temp2 = 94;

					break;

				case 1:
					temp2 = 71;

					break;

				case 2:
					temp2 = 112;

					break;

				case 3:
					temp2 = 47;

					break;

				case 4:
					temp2 = 105;

					break;

				case 5:
					temp2 = 29;

					break;

				default:
					temp2 = 20;

					break;

			}

			charArray[currentCharIndex] = (char)(charArray[currentCharIndex] ^ (key ^ temp2));
		}

		String final0 = new String(charArray);
		final0 = final0.intern();

		array[arrayIndex++] = final0;

		// The character at the advanced index gives the length of the next chunk, which starts
		// just after it: with length 5 from index 0 the chunk is [0,5), index 5 holds the next
		// length, and the next chunk begins at 6.
		int next = numberIndex += maxCharLen;

		if (next < numberLength)
		{
			maxCharLen = s.charAt(next);

			continue;
		}

		// The first exhausted block switches to the second, which restarts at index -1 with its
		// own initial length 24 and key 28; exhausting the second block ends decoding.
		if (secondBlock)
		{
			break;
		}

		s = "";

		numberLength = s.length();
		maxCharLen = 24;
		numberIndex = -1;
		key = 28;
		secondBlock = true;
	}

	strings = array;

}
	public NthTraceSelector()

		{

		try {

		name = strings[0];

		category = strings[4];

		description = strings[6];

		enabled = false;}

		catch (Exception e)

		{

		ExceptionMonitor.add(e);}

		}

	@Override
	public String uniqueID()

		{

		return strings[8];

		}

	 /**
	  * Set by work to its input and returned as is by output(0); outputValid treats index 0 as
	  * valid only once this is non-null.
	  */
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

		parameters.int_put(strings[2], Tools_Widget.extractInteger(textField, 1, 1, 100));

		if (fireEvent) {

		// Only event-driven commits broadcast; getParametersFromWidget passes false, so saving
		// parameters raises no change event.
		broadcast(this, strings[7]); } }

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

		try{

		commitValue(true); }

		catch (Exception e){

		ExceptionMonitor.add(e);}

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

		// Without a built editor the text field does not exist and committing would fail, so the
		// stored parameters are left as they are.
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

	 protected JTextField textField;

	//editorWidget()

	//creates the editor widget on first use and returns it

	@Override
	public javax.swing.JComponent editorWidget() throws Exception

		{

		try {

		if (layout == null) {

		  layout = new LinearLayoutWidget

		  (LinearLayoutWidget.Direction.Vertical,

		  0, null);

		  

		  String params = parameters.string_get(strings[5], strings[9]);

		 textField = new JTextField(params);

		 textField.addActionListener(this);

		  GridLayoutWidget gridLayout = layout.createGridLayoutWidget(3, 0);

		  gridLayout.addSimple(0, new JLabel(strings[2]), textField);

		  

		  layout.addStretch(10);

		  

		  Tools_FontChanger.changeSizeOfFont(layout, -2, null, true); }

		

		return layout; }

		catch (Exception e){

		ExceptionMonitor.add(e);

		// Rethrown after logging, so the caller of editorWidget still sees the failure.
		throw e; }

		}

		

	//reloadEditorWidgetFromParams()

	

	public void reloadEditorWidgetFromParams()

		{

		}

		

	//work()

	protected void work(Ensemble input) throws Exception

		{

		// Read once before the loop; if it is set, the loop stops on its first pass and no trace
		// is removed.
		boolean skipping = RangeSelector.isSkipping();

		try {

		ensemble = input;

		int rs1 = parameters.int_get(strings[2], 10);

		

		//remove traces

		for (int tCtr = ensemble.traceCount() - 1; tCtr >= 0; tCtr--) { try {

		if (skipping)

		{

		  break; }

		// Walking from the last index down keeps the indices of unvisited traces stable as traces
		// are removed. With a step of 3 and ten traces, indices 9, 6, 3 and 0 stay and the other
		// six go; a step of 1 keeps all. A step of 0 makes the modulo throw, and that exception
		// reaches the outer catch.
		if (tCtr % rs1 != 0) { try {

		ensemble.removeTrace(tCtr); } catch (Exception e1) { throw unwrapException(e1); } } 

		} catch (Exception e2) { throw unwrapException(e2); } }

		}

		catch (Exception x){

		ExceptionMonitor.add(x);

		// Traces removed before a failure stay removed; the failure is reported through success
		// and errorMessage instead of being thrown.
		success = false;

		errorMessage = x.getMessage();}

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

		  return strings[1];}

		return strings[3]; }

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
	 * Returns its argument unchanged, so each rethrow keeps the original exception type and
	 * message.
	 */
	private static Exception unwrapException(Exception e1)

		{

		return e1;

		}

}
