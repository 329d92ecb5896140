package com.SoldeBex.Windows.Shared;

import java.awt.Component;

/**
 * The main window's manager of shown panels: it creates a panel from its class name and shows it in a tab.
 */
public interface IComponentManager {
	void showComponent(String className, String title, String tooltip, boolean fixedTitle);

	Component showAndLockComponent(String className, String title, String tooltip);

	void closeSelectedComponent();

	void closeAllComponents();

	void closeLeftSelectedComponent();

	void closeRightSelectedComponent();

	void closeAllLeftComponents();

	void closeAllRightComponents();
}
