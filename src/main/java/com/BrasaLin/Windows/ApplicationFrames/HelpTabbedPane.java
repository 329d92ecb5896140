package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeSettingsPane;
import com.BrasaLin.Windows.Shared.ContactInfoPanel;
import com.BrasaLin.Windows.Shared.SupportInfoPanel;
import com.BrasaLin.Windows.Shared.ProgramInfoPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class HelpTabbedPane
extends JTabbedPane
implements ApplicationPanel {

    private static final String[] tabTitles;

    // decodes the packed tab titles and panel texts
    static {
        final String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int offset = -1;
        int seed = 60;
        boolean secondPart = false;
        while (true) {
            if (packedLength == 0) break;
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0016';
            offset = -1;
            seed = 85;
            secondPart = true;
        }
        tabTitles = decoded;
    }

    /* (non-Javadoc)
     * @see ApplicationPanel#getTitle()
     */
    @Override
    public String getTitle()
    {
        return tabTitles[1];
    }

    /* (non-Javadoc)
     * @see ApplicationPanel#getDescription()
     */
    @Override
    public String getDescription()
    {
        return tabTitles[7];
    }

    /* (non-Javadoc)
     * @see ApplicationPanel#getSubtitle()
     */
    @Override
    public String getSubtitle()
    {
        return tabTitles[0];
    }

    /* (non-Javadoc)
     * @see ApplicationPanel#isClosable()
     */
    @Override
    public boolean isClosable()
    {
        return true;
    }

    public HelpTabbedPane()
    {
        super();

        try {
            addTab(tabTitles[6], new ProgramInfoPanel());
            addTab(tabTitles[2], new SupportInfoPanel());
            addTab(tabTitles[3], new ContactInfoPanel());

            final ChangeLog_Flatirons changeLog = ChangeLog_Flatirons.singleton();
            final DefaultListModel<String> model = changeLog.getListModel();

            final JList<String> list = new JList<>();
            list.setModel(model);

            final JScrollPane scrollPane = new JScrollPane();
            scrollPane.getViewport().setView(list);
            addTab(tabTitles[5], scrollPane);

            addTab(tabTitles[4], new DelayTimeSettingsPane());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
