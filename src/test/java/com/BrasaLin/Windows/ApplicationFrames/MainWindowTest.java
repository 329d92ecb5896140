/*
 * Builds MainWindow and drives it through its menus: the home folder item, the statics projects
 * picker, a cancelled nearest-values prompt, and the window menu's tab commands. Menu items are
 * found by their text through StackMenuTest.item. Dialogs are taken through PickingMenuTest.shown
 * and their parts through PickingMenuTest.parts. Windows are built and disposed on the Swing event
 * thread with invokeAndWait. The result is checked through the shared application data or the
 * current RefractionContext.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.JDBC.NearestValueDialog;
import com.BrasaLin.Windows.Refraction.ItemPickerDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenuTest;
import com.BrasaLin.Windows.Stack.StackMenuTest;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theHomeFolderItemHandsTheChosenFolderOn() throws Exception
	{
		File home = folder.newFolder( "home" );
		MainWindow[] window = new MainWindow[1];
		// A one-element array carries the window out of the lambda, which cannot assign a local
		// variable.
		SwingUtilities.invokeAndWait( () -> window[0] = new MainWindow() );
		// The click is queued with invokeLater rather than invokeAndWait, so the test thread stays
		// free to answer what the click opens.
		SwingUtilities.invokeLater( StackMenuTest.item( window[0].getJMenuBar(), "Home folder..." )::doClick );
		StackMenuTest.choose( home );
		SwingUtilities.invokeAndWait( window[0]::dispose );
		// After the chooser answers, the shared home directory is the chosen folder.
		assertEquals( home.getPath(), SharedApplicationData.singleton().homeDirectory() );
	}

	// the project list stays empty under the blanked names, so the row is put in the dialog's list by the test
	@Test
	public void aProjectPickedInTheStaticsProjectsDialogIsOpened() throws Exception
	{
		File project = folder.newFolder( "line7" );
		// The project folder gets only an empty parameter file.
		new ParameterTree().save( new File( project, RefractionContext.PARAMETER_FILE ).getPath() );
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait( () -> window[0] = new MainWindow() );
		SwingUtilities.invokeLater( StackMenuTest.item( window[0].getJMenuBar(), "Statics projects..." )::doClick );
		ItemPickerDialog dialog = PickingMenuTest.shown( ItemPickerDialog.class );
		JTable table = PickingMenuTest.parts( dialog, JTable.class ).get( 0 );
		EditableTableModel model = (EditableTableModel) table.getModel();
		// The project path is written straight into column 0 of a new row of the dialog's table
		// model.
		model.getTable().putString( model.getTable().row_increment(), 0, project.getPath() );
		SwingUtilities.invokeAndWait( () -> {
			model.fireTableDataChanged();
			table.setRowSelectionInterval( 0, 0 );
			// The dialog's own action button is the one whose listeners include the dialog itself.
			// This finds it without relying on its label.
			PickingMenuTest.parts( dialog, JButton.class ).stream().filter( b -> Arrays.asList( b.getActionListeners() ).contains( dialog ) ).findFirst().get().doClick();
		} );
		SwingUtilities.invokeAndWait( window[0]::dispose );
		// Confirming the picked row opens that folder as the current RefractionContext project.
		assertEquals( project.getPath(), RefractionContext.getInstance().projectPath() );
	}

	@Test
	public void cancelOnTheNearestValuesTablePromptOpensNoDialog() throws Exception
	{
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait( () -> window[0] = new MainWindow() );
		SwingUtilities.invokeLater( StackMenuTest.item( window[0].getJMenuBar(), "Nearest shot and receiver values..." )::doClick );
		JOptionPane prompt = PickingMenuTest.parts( PickingMenuTest.shown( JDialog.class ), JOptionPane.class ).get( 0 );
		// Setting the option pane's value to CANCEL_OPTION closes it as if Cancel had been
		// pressed.
		SwingUtilities.invokeAndWait( () -> prompt.setValue( JOptionPane.CANCEL_OPTION ) );
		SwingUtilities.invokeAndWait( () -> { } );
		// Two empty tasks let the events queued by the cancel run before the open windows are
		// inspected.
		SwingUtilities.invokeAndWait( () -> { } );
		boolean opened = Arrays.stream( Window.getWindows() ).anyMatch( shown -> shown instanceof NearestValueDialog && shown.isShowing() );
		// Every window is disposed, whether or not the test passes.
		SwingUtilities.invokeAndWait( () -> Arrays.stream( Window.getWindows() ).forEach( Window::dispose ) );
		assertFalse( opened );
	}

	@Test
	public void windowMenuOpensHelpAndCloseCommandsCloseWhatTheyName()
	{
		MainWindow window = new MainWindow();
		// Building the window registers it as the shared component manager.
		assertSame( window, SharedApplicationData.singleton().getComponentManager() );
		assertTrue( window.getJMenuBar().getMenuCount() >= 1 );

		window.windowMenu.showHelpItem.doClick();
		JTabbedPane tabs = window.getTabs();
		assertEquals( 1, tabs.getTabCount() );
		assertTrue( tabs.getComponentAt( 0 ) instanceof HelpTabbedPane );

		for( int i = 0; i < 4; i++ )
			window.showComponent( HelpTabbedPane.class.getName(), "help " + i, null, true );
		tabs.setSelectedIndex( 2 );
		// "help 1" is selected. Closing its left neighbour removes "help 0", leaving 4 tabs with
		// "help 1" at index 1.
		window.closeLeftSelectedComponent();
		assertEquals( 4, tabs.getTabCount() );
		assertEquals( "help 1", tabs.getTitleAt( 1 ) );
		// This removes "help 2" and leaves 3 tabs. closeAllRightComponents then removes "help 3",
		// and closeAllLeftComponents removes the help tab, leaving only "help 1".
		window.closeRightSelectedComponent();
		assertEquals( 3, tabs.getTabCount() );
		window.closeAllRightComponents();
		assertEquals( 2, tabs.getTabCount() );
		window.closeAllLeftComponents();
		assertEquals( 1, tabs.getTabCount() );
		assertEquals( "help 1", tabs.getTitleAt( 0 ) );
		window.closeSelectedComponent();
		assertEquals( 0, tabs.getTabCount() );

		window.showAndLockComponent( HelpTabbedPane.class.getName(), "locked", null );
		window.showComponent( HelpTabbedPane.class.getName(), "free", null, true );
		// closeAllComponents is expected to leave the tab shown with showAndLockComponent and
		// remove the free one.
		window.closeAllComponents();
		assertEquals( 1, tabs.getTabCount() );
		assertEquals( "locked", tabs.getTitleAt( 0 ) );
		window.dispose();
	}
}
