/*
 * A Swing panel for viewing and editing an AsciiFormat table model. buildMainPanel puts together a
 * file panel, a row of add, delete and menu buttons, and a JTable over the model. buildTopPanel
 * puts together a search field, a size and status row, and a RecordGrid with its own vertical
 * scroll bar. Each button or menu action changes the model, calls fireTableDataChanged and then
 * refreshView, which may broadcast the model to listeners of broadcaster. The JTable selection is
 * copied into model.selectedRow, and the scroll bar and the grid drive each other through the
 * flags updatingScrollBar and scrollAdjusting.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Tools.ResourceLoader;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

/**
 * The panel is its own listener for buttons, the action menu, the grid, the scroll bar, the search
 * field, the model broadcaster and the JTable selection, so each handler first checks which
 * component sent the event; each listener method hands any exception to ExceptionMonitor instead
 * of throwing.
 */
public class DataTablePanel implements GenericObjectListener.Listener, ActionListener, RecordGrid.Listener, AdjustmentListener, MenuButton.MenuItemListener,
		ListSelectionListener
{
	/**
	 * The model is attached in buildMainPanel, so the JTable and the RecordGrid built in
	 * buildTopPanel show the same model.
	 */
	protected JTable table = new JTable();
	
	/**
	 * This default model is replaced in the constructor when a source is given.
	 */
	protected AsciiFormat model = new AsciiFormat();	
	
	public AsciiFormat getModel()
	{
		return model;
	}
	
	/**
	 * Listeners here receive (this, model) from refreshView(true), which runs after save as, new,
	 * or a save that first had to ask for a path.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}
	
	protected LinearLayoutWidget topPanel;

	public LinearLayoutWidget getTopPanel()
	{
		return topPanel;
	}
	
	protected LinearLayoutWidget mainPanel;

	public LinearLayoutWidget getMainPanel()
	{
		return mainPanel;
	}		
	
	/**
	 * This instance is replaced in buildFilePanel by one created inside the file panel; its text
	 * is both the current path and the value refreshView passes to model.setFilter.
	 */
	protected JTextField filePathField = new JTextField();

	public String getFilePath()
	{
		return filePathField.getText();
	}

	/**
	 * Sets the path text, loads the model from that path, notifies the JTable and redraws the
	 * grid; tableView must already exist, and if loading fails the path text has still been
	 * changed.
	 */
	public void setFilePath(String value)
	{
		try
		{
			filePathField.setText(value);
			
			model.load(value);
			model.fireTableDataChanged();
			
			tableView.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JButton openButton;

	protected JButton saveButton;

	protected JButton saveAsButton;
	
	protected JButton newButton;	
	
	protected JButton quickSaveButton;	
	
	protected JButton addButton;	
	
	protected JButton deleteButton;	
	
	protected JButton deleteAllButton;	
	
	protected MenuButton actionMenu;	
	
	/**
	 * These strings are both the menu item texts and the tags matched in onItemSelected; instance
	 * fields are set up after the static block, so labels is already assigned when they are read.
	 */
	protected String clearCommand = labels[12];
	
	protected String reloadCommand = labels[15];
	
	protected String sortCommand = labels[17];
	
	protected String reverseCommand = labels[0];
	
	/**
	 * true shows the open, save as and new buttons and enables the path field while hiding quick
	 * save; false does the reverse; saveButton is not touched.
	 */
	public void setEditEnabled(boolean value)
	{
		try
		{
			openButton.setVisible(value);		
			saveAsButton.setVisible(value);
			newButton.setVisible(value);

			filePathField.setEnabled(value);
			quickSaveButton.setVisible(!value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected LinearLayoutWidget filePanel;
	
	public void setFilePanelHidden(boolean hidden)
	{
		try
		{
			filePanel.setVisible(!hidden);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected FileChooserWidget searchField;

	public FileChooserWidget getSearchField()
	{
		return searchField;
	}
	
	/**
	 * The search text is the file name held by the chooser widget; setSearchText reapplies it as
	 * the grid filter through refreshStatus.
	 */
	public String getSearchText()
	{
		return searchField.getFileName();
	}

	public void setSearchText(String value)
	{
		try
		{
			searchField.setFileName(value);
			refreshStatus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected JComboBox<String> typeCombo = new JComboBox<String>();	
	
	protected JTextField sizeField = new JTextField("");

	/**
	 * Reads sizeField as an integer through Tools_Widget.extractInteger, passing 1, 1 and
	 * 10000000.
	 */
	public int getSize()
	{
		return Tools_Widget.extractInteger(sizeField, 1, 1, 10000000);
	}
	
	public void setSize(int value)
	{
		sizeField.setText(Integer.toString(value));
	}
	
	/**
	 * Read only by buildTopPanel, so the constructor sets it before that call.
	 */
	protected boolean showSizeField = true;

	protected JLabel statusLabel = new JLabel(labels[16], SwingConstants.CENTER);
	
	protected JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	
	/**
	 * Starts true so scroll bar events are ignored until updateScrollBar has set up a scrollable
	 * range; the early return in updateScrollBar when every record fits leaves it unchanged.
	 */
	protected boolean updatingScrollBar = true;

	protected RecordGrid tableView;
	
	public RecordGrid getTableView()
	{
		return tableView;
	}
	
	/**
	 * source may be null, in which case the default model is kept.
	 */
	public DataTablePanel(boolean showSize, boolean allowEdit, AsciiFormat source)
	{
		try
		{
			if (source != null)
			{
				model = source;
			}
			
			// Set before buildMainPanel because that method checks editable to decide whether
			// column 1 gets the combo editor.
			model.editable = allowEdit;
			
			showSizeField = showSize;
			
			buildMainPanel();
			buildTopPanel();		
			
			// Registered only after both panels exist, so model notifications reaching
			// handleGenericObjectListener find tableView and searchField built.
			model.getBroadcaster().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Texts for buttons, menu commands, dialogs and status messages, looked up by index across the
	 * class.
	 */
	private static final String[] labels;

	static
	{
		// Decodes the label strings, which are stored in two packed blocks.
		String[] decoded = new String[28];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0018';
		int position = -1;
		int seed = 46;
		boolean lastBlock = false;
		
		while (true)
		{
			if (packedLength == 0) break;
			position++;
			
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				
				switch (index % 7)
				{
					case 0:
						key = 56;
						break;
					case 1:
						key = 26;
						break;
					case 2:
						key = 85;
						break;
					case 3:
						key = 60;
						break;
					case 4:
						key = 27;
						break;
					case 5:
						key = 91;
						break;
					default:
						key = 75;
						break;
				}
				
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += partLength;
			
			if (position < packedLength)
			{
				partLength = packed.charAt(position);
				
				continue;
			}
			
			if (lastBlock)
			{
				break;
			}
			
			packed = "";
			packedLength = "".length();
			partLength = '\u001b';
			position = -1;
			seed = 110;
			lastBlock = true;
		}
		
		labels = decoded;
	}
	
	/**
	 * Also stores the panel in filePanel for setFilePanelHidden; returns null if building fails.
	 */
	protected JComponent buildFilePanel(LinearLayoutWidget source)
	{
		JComponent result = null;
		
		try
		{
			// File Panel
			
			filePanel = source.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[21], 0);
				
			filePathField = filePanel.createTextField("", null, 0);
			// The path cannot be typed; it changes only through the open, new, save as and save
			// dialogs or setFilePath.
			filePathField.setEditable(false);				
			Tools_FontChanger.changeSizeOfFont(filePathField, -2);
			
			// File buttons
			
			LinearLayoutWidget buttons = filePanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			
			openButton = ResourceLoader.createButton(buttons, DockArea.FileOpen, labels[24], this);
			saveButton = ResourceLoader.createButton(buttons, DockArea.FileSave, labels[4], this);
			saveAsButton = ResourceLoader.createButton(buttons, DockArea.FileSaveAs, labels[2], this);
			newButton = ResourceLoader.createButton(buttons, DockArea.FileNew, labels[8], this);
			
			buttons.addStretch(10); // The stretch that makes sure the buttons are not stretched out in response to the path text box getting larger.
			
			// Outcome
			
			result = filePanel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
		
		return result;
	}
	
	protected void buildMainPanel()
	{
		try
		{
			// Main Panel

			mainPanel = LinearLayoutWidget.vert(3, null);

			buildFilePanel(mainPanel);
			
			LinearLayoutWidget buttonRow = mainPanel.createHorizontal(0, null, 0); // The only idea of this stage is having a row from which buttons are available.

			addButton = ResourceLoader.createButton(buttonRow, DockArea.Add, labels[23], this);
			deleteButton = ResourceLoader.createButton(buttonRow, DockArea.Delete, labels[10], this);
			deleteAllButton = ResourceLoader.createButton(buttonRow, DockArea.DeleteAll, labels[14], this);
			
			buttonRow.addStretch(10);
			
			quickSaveButton = ResourceLoader.createButton(buttonRow, DockArea.FileSave, labels[13], this);
			// Stays hidden until setEditEnabled(false) shows it.
			quickSaveButton.setVisible(false);
			
			actionMenu = new MenuButton(null, labels[6], this);

			buttonRow.addComponent(actionMenu, 0);
			
			actionMenu.addItem(clearCommand);
			actionMenu.addItem(reloadCommand);
			actionMenu.addItem(sortCommand);			
			actionMenu.addItem(reverseCommand);				

			// Model Panel

			table.setModel(model);
			
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);

			// Pads the row height with a floor: a default of 16 becomes 22, and a height of 10 is
			// raised to 12 and becomes 18.
			int rowHeight = table.getRowHeight();
			rowHeight = Math.max(rowHeight, 12);
			table.setRowHeight(rowHeight + 6);
			
			// The combo offers the Int, Double and Text descriptions as choices for column 1,
			// which requires the model to have at least two columns when this runs.
			if(model.editable)
			{
				typeCombo.addItem(DataType.Int.Description);
				typeCombo.addItem(DataType.Double.Description);
				typeCombo.addItem(DataType.Text.Description);
				
				TableColumn column = table.getColumnModel().getColumn(1);
				column.setCellEditor(new DefaultCellEditor(typeCombo));				
			}		

			mainPanel.addComponent(new JScrollPane(table), 10);
			
			// With single selection, getSelectedRow names the one row that is copied into
			// model.selectedRow and used by delete and edit.
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // For implementing ListSelectionListener.
			table.getSelectionModel().addListSelectionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The tag is matched case-insensitively against the four command strings; each command changes
	 * the model, notifies the JTable and refreshes without broadcasting, and any other tag does
	 * nothing.
	 */
	@Override
	public void onItemSelected(MenuButton sender, String tag)
	{
		try
		{
			if (sender == actionMenu && tag.equalsIgnoreCase(clearCommand))
			{
				model.clear();
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
			
			if (sender == actionMenu && tag.equalsIgnoreCase(reloadCommand))
			{
				model.reload();
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
			
			if (sender == actionMenu && tag.equalsIgnoreCase(sortCommand))
			{
				model.sort();
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
			
			if (sender == actionMenu && tag.equalsIgnoreCase(reverseCommand))
			{
				model.reverse();
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void buildTopPanel()
	{
		try
		{
			topPanel = LinearLayoutWidget.vert(0, null);
			
			// File name box
			
			searchField = new FileChooserWidget(false, false, 0, labels[5], this);
			
			topPanel.addComponent(searchField, 0);
			
			// Size
			
			LinearLayoutWidget buttonRow = topPanel.createHorizontal(0, null, 0);
			
			// The label and field are added only when showSize was true, but onSizeChanged still
			// writes to sizeField either way.
			if (showSizeField)
			{
				buttonRow.addComponent(new JLabel(labels[18]), 0);
					
				buttonRow.addComponent(sizeField, 1);
			}
			
			buttonRow.addComponent(statusLabel, 10);			
			
			// Table view and scroll bar
			
			buttonRow = topPanel.createHorizontal(3, null, 10);
			
			tableView = new RecordGrid(this, model);
			
			buttonRow.addComponent(tableView, 10);
			
			buttonRow.addComponent(scrollBar, 0);
			scrollBar.addAdjustmentListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns when no path is set; otherwise passes the path to model.setFilter and redraws the
	 * grid.
	 */
	protected void saveFile()
	{
		try
		{
			String filePath = filePathField.getText();
			
			if(filePath.isEmpty())
			{
				return;
			}
			
			model.setFilter(filePath);
			
			tableView.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Set by onTableEdit while it restores the selection, so valueChanged ignores the events that
	 * restoring causes.
	 */
	boolean selectionSilenced = false;
	
	/**
	 * Skips events still adjusting, events from other selection models and silenced events;
	 * otherwise copies the selected row into model.selectedRow, or -1 when nothing valid is
	 * selected, so clearing the selection yields -1.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if (e.getValueIsAdjusting())
			{
				return;
			}
			
			if (e.getSource() != table.getSelectionModel())
			{
				return;
			}
			
			if (selectionSilenced)
			{
				return;
			}
			
			if(model.getRowCount() < 1)
			{
				model.selectedRow = -1;
				tableView.refresh();
			}

			int selectedRow = table.getSelectedRow();

			if(selectedRow >= 0 && selectedRow < model.getRowCount())
			{
				model.selectedRow = selectedRow;
				tableView.refresh();
			}
			else
			{
				model.selectedRow = -1;
				tableView.refresh();
			}
		}
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{			
			if(event.getSource() == addButton)
			{
				model.addRow();
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
			
			if(event.getSource() == deleteButton)
			{
				// getSelectedRow returns -1 when nothing is selected, and that value is passed to
				// deleteRow as is.
				model.deleteRow(table.getSelectedRow());
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
			
			if(event.getSource() == deleteAllButton)
			{
				// Any answer other than OK, such as cancel or closing the dialog, returns with the
				// rows unchanged.
				int value = JOptionPane.showConfirmDialog(null, labels[26], labels[19], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				
	    		if(value != JOptionPane.OK_OPTION)
	    		{
	    			return;
	    		}				
	    		
				model.deleteAll();
				model.fireTableDataChanged();
				refreshView(false);
				
				return;
			}
			
			if(event.getSource() == quickSaveButton || event.getSource() == saveButton)
			{
				// With an empty path the user is asked for one, the suffix is enforced, the path
				// is shown and broadcast, and then saveFile runs; with a path already set,
				// saveFile runs without a broadcast.
				String filePath = filePathField.getText();
				
				if(filePath.isEmpty())
				{
					filePath = Tools_Chooser.getSaveFileName(labels[1]);
					
					if(filePath == null)
					{
						return;
					}
					
					filePath = Tools_Strings.confirmSuffix(filePath, labels[27]);
					
					filePathField.setText(filePath);
					
					model.fireTableDataChanged();
					refreshView(true);
				}		
				
				saveFile();
				
				return;
			}		
			
			// Save as only changes the path and broadcasts; it does not call saveFile.
			if(event.getSource() == saveAsButton)
			{
				String filePath = Tools_Chooser.getSaveFileName(labels[27]);
				
				if(filePath == null)
				{
					return;
				}
				
				filePath = Tools_Strings.confirmSuffix(filePath, labels[27]);
				
				filePathField.setText(filePath);				
				
				model.fireTableDataChanged();
				refreshView(true);		
				
				return;
			}	
			
			// New clears all rows before setting the new path, so the broadcast carries an empty
			// model.
			if(event.getSource() == newButton)
			{
				String filePath = Tools_Chooser.getSaveFileName(labels[27]);
				
				if(filePath == null)
				{
					return;
				}
				
				filePath = Tools_Strings.confirmSuffix(filePath, labels[27]);
				
				model.deleteAll();
				model.fireTableDataChanged();
				
				filePathField.setText(filePath);

				refreshView(true);
				
				return;
			}
			
			if(event.getSource() == openButton)
			{
				// labels[27] serves as the extension accepted by the filter and as the suffix
				// enforced on save paths.
				FileNameExtensionFilter filter = new FileNameExtensionFilter(labels[7], labels[27]);
				
				String filePath = Tools_Chooser.getFileName(labels[25], filter);
				
				if(filePath == null)
				{
					return;
				}					
								
				filePathField.setText(filePath);
				model.load(filePath);
				
				model.fireTableDataChanged();
				
				refreshView(false);		
				
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Requires a selected JTable row, otherwise shows an error dialog; a mismatch between
	 * model.selectedRow and the JTable selection is only printed before updateCell runs.
	 */
	@Override
	public void onTableEdit(RecordGrid source, int rowIndex, int columnIndex)
	{
		try
		{
			if(table.getSelectedRow() < 0 || table.getSelectedRow() >= model.getRowCount())
			{
				JOptionPane.showMessageDialog(null, labels[20], labels[9], JOptionPane.ERROR_MESSAGE);
				return;
			}
			 
			if(model.selectedRow != table.getSelectedRow())
			{
				System.out.println(labels[3]);
			}
			
			model.updateCell(table.getSelectedRow(), rowIndex, columnIndex);
			
			// Set the selection, which might be changed as the model is being updated. 
			
			selectionSilenced = true; // Setting the selection interval will cause an event.
			// fireTableDataChanged clears the JTable selection and fires valueChanged; silencing
			// keeps the model.selectedRow set by updateCell from being overwritten before the
			// selection is restored from it.
			model.fireTableDataChanged();
			
			table.getSelectionModel().setSelectionInterval(model.selectedRow, model.selectedRow);
			selectionSilenced = false;
			
			refreshView(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Maps grid records onto a 0 to 100000 range: with 50 records and 10 visible, the thumb is
	 * 20000, scrollScale is 80000 / 40 = 2000, and a grid unit size of 5 puts the bar at 10000.
	 */
	public void updateScrollBar()
	{
		try
		{
			updatingScrollBar = true;
			
			int count = tableView.getRecords().size();
			int visibleCount = tableView.visibleCount;
			
			// When every record fits, the bar is disabled with a thumb that fills its whole range.
			if(count <= tableView.visibleCount)
			{
				scrollBar.setEnabled(false);
				
				scrollBar.setValues(0, 10000, 0, 10000);
				
				return;
			}
			
			double thumbSize = 100000.0 * visibleCount / count; 
			
			scrollScale = (100000.0 - thumbSize) / (count - visibleCount);
			
			double scroll = scrollScale * tableView.getUnitSize();
			
			scrollBar.setValues((int)scroll, (int)thumbSize, 0, 100000);
			
			scrollBar.setEnabled(true);
			
			updatingScrollBar = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean scrollAdjusting = false;
	
	/**
	 * Bar units per grid unit; this value holds only until updateScrollBar first computes a
	 * scrollable range.
	 */
	protected double scrollScale = 1.0 / 1000;
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		try
		{
			if(updatingScrollBar)
			{
				return;
			}
			
			if(!scrollBar.isEnabled())
			{
				return;
			}
			
			// Reverses the mapping in updateScrollBar: a bar value of 10000 with scrollScale 2000
			// scrolls the grid to 5.
			int newValue = (int) (scrollBar.getValue() / scrollScale);
			
			// Marks the next grid scroll notification as caused by the bar, so onScrollChanged
			// does not reset the bar while it is being dragged.
			scrollAdjusting = true;
			newValue = Math.max(newValue, 0);
			tableView.scrollTo(newValue);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);			
		}
	}
	
	/**
	 * The grid's reported size is shown with a floor of 1, so 0 or a negative size appears as 1.
	 */
	@Override
	public void onSizeChanged(RecordGrid sender, int size)
	{
		try
		{
			size = Math.max(size, 1);
			
			sizeField.setText(Integer.toString(size));						
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);			
		}
	}
	
	/**
	 * Consumes one notification after a bar-driven scroll by clearing scrollAdjusting; any other
	 * scroll recomputes the bar.
	 */
	@Override
	public void onScrollChanged(RecordGrid sender)
	{
		try
		{
			if(scrollAdjusting)
			{
				scrollAdjusting = false;
				
				return;
			}
			
			updateScrollBar();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);			
		}
	}
	
	/**
	 * Applies the search text as the grid filter, then shows the match count in blue, or a red
	 * message when nothing matches.
	 */
	protected void refreshStatus()
	{
		int[] snapshot = AsciiFormat.getFlags();
		
		try
		{	
			tableView.setFilter(searchField.getFileName());
			
			boolean showCount = true;
			
			if (tableView.getRecords().size() < 1)
			{			
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[22]);
				
				// With no matches, the red message stays only when AsciiFormat.getFlags returned a
				// non-null array; otherwise the count of 0 replaces it in blue.
				showCount = snapshot == null;
			}
			
			if (showCount)
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(Integer.toString(tableView.getRecords().size()) + labels[11]);					
			}
			
			tableView.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);			
		}
	}
	
	/**
	 * Reapplies the path text as the model filter and redraws the grid; only with saveToFile true
	 * are listeners of broadcaster told.
	 */
	protected void refreshView(boolean saveToFile)
	{
		try
		{
			model.setFilter(filePathField.getText());
			
			tableView.refresh();
			
			if(saveToFile)
			{
				broadcaster.broadcast(this, model);
			}						
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Search field events refresh the status and filter, model events refresh the view without
	 * broadcasting, and events from any other sender are ignored.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == searchField)
			{
				refreshStatus();
				
				return;
			}			
			 
			if (sender != model)
			{
				return;
			}
			
			refreshView(false);	
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
}
