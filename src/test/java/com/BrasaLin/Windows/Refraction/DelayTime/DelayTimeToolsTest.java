/*
 * Opens the tools sub-menu of a new main window on a minimal project, clicks its options,
 * refraction and wizard items, and drives the dialogs they open. The clicks go through invokeLater
 * because the dialogs are modal and the click does not return until they close. open polls from
 * the test thread for the dialog to show, and the edits then run on the event thread. After each
 * test every open window is disposed, so none carries over.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayMethod;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeToolsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set inside tools(), so each test that calls it gets a new window.
	 */
	protected MainWindow window;

	// the delay-time tools sub-menu of the delay-time menu of the main window
	protected DelayTimeToolsMenu tools() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> window = new MainWindow());
		return DelayTimeMenuTest.findMenu(window.getJMenuBar()).toolsMenu;
	}

	// clicks the item on the event thread and returns the modal dialog it opens, once it shows
	protected static <T extends Window> T open(JMenuItem item, Class<T> type) throws Exception
	{
		SwingUtilities.invokeLater(item::doClick);
		// Polls up to 200 times with 50 ms pauses, about ten seconds, for a showing window of the
		// requested type, and throws if none appears.
		for (int i = 0; i < 200; i++)
		{
			for (Window shown : Window.getWindows())
				if (type.isInstance(shown) && shown.isShowing())
					return type.cast(shown);
			Thread.sleep(50);
		}
		throw new AssertionError("the dialog did not open");
	}

	@After
	public void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (Window shown : Window.getWindows())
				shown.dispose();
		});
	}

	@Test
	public void theOptionsDialogsMethodDecidesTheShotCorrection() throws Exception
	{
		DelayChoiceDialogsTest.openProject(folder.newFolder("line"));
		DelayTimeOptionsDialog dialog = open(tools().optionsItem, DelayTimeOptionsDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.methodChooser.setSelectedIndex(DelayMethod.toIndex(DelayMethod.Method.JustUseUpholeTime));
			dialog.okButton.doClick();
		});
		assertEquals(DelayMethod.Method.JustUseUpholeTime, RefractionContext.getInstance().getDelayMethod());

		Ensemble ensemble = new Ensemble();
		int uphole = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, DelayMethod.UPHOLE_TIME, DataType.Float);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putFloat(uphole, 12.5F);
		DelayMethod.getInstance().apply(ensemble);
		// With the uphole method chosen, the shot time correction equals the 12.5 uphole time put
		// in the header.
		assertEquals(12.5F, trace.header().getFloat(ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, DelayMethod.TIME_CORRECTION)), 0.0F);
	}

	@Test
	public void theRefractionDialogSetsTheMethodAndTheDepthNumber() throws Exception
	{
		DelayChoiceDialogsTest.openProject(folder.newFolder("line"));
		// Starts from the uphole method so that the dialog's choice of None shows up as a change
		// in the context.
		RefractionContext.getInstance().setDelayMethod(DelayMethod.Method.JustUseUpholeTime);
		RefractionDelayTimeDialog dialog = open(tools().refractionItem, RefractionDelayTimeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.firstModeSelector.setSelectedIndex(DelayMethod.toIndex(DelayMethod.Method.None));
			dialog.depthField.setText("6");
			dialog.okButton.doClick();
		});
		assertEquals(DelayMethod.Method.None, RefractionContext.getInstance().getDelayMethod());
		assertEquals(6, RefractionContext.getInstance().getDepthNumber());
	}

	@Test
	public void theWizardBuildsItsSourcePageOnTheOpenProject() throws Exception
	{
		DelayChoiceDialogsTest.openProject(folder.newFolder("line"));
		DelayTimeToolsMenu tools = tools();
		// Counts the monitor's entries before the wizard opens; an equal count after two steps
		// means no exception was recorded while the pages were built.
		int before = ExceptionMonitor.instance().getEntries().size();
		WizardDialog wizard = open(tools.wizardItem, WizardDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			wizard.next();
			wizard.next();
		});
		// Two next calls from page 0 end on page 2.
		assertEquals(2, wizard.getCurrentPage());
		assertEquals(before, ExceptionMonitor.instance().getEntries().size());
	}
}
