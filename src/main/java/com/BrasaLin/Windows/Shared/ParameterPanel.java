package com.BrasaLin.Windows.Shared;

import javax.swing.JPanel;

/**
 * A panel that holds parameter widgets.
 */
public class ParameterPanel extends JPanel
{
}
