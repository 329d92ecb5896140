/*
 * Renders list cells by value type. Values that are not EnsembleWorker_Base get a plain label with
 * a fixed string, and worker values get null. If the try throws, the stack trace is printed and a
 * second fixed label is returned. It keeps no state and ignores the list, index, selection and
 * focus arguments.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

//=====================================================================================================
public class WorkerCellRenderer
	implements ListCellRenderer
{
	//.................................................................................................
	@Override
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		try{
			// Also covers a null value, since instanceof is false for null.
			if(!(value instanceof EnsembleWorker_Base)){return new JLabel(strings[1]);}

			// Workers are given no component here
			return null;
		}
		catch(Exception e){e.printStackTrace();}
		// Reached only when the try block throws, after the stack trace is printed to standard
		// error instead of going to ExceptionMonitor.
		return new JLabel(strings[0]);
	}
	//.................................................................................................
	static private final String strings[];
	// Decodes the string table
	static {
		// Two-slot table built by the same length-prefixed XOR runs; slot 0 is the error label
		// text and slot 1 the non-worker label text.
		String[] decoded = new String[2];
		int decodedIndex = 0;
		int x, bytesLen, location = -1;
		String encodedString = "";
		int keyCharAsInt;
		final int xorKey = 88;
		bytesLen = "".length(); keyCharAsInt = 5;
		while(true){
			if(bytesLen == 0) break;
			location++;
			char[] byteArray = encodedString.substring(location, location + keyCharAsInt).toCharArray();
			for(x=0; x < byteArray.length; x++){switch(x % 7){case 0: byteArray[x] = (char)(xorKey ^ 59 ^ byteArray[x]); break; case 1: byteArray[x] = (char)(xorKey ^ 62 ^ byteArray[x]); break; case 2: byteArray[x] = (char)(xorKey ^ 49 ^ byteArray[x]); break; case 3: byteArray[x] = (char)(xorKey ^ 61 ^ byteArray[x]); break; case 4: byteArray[x] = (char)(xorKey ^ 84 ^ byteArray[x]); break; case 5: byteArray[x] = (char)(xorKey ^ 25 ^ byteArray[x]); break; default: byteArray[x] = (char)(xorKey ^ 38 ^ byteArray[x]); }}
			decoded[decodedIndex++] = new String(byteArray).intern();
			location += keyCharAsInt; if(location >= bytesLen) break; keyCharAsInt = encodedString.charAt(location);
		} strings = decoded;}
};
//=====================================================================================================
