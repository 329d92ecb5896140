/*
 * Checks that SurveyWizardLauncher reports the title passed as its first argument, through both
 * its six-argument and its five-argument constructors.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SurveyWizardLauncherTest {

	@Test
	public void titleIsTheOneGivenToTheLauncher() {
		assertEquals("Line 7", new SurveyWizardLauncher("Line 7", "line7.csv", "", "", 32, null).getTitle());
		assertEquals("Echos stations", new SurveyWizardLauncher("Echos stations", "", "", 32, null).getTitle());
	}
}
