/*
 * Builds the Window menu on a given menu bar and handles its commands. The constructor reads the
 * current window layout mode from SharedApplicationData and adds only the close and layout items
 * that mode supports. It also adds a remember-layout checkbox and three preferred-value choices.
 * Every item reports to actionPerformed on this object, which matches the event source against the
 * fields. Layout choices are written to user preferences and synced before any close or help
 * command reaches the component manager. Menu texts and preference keys come from the labels array
 * filled by the static initializer.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu
extends Object
implements ActionListener {

    /**
     * Top-level menu that is added to the menu bar; every item below is attached to it.
     */
    protected JMenu windowMenu;

    /**
     * Each of these stays null unless the current layout mode adds it. A null field never equals
     * an event source, so its branch in actionPerformed is skipped.
     */
    protected JMenuItem dockLayoutItem;
    protected JMenuItem cascadeLayoutItem;
    protected JMenuItem closeAllItem;
    protected JMenuItem closeSelectedItem;
    protected JMenuItem showHelpItem;

    /**
     * Added only in modeThird, which closes components relative to the selected one.
     */
    protected JMenuItem closeLeftItem;
    protected JMenuItem closeAllLeftItem;
    protected JMenuItem closeRightItem;
    protected JMenuItem closeAllRightItem;

    /**
     * Always added. The one matching SharedApplicationData.preferredValue (0, -1 or -2) gets
     * alternate text and is selected.
     */
    protected JMenuItem autoLayoutItem;
    protected JMenuItem firstLayoutItem;
    protected JMenuItem lastLayoutItem;

    /**
     * Created before the try block, so it exists even if reading the preference fails.
     */
    protected JCheckBoxMenuItem rememberLayoutItem;

    /**
     * Indexed by fixed positions throughout; the static initializer must produce at least 27
     * entries in the expected order.
     */
    private static final String[] labels;

    // decodes the packed menu texts and preference keys
    static {
        // Holds up to 27 strings; producing more chunks would throw during class initialization.
        final String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length is given here; each later length is read from the character just
        // after the previous chunk.
        char chunkLength = '\u0013';
        int offset = -1;
        int seed = 68;
        boolean secondPart = false;
        while (true) {
            // A pass with no packed text ends decoding outright, including the second pass.
            if (packedLength == 0) break;
            offset++;
            // The offset starts at -1 and is incremented first, so the first chunk starts at 0 and
            // later chunks skip their length character.
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int mask;
                // Each character's mask repeats every seven positions within its chunk and is
                // combined with the pass's seed.
                switch (pos % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // When more text remains, the character at the new offset is the next chunk's length.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second pass switches to other text, another first length and another seed, and
            // stops when that text runs out.
            packed = "";
            packedLength = packed.length();
            chunkLength = '!';
            offset = -1;
            seed = 55;
            secondPart = true;
        }
        labels = decoded;
    }

    /**
     * Every step after the menu and checkbox are created runs inside a try block. A failure is
     * reported to ExceptionMonitor and leaves the rest of the menu unbuilt.
     */
    public WindowMenu(final JMenuBar menubar)
    {
        windowMenu = new JMenu(labels[14]);
        rememberLayoutItem = new JCheckBoxMenuItem(labels[19]);

        try {
            final int windowLayout = SharedApplicationData.singleton().windowLayout();

            menubar.add(windowMenu);

            // modeDefault adds close-selected and close-all items followed by a separator.
            if (windowLayout == SharedApplicationData.modeDefault) {
                closeSelectedItem = addItem(windowMenu, labels[4]);
                closeAllItem = addItem(windowMenu, labels[5]);
                windowMenu.addSeparator();
            }

            if (windowLayout == SharedApplicationData.modeThird) {
                closeLeftItem = addItem(windowMenu, labels[17]);
                closeRightItem = addItem(windowMenu, labels[9]);
                closeAllLeftItem = addItem(windowMenu, labels[11]);
                closeAllRightItem = addItem(windowMenu, labels[7]);
            }

            showHelpItem = addItem(windowMenu, labels[6]);
            windowMenu.addSeparator();

            // The cascade item exists in modeDefault and modeSecond; the dock item exists in
            // modeSecond and modeThird.
            if (windowLayout == SharedApplicationData.modeDefault) {
                this.cascadeLayoutItem = addItem(windowMenu, labels[15]);
            }

            if (windowLayout == SharedApplicationData.modeSecond) {
                this.dockLayoutItem = addItem(windowMenu, labels[21]);
                this.cascadeLayoutItem = addItem(windowMenu, labels[25]);
            }

            if (windowLayout == SharedApplicationData.modeThird) {
                this.dockLayoutItem = addItem(windowMenu, labels[8]);
            }

            // A preference read error is only printed, and the checkbox is then left out of the
            // menu.
            try {
                final Preferences prefs = Preferences.userRoot();
                // Defaults to true when the key is absent.
                final boolean shouldRemember = prefs.getBoolean(labels[3], true);
                windowMenu.addSeparator();
                rememberLayoutItem.addActionListener(this);
                windowMenu.add(rememberLayoutItem);
                rememberLayoutItem.setState(shouldRemember);
            } catch (final Exception e) {
                // can not read preference
                e.printStackTrace();
            }

            windowMenu.addSeparator();
            autoLayoutItem = addItem(windowMenu, labels[16]);
            firstLayoutItem = addItem(windowMenu, labels[1]);
            lastLayoutItem = addItem(windowMenu, labels[10]);

            // For example, preferredValue -1 changes only the first item's text and selects only
            // that item.
            if (SharedApplicationData.singleton().preferredValue == 0) {
                autoLayoutItem.setText(labels[20]);
            }

            if (SharedApplicationData.singleton().preferredValue == -1) {
                firstLayoutItem.setText(labels[22]);
            }

            if (SharedApplicationData.singleton().preferredValue == -2) {
                lastLayoutItem.setText(labels[0]);
            }

            autoLayoutItem.setSelected(SharedApplicationData.singleton().preferredValue == 0);
            firstLayoutItem.setSelected(SharedApplicationData.singleton().preferredValue == -1);
            lastLayoutItem.setSelected(SharedApplicationData.singleton().preferredValue == -2);
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Registers this object as the item's listener so actionPerformed can tell items apart by
     * identity. Returns null on failure, so a later call on the returned item throws and is caught
     * in the caller.
     */
    protected JMenuItem addItem(final JMenu menu, final String menuItemTitle)
    {
        try {
            final JMenuItem item = new JMenuItem(menuItemTitle);
            menu.add(item);
            item.addActionListener(this);

            return item;
        } catch (final Exception e) {
            ExceptionMonitor.add(e);

            return null;
        }
    }

    /**
     * Errors from preferences or the component manager are sent to ExceptionMonitor, so a failed
     * click has no visible effect.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent)
    {
        try {
            // handle the remember layout checkbox selection
            if (actionEvent.getSource() == rememberLayoutItem) {
                final Preferences prefs = Preferences.userRoot();
                final boolean isSelected = prefs.getBoolean(labels[23], true);
                prefs.putBoolean(labels[3], !isSelected);
                prefs.sync();
                // The checkbox state is set from the preference value, not from the click itself.
                rememberLayoutItem.setState(!isSelected);

                return;
            }

            // Fetched before the layout checks, so a failure here also skips the preference
            // writes.
            final IComponentManager coordinator = SharedApplicationData.singleton().getComponentManager();
            final Preferences prefs = Preferences.userRoot();

            // The dock item stores modeDefault and the cascade item stores modeThird under their
            // keys. The three preferred-value items store 0, -1 or -2.
            if (actionEvent.getSource() == dockLayoutItem) {
                prefs.putInt(labels[26], SharedApplicationData.modeDefault);
            }

            if (actionEvent.getSource() == cascadeLayoutItem) {
                prefs.putInt(labels[12], SharedApplicationData.modeThird);
            }

            if (actionEvent.getSource() == autoLayoutItem) {
                prefs.putInt(labels[13], 0);
            }

            if (actionEvent.getSource() == firstLayoutItem) {
                prefs.putInt(labels[18], -1);
            }

            if (actionEvent.getSource() == lastLayoutItem) {
                prefs.putInt(labels[18], -2);
            }

            // Runs on every click other than the checkbox, including close and help commands.
            prefs.sync();
            prefs.flush();

            // Close-selected and close-all return early. The relative close items and help fall
            // through to the remaining checks, but at most one matches.
            if (actionEvent.getSource() == closeSelectedItem) {
                coordinator.closeSelectedComponent();

                return;
            }

            if (actionEvent.getSource() == closeAllItem) {
                coordinator.closeAllComponents();

                return;
            }

            if (actionEvent.getSource() == closeLeftItem) {
                coordinator.closeLeftSelectedComponent();
            }

            if (actionEvent.getSource() == closeRightItem) {
                coordinator.closeRightSelectedComponent();
            }

            if (actionEvent.getSource() == closeAllLeftItem) {
                coordinator.closeAllLeftComponents();
            }

            if (actionEvent.getSource() == closeAllRightItem) {
                coordinator.closeAllRightComponents();
            }

            // Opens the help panel by its class name through the component manager. The final
            // false is passed as given.
            if (actionEvent.getSource() == showHelpItem) {
                coordinator.showComponent(HelpTabbedPane.class.getName(), labels[2], labels[24], false);
            }
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
