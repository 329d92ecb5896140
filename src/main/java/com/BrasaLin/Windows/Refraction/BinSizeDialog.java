package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class BinSizeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] labels;
	// Decodes the label strings
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		outer:
		while (true) {
			if (packedLength == 0) break;
			int key = 102;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 14;
							break;
						case 1:
							mask = 37;
							break;
						case 2:
							mask = 94;
							break;
						case 3:
							mask = 61;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 102;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				pos += chunkLength;
				if (mode == 0) {
					if (pos < packedLength) {
						chunkLength = packed.charAt(pos);
					} else {
						break outer;
					}
				} else {
					if (pos < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0006';
					pos = -1;
				}
				key = 39;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
		labels = decoded;
	}

	protected JButton okButton =new JButton(labels[4]);
	protected JButton cancelButton =new JButton(labels[1]);
	protected JTextField angleField = new JTextField("");
	protected JTextField originXField = new JTextField("");
	protected JTextField originYField = new JTextField("");
	protected JTextField inlineBinField = new JTextField("");
	protected JTextField crosslineBinField = new JTextField("");

	protected Grid3D_Conversion grid;
	
	public BinSizeDialog(Grid3D_Conversion grid, double angle, double x,double y) {
		try {
			this.grid = grid;
			
			getContentPane().setLayout(new BorderLayout());
		    GridLayoutWidget layout = new GridLayoutWidget(3,null);

		    angleField.setText(Tools_Strings.getString(angle, 2));
			originXField.setText(Tools_Strings.getString(x, 1));
			originYField.setText(Tools_Strings.getString(y, 1));
		    inlineBinField.setText(Tools_Strings.getString(this.grid.inlineBinSize(), 2));
		    crosslineBinField.setText(Tools_Strings.getString(this.grid.crosslineBinSize(), 2));

			int row = 0;
			layout.createLabel(labels[0], row, 0);
			layout.addComponent(angleField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[3], row, 0);
			layout.addComponent(originXField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[6], row, 0);
			layout.addComponent(originYField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[5], row, 0);
			layout.addComponent(inlineBinField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[7], row, 0);
			layout.addComponent(crosslineBinField, row, 1, 1.0, 10.0);

			row++;
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
				    
			buttons.addStretch(10);
			
			getContentPane().add(layout, labels[8]);
			
			getContentPane().add(buttons, labels[2]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setTitle(labels[9]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object code) {
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if(e.getSource() == okButton) {
			    // Grid Angle
			    double angle = grid.inlineAngle()*180/Math.PI; //Radians -> Degrees
				angle = Tools_Widget.extractDouble(angleField, angle, -360, +360);
				grid.setInlineAngle(angle*Math.PI/180);//Degrees -> Radians

				// Bin Size
			    double inlineBin = Tools_Widget.extractDouble(inlineBinField,grid.inlineBinSize(), 10.0, 2000.0);
			    double crosslineBin = Tools_Widget.extractDouble(crosslineBinField,grid.crosslineBinSize(), 10.0, 2000.0);
				grid.setBinSize(inlineBin,crosslineBin);

				// Grid Origin
				double x = Tools_Widget.extractDouble(originXField,grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
				double y = Tools_Widget.extractDouble(originYField,grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
				grid.setOrigin(x, y);

				dispose();
			}
			if(e.getSource() == cancelButton) {
				dispose();
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
