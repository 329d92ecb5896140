package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeParametersPageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theRefractorSurfaceCardLetsTheLayerBeChosen() throws Exception
	{
		DelayTimeParametersPage page = new DelayTimeParametersPage(new DelayTimeDatumChoices());
		assertTrue(SwingUtilities.isDescendingFrom(page.layerCombo, page.refractorPanel));
	}

	// a project without table columns leaves the column box empty; the depth chosen on the elevations page still applies
	@Test
	public void theElevationsPageAppliesItsSettingsWithoutADatabaseColumn() throws Exception
	{
		File path = folder.newFolder("line");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(path.getPath());
		DelayTimePage.setCachedItems(null); // set by the source page of a wizard that an earlier test ran; it stops this page early
		DelayTimeDatumChoices choices = new DelayTimeDatumChoices();
		ElevationSourceWidget page = new ElevationSourceWidget(choices);
		page.elevationTypeBox.setSelectedIndex(DelayTimeDatumChoices.ElevationType.FixedDepth.ordinal());
		page.depthField.setText("35");
		page.applySettings();
		assertEquals(DelayTimeDatumChoices.ElevationType.FixedDepth, choices.elevationType);
		assertEquals(35.0, choices.depth, 1e-9);
	}
}
