package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class DelayTimeParametersPageTest
{
	@Test
	public void theRefractorSurfaceCardLetsTheLayerBeChosen() throws Exception
	{
		DelayTimeParametersPage page = new DelayTimeParametersPage(new DelayTimeDatumChoices());
		assertTrue(SwingUtilities.isDescendingFrom(page.layerCombo, page.refractorPanel));
	}
}
