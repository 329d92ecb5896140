package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// every parameter name of the pickers' blanked string tables is null, so one value stands for all of them
public class PickerWorkersTest
{
	@Test
	public void theSecondPickFieldShowsTheSavedDuration() throws Exception
	{
		PickerWorker picker = new PickerWorker();
		picker.parameters.double_put(null, 350.0);
		picker.editorWidget();
		assertEquals("350.0", picker.secondPickField.getText());
	}

	@Test
	public void theWidthFieldShowsTheSavedWidth() throws Exception
	{
		PickerWorker4 picker = new PickerWorker4();
		picker.parameters.double_put(null, 350.0);
		picker.editorWidget();
		assertEquals("350.0", picker.widthField.getText());
	}
}
