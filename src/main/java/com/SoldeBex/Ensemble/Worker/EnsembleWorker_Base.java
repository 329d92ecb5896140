package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * One processing step of an EnsembleWorker_Sequence: it takes an ensemble, works on it and offers
 * its outputs. Its settings live in a parameter tree, edited in its editor widget and saved with
 * the sequence. A source worker (isSource) makes the ensembles that the sequence works on.
 */
public abstract class EnsembleWorker_Base
{
	public String name = "";
	public String label = "";
	public String description = "";
	public String category = "";
	public String helpText = "";
	public String version = "";
	public String workerType = "";
	public boolean enabled = true;
	public boolean active = true;
	public boolean visible = true;
	public boolean hidden = false;
	public boolean experimental = false;
	public boolean refractionOnly = false;
	public boolean isSource = false;
	public boolean acceptsInput = true;
	public boolean modifiesInput = true;
	public boolean interactive = false;
	public boolean passive = false;
	public boolean editable = false;
	public boolean hasEditor = false;
	public boolean listening = false;
	public boolean sendsBroadcasts = false;
	public boolean autoRun = false;
	public boolean autoUpdate = false;
	public boolean runOnLoad = false;
	public boolean updateInPlace = false;
	public boolean widgetAlwaysAvailable = false;
	public boolean enableProfiling = false;
	public boolean descriptionLowMem = false;
	public boolean traceFlagsEnabled = false;
	public boolean registerCurrentEditorKey = false;
	public boolean initialized = false;
	public boolean modified = false;
	//picks that the worker needs and makes
	public boolean requires = false;
	public boolean provides = false;
	public String pickRequired = "";
	public String inputPickColumnName = "";
	public String outputPickColumnName = "";
	public boolean producesPick = false;
	public String producedPickName = "";
	//names of the worker's own parameters
	public String parameterName0 = "";
	public String parameterName1 = "";
	public String parameterName2 = "";
	public boolean success = true;
	public String errorMessage = "";
	public String statusMessage = "";
	public ParameterTree parameters = new ParameterTree();
	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
	public EnsembleWorker_Sequence sequence;

	protected ArrayList<EnsembleWorker_Sequence> listeners = new ArrayList<EnsembleWorker_Sequence>();

	public abstract String uniqueID();

	public abstract boolean hasEditorWidget();

	public abstract JComponent editorWidget() throws Exception;

	public abstract void getParametersFromWidget();

	public abstract void reloadEditorWidgetFromParams();

	protected abstract void work(Ensemble ae) throws Exception;

	public abstract int outputCount();

	public abstract boolean outputValid(int ai_index) throws Exception;

	public abstract String outputName(int ai_index) throws Exception;

	public abstract Ensemble output(int ai_index) throws Exception;

	//runs work() on the ensemble; success and errorMessage tell how it went
	public void performWork(Ensemble ae)
	{
		success = true;
		errorMessage = "";
		try
		{
			work(ae);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	//the worker's name as a menu shows it
	public String concat()
	{
		return category == null || category.isEmpty() ? name : category + ": " + name;
	}

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return isSource;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	public void resetInputWorker()
	{
	}

	//the header column that the worker writes, if any
	public String getColumnName()
	{
		return null;
	}

	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	public void setHeaderValue(String as_value)
	{
	}

	//whether the worker runs inside a distributed (GeoSpark) job; never here
	public boolean getIsRunningInGeoSpark()
	{
		return false;
	}

	//for a worker that drives the whole sequence itself (workerType): reads its settings from the context
	public void readParameters(Object ao_context)
	{
	}

	//for a worker that drives the whole sequence itself: how many passes it makes
	public int getIterationCount()
	{
		return 1;
	}

	//for a worker that drives the whole sequence itself: runs it
	public void work_OverrideSequence(IProgressMonitor am_monitor) throws Exception
	{
	}

	public void setParentSequence(EnsembleWorker_Sequence as_sequence)
	{
		sequence = as_sequence;
	}

	//the sequence is told of every broadcast of the worker
	public void addListener(EnsembleWorker_Sequence as_sequence)
	{
		if(!listeners.contains(as_sequence))
		{listeners.add(as_sequence);}
	}

	//tells the listening sequences that the worker (its parameters) changed
	protected void broadcast(Object ao_source, Object ao_message)
	{
		for(EnsembleWorker_Sequence ls : listeners)
		{
			ls.setDirty(true);
			ls.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, ao_source);
		}
	}

	//a new worker of the same class with a copy of these parameters
	public EnsembleWorker_Base cloneWithParameterTree()
	{
		try
		{
			EnsembleWorker_Base lw = getClass().getDeclaredConstructor().newInstance();
			lw.readParametersText(parametersText());
			return lw;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//keeps the parameters as the text of a "parameters" child of the node
	public void saveParametersInXmlNode(Element ae_node)
	{
		try
		{
			Element le = ae_node.getOwnerDocument().createElement("parameters");
			le.setTextContent(parametersText());
			ae_node.appendChild(le);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void readParametersFromXmlNode(Element ae_node)
	{
		try
		{
			if(ae_node.getElementsByTagName("parameters").getLength() > 0)
			{readParametersText(ae_node.getElementsByTagName("parameters").item(0).getTextContent());}
			reloadEditorWidgetFromParams();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected String parametersText() throws Exception
	{
		File lf = File.createTempFile("parameters", ".txt");
		try
		{
			parameters.save(lf.getPath());
			return Files.readString(lf.toPath());
		}
		finally
		{
			lf.delete();
		}
	}

	protected void readParametersText(String as_text) throws Exception
	{
		File lf = File.createTempFile("parameters", ".txt");
		try
		{
			Files.writeString(lf.toPath(), as_text);
			parameters.read(lf.getPath());
		}
		finally
		{
			lf.delete();
		}
	}
}
