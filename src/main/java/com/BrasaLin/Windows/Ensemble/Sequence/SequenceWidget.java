/*
 * Shows a processing sequence as a list of worker texts, with a row of buttons above the list and
 * the selected worker's editor below it. Each edit copies the workers out into a list and changes
 * that list. setWorkers then rebuilds the sequence from it, resets the selection, refreshes the
 * list and emits SequenceModified. Selecting a list entry sets the sequence's selected index and
 * swaps the editor in the scroll pane. Open and save go through SequenceXml on the same sequence
 * object.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.SequenceXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//=====================================================================================================
/** Editor of a processing sequence: the list of its workers, buttons to add (from the worker registry),
 * remove, move, open and save them, and the parameter editor of the selected worker. */
public class SequenceWidget
	extends LinearLayoutWidget
	implements ActionListener, ListSelectionListener, SequenceAddButton.WorkerSelectionListener{
	//-----------------------------------------------------------------------------------------------------
	// Members
	protected EnsembleWorker_Sequence sequence;
	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JList<String> workerList = new JList<String>(listModel);
	protected JScrollPane editorPane = new JScrollPane();
	protected JButton removeButton, upButton, downButton, openButton, saveButton;
	protected String path = "";

	/**
	 * Fixed values behind read-only getters; nothing in this class changes them.
	 */
	private static boolean primary = false;
	private static boolean secondary = true;

	//.................................................................................................
	public static boolean primaryFlag(){return primary;}
	//.................................................................................................
	public static boolean secondaryFlag(){return secondary;}
	//.................................................................................................
	public SequenceWidget(String title, EnsembleWorker_Sequence.SequenceType type){
		// Starts from a new empty sequence of the given type.
		this(new EnsembleWorker_Sequence(type), title);
	}
	//.................................................................................................
	public SequenceWidget(EnsembleWorker_Sequence sequence){
		this(sequence, null);
	}
	//.................................................................................................
	protected SequenceWidget(EnsembleWorker_Sequence sequence, String title){
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try{
			this.sequence = sequence;
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			// The widget is the add button's selection listener, so a worker picked there comes
			// back through onWorkerSelected.
			SequenceAddButton addButton = new SequenceAddButton(sequence, false, this);
			addButton.setText("Add");
			buttons.addComponent(addButton, 0);
			removeButton = buttons.createButton("Remove", this, 0);
			upButton = buttons.createButton("Up", this, 0);
			downButton = buttons.createButton("Down", this, 0);
			openButton = buttons.createButton("Open...", this, 0);
			saveButton = buttons.createButton("Save...", this, 0);
			buttons.addStretch(10);

			// Single selection keeps getSelectedIndex on the one worker that the remove and move
			// buttons act on.
			workerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			workerList.addListSelectionListener(this);
			// Layout weights 3 and 10 give the editor most of the extra height.
			addComponent(new JScrollPane(workerList), 3);
			addComponent(editorPane, 10);
			// Selecting the first worker fires valueChanged, which shows its editor; an empty
			// sequence shows none.
			refreshList(0);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//-----------------------------------------------------------------------------------------------------
	public EnsembleWorker_Sequence getWorker(){return sequence;}
	//.................................................................................................
	/** Folder that the open and save choosers start in. */
	public void setPath(String path){this.path = path;}
	//.................................................................................................
	/** The text of a worker in the list. */
	protected static String textOf(EnsembleWorker_Base worker){
		// Falls back from label to category to the class's simple name, skipping null or empty
		// texts.
		if(worker.label != null && !worker.label.isEmpty()){return worker.label;}
		if(worker.category != null && !worker.category.isEmpty()){return worker.category;}
		return worker.getClass().getSimpleName();
	}
	//.................................................................................................
	/** Fills the list from the sequence and selects the worker at the index. */
	protected void refreshList(int selected){
		listModel.clear();
		for(int i = 0; i < sequence.size(); i++){listModel.addElement(textOf(sequence.worker(i)));}
		// An index out of range, including -1 after the last worker is removed, clears the editor
		// instead of selecting anything.
		if(selected >= 0 && selected < sequence.size()){workerList.setSelectedIndex(selected);}
		else{showEditor(null);}
	}
	//.................................................................................................
	protected void showEditor(EnsembleWorker_Base worker){
		try{
			// A null worker, or one without an editor widget, leaves the pane empty; revalidate
			// and repaint are needed because the viewport's child changed.
			JComponent editor = (worker != null && worker.hasEditorWidget()) ? worker.editorWidget() : null;
			editorPane.setViewportView(editor);
			editorPane.revalidate();
			editorPane.repaint();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	/** Puts the workers back into the sequence in the new order and tells its listeners. */
	protected void setWorkers(ArrayList<EnsembleWorker_Base> workers, int selected){
		// The sequence is rebuilt from the list rather than edited in place. The selected index is
		// set before refreshList so both agree, and listeners are told only after the list shows
		// the new order.
		sequence.clear();
		for(EnsembleWorker_Base worker : workers){sequence.add(worker);}
		sequence.setSelectedIndex(selected);
		refreshList(selected);
		sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, this);
	}
	//.................................................................................................
	protected ArrayList<EnsembleWorker_Base> workers(){
		ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
		for(int i = 0; i < sequence.size(); i++){workers.add(sequence.worker(i));}
		return workers;
	}
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void onWorkerSelected(EnsembleWorker_Base worker){
		try{
			ArrayList<EnsembleWorker_Base> workers = workers();
			// The new worker reports to the sequence like the others, then is appended and
			// selected: with three workers it lands at index 3.
			worker.addListener(sequence);
			workers.add(worker);
			setWorkers(workers, workers.size() - 1);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	@Override
	public void valueChanged(ListSelectionEvent evt){
		try{
			// Intermediate events during a drag are skipped, so each selection change is handled
			// once.
			if(evt.getValueIsAdjusting()){return;}
			int index = workerList.getSelectedIndex();
			// -1 is passed through when nothing is selected, and the editor is then cleared.
			sequence.setSelectedIndex(index);
			showEditor((index >= 0 && index < sequence.size()) ? sequence.worker(index) : null);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	@Override
	public void actionPerformed(ActionEvent evt){
		try{
			int index = workerList.getSelectedIndex();
			ArrayList<EnsembleWorker_Base> workers = workers();
			if(evt.getSource() == removeButton && index >= 0){
				workers.remove(index);
				// The selection stays in place or moves to the new last worker: removing index 2
				// of 3 selects 1, and removing the only worker selects -1.
				setWorkers(workers, Math.min(index, workers.size() - 1));
			}
			if(evt.getSource() == upButton && index > 0){
				// Removing the worker and reinserting it at index-1 swaps it with the one above;
				// the guards stop moves past either end.
				workers.add(index - 1, workers.remove(index));
				setWorkers(workers, index - 1);
			}
			if(evt.getSource() == downButton && index >= 0 && index < workers.size() - 1){
				workers.add(index + 1, workers.remove(index));
				setWorkers(workers, index + 1);
			}
			if(evt.getSource() == openButton || evt.getSource() == saveButton){
				JFileChooser chooser = new JFileChooser(path);
				boolean open = evt.getSource() == openButton;
				int answer = open ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
				// Cancelling the chooser leaves the sequence untouched.
				if(answer != JFileChooser.APPROVE_OPTION){return;}
				File file = chooser.getSelectedFile();
				if(open){
					SequenceXml.openSequence(sequence, file.getPath());
					// Loading fills the same sequence object, then the list is rebuilt with the
					// first worker selected.
					refreshList(0);
				}
				else{
					sequence.getParametersFromWidgets();
					SequenceXml.saveSequence(sequence, file.getPath());
				}
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
};
//=====================================================================================================
