package com.BrasaLin.AVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.Export.TableTextExporter;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.Test;

public class AvoProjectTest
{
	@Test
	public void actionOfTheProjectIsQueuedAndShownInTheActionTab() throws Exception
	{
		MainWindow window = new MainWindow();
		TableTextExporter action = new TableTextExporter();
		action.title = "export";
		AvoProject.getInstance().runAction(action);

		assertEquals(1, window.getTabs().getTabCount());
		assertTrue(window.getTabs().getComponentAt(0) instanceof RefractionActionWindow);
		RefractionActionWindow tab = (RefractionActionWindow) window.getTabs().getComponentAt(0);
		JList<?> list = (JList<?>) ((JScrollPane) tab.getComponent(0)).getViewport().getView();
		assertEquals(1, list.getModel().getSize());
		assertEquals("export", list.getModel().getElementAt(0));
		assertEquals(1, AvoProject.getInstance().getActionQueue().getActions().size());
		window.dispose();
	}
}
