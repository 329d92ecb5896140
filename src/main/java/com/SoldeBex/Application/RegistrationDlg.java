package com.SoldeBex.Application;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Registration panel for the licence cookie: it shows the machine's details and that the program is not registered.
 * Registration is not possible here.
 */
public class RegistrationDlg extends JPanel {
	private static final long serialVersionUID = 1L;

	public RegistrationDlg(InfoCookie aCookie) {
		super(new BorderLayout(8, 8));
		add(new JLabel("This installation is not registered."), BorderLayout.NORTH);
		JTextArea details = new JTextArea(aCookie == null ? "" : aCookie.toString(), 12, 40);
		details.setEditable(false);
		add(details, BorderLayout.CENTER);
	}
}
