package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TableEditorPane extends JSplitPane implements ApplicationFrame, GenericObjectListener.Listener, ActionListener, ApplicationPanel
	{
	protected DataTablePanel sourcePanel;
	protected JTabbedPane tabs=new JTabbedPane();
	protected Table_Abstract data=null;
	protected JTable grid=new JTable();
	protected JButton runButton;
	protected JLabel statusLabel=new JLabel("", JLabel.CENTER);
	protected JButton addColumnButton;
	protected JTextField columnNameField=new JTextField(LABELS[21]);
	protected ParameterTree settings=new ParameterTree();
	protected String settingsPath;
	protected ParameterBinder sharedState=new ParameterBinder();
	protected int index=1;
	protected boolean busy=false;
	protected double epsilon=0.001;

    @Override
    public String getTitle() { return LABELS[18]; }
    @Override
    public String getDescription() { return LABELS[19]; }
    @Override
    public String getSubtitle() { return LABELS[14]; }
    @Override
    public boolean isClosable() { return false; }

	public TableEditorPane()
		{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
			{
			this.sourcePanel=new DataTablePanel(true, true, null);
			this.sourcePanel.getBroadcaster().addListener(this);
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPane());
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			this.sourcePanel.getBroadcaster().addListener(this);
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public int getIndex()
		{
		return this.index;
		}

	@Override
	public void setIndex(int index)
		{
		this.index=index;
		try
			{
			String s=RefractionContext.getInstance().getSettingsPath()+LABELS[20]+Integer.toString(this.index)+LABELS[6];
			this.settingsPath=s;
			this.settings.read(this.settingsPath);
			String sss=this.settings.string_get(LABELS[0], "");
			this.sourcePanel.setFilePath(sss);
			this.sourcePanel.getModel().load(sss);
			int sh=this.settings.int_get(LABELS[15], 1);
			this.sourcePanel.setSize(sh);
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected JComponent createLeftPanel()
		{
		try
			{
			return this.sourcePanel.getMainPanel();
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return null;
		}

	protected JComponent createRightPane()
		{
		try
			{
			this.tabs.addTab(LABELS[8], this.sourcePanel.getTopPanel());
			this.tabs.addTab(LABELS[1], createDataPanel());
			return this.tabs;
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return null;
		}

	protected JComponent createDataPanel()
		{
		try
			{
			LinearLayoutWidget vert_lay=LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget hor_lay=vert_lay.createHorizontal(3, null, 0);
			this.runButton=hor_lay.createButton(LABELS[16], this, 0);
			hor_lay.addComponent(this.statusLabel, 10);
			vert_lay.addComponent(new JScrollPane(this.grid), 10);
			this.grid.setGridColor(Color.LIGHT_GRAY);
			this.grid.setShowGrid(true);
			hor_lay=vert_lay.createHorizontal(3, null, 0);
			this.addColumnButton=hor_lay.createButton(LABELS[3], this, 0);
			hor_lay.addComponent(new JLabel(LABELS[24]), 0);
			hor_lay.addComponent(this.columnNameField, 1);
			hor_lay.addStretch(8);
			clearTable();
			return vert_lay;
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		return null;
		}

	protected void loadData()
		{
		int[] flags = AsciiFormat.getFlags();
		try
			{
			clearTable();
			if (this.sourcePanel.getTableView().getLines().size()<1)
				{
				this.statusLabel.setText(LABELS[17]);
				this.statusLabel.setForeground(Color.red);
				return;
				}
			ArrayList<String> list=this.sourcePanel.getTableView().getLines();
			if (this.sourcePanel.getModel().getRecords().size()<1)
				{
				this.statusLabel.setText(LABELS[13]);
				this.statusLabel.setForeground(Color.red);
				return;
				}

			this.data=new Table_Memory();
			if (!this.sourcePanel.getModel().createColumns(this.data))
				{
				this.data=null;
				this.statusLabel.setText(LABELS[7]);
				this.statusLabel.setForeground(Color.red);
				return;
				}
            int head = this.sourcePanel.getSize()-1;
            head=Math.max(head, 0);
            int rows=0;
            boolean interrupted=false;
            for (int i=head; i<list.size(); i++)
				{
				String s=list.get(i);
                boolean emptyString = s.isEmpty();
				// Without flags the loop stops at the first line and its emptiness stands in for the row count
				if (flags==null)
					{
					rows=emptyString ? 1 : 0;
					interrupted=true;
					break;
					}
				if (!emptyString) this.sourcePanel.getModel().parseLine(this.data, s);
				}

			if (!interrupted) rows=this.data.row_count();
			if (rows<1)
				{
				this.data=null;
				this.statusLabel.setText(LABELS[2]);
				this.statusLabel.setForeground(Color.red);
				return;
				}
			this.statusLabel.setText(LABELS[23]+this.data.row_count()+LABELS[11]);
			this.statusLabel.setForeground(Color.blue);
			this.grid.setModel(new EditableTableModel(this.data));
			this.addColumnButton.setEnabled(true);
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected void addColumn()
		{
		int[] flags = AsciiFormat.getFlags();
		try
			{
			if (this.data==null)
				{
				clearTable();
				return;
				}
			String name=this.columnNameField.getText();
			name=Tools_Strings.removeSpace(name);
			name=Tools_Strings.removeCrap(name);
			name=Tools_Strings.removeMostSpecialChars(name);
			this.columnNameField.setText(name);
			int length=name.length();
			if (length<2)
				{
				JOptionPane.showMessageDialog(null, LABELS[5], LABELS[22], JOptionPane.ERROR_MESSAGE);
				return;
				}
            DatabaseConnection dc=RefractionContext.getInstance().getDatabase();

			boolean exists=dc.tableExists(name);
			if (exists)
				{
				JOptionPane.showMessageDialog(null, LABELS[4], LABELS[9], JOptionPane.ERROR_MESSAGE);
				return;
				}
			this.data.setName(name);
			int idIdx=this.data.column_append(name+LABELS[10], DataType.Int);
			for (int i=0; i<this.data.row_count(); i++)
			    {
				this.data.putInt(i, idIdx, i+1000);
				if (flags==null) return;
				}

			dc.createTable(this.data);
			dc.insertRows(this.data, 0);
			loadData();
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected void clearTable()
		{
		try
			{
			this.statusLabel.setText(" ");
			this.grid.setModel(new DefaultTableModel());
			this.data=null;
			this.addColumnButton.setEnabled(false);
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected void deleteItem()
		{
		try
			{
			String fn=this.sourcePanel.getFilePath();
			if (fn.isEmpty()) return;
			this.sourcePanel.getModel().delete(fn);
			this.sourcePanel.getTableView().refresh();
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (event.getSource()==this.addColumnButton)
				{
				addColumn();
				return;
				}
			if (event.getSource()!=this.runButton) return;
			loadData();
            }
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void onChanged(AsciiFormat table, int row, int column)
		{
		}

	protected void saveSettings()
		{
		try
			{
			this.settings.string_put(LABELS[12], this.sourcePanel.getFilePath());
			this.settings.save(this.settingsPath);
			}
        catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void handleGenericObjectListener(Object broadcaster, Object data)
		{
		try
			{
			if (broadcaster==this.sourcePanel) saveSettings();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	private static final String[] LABELS;

	// Decodes the label table once when the class is loaded
	static
		{
		String[] decoded=new String[25];
		int count=0;
		String source="";
		int sourceLength=source.length();
		char chunkLength='\b';
		int position=-1;
		int key=63;
		boolean secondPart=false;
		while (true)
			{
			if (sourceLength==0) break;
			position++;
			char[] chars=source.substring(position, position+chunkLength).toCharArray();
			for (int i=0; i<chars.length; i++)
				{
				int mask;
				switch (i%7)
					{
					case 0:
						mask=78;
						break;
					case 1:
						mask=77;
						break;
					case 2:
						mask=32;
						break;
					case 3:
						mask=76;
						break;
					case 4:
						mask=87;
						break;
					case 5:
						mask=81;
						break;
					default:
						mask=98;
						break;
					}
				chars[i]=(char) (chars[i]^(key^mask));
				}
			decoded[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position<sourceLength)
				{
				chunkLength=source.charAt(position);
				continue;
				}
			if (secondPart) break;
			source="";
			sourceLength=source.length();
			chunkLength='\u000b';
			position=-1;
			key=48;
			secondPart=true;
			}
		LABELS=decoded;
		}
	}
