package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class WideScreenshotDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {
	protected RefractionContext parent;
	protected RefractionPanel3 preview;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

	protected JButton applyButton;
	protected JButton cancelButton;
	protected JButton copyButton;
	protected JButton refreshButton;
	protected JButton saveButton;
	protected JButton exportButton;


	public WideScreenshotDialog(boolean widen) {

		this.applyButton = new JButton(WideScreenshotDialog.buttonLabels[2]);
		this.cancelButton = new JButton(WideScreenshotDialog.buttonLabels[9]);
		int flag = Counter.Flags.getFlag();
		this.copyButton = new JButton(WideScreenshotDialog.buttonLabels[5]);
		this.refreshButton = new JButton(WideScreenshotDialog.buttonLabels[6]);
		this.saveButton = new JButton(WideScreenshotDialog.buttonLabels[0]);
		this.exportButton = new JButton(WideScreenshotDialog.buttonLabels[10]);



		try {
			this.parent = RefractionContext.getInstance();

			getContentPane().setLayout(new BorderLayout());

			this.preview = new RefractionPanel3(widen);

			Tools_FontChanger.changeSizeOfFont(this.statusLabel, 2);
			LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsLayout.addComponent(this.applyButton, 0);
			buttonsLayout.addComponent(this.cancelButton, 0);
			buttonsLayout.addComponent(this.statusLabel, 10);
			buttonsLayout.addComponent(this.exportButton, 0);
			buttonsLayout.addComponent(this.saveButton, 0);
			buttonsLayout.addComponent(this.refreshButton, 0);
			buttonsLayout.addComponent(this.copyButton, 0);



			this.applyButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			this.copyButton.addActionListener(this);
			this.refreshButton.addActionListener(this);
			this.saveButton.addActionListener(this);
			this.exportButton.addActionListener(this);

			getContentPane().add(this.preview, WideScreenshotDialog.buttonLabels[4]);
			getContentPane().add(buttonsLayout, WideScreenshotDialog.buttonLabels[8]);

			isReady();

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(2);
			if (widen) {
				setSize(1350, 850);
				// the wide size is kept only while the flag is set
				if (flag == 0) {
					setSize(1050, 850);
				}
			} else {
				setSize(1050, 850);
			}
			setTitle(WideScreenshotDialog.buttonLabels[3]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean isReady() {
		return true;
	}

	public void handleGenericObjectListener(Object sender, Object object) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.applyButton) {
				preview.reloadData();
				Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
				dispose();
			}

			if (e.getSource() == this.saveButton) {
				String fileName = Tools_Chooser.getSaveFileName(WideScreenshotDialog.buttonLabels[1]);
				if (fileName.length() < 3) {
					return;
				}
				preview.model.removeLayer(fileName);
			} else if (e.getSource() == this.exportButton) {
				String fileName = Tools_Chooser.getSaveFileName(WideScreenshotDialog.buttonLabels[7]);
				if (fileName.length() < 3) {
					return;
				}
				preview.model.addLayer(fileName);
			} else if (e.getSource() == this.cancelButton) {
				dispose();
			} else if (e.getSource() == this.copyButton) {
				copyToClipboard();
			} else if (e.getSource() == this.refreshButton) {
				refresh();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	private class ImageTransferable implements Transferable {
		Image image;

		public ImageTransferable(Image image) {
			this.image = image;
		}

		@Override
    	public Object getTransferData(DataFlavor flavor)
        	throws UnsupportedFlavorException, IOException {
        	if (flavor.equals (DataFlavor.imageFlavor) && image != null) {
            	return image;
        	}
        	else {
            	throw new UnsupportedFlavorException (flavor);
        	}
    	}

		@Override
    	public DataFlavor[] getTransferDataFlavors() {
        	DataFlavor[] flavors = new DataFlavor[1];
        	flavors[0] = DataFlavor.imageFlavor;
        	return flavors;
    	}

		@Override
    	public boolean isDataFlavorSupported(DataFlavor flavor) {
			int state = Counter.Flags.getState();
        	DataFlavor[] flavors = getTransferDataFlavors();
        	boolean result = false;
        	for (int i = 0; i < flavors.length; i++) {
				boolean equal = flavor.equals(flavors[i]);
				// a non-zero state answers with the first comparison only
				if (state != 0) {
					result = equal;
					break;
				}
            	if (equal) {
            		return true;
            	}
        	}

			if (RefractionContext.getCounter() != 0) {
				state++;
				Counter.Flags.setFlag(state);
			}
        	return result;
    	}
	}

	protected void copyToClipboard() {
		try {
			Rectangle captureRect = getBounds();
			Robot robot = new Robot();
			BufferedImage screenFullImage = robot.createScreenCapture(captureRect);
			ImageTransferable imageTransferable = new ImageTransferable(screenFullImage);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(imageTransferable, this);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refresh() {
		try {
			preview.refreshVelocityModel();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }



	private static final String [] buttonLabels;

	// Decodes the string table used for the button labels, layout positions and title.
	static {
		String[] labels = new String[11];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunk = '\u0012';
		int key = 127;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			if (length == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 22;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			labels[count++] = new String(chars).intern();
			pos += chunk;
			if (pos < length) {
				chunk = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunk = '\u0006';
			key = 90;
			pos = -1;
			lastBlock = true;
		}
		buttonLabels = labels;
	}
}
