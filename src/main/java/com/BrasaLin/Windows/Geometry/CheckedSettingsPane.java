package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
 * Split pane with two mode selectors and grids of checker rows. Each row shows
 * whether its check is active and, if so, whether it passed; the rows are
 * refreshed when a selector changes or the button is pressed.
 */
public class CheckedSettingsPane extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
    protected GeometryIndex model;
    protected JButton button;
    protected LinearLayoutWidget leftPanel, rightPanel;
    protected ModeSelectorWidget primarySelector, secondarySelector;

    protected Color okColor = new Color(200, 255, 200);
    protected Color failColor = new Color(255, 200, 200);
    protected Color neutralColor = Color.LIGHT_GRAY;

    protected ArrayList<CheckRow> rows = new ArrayList<CheckRow>();

    private static final String[] TEXT;

    // Decodes the text table when the class loads
    static
    {
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0010';
        int pos = -1;

        outer:
        while(true)
        {
            if(dataLength == 0) break;
            int key = 76;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;

            while(true)
            {
                char[] chars = chunk.toCharArray();

                for(int index = 0; index < chars.length; index++)
                {
                    int mask;

                    switch(index % 7)
                    {
                        case 0: mask = 97; break;
                        case 1: mask = 39; break;
                        case 2: mask = 108; break;
                        case 3: mask = 6; break;
                        case 4: mask = 104; break;
                        case 5: mask = 43; break;
                        default: mask = 39; break;
                    }

                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                }

                String text = new String(chars).intern();

                if(stage == 0)
                {
                    decoded[count++] = text;
                    if((pos += chunkLength) >= dataLength) break outer;
                    chunkLength = data.charAt(pos);
                }
                else
                {
                    decoded[count++] = text;
                    if((pos += chunkLength) < dataLength)
                    {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\b';
                    pos = -1;
                }

                key = 27;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }

        TEXT = decoded;
    }

    public CheckedSettingsPane(GeometryIndex model1)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            model = model1;
            leftPanel = LinearLayoutWidget.vert(3, null);
            rightPanel = LinearLayoutWidget.vert(3, null);
            build();
            setLeftComponent(leftPanel);
            setRightComponent(rightPanel);
            checkPrimary();
            checkSecondary();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected JComponent createSpacer(LinearLayoutWidget layout)
    {
        try
        {
            LinearLayoutWidget spacer = LinearLayoutWidget.vert(0, null);
            spacer.addStretch(10);
            return spacer;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); return null; }
    }

    protected CheckRow findRow(String label, String key)
    {
        boolean release = GeometryTabs.isRelease();
        try
        {
            Iterator<CheckRow> iter = rows.iterator();

            // loop
            while(iter.hasNext())
            {
                CheckRow row = iter.next();

                if(row.label.equalsIgnoreCase(label) && row.key.equalsIgnoreCase(key)) return row;

                if(!release) return null;
            }

            // return null
            return null;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); return null; }
    }

    protected void createPrimarySelector()
    {
        try
        {
            primarySelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, TEXT[7], TEXT[11], TEXT[44], TEXT[12]);
            primarySelector.getListener().addListener(this);
            leftPanel.addComponent(primarySelector, 0);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void createSecondarySelector()
    {
        try
        {
            secondarySelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, TEXT[6], TEXT[43], TEXT[32], TEXT[18]);
            secondarySelector.getListener().addListener(this);
            leftPanel.addComponent(secondarySelector, 0);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void createRows()
    {
        try
        {
            GridLayoutWidget grid;
            CheckRow row;

            AsciiFormat values = model.getChecker(GeometryIndex.detailTableName);
            AsciiFormat primary = model.getChecker(GeometryIndex.mainTableName);
            AsciiFormat secondary = model.getChecker(GeometryIndex.auxTableName);

            int counter;

            grid = leftPanel.createGridLayoutWidget(0, TEXT[17], 0);
            counter = 0;
            grid.addSimple(counter++, new JLabel(" "), new JLabel(TEXT[29], JLabel.CENTER), new JLabel(TEXT[23], JLabel.CENTER));
            row = new CheckRow(primary, TEXT[16], TEXT[47], grid, counter++, rows);
            row = new CheckRow(primary, TEXT[31], TEXT[18], grid, counter++, rows);
            row = new CheckRow(primary, TEXT[31], TEXT[30], grid, counter++, rows);

            grid = leftPanel.createGridLayoutWidget(0, TEXT[4], 0);
            counter = 0;
            grid.addSimple(counter++, new JLabel(" "), new JLabel(TEXT[14], JLabel.CENTER), new JLabel(TEXT[8], JLabel.CENTER));
            row = new CheckRow(secondary, TEXT[46], TEXT[47], grid, counter++, rows);
            row = new CheckRow(secondary, TEXT[46], TEXT[18], grid, counter++, rows);
            row = new CheckRow(secondary, TEXT[46], TEXT[30], grid, counter++, rows);

            grid = leftPanel.createGridLayoutWidget(0, TEXT[9], 0);
            counter = 0;
            grid.addSimple(counter++, new JLabel(" "), new JLabel(TEXT[14], JLabel.CENTER), new JLabel(TEXT[8], JLabel.CENTER));
            row = new CheckRow(values, TEXT[45], TEXT[1], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[25], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[42], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[35], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[33], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[36], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[10], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[15], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[3], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[22], grid, counter++, rows);
            row = new CheckRow(values, TEXT[45], TEXT[19], grid, counter++, rows);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected boolean checkSecondary()
    {
        try
        {
            boolean ok = true;

            boolean modeZero = (secondarySelector.getSelectedIndex() == 0);
            boolean modeZeroOrOne = (secondarySelector.getSelectedIndex() == 0 || secondarySelector.getSelectedIndex() == 1);

            ok &= findRow(TEXT[20], TEXT[18]).update(true);

            ok &= findRow(TEXT[46], TEXT[5]).update(modeZeroOrOne);
            ok &= findRow(TEXT[46], TEXT[13]).update(modeZero);

            ok &= findRow(TEXT[39], TEXT[40]).update(modeZeroOrOne);

            ok &= findRow(TEXT[45], TEXT[37]).update(modeZero);

            ok &= findRow(TEXT[45], TEXT[27]).update(true);
            ok &= findRow(TEXT[45], TEXT[26]).update(true);
            ok &= findRow(TEXT[45], TEXT[24]).update(true);
            ok &= findRow(TEXT[45], TEXT[34]).update(true);
            ok &= findRow(TEXT[45], TEXT[0]).update(true);

            return ok;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); return false; }
    }

    protected boolean checkPrimary()
    {
        try
        {
            boolean ok = true;

            boolean modeZero = (primarySelector.getSelectedIndex() == 0);
            boolean modeZeroOrOne = (primarySelector.getSelectedIndex() == 0 || primarySelector.getSelectedIndex() == 1);

            ok &= findRow(TEXT[31], TEXT[18]).update(true);
            ok &= findRow(TEXT[31], TEXT[47]).update(modeZeroOrOne);
            ok &= findRow(TEXT[31], TEXT[30]).update(modeZero);

            ok &= findRow(TEXT[45], TEXT[21]).update(true);
            ok &= findRow(TEXT[45], TEXT[2]).update(true);
            ok &= findRow(TEXT[45], TEXT[38]).update(modeZeroOrOne);
            ok &= findRow(TEXT[45], TEXT[41]).update(modeZero);

            return ok;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); return false; }
    }

    protected void build()
    {
        try
        {
            button = leftPanel.createButton(TEXT[28], this, 0);
            createPrimarySelector();
            createSecondarySelector();
            createRows();
            leftPanel.addStretch(11);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected JComponent createSplitPane()
    {
        try
        {
            JSplitPane component = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            return component;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); return null; }
    }

    public void handleGenericObjectListener(Object arg1, Object arg2)
    {
        try
        {
            checkPrimary();
            checkSecondary();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            checkPrimary();
            checkSecondary();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected class CheckRow 
    {
        public AsciiFormat validator;
        public JLabel statusLabel;
        public JLabel resultLabel;
        public String label;
        public String key;

        private static final String[] ROW_TEXT;

        // Decodes the row status texts when the class loads
        static
        {
            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0002';
            int pos = -1;

            outer:
            while(true)
            {
                if(dataLength == 0) break;
                int key = 11;
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int stage = -1;

                while(true)
                {
                    char[] chars = chunk.toCharArray();

                    for(int index = 0; index < chars.length; index++)
                    {
                        int mask;

                        switch(index % 7)
                        {
                            case 0: mask = 113; break;
                            case 1: mask = 53; break;
                            case 2: mask = 46; break;
                            case 3: mask = 76; break;
                            case 4: mask = 100; break;
                            case 5: mask = 86; break;
                            default: mask = 13; break;
                        }

                        chars[index] = (char)(chars[index] ^ (key ^ mask));
                    }

                    String text = new String(chars).intern();

                    if(stage == 0)
                    {
                        decoded[count++] = text;
                        if((pos += chunkLength) >= dataLength) break outer;
                        chunkLength = data.charAt(pos);
                    }
                    else
                    {
                        decoded[count++] = text;
                        if((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\t';
                        pos = -1;
                    }

                    key = 72;
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    stage = 0;
                }
            }

            ROW_TEXT = decoded;
        }

        public CheckRow(AsciiFormat validator1, String label1, String key1, GridLayoutWidget grid, int row, ArrayList<CheckRow> rows)
        {
            validator = validator1;
            label = label1;
            key = key1;
            statusLabel = new JLabel("", JLabel.CENTER);
            resultLabel = new JLabel("", JLabel.CENTER);
            boolean countingOff = GeometryTabs.isRelease();

            resultLabel.setOpaque(true);

            JLabel keyLabel = new JLabel(key, JLabel.RIGHT);
            grid.addSimple(row, keyLabel, statusLabel, resultLabel);
            rows.add(this);

            if(!countingOff)
            {
                int counter = RefractionContext.getCounter();
                counter++;
                RefractionContext.setCounter(counter);
            }
        }

        public boolean update(boolean active)
        {
            try
            {
                if(active)
                {
                    statusLabel.setText(ROW_TEXT[1]);

                    if(validator.check(key))
                    {
                        resultLabel.setText(ROW_TEXT[3]);
                        resultLabel.setBackground(okColor);

                        return true;
                    }
                    else
                    {
                        resultLabel.setText(ROW_TEXT[2]);
                        resultLabel.setBackground(failColor);

                        return false;
                    }
                }
                else
                {
                    statusLabel.setText(ROW_TEXT[0]);
                    resultLabel.setText("");
                    resultLabel.setBackground(neutralColor);

                    return true;
                }
            }
            catch(Exception ex) { ExceptionMonitor.add(ex); return false; }
        }
    }
}
