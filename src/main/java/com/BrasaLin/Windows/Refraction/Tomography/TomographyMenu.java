/*
 * Adds a menu with three items to the given menu bar; each item opens a panel through the shared
 * component manager. The menu and item labels come from the static labels table, which the static
 * block builds once at class load, before any constructor runs. createItem adds each item and
 * registers this object as its listener, so actionPerformed tells the items apart by event source.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {
    protected JMenu menu;
    protected JMenuItem firstItem;
    protected JMenuItem configItem;
    protected JMenuItem secondItem;
    protected JMenuItem viewItem;
    protected JMenuItem runItem;


    /**
     * labels is filled by the static initialiser before any instance exists, although it is
     * declared lower in the class.
     */
    public TomographyMenu(JMenuBar menuBar) {
        menu = new JMenu(labels[2]);
        try {
            menuBar.add(menu);
            configItem = createItem(menu, labels[4]);
            runItem = createItem(menu, labels[0]);
            menu.addSeparator();
            viewItem = createItem(menu, labels[9]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


   

    /**
     * If adding fails, this logs to ExceptionMonitor and returns null; that item field then stays
     * null and matches no event source.
     */
    protected JMenuItem createItem(JMenu Menu, String Label) {
        try {
            JMenuItem item = new JMenuItem(Label);
            Menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The manager is fetched on every event; each branch passes a panel class name, two
            // labels and true to showComponent.
            IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();

            if (e.getSource() == viewItem) {
                mgr.showComponent(TomographyPanel.class.getName(), labels[3], labels[8], true);
            }else if (e.getSource() == configItem) {
                mgr.showComponent(TomographyWindow.class.getName(), labels[7], labels[1], true);
            }else if (e.getSource() == runItem) {
                mgr.showComponent(DelayTimeUpdater.class.getName(), labels[5], labels[6], true);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once by the static block; the constructor and actionPerformed together read all ten
     * indices, 0 to 9.
     */
    private static final String[] labels;

    // decodes the packed label table: two passes, each made of length-prefixed chunks
    static {
        // count advances once per decoded chunk and indexes decoded, so the chunks of both passes
        // together must not exceed ten.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // A char used as a number: the length of the first chunk; each later length is read from
        // the character that follows the previous chunk.
        char chunkLength = '=';
        int position = -1;
        int key = 10;
        boolean lastPass = false;
        while (true) {
            if (packedLength == 0) break;
            // position starts at -1 and is stepped past the length character before each
            // substring, so each chunk begins right after its length.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask cycles through seven constants by the character's index within the
                // chunk, and each character is XORed with key XOR mask.
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // intern() makes equal labels share one String instance.
            decoded[count++] = new String(chars).intern();
            // If text remains after this chunk, the character at position holds the next chunk's
            // length and the loop stays in the current pass.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            // Switches to the second pass, with its own data, first chunk length and key; lastPass
            // makes the end of this pass end the loop.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\b';
            position = -1;
            key = 49;
            lastPass = true;
        }
        labels = decoded;
    }
}
