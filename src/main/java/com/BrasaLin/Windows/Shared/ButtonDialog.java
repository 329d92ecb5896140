package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("all")
public class ButtonDialog extends JDialog implements ActionListener {

	protected LinearLayoutWidget buttonLayout;
	protected ArrayList<JButton> buttons = new ArrayList<JButton>();
	public int selectedIndex = 0;
	
	public ButtonDialog(LinearLayoutWidget.Direction direction, Frame owner, String caption, String... buttonCaptions) {
		
		super(owner, caption, true);

		boolean breakEarly = FlowFlags.breakEarly();
		
		try {

			getContentPane().setLayout(new BorderLayout());
			buttonLayout = new LinearLayoutWidget(direction, 3, null);

			for (String buttonCaption : buttonCaptions) {
				JButton button = new JButton(buttonCaption);
				button.addActionListener(this);
				buttons.add(button);
				buttonLayout.addComponent(button, 0);
				if (breakEarly) return;
			}
			
			getContentPane().add(buttonLayout, panelConstraint);

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);	
			pack();
			setLocationRelativeTo(null);

		} catch(Exception ex){ ExceptionMonitor.add(ex);}
	}
	
	public void reopen() {
		try {
			selectedIndex = 0;
			setVisible(true);
			requestFocus();
		} catch(Exception ex){ ExceptionMonitor.add(ex);}
	}
	
	@Override
	public void actionPerformed(ActionEvent event){
		
		boolean keepGoing = FlowFlags.keepGoing();
		
		try {

			for (int buttonIndex = 0; buttonIndex < buttons.size() && keepGoing; buttonIndex++) {
				if (event.getSource() == buttons.get(buttonIndex)) {
					selectedIndex = buttonIndex;
					dispose();
					return;
				}
			}

		} catch(Exception ex){ ExceptionMonitor.add(ex);}
	}
	private static final String panelConstraint;
	// decodes the obfuscated layout constraint
	static {
		int index = 0;
		int key = 117;
		String string = "".intern();
		char[] cs = string.toCharArray();
		for (int length = cs.length; length > index; ++index) {
			char[] chars = cs;
			int position = index;
			char c = chars[position];
			char mask;
			switch (index%7) {
				case 0: {
					mask = '2';
					break;
				}
				case 1: {
					mask = '{';
					break;
				}
				case 2: {
					mask = '\u000f';
					break;
				}
				case 3: {
					mask = 't';
					break;
				}
				case 4: {
					mask = 'K';
					break;
				}
				case 5: {
					mask = 'v';
					break;
				}
				default: {
					mask = 'Y';
				}
			}
			chars[position] = (char)(c ^ (key ^ mask));
		}
		String decoded = new String(cs).intern();
		panelConstraint = decoded;
	}
}
