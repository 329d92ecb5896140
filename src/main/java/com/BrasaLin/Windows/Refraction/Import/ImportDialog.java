package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GeometryInput;
import com.BrasaLin.Windows.Shared.ListEditorPanel;
import com.BrasaLin.Windows.Shared.SelectWidget;
import com.BrasaLin.Windows.Shared.TextWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ImportDialog
    extends JDialog
    implements ActionListener, GenericObjectListener.Listener
    {
    protected JButton okButton;
    protected JButton cancelButton;
    protected GeometryInput staticsSelector;
    protected ListEditorPanel listWidget;
    protected TextWidget nameWidget;
    protected SelectWidget optionWidget;

    public TraceImportAction importAction;


    public ImportDialog()
        {
        this.okButton = new JButton(_strings[2]);
        this.cancelButton = new JButton(_strings[6]);
        this.staticsSelector =
            new GeometryInput(3, GeometryInput.FlagSet.Statics);
        this.listWidget = new ListEditorPanel(_strings[5]);
        this.nameWidget = new TextWidget(3, _strings[8]);
        this.optionWidget = new SelectWidget(3);
        this.importAction = null;

        try	{
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            vertical.addComponent(this.staticsSelector, 0);

            LinearLayoutWidget horizontal =
                vertical.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            horizontal.addComponent(this.nameWidget, 10);
            horizontal.addComponent(this.optionWidget, 10);
            vertical.addComponent(this.listWidget, 10);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(this.okButton, 0);
            buttons.addComponent(this.cancelButton, 0);

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            buttons.addStretch(10);

            getContentPane().add(vertical, _strings[7]);
            getContentPane().add(buttons, _strings[11]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(650, 700);
            setTitle(_strings[9]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
            isReady();
            }
        catch (Exception ex)
            { ExceptionMonitor.add(ex); }
        }

    public void reveal()
        {
        try
            {
            setVisible(true);
            requestFocus();
            isReady();
            }
        catch (Exception ex)
            { ExceptionMonitor.add(ex); }
        }

    protected boolean isReady()
        {
        try
            {
            if (!this.staticsSelector.isComplete())
                return false;
            
            if (this.listWidget.getItems().size() < 1)
                return false;
            
            return true;
            }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
            }
        }

    public void handleGenericObjectListener(Object eventSource, Object eventProps)
        {
        }

    public String getProjectPath()
        { return this.staticsSelector.getFilePath(); }

    @Override
    public void actionPerformed(ActionEvent ev)
        {
        try
            {
            if (ev.getSource() == this.okButton)
                {
                if (!isReady())
                    return;

                this.importAction = new TraceImportAction();

                this.importAction.parameters.string_put
                    (
                    _strings[3],
                    SharedApplicationData.staticsProjectPath()
                    );
                this.importAction.parameters.string_put
                    (
                    _strings[0],
                    this.staticsSelector.getFilePath()
                    );
                this.importAction.parameters.string_put
                    (
                    _strings[10],
                    this.nameWidget.getValue()
                    );
                this.importAction.parameters.string_put
                    (
                    _strings[1],
                    this.optionWidget.getValue()
                    );
                this.importAction.parameters.stringList_put
                    (
                    _strings[4],
                    this.listWidget.getItems()
                    );

                dispose();
                }

            if (ev.getSource() == this.cancelButton)
                {
                this.importAction = null;
                dispose();
                }
            }
        catch (Exception ex)
            { ExceptionMonitor.add(ex); }
        }

    static private RefractionContext _decoders[];

    public static void setDecoders(RefractionContext[] _decoders)
        { ImportDialog._decoders = _decoders; }
    public static RefractionContext[] getDecoders()
        { return _decoders; }

    private static final String[] _strings;

    static
        {
        String[] decoded = new String[12];
        int count = 0;
        setDecoders(null);

        // strings are stored in two blocks of length-prefixed chunks, each block xor-ed with its own key
        String block = "";
        int blockLength = "".length();
        int chunkLength = '\u000b';
        int key = 103;
        boolean lastBlock = false;
        int pos = -1;
        while (true)
            {
            if (blockLength == 0) break;
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
                {
                int mask;
                switch (j % 7)
                    {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 15;
                        break;
                    }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < blockLength)
                {
                chunkLength = block.charAt(pos);
                continue;
                }
            if (lastBlock)
                break;

            block = "";
            blockLength = "".length();
            chunkLength = '\t';
            key = 13;
            lastBlock = true;
            pos = -1;
            }
        _strings = decoded;
        }
    }
