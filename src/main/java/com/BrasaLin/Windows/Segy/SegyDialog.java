package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Menus.SegySplitMenu;
import com.BrasaLin.Windows.Shared.ContactInfoPanel;
import com.BrasaLin.Windows.Shared.SupportInfoPanel;
import com.BrasaLin.Windows.Shared.ProgramInfoPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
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

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyDialog extends JDialog implements ActionListener, ClipboardOwner
{
    protected JMenuBar menuBar;
    protected JMenu fileMenu;
    protected SegySplitMenu menuHelper;
    protected SyntheticMenu syntheticMenu;
    protected JTabbedPane tabbedPane;
    protected Segy segy;
    protected Segy_Dictionary segyDictionary;
    protected SegyHeaderPanel headerPanel;
    protected SegyTracePanel tracePanel;
    protected JMenuItem copyImageItem;
    protected JMenuItem captureWindowItem;
    protected JMenuItem closeItem;
    protected JMenu captureMenu;
    
    public SegyDialog(boolean isModal)
    {
        super();
        
        this.menuBar = new JMenuBar();
        this.fileMenu = new JMenu(strings[1]);
        this.tabbedPane = new JTabbedPane();
        this.segy = new Segy();
        this.segyDictionary = new Segy_Dictionary(); 
        this.captureMenu = new JMenu(strings[6]);
        
        try
        {
            if (isModal)
            {
                setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            }
            else
            {
                setModalityType(Dialog.ModalityType.MODELESS);
            }
            
            setJMenuBar(this.menuBar);
            
            this.menuBar.add(this.fileMenu);    
            this.closeItem = new JMenuItem(strings[13]);
            this.fileMenu.add(this.closeItem);
            this.closeItem.addActionListener(this);
     
            this.syntheticMenu = new SyntheticMenu(this.menuBar);
            
            this.menuBar.add(this.captureMenu);
            
            this.copyImageItem = new JMenuItem(strings[9]);
            this.captureMenu.add(this.copyImageItem);
            this.copyImageItem.addActionListener(this);

            this.captureWindowItem = new JMenuItem(strings[12]);
            this.captureMenu.add(this.captureWindowItem);
            this.captureWindowItem.addActionListener(this);
            
            // Add the tabbed pane to the dialog
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(this.tabbedPane, strings[0]);
            
            this.headerPanel = new SegyHeaderPanel(this.segy, this.segyDictionary);
            this.tracePanel = new SegyTracePanel(this.segy, this.segyDictionary);

            this.tabbedPane.addTab(strings[11], this.headerPanel);
            this.tabbedPane.addTab(strings[3], this.tracePanel);
            this.tabbedPane.addTab("Text header", new SegyTextWidget(this.segy));
            
            initTabs();
                        
            setSize(1100, 950); 
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
            setTitle(strings[2]);
        }
        
        catch(Exception ex)
        { 
            ExceptionMonitor.add(ex); 
        }
    }
    
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
 
    }
    protected void copyScreenToClipboard(boolean captureScreen)
    {
        try
        {
            Point p = getLocationOnScreen();
            Dimension d = getSize();
            Rectangle rect = new Rectangle(p, d);
            
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            if (captureScreen)
            {
                Dimension di = toolkit.getScreenSize(); 
                rect = new Rectangle(di);
            }
            
            Robot robot = new Robot();
            BufferedImage image = robot.createScreenCapture(rect);
            ImageTransferable transfer = new ImageTransferable(image);
            
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(transfer, this);  
        }
        
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {   
            if (e.getSource() == this.captureWindowItem)
            {
                copyScreenToClipboard(false);
            }
            
            if (e.getSource() == this.copyImageItem)
            {
                copyScreenToClipboard(true);
            }
            if (e.getSource() == this.closeItem)
            {
                dispose();
            } 
        }
        
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    private class ImageTransferable implements Transferable
    {
        Image image;

        public ImageTransferable(Image image) 
        {
            this.image = image;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            if (flavor.equals(DataFlavor.imageFlavor) && image != null)
            {
               return image;
            }
            else
            {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        public DataFlavor[] getTransferDataFlavors() 
        {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) 
        {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) 
            {
                if (flavor.equals(flavors[i])) 
                {
                    return true;
                }
            }

            return false;
        }
    } 
    protected void initTabs()
    {
        try
        {
            JTabbedPane happinessTabs = new JTabbedPane();
            happinessTabs.addTab(strings[8], new ProgramInfoPanel());
            happinessTabs.addTab(strings[7], new SupportInfoPanel());
            happinessTabs.addTab(strings[4], new ContactInfoPanel());
            happinessTabs.addTab(strings[10], new PlotPanel(false));
            this.tabbedPane.add(strings[5], happinessTabs);
        }
        
        catch(Exception e)
        {
            e.printStackTrace();
        }
    } 
    private static String[] strings;
    private static int[] key;
    static
    {         
        String[] decoded = new String[14];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int index = -1;
        setKey(null);
        outer:
        while (true)
        {
            if (length == 0) break;
            int seed = 52;
            index++;
            String chunk = encoded.substring(index, index + chunkLength);
            int stage = -1;
            while (true)
            {
                // Each character is XORed with the seed and a position-dependent mask
                char[] chars = chunk.toCharArray();
                for (int pos = 0; pos < chars.length; pos++)
                {
                    int mask;
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 68;
                            break;
                        case 2:
                            mask = 3;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 78;
                            break;
                        case 5:
                            mask = 121;
                            break;
                        default:
                            mask = 61;
                            break;
                    }
                    chars[pos] = (char)(chars[pos] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length)
                        {
                            chunkLength = encoded.charAt(index);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length)
                        {
                            chunkLength = encoded.charAt(index);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\r';
                        index = -1;
                        break;
                }
                seed = 39;
                index++;
                chunk = encoded.substring(index, index + chunkLength);
                stage = 0;
            }
        }
        SegyDialog.strings = decoded;
    }
    public static void setKey(int[] key){ SegyDialog.key = key; }
    public static int[] getKey(){ return SegyDialog.key; }
    private static Exception wrapException(Exception e)
    {
        return e;
    }
}
