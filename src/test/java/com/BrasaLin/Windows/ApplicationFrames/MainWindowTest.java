package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JTabbedPane;

import org.junit.Test;

public class MainWindowTest
{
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
