/*
 * Builds the main application frame, filling its content pane with a ModelSplitPane and taking its
 * title and layout region from a string table that the static initializer decodes at class load.
 * Construction failures go to ExceptionMonitor instead of propagating, and the constructor never
 * shows the frame, so the caller must make it visible.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SyntheticWindow extends JFrame {
    protected ModelSplitPane panel;

    public SyntheticWindow() {
        try {
            this.panel = new ModelSplitPane();
            this.getContentPane().setLayout(new BorderLayout());
            // The second decoded entry is the BorderLayout region name for the split pane.
            this.getContentPane().add(this.panel, strings[1]);
            this.setSize(1100, 950);
            this.setLocationRelativeTo(null);
            this.setTitle(strings[0]);
            // Closing this frame exits the application.
            this.setDefaultCloseOperation(3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    private static final String[] strings;

    // Decodes the window texts from length-prefixed, XOR-masked chunks.
    static {
        // The two slots must match the number of decoded chunks; one more chunk would overflow the
        // array.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '%';
        int pos = -1;

        while (true) {
            if (dataLength == 0) break;
            // Starting at -1 makes this step land on the first data char; on later chunks it skips
            // the length char.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                // The mask restarts with every chunk because it is chosen by the index within the
                // chunk.
                chars[index] = (char) (chars[index] ^ (38 ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // When data remains, the char just past this chunk gives the next chunk's length.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }

        strings = decoded;
    }
}
