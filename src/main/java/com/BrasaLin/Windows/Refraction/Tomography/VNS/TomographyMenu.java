/*
 * Adds the VNS tomography menu to a menu bar. Three items open panels through the shared component
 * manager, and a fourth exports the project's VNS model to a SEG-Y file. All labels except the
 * export one come from lookupStrings, which the static block fills at class load before the
 * constructor reads them. addItem registers this object on each item, so actionPerformed tells the
 * items apart by event source. The export branch sets a SegyTomographyExport's depth range from
 * the model's topography and layer depths, then runs it through RefractionContext.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Tomography.VNS.SegyTomographyExport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {
    protected JMenu menu;
    protected JMenuItem optionsItem;
    protected JMenuItem tomographyItem;
    protected JMenuItem updaterItem;
    protected JMenuItem exportItem;

    /**
     * Nine entries; the constructor and actionPerformed together read all nine indices, 0 to 8.
     */
    private static final String[] lookupStrings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // The first chunk's length; each later length is the character read after the previous
        // chunk.
        char chunkLength = '\b';
        int position = -1;
        int key = 14;
        boolean lastBlock = false;
        while (true) {
            if (dataLength == 0) break;
            position++;
            // position is stepped from -1 past the length character first, so the substring starts
            // right after it.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The seven masks cycle by the character's index within the chunk; each character
                // is XORed with key XOR mask.
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // More data after this chunk means the character at position is the next length, and
            // the loop stays in this block.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second block: new data, first length and key; lastBlock makes the end of this block
            // end the loop.
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0013';
            position = -1;
            key = 48;
            lastBlock = true;
        }
        lookupStrings = decoded;
    }

    public TomographyMenu(JMenuBar mainMenuBar) {
        menu = new JMenu(lookupStrings[2]);

        try {
            mainMenuBar.add(menu);

            optionsItem = this.addItem(menu, lookupStrings[6]);
            updaterItem = this.addItem(menu, lookupStrings[8]);
            menu.addSeparator();

            tomographyItem = this.addItem(menu, lookupStrings[1]);
            exportItem = this.addItem(menu, "Export the VNS model to SEG-Y...");

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * If adding fails, this returns null after logging, and the field that receives it matches no
     * event source.
     */
    protected JMenuItem addItem(JMenu menu, String text) {
        try {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);

            return item;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

            if (e.getSource() == optionsItem ) {
                // The options panel gets the same label for both of showComponent's label
                // arguments.
                manager.showComponent(TomographyOptionsPanel.class.getName(), lookupStrings[3], lookupStrings[3], true);

            } else if (e.getSource() == tomographyItem) {
                manager.showComponent(TomographyPanel.class.getName(), lookupStrings[0], lookupStrings[4], true);

            } else if (e.getSource() == updaterItem) {
                manager.showComponent(HeaderValueUpdater.class.getName(), lookupStrings[7], lookupStrings[5], true);

            } else if (e.getSource() == exportItem) {
                SegyTomographyExport export = new SegyTomographyExport();
                // A null name from the save chooser stops the export before the model is read.
                export.outputLabel = Tools_Chooser.getSaveFileName(".sgy");
                if (export.outputLabel == null) return;
                VnsModel model = RefractionContext.getInstance().getVnsModel();
                float[] surface = model.getTopography();
                float[] layers = model.getLayerDepths();
                export.exportVelocity = true;
                // maxDepth is the first topography value, and minDepth is the last topography
                // value minus the last layer depth; topography 100 ... 120 with layers ending at
                // 40 gives maxDepth 100 and minDepth 80.
                export.maxDepth = surface[0];
                export.minDepth = surface[surface.length - 1] - layers[layers.length - 1];
                // The export is handed to RefractionContext only after all its fields are set.
                RefractionContext.getInstance().runAction(export);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
