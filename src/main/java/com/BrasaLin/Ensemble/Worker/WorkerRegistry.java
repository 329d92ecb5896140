package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Amplitude.AdaptiveAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeAgc;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeClip;
import com.BrasaLin.Ensemble.Worker.Amplitude.MeanAbsClipWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeRenormalizeWorker;
import com.BrasaLin.Ensemble.Worker.Attribute.FftAmplitudeAttribute;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Export.ExportSegy;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.ButterworthFilter;
import com.BrasaLin.Ensemble.Worker.Filter.MedianFilter;
import com.BrasaLin.Ensemble.Worker.Filter.NoiseFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.LowPassFilter;
import com.BrasaLin.Ensemble.Worker.Filter.NotchFilter;
import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilter;
import com.BrasaLin.Ensemble.Worker.Filter.TraceFilterWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.GeometryAssign;
import com.BrasaLin.Ensemble.Worker.Geometry.GeometrySearchWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportSeg2;
import com.BrasaLin.Ensemble.Worker.Import.ImportSegy;
import com.BrasaLin.Ensemble.Worker.Import.GridImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsApply;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsFit;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderValueFileWriter;
import com.BrasaLin.Ensemble.Worker.Output.TraceHeaderMergeWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPicker;
import com.BrasaLin.Ensemble.Worker.Picker.PickFilterWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerExtra;
import com.BrasaLin.Ensemble.Worker.Picker.PickerReview;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3;
import com.BrasaLin.Ensemble.Worker.Picker.EventPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker4;
import com.BrasaLin.Ensemble.Worker.Picker.PointPickWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ResidualStatsWriter;
import com.BrasaLin.Ensemble.Worker.Picker.StaLtaPicker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Ensemble.Worker.QC.QcEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.QC.QcSpike;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.NthTraceSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.WindowTraceSelector;
import com.BrasaLin.Ensemble.Worker.Stacks.AlignedStackWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackMean;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.RefractionArrays;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticGatherWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticRicker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticSine;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWaveletWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.ParameterShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.SliderShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftApply;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class WorkerRegistry {
	protected ArrayList<EnsembleWorker_Base> workers;

	protected static WorkerRegistry instance;
	private static final String[] strings;

	static
	{
		// decode the packed string table
		String[] table = new String[2];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		while (true) {
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
					case 0:
						key = 12;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 37;
						break;
					case 3:
						key = 8;
						break;
					case 4:
						key = 56;
						break;
					case 5:
						key = 93;
						break;
					default:
						key = 74;
						break;
				}
				chars[k] = (char) (chars[k] ^ (30 ^ key));
			}
			table[index++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = table;
		instance = null;
	}

	protected WorkerRegistry()
	{
		RefractionContext[] refractionHandles = SequenceXml.getRefractionHandles();
		workers = new ArrayList<EnsembleWorker_Base>();
		try { // Create default set of workers.
			addWorker( new TraceFilterWorker() );
			addWorker( new ButterworthFilter() );
			addWorker( new NoiseFilterWorker() );
			addWorker( new LowPassFilter() );
			addWorker( new SmoothingFilter() );
			addWorker( new MedianFilter() );
			addWorker( new PickerWorker2() );
			addWorker( new SquareRootWorker() );
			addWorker( new PowerWorker() );
			addWorker( new MeanAbsClipWorker() );
			addWorker( new AgcWorker() );
			addWorker( new AmplitudeAgc() );
			addWorker( new AmplitudeClip() );
			addWorker( new AdaptiveAmplitudeWorker() );
			addWorker( new AmplitudeRenormalizeWorker() );
			addWorker( new FftAmplitudeAttribute() );
			addWorker( new NotchFilter() );

			if( (AppType.isRefraction() ) ) {
				addWorker( new PickerWorker4() );
				addWorker( new PickFilterWorker() );
				addWorker( new PickerWorker() );
				addWorker( new PointPickWorker() );
				addWorker( new StaLtaPicker() );
				addWorker( new EventPickerWorker() );
				addWorker( new AlignedStackWorker() );
				addWorker( new StackMean() );
				addWorker( new StackWorker() );
				addWorker( new PickerWorker3() );
				addWorker( new PickerExtra() );
				addWorker( new PickerReview() );
				addWorker( new ResidualStatsWriter() );
				addWorker( new ColumnPicker() );
			}

			if( (AppType.isRefraction() ) ) {
				addWorker( new HeaderShiftWorker() );
				addWorker( new ParameterShiftWorker() );
			}
			addWorker( new TimeShiftApply() );
			addWorker( new SliderShiftWorker() );
			addWorker( new TimeShiftWorker() );

			if( (AppType.isRefraction() ) ) {
				addWorker( new DelayTimeWorker() );
				addWorker( new ModelTimeShiftsFit() );
				addWorker( new ModelTimeShiftsApply() );
				addWorker( new ModelTimeShiftWorker() );
			addWorker( new com.BrasaLin.Ensemble.Worker.ModelTimeShifts.TimeShiftWorker() );
			addWorker( new HybridTimeShiftWorker() );
			}

			addWorker( new NoiseLevelWorker() );
			addWorker( new QcSpike() );
			addWorker( new QcEnsembleWorker() );
			addWorker( new GeometryAssign() );
			addWorker( new GeometrySearchWorker() );
			addWorker( new LinearMoveoutWorker() );
			addWorker( new MoveoutTrendWorker2() );
			addWorker( new MoveoutTrendWorker() );
			addWorker( new MoveoutStackWorker() );
			addWorker( new NormalMoveoutWorker() );

			addWorker( new WindowTraceSelector() );
			addWorker( new com.BrasaLin.Ensemble.Worker.Selectors.TraceFilterWorker() );
			addWorker( new com.BrasaLin.Ensemble.Worker.Selectors.RangeSelector() );
			addWorker( new AzimuthFilterWorker() );
			addWorker( new NthTraceSelector() );

			addWorker( new ImportSegy() );
			addWorker( new ImportSeg2() );
			addWorker( new GridImportWorker() );

			addWorker( new SyntheticRicker() );
			addWorker( new SyntheticEnsembleWorker() );
			addWorker( new SyntheticGatherWorker() );
			addWorker( new SyntheticSine() );
			addWorker( new SyntheticWaveletWorker() );
			addWorker( new RefractionArrays() );
			addWorker( new SyntheticWorker() );

			addWorker( new ExportSegy() );
			addWorker( new SegyExportWorker() );
			addWorker( new HeaderValueFileWriter() );
			addWorker( new TraceHeaderMergeWorker() );

			// load external workers
			PluginManager pm = PluginManager.singleton();
			pm.loadList();
			ArrayList<String> keys = pm.getPluginList();
			for( String key : keys ) {
				pm.setCurrentPlugin( key );
				pm.loadCurrentPlugin();
				IPlugin plugin = pm.currentPlugin();
				if( refractionHandles != null ) return;
				if( plugin != null ) {
					ArrayList<EnsembleWorker_Base> externalWorkers = plugin.getEnsembleWorkerList();
					if( ( externalWorkers != null ) && ( externalWorkers.size() > 0 ) ) {
						for( EnsembleWorker_Base w : externalWorkers )
							addWorker( w );
					}
				}
			}
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}

	public  boolean hasWorker( String w ) {
		RefractionContext[] refractionHandles = SequenceXml.getRefractionHandles();
		boolean result = false;
		try {
			if (w == null) return false;
			for( EnsembleWorker_Base worker : workers ) {
				result = (w.equalsIgnoreCase(worker.uniqueID()) );
				if (result) break;
				if (refractionHandles != null) break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			result = false;
		}
		return result;
	}

	public  EnsembleWorker_Base  cloneWorker( String w ) {
		RefractionContext[] refractionHandles = SequenceXml.getRefractionHandles();
		EnsembleWorker_Base  result = null;
		try {
			if (w == null) return null;
			for( EnsembleWorker_Base worker : workers ) {
				if (w.equalsIgnoreCase(worker.uniqueID()) ) {
					result =  worker.cloneWithParameterTree();
					break;
				}
				if (refractionHandles != null) break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			result = null;
		}
		return result;
	}

	public  boolean hasWorkerClass( String w ) {
		RefractionContext[] refractionHandles = SequenceXml.getRefractionHandles();
		boolean result = false;
		try {
			if (w == null) return false;
			for( EnsembleWorker_Base worker : workers ) {
				String s = worker.getClass().getName();
				result = ( s.equals(w) );
				if (result) break;
				if (refractionHandles != null) break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			result = false;
		}
		return result;
	}

	public ArrayList<String> getWorkerNames(boolean enabledOnly, EnsembleWorker_Sequence.SequenceType ensembleWorkerType) {
		RefractionContext[] refractionHandles = SequenceXml.getRefractionHandles();
		ArrayList<String> names = null;
		try {
			boolean showAll = (ensembleWorkerType == EnsembleWorker_Sequence.SequenceType.Processing);
			boolean showRefraction = RefractionContext.getInstance().isActive();
			names = new ArrayList<String>();
			for( EnsembleWorker_Base worker : workers ) {
				if (worker.name == null) continue;
				boolean includeSegment = true;
				if( enabledOnly)
					includeSegment = worker.enabled;
				if( worker.refractionOnly )
					includeSegment = includeSegment && showRefraction;
				if(worker.name.equalsIgnoreCase( strings[0] ))
					if(!showAll)
						includeSegment = false;
				if(worker.name.equalsIgnoreCase( strings[1] ))
					if(!showAll)
						includeSegment = false;

				if( includeSegment ) {
					boolean nameIsInList = false;
					for (String s : names)
						nameIsInList = nameIsInList || s.equalsIgnoreCase(worker.name);
					if (!nameIsInList) names.add(worker.name);
				}
				if (refractionHandles != null) break;
			}
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
			names = null;
		}
		return names;
	}

	public ArrayList<EnsembleWorker_Base> getWorkersByName( String name ) {
		RefractionContext[] refractionHandles = SequenceXml.getRefractionHandles();
		ArrayList<EnsembleWorker_Base> result = null;
		try {
			boolean isRefractionMode = RefractionContext.getInstance().isActive();

			result = new ArrayList<EnsembleWorker_Base>();
			for( EnsembleWorker_Base worker : workers ) {
				if (name.equalsIgnoreCase( worker.name )) {
					boolean includeWorker = true;
					if(worker.refractionOnly)
						includeWorker = isRefractionMode;
					if (includeWorker)
						result.add( worker );
				}
				if (refractionHandles != null) break;
			}
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
			result = null;
		}
		return result;
	}

	public void addWorker( EnsembleWorker_Base worker ) {
		try {
			workers.add( worker );
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}

	public static WorkerRegistry getInstance() throws Exception {
		try {
			if( instance == null ) instance = new WorkerRegistry();
		} catch( Exception e ) {
			ExceptionMonitor.add( e );
			throw e;
		}
		return instance;
	}

}
