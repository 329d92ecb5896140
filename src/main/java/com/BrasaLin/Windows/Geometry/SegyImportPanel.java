/*
 * Rewrites geometry in SEG-Y trace headers. On Run it loads the source, receiver and cable tables
 * from the ASCII files listed in the GeometryIndex parameters, then matches shots against sources
 * and cables, and channels against receivers and cables. It then reads every listed SEG-Y file in
 * blocks of traces. Traces whose source and channel ids both match get header fields overwritten
 * and are written to one output file. The others are dropped and listed in a result table. Edits
 * to the four file lists are saved into the index at once.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Geometry.ChannelMatchIndex;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.ListEditorPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SegyImportPanel extends JSplitPane implements GenericObjectListener.Listener,ActionListener
{
	/**
	 * Holds the parameters read and written here (file lists, output path, scaling codes) and
	 * supplies the ASCII formats; it is saved after list edits and at the start of each run.
	 */
	protected GeometryIndex index;
	protected ListEditorPanel shotLinesPanel,sourceLinesPanel;
	protected ListEditorPanel cableLinesPanel,receiverLinesPanel;
	protected TableWidget sourceTablePanel,receiverTablePanel;
	protected TableWidget cableTablePanel,shotMatchPanel;
	protected TableWidget channelMatchPanel,resultPanel;
	protected LinearLayoutWidget leftLayout,rightLayout;
	protected JTextField outputPathField = new JTextField("");
	protected JButton browseButton;
	protected JProgressBar progressBar = new JProgressBar();
	/**
	 * Label texts come from the static string table, which class initialization fills before any
	 * instance field is set.
	 */
	protected JButton runButton = new JButton(strings[17]);
	protected JLabel statusLabel = new JLabel(strings[30]);
	protected JLabel summaryLabel = new JLabel(strings[14]);
	public String lastDirectory = "";
	protected Table_Abstract sourceTable,receiverTable;
	protected Table_Abstract cableTable;
	protected GeometryBase shotMatch;
	protected ChannelMatchIndex channelMatch;
	/**
	 * Each maps a loaded station file's path to its 1-based file number; loadTable fills them, and
	 * the matchers receive the source and receiver maps.
	 */
	protected HashMap_Integers<String> sourceIndex = new HashMap_Integers<String>();
	protected HashMap_Integers<String> receiverIndex = new HashMap_Integers<String>();
	protected HashMap_Integers<String> cableIndex = new HashMap_Integers<String>();
	/**
	 * dataScale/dataOffset and coordScale/coordOffset are reset by applyScaling on each run; the
	 * two ...ScalarPos values are byte offsets inside each trace header where processTrace writes
	 * the offsets.
	 */
	protected double dataScale = 1.0;
	protected short dataOffset = 0;
	protected int coordScalarPos = 70;
	protected double coordScale = 1.0;
	protected short coordOffset = 0;
	protected int dataScalarPos = 68;
	/**
	 * Resolved against the source and receiver tables in runExtraction before any trace is
	 * processed; writeRecord reads their records.
	 */
	protected AsciiFormat shotFormat=null,receiverFormat=null;
	protected Table_Abstract resultTable;
	/**
	 * Column indexes of the result table, assigned when runExtraction creates it.
	 */
	protected int fileColumn = 0;
	protected int traceColumn = 0;
	protected int sourceColumn = 0;
	protected int receiverColumn = 0;
	/**
	 * Position of the trace being processed, copied into each result row so an unmatched trace can
	 * be found in its file.
	 */
	protected String currentFile = "";
	protected int currentTrace = 0;
	/**
	 * Reset at the start of each run; missingCount is the sum of the other two.
	 */
	protected int missingCount = 0;
	protected int missingSourceCount = 0;
	protected int missingReceiverCount = 0;


	public SegyImportPanel(GeometryIndex index)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			this.index = index;
			this.leftLayout = LinearLayoutWidget.vert(3,null);
			this.rightLayout = LinearLayoutWidget.vert(3,null);
			buildSourcePanels();
			buildRunPanel();
			setLeftComponent(this.leftLayout);
			setRightComponent(this.rightLayout);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void buildRunPanel()
	{
		try
		{
			//
			// fill in panel for input/output
			//
			LinearLayoutWidget layout = this.rightLayout.createVertical(3,strings[9],0);
			layout.createLabel(strings[21],2,0);
			LinearLayoutWidget childLayout = layout.createHorizontal(0,null,0);
			childLayout.addComponent(new JLabel(strings[20]),0);
			childLayout.addComponent(this.outputPathField,10);
			this.browseButton = childLayout.createButton(strings[28],this,0);
			// The output path field is prefilled from the saved parameters when the panel is
			// built.
			String val = this.index.getParameters().string_get(strings[11],"");
			this.outputPathField.setText(val);
			GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0,0);
			gridLayout.addSimple(0,this.runButton,this.progressBar);
			gridLayout.addSimple(1,new JLabel(" "),this.statusLabel);
			gridLayout.addSimple(2,new JLabel(" "),this.summaryLabel);
			this.runButton.addActionListener(this);

			//
			// fill in panel for display tabs
			//
			JTabbedPane tabPanel = new JTabbedPane();
			this.sourceTablePanel = new TableWidget();
			this.receiverTablePanel = new TableWidget();
			this.cableTablePanel = new TableWidget();
			this.shotMatchPanel = new TableWidget();
			this.channelMatchPanel = new TableWidget();
			this.resultPanel = new TableWidget();
			tabPanel.addTab(strings[40],this.sourceTablePanel);
			tabPanel.addTab(strings[5],this.receiverTablePanel);
			tabPanel.addTab(strings[10],this.cableTablePanel);
			tabPanel.addTab(strings[43],this.shotMatchPanel);
			tabPanel.addTab(strings[31],this.channelMatchPanel);
			tabPanel.addTab(strings[1],this.resultPanel);
			this.rightLayout.addComponent(tabPanel,5+6);

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void buildSourcePanels()
	{
		try
		{
			JTabbedPane tabPanel = new JTabbedPane();
			this.shotLinesPanel = new ListEditorPanel(strings[7]);
			// This panel listens to all four list editors, so any edit in one runs
			// handleGenericObjectListener.
			this.shotLinesPanel.getChangeListener().addListener(this);
			this.shotLinesPanel.showDetails = true;
			this.shotLinesPanel.allowEditing = false;
			ArrayList<String> list = this.index.getParameters().stringList_get(strings[4]);
			this.shotLinesPanel.setItems(list,false);
			tabPanel.addTab(strings[23],this.shotLinesPanel);

			this.sourceLinesPanel = new ListEditorPanel(strings[38]);
			this.sourceLinesPanel.getChangeListener().addListener(this);
			this.sourceLinesPanel.showDetails = false;
			this.sourceLinesPanel.allowEditing = false;
			list = this.index.getParameters().stringList_get(strings[41]);
			this.sourceLinesPanel.setItems(list,false);
			tabPanel.addTab(strings[40],this.sourceLinesPanel);

			this.cableLinesPanel = new ListEditorPanel(strings[13]);
			this.cableLinesPanel.getChangeListener().addListener(this);
			this.cableLinesPanel.showDetails = false;
			this.cableLinesPanel.allowEditing = false;
			list = this.index.getParameters().stringList_get(strings[32]);
			this.cableLinesPanel.setItems(list,false);
			tabPanel.addTab(strings[5],this.cableLinesPanel);

			this.receiverLinesPanel = new ListEditorPanel(strings[46]);
			this.receiverLinesPanel.getChangeListener().addListener(this);
			this.receiverLinesPanel.showDetails = false;
			this.receiverLinesPanel.allowEditing = false;
			list = this.index.getParameters().stringList_get(strings[36]);
			this.receiverLinesPanel.setItems(list,false);
			tabPanel.addTab(strings[25],this.receiverLinesPanel);

			this.leftLayout.addComponent(tabPanel,5+4+1);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void handleGenericObjectListener(Object sender,Object args)
	{
		try
		{
			// Every change writes all four lists back, not just the edited one, then saves the
			// index.
			this.index.getParameters().stringList_put(strings[4],this.shotLinesPanel.getItems());
			this.index.getParameters().stringList_put(strings[41],this.sourceLinesPanel.getItems());
			this.index.getParameters().stringList_put(strings[32],this.cableLinesPanel.getItems());
			this.index.getParameters().stringList_put(strings[36],this.receiverLinesPanel.getItems());
			this.index.save();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource() == this.browseButton)
			{
				String path = Tools_Chooser.getSaveFileName(strings[8]);
				if(path != null)
				{
					this.outputPathField.setText(path);
				}
			}
			// The browse button only fills the path field; only the run button goes on to the
			// extraction.
			if(event.getSource() != this.runButton)
			{
				return;
			}
			runExtraction();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected Table_Abstract loadTable(String catalogName,String path,String fileType,HashMap_Integers<String> fileIndex)
	{
		try
		{
			// Builds an in-memory table whose columns come from the format registered for
			// catalogName, plus a file-number and a line-number column for each parsed row.
			Table_Abstract table = new Table_Memory();
			table.setName(catalogName);
			AsciiFormat format = this.index.getChecker(catalogName);
			format.createColumns(table);

			// These locals shadow the fields of the same name, which index the result table and
			// must not change here.
			int fileColumn = table.column_append(strings[19],DataType.Int);
			int traceColumn = table.column_append(strings[16],DataType.Int);
			ArrayList<String> pathList = this.index.getParameters().stringList_get(path);
			int fileNumber = 1;
			for(String pathName : pathList)
			{
				// Missing files are skipped without taking a number: for the list a, missing, c,
				// file a gets 1 and c gets 2.
				if(!Tools_FileSystem.exists_file(pathName)) continue;
				fileIndex.put(pathName,fileNumber);
				File file = new File(pathName);
				BufferedReader reader = new BufferedReader(new FileReader(pathName));
				int lineNumber = 1;
				String line = reader.readLine();
				while(line != null)
				{
					// Only lines starting with fileType are parsed; the row just parsed is taken
					// to be the last row of the table.
					if(line.startsWith(fileType))
					{
						format.parseLine(table,line);
						int index = table.row_count();
						table.putInt(index-1,fileColumn,fileNumber);
						table.putInt(index-1,traceColumn,lineNumber);
					}
					line = reader.readLine();
					// Counts every line read, so the stored number is the line's position in its
					// file, including skipped lines.
					lineNumber++;
				}
				reader.close();
				fileNumber++;
			}
			System.out.println(String.format(strings[2],catalogName,table.row_count()));
			return(table);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Any failure, such as an unreadable file, yields null instead of a partial table.
		return(null);
	}


	/**
	 * Turns the two parameter codes into multipliers and header offsets. Code 1, 2 or 3 gives 10,
	 * 100 or 1000 with offset -10, -100 or -1000, and any other code gives 1 and 0. With
	 * coordinate code 2, a table value of 12.34 is written as 1234 and the header gets -100.
	 */
	protected void applyScaling()
	{
		try
		{
			int dpt = this.index.getParameters().int_get(strings[26],0);
			int ccl = this.index.getParameters().int_get(strings[29],0);
			this.coordScale = 1.0;
			this.coordOffset = 0;
			try
			{
				if(ccl == 1)
				{
					this.coordScale = 10.0;
					this.coordOffset = -10;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if(ccl == 2)
				{
					this.coordScale = 100.0;
					this.coordOffset = -100;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if(ccl == 3)
				{
					this.coordScale = 1000.0;
					this.coordOffset = -1000;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			this.dataScale = 1.0;
			this.dataOffset = 0;
			try
			{
				if(dpt == 1)
				{
					this.dataScale = 10.0;
					this.dataOffset = -10;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if(dpt == 2)
				{
					this.dataScale = 100.0;
					this.dataOffset = -100;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			try
			{
				if(dpt == 3)
				{
					this.dataScale = 1000.0;
					this.dataOffset = -1000;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void runExtraction()
	{
		RandomAccessFile output = null;
		try
		{
			this.statusLabel.setText(" ");
			this.summaryLabel.setText(" ");

			// Every tab is cleared first, so a run that stops early does not show tables from an
			// earlier run.
			this.sourceTablePanel.getTable().setModel(new DefaultTableModel());
			this.receiverTablePanel.getTable().setModel(new DefaultTableModel());
			this.cableTablePanel.getTable().setModel(new DefaultTableModel());
			this.shotMatchPanel.getTable().setModel(new DefaultTableModel());
			this.channelMatchPanel.getTable().setModel(new DefaultTableModel());
			this.resultPanel.getTable().setModel(new DefaultTableModel());

			String path = this.outputPathField.getText();
			// The path is saved before any loading, so it is kept even if the run fails.
			this.index.getParameters().string_put(strings[22],path);
			this.index.save();
			this.sourceTable = loadTable(GeometryIndex.mainTableName,strings[45],"",this.sourceIndex);
			this.receiverTable = loadTable(GeometryIndex.auxTableName,strings[0],"",this.receiverIndex);
			this.cableTable = loadTable(GeometryIndex.detailTableName,strings[18],"",this.cableIndex);
			this.sourceTablePanel.getTable().setModel(new EditableTableModel(this.sourceTable));
			this.receiverTablePanel.getTable().setModel(new EditableTableModel(this.receiverTable));
			this.cableTablePanel.getTable().setModel(new EditableTableModel(this.cableTable));

			// A failed shot match stops the run with a red status before the output file is
			// opened; the channel match is checked the same way.
			this.shotMatch = new GeometryBase(this.sourceTable,this.cableTable,this.sourceIndex);
			this.shotMatchPanel.getTable().setModel(new EditableTableModel(this.shotMatch.getResultTable()));
			if(!this.shotMatch.isLoaded())
			{
				String msg = this.shotMatch.getErrorMessage();
				this.statusLabel.setText(strings[37] + msg);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			this.channelMatch = new ChannelMatchIndex(this.receiverTable,this.cableTable,this.receiverIndex);
			this.channelMatchPanel.getTable().setModel(new EditableTableModel(this.channelMatch.getResultTable()));
			if(!this.channelMatch.isLoaded())
			{
				String msg = this.channelMatch.getErrorMessage();
				this.statusLabel.setText(strings[3] + msg);
				this.statusLabel.setForeground(Color.red);
				return;
			}

			// The result table receives only the traces that could not be matched.
			this.resultTable = new Table_Memory();
			this.resultTable.setName(strings[39]);
			this.sourceColumn = this.resultTable.column_append(strings[35],DataType.Int);
			this.receiverColumn = this.resultTable.column_append(strings[12],DataType.Int);
			this.fileColumn = this.resultTable.column_append(strings[42],DataType.Text);
			this.traceColumn = this.resultTable.column_append(strings[24],DataType.Int);
			applyScaling();

			this.shotFormat = this.index.getChecker(strings[15]);
			this.receiverFormat = this.index.getChecker(strings[6]);
			// Resolving sets each record's column index; records left negative are skipped in
			// writeRecord.
			this.shotFormat.resolveColumns(this.sourceTable);
			this.receiverFormat.resolveColumns(this.receiverTable);

			ArrayList<String> segyFileNames = this.index.getParameters().stringList_get(strings[33]);
			ArrayList<Segy> segyFiles = new ArrayList<Segy>();
			int totalTraceCount = 0;
			// Files that fail isFileOK are left out, both of the run and of the progress total.
			for(String segyFileName : segyFileNames)
			{
				Segy segyFile = new Segy();
				segyFile.setFileName(segyFileName);
				if(!segyFile.isFileOK()) continue;
				segyFiles.add(segyFile);
				totalTraceCount += segyFile.traceCount();
			}

			output = new RandomAccessFile(path,strings[44]);
			if(output == null) return;
			int samplesPerTrace = 0;
			int bytesPerTrace = 0;
			// This small buffer is replaced when the first file is opened.
			ByteBuffer traceBuffer = ByteBuffer_Shared.buffer(0,111); 
			ByteBuffer outputBuffer = null;
			int tracesPerBuffer = 2000;
			int traceBufferSize = 0;
			byte[] traceArray = null;
			byte[] outputArray = null;
			boolean headerWriteNeeded = true;
			int tracesCounted = 0;
			boolean bufferOK;

			this.progressBar.setMaximum(totalTraceCount);
			this.progressBar.setMinimum(0);
			this.progressBar.setValue(0);
			this.progressBar.paintImmediately(0,0,400,30);
			this.missingSourceCount = 0;
			this.missingCount = 0;
			this.missingReceiverCount = 0;
			int traceNumber = 0;
			int outputCount = 0;

			for(Segy segyFile : segyFiles)
			{
				bufferOK = true;
				// Only the first file's 3200-byte text header and 400-byte binary header are
				// copied, and its trace length sets the buffer sizes for the whole run.
				if(headerWriteNeeded)
				{
					byte[] ebcdicBytes = segyFile.ebcdicBytes();
					byte[] headerBytes = segyFile.headerBytes();
					output.write(ebcdicBytes,0,3200);
					output.write(headerBytes,0,400);
					samplesPerTrace = segyFile.samplesPerTrace();
					bytesPerTrace = segyFile.bytesPerTrace();
					// Each buffer holds 2000 traces: with 4240 bytes a trace, that is 8,480,000
					// bytes.
					traceBufferSize = tracesPerBuffer * bytesPerTrace;
					traceBuffer = ByteBuffer_Shared.buffer(0,traceBufferSize);
					// The buffers use the file's byte order, so getInt reads header fields
					// correctly and putShort/putInt write them back in the same order.
					traceBuffer.order(segyFile.binaryHeader().byteOrder);
					traceArray = traceBuffer.array();
					outputBuffer = ByteBuffer.allocate(traceBufferSize);
					outputBuffer.order(segyFile.binaryHeader().byteOrder);
					outputArray = outputBuffer.array();
				}
				else
				{
					// A later file with a different trace length would not fit the output layout,
					// so it is skipped entirely.
					if(segyFile.bytesPerTrace() != bytesPerTrace) bufferOK = false;
				}

				if(bufferOK)
				{
					this.currentFile = segyFile.fileName();
					RandomAccessFile input = new RandomAccessFile(segyFile.fileName(),strings[47]);
					// Reads past the 3600 header bytes of each input so the next read starts at
					// the first trace.
					input.read(traceBuffer.array(),0,3600);
					// Steps in blocks of 2000 traces, with the last block cut short: 4500 traces
					// give blocks of 2000, 2000 and 500.
					for(int i=0 ; i<segyFile.traceCount() ; i+=tracesPerBuffer)
					{
						int j = i + tracesPerBuffer - 1;
						j = Math.min(j,(int)segyFile.traceCount()-1);
						int tPB = j - i + 1;
						tracesCounted += tPB;
						int byteCount = tPB * bytesPerTrace;
						input.read(traceBuffer.array(),0,byteCount);
						int k = 0;
						for(int t=0 ; t<tPB ; t++ )
						{
							traceNumber++;
							this.currentTrace = t + i;
							int offset = t * bytesPerTrace;
							// The source and channel ids are read from the trace header at byte
							// offsets 8 and 12.
							int sourceId = traceBuffer.getInt(offset+8);
							int channelId = traceBuffer.getInt(offset+12);
							boolean traceWritten = processTrace(sourceId,channelId,traceBuffer,offset);
							if(!traceWritten) continue;
							outputCount++;
							// Kept traces are packed at the front of the output buffer by k, so
							// dropped traces leave no gap and only k traces are written.
							int writeOffset = k * bytesPerTrace;
							for(int b=0 ; b<bytesPerTrace ; b++ ) outputArray[b+writeOffset] = traceArray[b+offset];
							k++;
						}
						// paintImmediately is needed because this loop runs in the action handler
						// and blocks normal repainting.
						this.progressBar.setValue(tracesCounted);
						this.progressBar.paintImmediately(0,0,400,30);
						if(k > 0) output.write(outputBuffer.array(),0,k*bytesPerTrace);
					}
					input.close();
				}
				// Cleared after the first file in the list, so later files never rewrite the
				// headers.
				headerWriteNeeded = false;
			}

			this.progressBar.setValue(0);
			this.progressBar.paintImmediately(0,0,400,30);
			this.resultPanel.getTable().setModel(new EditableTableModel(this.resultTable));


			// The summary gives all traces read and those written; any unmatched trace turns it
			// red and adds the source and receiver miss counts.
			String summaryText = String.format(strings[27],traceNumber,outputCount);
			String warning = "";
			this.summaryLabel.setForeground(Color.blue);
			if(this.missingCount >= 1)
			{
				warning = String.format(strings[34],this.missingSourceCount,this.missingReceiverCount);
				this.summaryLabel.setForeground(Color.red);
			}
			this.summaryLabel.setText(summaryText + warning);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			// Closed in finally so an exception during writing still releases the file.
			if(output != null)
			{
				try{output.close();}catch (Exception e2){ExceptionMonitor.add(e2);}
			}
		}
	}


	/**
	 * Writes the mapped columns of one table row into a trace header at byteOffset, as short,
	 * float or int. Values marked flagged are scaled by dataScale and those marked locked by
	 * coordScale; locked is checked last, so it wins when both are set. Other data types are
	 * skipped. Returns false only when an exception was recorded.
	 */
	protected boolean writeRecord(AsciiFormat format,Table_Abstract table,int rowNumber,
								 ByteBuffer byteBuffer,int byteOffset)
	{
		try
		{
			for(AsciiFormat.AsciiRecord record : format.getRecords())
			{
				if(record.column < 0) continue;
				if(record.dataType == DataType.Short)
				{
					short value = (short)table.getInt(rowNumber,record.column);
					if(record.flagged) value = (short)(this.dataScale * table.getDouble(rowNumber,record.column));
					if(record.locked) value = (short)(this.coordScale * table.getDouble(rowNumber,record.column));
					// bytePosition counts from 1, so 1 is subtracted to get the buffer offset.
					byteBuffer.putShort(byteOffset+record.bytePosition-1,value);
				}
				if(record.dataType == DataType.Float)
				{
					float value = table.getFloat(rowNumber,record.column);
					if(record.flagged) value = (float)(this.dataScale * table.getDouble(rowNumber,record.column));
					if(record.locked) value = (float)(this.coordScale * table.getDouble(rowNumber,record.column));
					byteBuffer.putFloat(byteOffset+record.bytePosition-1,value);
				}
				if(record.dataType == DataType.Int)
				{
					int value = table.getInt(rowNumber,record.column);
					if(record.flagged) value = (int)(this.dataScale * table.getDouble(rowNumber,record.column));
					if(record.locked) value = (int)(this.coordScale * table.getDouble(rowNumber,record.column));
					byteBuffer.putInt(byteOffset+record.bytePosition-1,value);
				}
			}
			return(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return(false);
	}


	// copies the matched geometry into the trace header; unmatched traces are listed in the result table
	protected boolean processTrace(int sourceId,int receiverId,ByteBuffer buffer,int offset)
	{
		try
		{
			// An unknown source id drops the trace and is counted. It is listed only while the
			// result table has fewer than 10000 rows, so the counts can exceed the rows shown.
			if(!this.shotMatch.getGroups().containsKey(sourceId))
			{
				this.missingCount++;
				this.missingSourceCount++;
				if(this.resultTable.row_count() >= 10000) return(false);
				int rowNumber = this.resultTable.row_increment();
				this.resultTable.putString(rowNumber,this.fileColumn,this.currentFile);
				this.resultTable.putInt(rowNumber,this.traceColumn,this.currentTrace+1);
				this.resultTable.putInt(rowNumber,this.sourceColumn,sourceId);
				this.resultTable.putInt(rowNumber,this.receiverColumn,receiverId);
				return(false);
			}
			GeometryBase.Group group = this.shotMatch.getGroups().get(sourceId);
			// The channel is searched only among the cable rows of this shot's group, so a
			// receiver id valid for another shot still fails here.
			int channelRow = this.channelMatch.findRow(group.rowIndexes,receiverId);
			if(channelRow < 0)
			{
				this.missingCount++;
				this.missingReceiverCount++;
				if(this.resultTable.row_count() >= 10000) return(false);
				int rowNumber = this.resultTable.row_increment();
				this.resultTable.putString(rowNumber,this.fileColumn,this.currentFile);
				this.resultTable.putInt(rowNumber,this.traceColumn,this.currentTrace+1);
				this.resultTable.putInt(rowNumber,this.sourceColumn,sourceId);
				this.resultTable.putInt(rowNumber,this.receiverColumn,receiverId);
				return(false);
			}
			// Shot fields come from the group's parent row and receiver fields from the matched
			// channel row, then both scalar offsets are written.
			writeRecord(this.shotFormat,this.sourceTable,group.parentRow,buffer,offset);
			writeRecord(this.receiverFormat,this.receiverTable,channelRow,buffer,offset);
			buffer.putShort(offset+this.coordScalarPos,this.coordOffset);
			buffer.putShort(offset+this.dataScalarPos,this.dataOffset);
			return(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return(false);
	}


	/**
	 * The 48 texts used for labels, parameter keys, format strings and the file modes.
	 */
	private static final String[] strings;

	// decodes the string table
	static
	{
		// Pieces are cut from each packed block, each preceded by a length character. Every
		// character is XORed with the block's key combined with a mask that repeats every seven
		// positions, and a second block with its own key follows the first.
		String[] decoded = new String[48];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0013';
		int position = -1;
		int key = 8;
		boolean lastBlock = false;
		while(true)
		{
			if(packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position,position+partLength).toCharArray();
			for(int n=0 ; n<chars.length ; n++)
			{
				int mask;
				switch(n % 7)
				{
					case 0:
						mask = 43;
						break;
					case 1:
						mask = 24;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 67;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 8;
						break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if(position < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			if(lastBlock) break;
			packed = "";
			packedLength = "".length();
			partLength = '\u0012';
			position = -1;
			key = 30;
			lastBlock = true;
		}
		strings = decoded;
	}
}
