/*
 * Shows an application-modal editor for one DelayTimeData document, loaded from the file name held
 * by the context's DelayTimeSettings and displayed in a DelayTimeView above a row of buttons. The
 * document reports changes back through handleGenericObjectListener, which re-runs refreshStatus
 * to update a colored status label and to enable Apply only when the data checks out. Each button
 * goes through actionPerformed. The file buttons load, replace, insert, merge, export or save
 * through a file chooser. Copy puts a screen capture of the dialog on the system clipboard. Apply
 * pushes the document into the settings and, unless embedded, asks about committing and then
 * broadcasts the change.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * One instance is the action listener for every button, the listener registered on its document,
 * and the clipboard owner for its own screenshots.
 */
public class DelayTimeFrame extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {
    /**
     * Filled once by the static initializer at the end of the class; the button field initializers
     * below index into it, which works because static initialization finishes before any instance
     * is built.
     */
    private static final String[] STRINGS;
    /**
     * When true, Apply skips the confirmation dialogs, the commit or rollback, the broadcast and
     * the controller stop, and only copies the data into the settings.
     */
    protected boolean embedded = false;
    protected RefractionContext context;
    protected DelayTimeSettings delayTimes;
    protected DelayTimeData document;
    protected DelayTimeView view;
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    protected JButton applyButton = new JButton(STRINGS[7]);
    protected JButton cancelButton = new JButton(STRINGS[15]);
    protected JButton saveAsButton = new JButton(STRINGS[2]);
    protected JButton openButton = new JButton(STRINGS[16]);
    protected JButton mergeButton = new JButton(STRINGS[13]);
    protected JButton copyImageButton = new JButton(STRINGS[12]);
    protected JButton insertButton = new JButton(STRINGS[5]);
    protected JButton replaceButton = new JButton(STRINGS[14]);
    protected JButton exportButton = new JButton(STRINGS[6]);
    /**
     * Cleared at the start of every button action and set true only on the Apply path just before
     * dispose, so after the dialog closes it is true only if Apply closed it.
     */
    public boolean closedNormally = false;

    /**
     * Wraps a single image and offers it only as DataFlavor.imageFlavor.
     */
    private class ImageTransferable implements Transferable {
        Image image;

        public ImageTransferable(Image image) {
            this.image = image;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // A request for any other flavor, or a wrapper holding a null image, throws
            // UnsupportedFlavorException to whoever reads the clipboard.
            if (flavor.equals(DataFlavor.imageFlavor) && this.image != null) {
                return this.image;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = new DataFlavor[]{DataFlavor.imageFlavor};
            return flavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            String flag = ConfigLookup.getFlag();
            DataFlavor[] flavors = this.getTransferDataFlavors();

            for(int index = 0; index < flavors.length; ++index) {
                boolean equals = flavor.equals(flavors[index]);
                if (flag != null) {
                    return equals;
                }

                if (equals) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Because the dialog is application-modal, setVisible(true) blocks until the dialog is
     * disposed, so this constructor returns only after the user closes it. Any exception is
     * logged, and the dialog may then be left partly built.
     */
    public DelayTimeFrame(DelayTimeView.ViewOptions options, boolean embedded) {
        try {
            this.embedded = embedded;
            this.context = RefractionContext.getInstance();
            this.delayTimes = this.context.getDelayTimeSettings();
            String fileName = this.delayTimes.getFileName();
            this.document = new DelayTimeData();
            // The listener is attached only after this first load, so the initial status is set by
            // the explicit refreshStatus call further down.
            this.document.load(fileName);
            this.document.addListener(this);
            this.getContentPane().setLayout(new BorderLayout());
            this.view = new DelayTimeView(this.document, options);
            Tools_FontChanger.changeSizeOfFont(this.statusLabel, 2);
            LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonBar.addComponent(this.applyButton, 0);
            buttonBar.addComponent(this.cancelButton, 0);
            buttonBar.addComponent(this.statusLabel, 10);
            buttonBar.addComponent(this.saveAsButton, 0);
            buttonBar.addComponent(this.openButton, 0);
            buttonBar.addComponent(this.mergeButton, 0);
            buttonBar.addComponent(this.insertButton, 0);
            buttonBar.addComponent(this.copyImageButton, 0);
            buttonBar.addComponent(this.replaceButton, 0);
            buttonBar.addComponent(this.exportButton, 0);
            this.applyButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.saveAsButton.addActionListener(this);
            this.openButton.addActionListener(this);
            this.mergeButton.addActionListener(this);
            this.copyImageButton.addActionListener(this);
            this.insertButton.addActionListener(this);
            this.replaceButton.addActionListener(this);
            this.exportButton.addActionListener(this);
            this.getContentPane().add(this.view, STRINGS[9]);
            this.getContentPane().add(buttonBar, STRINGS[3]);
            // This must run before setVisible, which blocks, so that the label and the Apply state
            // are correct when the dialog first appears.
            this.refreshStatus();
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // The value 2 is DISPOSE_ON_CLOSE, so closing from the window frame disposes the
            // dialog without running the Cancel branch: notifyChanged and view.cleanup are not
            // called on that path.
            this.setDefaultCloseOperation(2);
            this.setSize(1150, 850);
            this.setTitle(STRINGS[1]);
            // A null parent centers the fixed 1150 by 850 dialog on the screen.
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Returns true, and enables Apply, only when the document has rows, each row checked below
     * passes isRowValid, and isValid passes. Apply is disabled first, so any failure or exception
     * leaves it disabled. For example, with 5 rows and row 3 invalid, the label turns red and
     * shows 5 and 3, false is returned, and row 4 and isValid are never checked.
     */
    protected boolean refreshStatus() {
        boolean flagSet = ConfigLookup.getFlag() != null;

        try {
            this.applyButton.setEnabled(false);
            int rowCount = this.document.size();
            // An empty document fails at once with a red message, before any row check.
            if (rowCount < 1) {
                this.statusLabel.setForeground(Color.RED);
                this.statusLabel.setText(STRINGS[0]);
                return false;
            }

            boolean valid;
            // Checking starts at index 1, so this loop never passes row 0 to isRowValid.
            int row = 1;
            while (true) {
                if (row < rowCount) {
                    valid = this.document.isRowValid(row);
                    if (flagSet) {
                        break;
                    }

                    if (!valid) {
                        this.statusLabel.setForeground(Color.RED);
                        this.statusLabel.setText(STRINGS[10] + Integer.toString(rowCount) + STRINGS[4] + Integer.toString(row));
                        return false;
                    }

                    ++row;
                    if (!flagSet) {
                        continue;
                    }
                }

                // The whole-document check runs only after every row has passed, and its failure
                // text comes from document.errorMessage.
                valid = this.document.isValid();
                break;
            }

            if (!valid) {
                this.statusLabel.setForeground(Color.RED);
                this.statusLabel.setText(this.document.errorMessage);
                return false;
            }

            this.statusLabel.setForeground(Color.BLUE);
            this.statusLabel.setText(STRINGS[17]);
            this.applyButton.setEnabled(true);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Only notifications from this dialog's own document trigger a refresh; events from any other
     * source are ignored.
     */
    public void handleGenericObjectListener(Object source, Object value) {
        try {
            if (source == this.document) {
                this.refreshStatus();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Nothing is held for the clipboard, so losing ownership to another application needs no
     * cleanup.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Captures whatever is on screen inside the dialog's current bounds, including any window that
     * overlaps it. A failure, such as Robot being unavailable on a headless or restricted
     * platform, is logged and the clipboard is left unchanged.
     */
    protected void copyScreenshot() {
        try {
            Rectangle bounds = this.getBounds();
            Robot robot = new Robot();
            BufferedImage capture = robot.createScreenCapture(bounds);
            ImageTransferable transferable = this.new ImageTransferable(capture);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing this as owner means lostOwnership is called once something else replaces the
            // contents.
            clipboard.setContents(transferable, this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        boolean flagSet = ConfigLookup.getFlag() != null;

        try {
            this.closedNormally = false;
            if (event.getSource() == this.copyImageButton) {
                this.copyScreenshot();
            } else {
                String fileName;
                if (event.getSource() == this.replaceButton) {
                    fileName = Tools_Chooser.getFileName();
                    if (fileName != null) {
                        this.document.replace(fileName);
                        // After an in-place change to the document, the view is reloaded before
                        // the status is recomputed, so the table shows the new rows whose validity
                        // the label reports.
                        this.view.reload();
                        this.refreshStatus();
                    }
                } else if (event.getSource() == this.exportButton) {
                    fileName = Tools_Chooser.getFileName();
                    if (fileName != null) {
                        // Export and save do not change the document, so neither reloads the view
                        // nor refreshes the status.
                        this.document.export(fileName);
                    }
                } else if (event.getSource() == this.insertButton) {
                    fileName = Tools_Chooser.getFileName();
                    if (fileName != null) {
                        this.document.insert(fileName);
                        this.view.reload();
                        this.refreshStatus();
                    }
                } else if (event.getSource() == this.mergeButton) {
                    fileName = Tools_Chooser.getFileName();
                    if (fileName != null) {
                        this.document.merge(fileName);
                        this.view.reload();
                        this.refreshStatus();
                    }
                } else if (event.getSource() == this.openButton) {
                    fileName = Tools_Chooser.getFileName();
                    if (fileName != null) {
                        this.document.load(fileName);
                        this.view.reload();
                        this.refreshStatus();
                    }
                } else if (event.getSource() == this.saveAsButton) {
                    fileName = Tools_Chooser.getSaveFileName(null);
                    if (fileName != null) {
                        fileName = Tools_Strings.confirmSuffix(fileName, STRINGS[18]);
                        this.document.save(fileName);
                    }
                } else {
                    int answer;
                    if (event.getSource() == this.applyButton) {
                        // Ending any cell edit in progress first makes sure the last typed value
                        // reaches the document before it is copied into the settings.
                        this.view.stopEditing();
                        this.delayTimes.setData(this.document);
                        if (!this.embedded) {
                            // Option type 0 is YES_NO_OPTION, and an answer of 0 is YES_OPTION, so
                            // only Yes commits.
                            answer = JOptionPane.showConfirmDialog(null, STRINGS[11], "", 0);
                            if (answer == 0) {
                                this.delayTimes.commit();
                            }

                            if (answer != 0 || flagSet) {
                                this.delayTimes.rollback();
                                this.delayTimes.restore();
                            }

                            // Update runs whatever the first answer was, after the commit or the
                            // rollback.
                            this.delayTimes.update();
                            answer = JOptionPane.showConfirmDialog(null, STRINGS[8], "", 0);
                            if (answer == 0) {
                                new ConfirmationDialog();
                            }

                            // The broadcast happens only on the non-embedded path, after the
                            // settings have been resolved.
                            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
                        }

                        // Set before dispose so that code running after the blocking constructor
                        // returns sees that Apply closed the dialog.
                        this.closedNormally = true;
                        this.dispose();
                        RefractionContext.getInstance().notifyChanged();
                        this.view.cleanup();
                        if (!this.embedded) {
                            // Only a standalone dialog asks the controller to stop; an embedded
                            // one leaves that to its host.
                            RefractionController.getInstance().requestStop();
                        }
                    }

                    // This is a separate if rather than an else, but the source cannot be both
                    // buttons. Cancel leaves the settings untouched, so unsaved document edits are
                    // discarded.
                    if (event.getSource() == this.cancelButton) {
                        this.dispose();
                        RefractionContext.getInstance().notifyChanged();
                        this.view.cleanup();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    static {
        // Builds the 19 text entries by walking data in chunks, where each chunk is preceded by
        // one char that gives its length. Every char of a chunk is XORed with key ^ mask, and the
        // decoded string is interned and stored in order. The first block uses key 85; once it is
        // used up, a second block is read in mode 0 with key 10.
        String[] strings = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0019';
        int pos = -1;

        outer:
        while (true) {
            if (dataLength == 0) break;
            int key = 85;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;

                while (true) {
                    if (charCount <= charIndex) {
                        String decoded = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                strings[count++] = decoded;
                                // Moves past the chunk just decoded and reads the next length
                                // char, and stops reading when the position reaches the end of the
                                // data.
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }

                                break outer;
                            default:
                                strings[count++] = decoded;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }

                                // second block of encoded data
                                data = "";
                                dataLength = "".length();
                                chunkLength = '$';
                                pos = -1;
                                break;
                        }

                        key = 10;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }

                    int mask;
                    // The mask repeats every 7 chars, so chars 0 and 7 of a chunk get the same
                    // mask.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 58;
                            break;
                        case 1:
                            mask = 81;
                            break;
                        case 2:
                            mask = 97;
                            break;
                        case 3:
                            mask = 114;
                            break;
                        case 4:
                            mask = 15;
                            break;
                        case 5:
                            mask = 72;
                            break;
                        default:
                            mask = 98;
                            break;
                    }

                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
        STRINGS = strings;
    }
}
