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

public class ScreenshotDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {
	protected RefractionContext parent;
	protected RefractionPanel2 preview;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

	protected JButton applyButton;
	protected JButton cancelButton;
	protected JButton copyButton;
	protected JButton refreshButton;
	protected JButton saveButton;
	protected JButton exportButton;


	public ScreenshotDialog() {

		this.applyButton = new JButton(ScreenshotDialog.buttonLabels[9]);
		this.cancelButton = new JButton(ScreenshotDialog.buttonLabels[7]);
		this.copyButton = new JButton(ScreenshotDialog.buttonLabels[6]);
		this.refreshButton = new JButton(ScreenshotDialog.buttonLabels[1]);
		this.saveButton = new JButton(ScreenshotDialog.buttonLabels[2]);
		this.exportButton = new JButton(ScreenshotDialog.buttonLabels[3]);



		try {
			this.parent = RefractionContext.getInstance();

			getContentPane().setLayout(new BorderLayout());

			this.preview = new RefractionPanel2();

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

			getContentPane().add(this.preview, ScreenshotDialog.buttonLabels[4]);
			getContentPane().add(buttonsLayout, ScreenshotDialog.buttonLabels[8]);

			isReady();

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(2);
			setSize(1050, 850);
			setTitle(ScreenshotDialog.buttonLabels[10]);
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
				preview.reloadModel();
				Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
				dispose();
			}

			if (e.getSource() == this.saveButton) {
				String fileName = Tools_Chooser.getSaveFileName(ScreenshotDialog.buttonLabels[5]);
				if (fileName.length() < 3) {
					return;
				}
				preview.removeLayer(fileName);
			} else if (e.getSource() == this.exportButton) {
				String fileName = Tools_Chooser.getSaveFileName(ScreenshotDialog.buttonLabels[0]);
				if (fileName.length() < 3) {
					return;
				}
				preview.addLayer(fileName);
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
        	DataFlavor[] flavors = getTransferDataFlavors();
			int state = Counter.Flags.getState();
        	for (int i = 0; i < flavors.length; i++) {
				boolean equal = flavor.equals(flavors[i]);
				// a non-zero state answers with the first comparison only
				if (state != 0) {
					return equal;
				}
            	if (equal) {
                	return true;
            	}
        	}

        	return false;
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
			preview.updateModel();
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
		char chunk = '\u0003';
		int key = 126;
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
					mask = 78;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 65;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 58;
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
			chunk = '\r';
			key = 60;
			pos = -1;
			lastBlock = true;
		}
		buttonLabels = labels;
	}
}
