package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void homeFolderItemHandsTheChosenFolderOn() throws Exception
	{
		File home = folder.newFolder( "home" );
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait( () -> window[0] = new MainWindow() );
		JMenu projectMenu = window[0].getJMenuBar().getMenu( 0 );
		JMenuItem item = null;
		for( int i = 0; i < projectMenu.getItemCount(); i++ )
			if( projectMenu.getItem( i ) != null && "Home folder...".equals( projectMenu.getItem( i ).getText() ) ) item = projectMenu.getItem( i );
		JMenuItem click = item;
		// the folder chooser is modal: the item is clicked later on the event thread and the chooser answered from here
		SwingUtilities.invokeLater( () -> click.doClick() );
		JFileChooser chooser = null;
		for( int wait = 0; wait < 200 && chooser == null; wait++ )
		{
			for( Window shown : Window.getWindows() )
				if( shown instanceof JDialog && shown.isVisible() && ((JDialog) shown).getContentPane().getComponentCount() > 0 && ((JDialog) shown).getContentPane().getComponent( 0 ) instanceof JFileChooser )
					chooser = (JFileChooser) ((JDialog) shown).getContentPane().getComponent( 0 );
			Thread.sleep( 50 );
		}
		JFileChooser dialog = chooser;
		SwingUtilities.invokeAndWait( () -> { dialog.setSelectedFile( home ); dialog.approveSelection(); } );
		SwingUtilities.invokeAndWait( () -> window[0].dispose() );
		assertEquals( home.getAbsolutePath(), SharedApplicationData.singleton().homeDirectory() );
	}

	@Test
	public void windowMenuOpensHelpAndCloseCommandsCloseWhatTheyName()
	{
		MainWindow window = new MainWindow();
		assertSame( window, SharedApplicationData.singleton().getComponentManager() );
		assertTrue( window.getJMenuBar().getMenuCount() >= 1 );

		window.windowMenu.showHelpItem.doClick();
		JTabbedPane tabs = window.getTabs();
		assertEquals( 1, tabs.getTabCount() );
		assertTrue( tabs.getComponentAt( 0 ) instanceof HelpTabbedPane );

		for( int i = 0; i < 4; i++ )
			window.showComponent( HelpTabbedPane.class.getName(), "help " + i, null, true );
		tabs.setSelectedIndex( 2 );
		window.closeLeftSelectedComponent();
		assertEquals( 4, tabs.getTabCount() );
		assertEquals( "help 1", tabs.getTitleAt( 1 ) );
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
		window.closeAllComponents();
		assertEquals( 1, tabs.getTabCount() );
		assertEquals( "locked", tabs.getTitleAt( 0 ) );
		window.dispose();
	}
}
