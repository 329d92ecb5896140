package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel that the main window shows as a tab: its title, subtitle (the tab's tooltip), description
 * and whether the user may close it.
 */
public interface ApplicationPanel
{
	String getTitle();

	String getSubtitle();

	String getDescription();

	boolean isClosable();
}
