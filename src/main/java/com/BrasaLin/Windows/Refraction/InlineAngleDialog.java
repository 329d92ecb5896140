package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ProjectBinGrid;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class InlineAngleDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] labels;
	// Decodes the label strings
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		outer:
		while (true) {
			if (packedLength == 0) break;
			int key = 116;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 42;
							break;
						case 1:
							mask = 98;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 103;
							break;
						case 4:
							mask = 60;
							break;
						case 5:
							mask = 50;
							break;
						default:
							mask = 92;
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
				key = 22;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
		labels = decoded;
	}

	protected JButton okButton = new JButton(labels[3]);
	protected JButton cancelButton = new JButton(labels[7]);
	protected JTextField angleField = new JTextField("");
	protected JTextField originXField = new JTextField("");
	protected JTextField originYField = new JTextField("");
	protected JTextField binSizeField = new JTextField("");

	protected Grid3D_Conversion grid;
	protected ProjectBinGrid model;
	
	public InlineAngleDialog(Grid3D_Conversion grid, ProjectBinGrid model, double angle, double x,double y) {
		try {
			this.grid = grid;
			this.model = model;
			
			getContentPane().setLayout(new BorderLayout());
		    GridLayoutWidget layout = new GridLayoutWidget(3,null);

		    angleField.setText(Tools_Strings.getString(angle, 2));
			originXField.setText(Tools_Strings.getString(x, 1));
			originYField.setText(Tools_Strings.getString(y, 1));
		    binSizeField.setText(Tools_Strings.getString(this.model.binSize(), 2));

		    int row = 0;
			layout.createLabel(labels[0], row, 0);
			layout.addComponent(angleField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[5], row, 0);
			layout.addComponent(originXField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[2], row, 0);
			layout.addComponent(originYField, row, 1, 1.0, 10.0);
			row++;
			layout.createLabel(labels[6], row, 0);
			layout.addComponent(binSizeField, row, 1, 1.0, 10.0);
			
			row++;
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
				    
			buttons.addStretch(10);
			
			getContentPane().add(layout, labels[8]);
			
			getContentPane().add(buttons, labels[1]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setTitle(labels[4]);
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

	protected void applyToGrid() {
		try {
		    // Grid Angle
			double angle = grid.inlineAngle()*180/Math.PI;	//Radians -> Degrees
			angle = Tools_Widget.extractDouble(angleField, angle, -360, +360);
			grid.setInlineAngle(angle*Math.PI/180);			//Degrees -> Radians

		    // Bin Size
			double binSize = Tools_Widget.extractDouble(binSizeField, 100, 10.0, 1000.0);
			grid.setBinSize(binSize,binSize);

			// Grid Origin
			double x = Tools_Widget.extractDouble(originXField, grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
			double y = Tools_Widget.extractDouble(originYField, grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
			grid.setOrigin(x,y);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if(e.getSource() == okButton) {
			    // Grid Angle
			    double angle = model.inlineAngle()*180/Math.PI; //Radians -> Degrees
				angle = Tools_Widget.extractDouble(angleField, angle, -360, +360);
				model.setInlineAngle(angle*Math.PI/180);//Degrees -> Radians

				// Bin Size
			    double binSize = Tools_Widget.extractDouble(binSizeField,model.binSize(), 10.0, 2000.0);
				model.setBinSize(binSize);

				// Grid Origin
				double x = Tools_Widget.extractDouble(originXField,model.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
				double y = Tools_Widget.extractDouble(originYField,model.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
				model.setOrigin(x, y);

				applyToGrid();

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
