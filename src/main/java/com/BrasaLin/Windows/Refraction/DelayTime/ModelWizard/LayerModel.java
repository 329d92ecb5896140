/*
 * Stores one layer of a delay-time model: elevation, velocity, delay time and thickness for each
 * shot and receiver, each kept in a TraceData in the parameters array, plus boolean arrays that
 * record which entries have been set. Setters write through TraceData and mark the matching flag,
 * and the elevation, velocity and delay-time getters throw when that flag is unset. The ModelType
 * mode decides which parameter kinds are listed and enabled, how flags start, whether locking
 * applies and how completeness is judged. Neighbouring layers and surface elevations come from the
 * owning DataSource, and mode or lock changes are broadcast to registered DelayModelListener
 * objects. computeTime adds up vertical travel time through an uphole velocity profile for
 * UpholeSurvey layers.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Uphole.UpholeVelocityModel;

import java.util.ArrayList;

public class LayerModel
{
	/**
	 * Called in insertion order by notifyListeners; the ArrayList accepts the same listener more
	 * than once.
	 */
	ArrayList<DelayModelListener> listeners = new ArrayList<DelayModelListener>();
	
	/**
	 * Fixed slots: 0 elevation, 1 velocity, 2 delay time, 3 thickness; getParameter and every
	 * get/set pair below depend on this order.
	 */
	TraceData parameters[] = new TraceData[4];
	/**
	 * These three arrays are rebuilt by initParameterTypes from the current mode.
	 */
	DelayNodeKind defaultTypes[];
	DelayNodeKind parameterTypes[];
	DelayNodeKind enabledTypes[];
	
	/**
	 * setLocked and setUnlocked keep these two as complements; they are only consulted when mode
	 * is none of Base, Free or UpholeSurvey.
	 */
	Boolean locked = false;
	Boolean unlocked = true;
	/**
	 * Stays -1 for layers built by the two-argument constructor; toString and getNextLayerValue
	 * read it.
	 */
	int index = -1;
	
	/**
	 * Sized to the shot count and the receiver count respectively and accessed by index, so an
	 * out-of-range id throws ArrayIndexOutOfBoundsException.
	 */
	double firstValues[];
	double secondValues[];
	double firstBuffer[];
	double secondBuffer[];
	
	/**
	 * shotFlags/receiverFlags guard velocity, shotSideFlags/receiverSideFlags guard elevation, and
	 * refractingFlags/upholeFlags guard delay time; the shot arrays use the shot count and the
	 * others the receiver count.
	 */
	boolean shotFlags[];
	boolean receiverFlags[];
	boolean shotSideFlags[];
	boolean receiverSideFlags[];
	boolean refractingFlags[];
	boolean upholeFlags[];
	
	ModelType mode;
	DataSource model;
	UpholeVelocityModel upholeData;
	
	/**
	 * Takes its sizes from the global RefractionContext shot and receiver tables rather than from
	 * the DataSource, and starts every flag false, so elevation, velocity and delay-time reads
	 * throw until the matching setter has run. A failure is only passed to ExceptionMonitor, which
	 * can leave later arrays null.
	 */
	public LayerModel(ModelType mode, DataSource model)
	{
		try
		{
			this.mode = mode;
			this.model = model;
			if(this.model != null)
				addListener(this.model);
			
			parameters[0] = new TraceData(DelayNodeKind.Elevation, this.model, this);
			parameters[1] = new TraceData(DelayNodeKind.Velocity, this.model, this);
			parameters[2] = new TraceData(DelayNodeKind.DelayTime, this.model, this);
			parameters[3] = new TraceData(DelayNodeKind.Thickness, this.model, this);
			
			// Must come after mode is assigned, because initParameterTypes branches on it.
			initParameterTypes();
			
			int shotCount = com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable().row_count();
			int receiverCount = com.BrasaLin.Refraction.RefractionContext.getInstance().receiverTable().row_count();
			
			firstValues = new double[shotCount];
			secondValues = new double[receiverCount];
			
			firstBuffer = new double[shotCount];
			secondBuffer = new double[receiverCount];
			
			shotFlags = new boolean[shotCount];
			
			receiverFlags = new boolean[receiverCount];
			
			shotSideFlags = new boolean[shotCount];
			
			receiverSideFlags = new boolean[receiverCount];
			
			refractingFlags = new boolean[shotCount];
			upholeFlags = new boolean[receiverCount];
			
			for(int i = 0; i < shotCount; i++)
			{
				shotFlags[i] = false;
				shotSideFlags[i] = false;
				refractingFlags[i] = false;
			}

			for(int i = 0; i < receiverCount; i++)
			{
				receiverFlags[i] = false;
				receiverSideFlags[i] = false;
				upholeFlags[i] = false;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Takes its sizes from the DataSource, so model must not be null here. Starting flags depend
	 * on mode: velocity flags are all true, elevation flags are true unless Base, and delay-time
	 * flags are true only in Refracting. For example, a Free layer can read velocity and elevation
	 * at once, but getDelayTime throws until setDelayTime is called.
	 */
	public LayerModel(ModelType mode, DataSource model, int index)
	{
		try
		{
			this.index = index;
			this.mode = mode;
			this.model = model;
			if(this.model != null)
				addListener(this.model);
			
			parameters[0] = new TraceData(DelayNodeKind.Elevation, this.model, this, index);
			parameters[1] = new TraceData(DelayNodeKind.Velocity, this.model, this, index);
			parameters[2] = new TraceData(DelayNodeKind.DelayTime, this.model, this, index);
			parameters[3] = new TraceData(DelayNodeKind.Thickness, this.model, this, index);
			
			initParameterTypes();
			
			int shotCount = model.getShotCount();
			int receiverCount = model.getReceiverCount();
			
			firstValues = new double[shotCount];
			secondValues = new double[receiverCount];
			
			firstBuffer = new double[shotCount];
			secondBuffer = new double[receiverCount];
			
			shotFlags = new boolean[shotCount];
			
			receiverFlags = new boolean[receiverCount];
			
			shotSideFlags = new boolean[shotCount];
			
			receiverSideFlags = new boolean[receiverCount];
			
			refractingFlags = new boolean[shotCount];
			upholeFlags = new boolean[receiverCount];
			
			for(int i = 0; i < shotCount; i++)
			{
				shotFlags[i] = true;
				
				if(this.mode == ModelType.Base)
					shotSideFlags[i] = false;
				else
					shotSideFlags[i] = true;
				if(this.mode == ModelType.Refracting)
					refractingFlags[i] = true;
				else
					refractingFlags[i] = false;
			}

			for(int i = 0; i < receiverCount; i++)
			{
				receiverFlags[i] = true;
				if(this.mode == ModelType.Base)
					receiverSideFlags[i] = false;
				else
					receiverSideFlags[i] = true;
				if(this.mode == ModelType.Refracting)
					upholeFlags[i] = true;
				else
					upholeFlags[i] = false;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Zeroes both value arrays and does nothing if either is null; flags and TraceData contents
	 * are left as they are.
	 */
	public void clearValues()
	{
		if(firstValues == null)
			return;
		if(secondValues == null)
			return;
		
		for(int i = 0; i < firstValues.length; i++)
			firstValues[i] = 0;
		for(int i = 0; i < secondValues.length; i++)
			secondValues[i] = 0;
	}
	
	public double getFirstValue(int shot)
	{
		return firstValues[shot];
	}
	
	public void setFirstValue(int shot, double value)
	{
		firstValues[shot] = value;
	}
	
	public double getSecondValue(int receiver)
	{
		return secondValues[receiver];
	}
	
	public void setSecondValue(int receiver, double value)
	{
		secondValues[receiver] = value;
	}
	
	/**
	 * The shot argument selects the per-shot array when true and the per-receiver array when
	 * false; a null Boolean throws NullPointerException on unboxing. These flags guard delay time.
	 */
	public Boolean getFlag(int id, Boolean shot) throws Exception
	{
		if(shot)
			return getRefractingFlag(id);
		else
			return getUpholeFlag(id);
	}
	public void setFlag(int id, Boolean shot, Boolean value) throws Exception
	{
		if(shot)
			setRefractingFlag(id, value);
		else
			setUpholeFlag(id, value);
	}
	
	/**
	 * These flags guard elevation reads.
	 */
	public Boolean getSurveyFlag(int id, Boolean shot) throws Exception
	{
		if(shot)
			return getShotSideFlag(id);
		else
			return getReceiverSideFlag(id);
	}
	public void setSurveyFlag(int id, Boolean shot, Boolean value) throws Exception
	{
		if(shot)
			setShotSideFlag(id, value);
		else
			setReceiverSideFlag(id, value);
	}

	/**
	 * These flags guard velocity reads.
	 */
	public Boolean getFixedFlag(int id, Boolean shot) throws Exception
	{
		if(shot)
			return getShotFlag(id);
		else
			return getReceiverFlag(id);
	}
	public void setFixedFlag(int id, Boolean shot, Boolean value) throws Exception
	{
		if(shot)
			setShotFlag(id, value);
		else
			setReceiverFlag(id, value);
	}

	public Boolean getRefractingFlag(int id)
	{
		return refractingFlags[id];
	}
	public void setRefractingFlag(int id, Boolean value)
	{
		refractingFlags[id] = value;
	}
	
	public Boolean getUpholeFlag(int id)
	{
		return upholeFlags[id];
	}
	public void setUpholeFlag(int id, Boolean value)
	{
		upholeFlags[id] = value;
	}
	
	public Boolean getShotFlag(int id)
	{
		return shotFlags[id];
	}
	public void setShotFlag(int id, Boolean value)
	{
		shotFlags[id] = value;
	}
	
	public Boolean getReceiverFlag(int id)
	{
		return receiverFlags[id];
	}
	public void setReceiverFlag(int id, Boolean value)
	{
		receiverFlags[id] = value;
	}
	
	public Boolean getShotSideFlag(int id)
	{
		return shotSideFlags[id];
	}
	public void setShotSideFlag(int id, Boolean value)
	{
		shotSideFlags[id] = value;
	}
	
	public Boolean getReceiverSideFlag(int id)
	{
		return receiverSideFlags[id];
	}
	public void setReceiverSideFlag(int id, Boolean value)
	{
		receiverSideFlags[id] = value;
	}

	/**
	 * Reads this shot or receiver's velocity from the layer at index + 1 in the DataSource, using
	 * the stored index rather than getPosition. It throws for Base mode and for the last layer,
	 * and the next layer's getVelocity also throws if its velocity flag for id is unset.
	 */
	public double getNextLayerValue(int id, Boolean shot) throws Exception
	{
		int count = model.getLayerCount();
		int nextIndex = index + 1;
		if(mode == ModelType.Base)
			throw new Exception(messages[14]);
		if(nextIndex >= count)
			throw new Exception(messages[0]);
		LayerModel nextLayer = model.getLayer(nextIndex);
		double velocity = nextLayer.getVelocity(id, shot);
		return velocity;
	}
	
	/**
	 * Depth of this layer below the surface at that point, for example surface 120.0 and layer
	 * 95.5 give 24.5. It throws if the elevation flag is unset.
	 */
	public double getDelta(int id, Boolean shot) throws Exception
	{
		double elevation = getElevation(id, shot);
		double surfaceElevation = model.getSurfaceElevation(id, shot);
		double delta = surfaceElevation - elevation;
		return delta;
	}
	
	/**
	 * Uses the current position from indexOf, not the stored index. Position 0, or -1 when the
	 * layer is not found, falls back to the surface elevation.
	 */
	public double getPreviousLayerElevation(int id, Boolean shot) throws Exception
	{
		int position = getPosition();
		int index = position - 1;
		double elevation;
		if(index < 0)
			elevation = model.getSurfaceElevation(id, shot);
		else
		{
			LayerModel layer = model.getLayer(index);
			elevation = layer.getElevation(id, shot);
		}
		return elevation;
	}
	
	public double getElevation(int id, Boolean shot) throws Exception
	{
		Boolean flag = getSurveyFlag(id, shot);
		
		if(!flag)
			throw new Exception(messages[3] + Integer.toString(id) + messages[2] + Boolean.toString(shot));
		
		if(shot)
			return parameters[0].readPrimaryValue(id);
		else
			return parameters[0].readSecondaryValue(id);
	}
	
	/**
	 * Same read as getElevation but without the flag check, so it returns whatever TraceData holds
	 * for entries that were never set.
	 */
	public double getElevationValue(int id, Boolean shot) throws Exception
	{
		if(shot)
			return parameters[0].readPrimaryValue(id);
		else
			return parameters[0].readSecondaryValue(id);
	}
	

	
	/**
	 * Setting the elevation flag after the write makes a following getElevation for the same id
	 * succeed.
	 */
	public void setElevation(int id, Boolean shot, double value) throws Exception
    {
		
		if(shot)
			parameters[0].writePrimaryValue(id, value);
		else
			parameters[0].writeSecondaryValue(id, value);
		setSurveyFlag(id, shot, true);
    }

	/**
	 * Guarded by the fixed flags (shotFlags/receiverFlags); setVelocity sets them.
	 */
	public double getVelocity(int id, Boolean shot) throws Exception
	{
		Boolean flag = getFixedFlag(id, shot);		
		if(!flag)
			throw new Exception(messages[6] + Integer.toString(id) + messages[9] + Boolean.toString(shot));
		
		if(shot)
			return parameters[1].readPrimaryValue(id);
		else
			return parameters[1].readSecondaryValue(id);
	}
	
    public void setVelocity(int id, Boolean shot, double value) throws Exception
    {
    	if(shot)
			parameters[1].writePrimaryValue(id, value);
		else
			parameters[1].writeSecondaryValue(id, value);
		
		setFixedFlag(id, shot, true);
    }
	
	/**
	 * Guarded by refractingFlags/upholeFlags; setDelayTime sets them.
	 */
	public double getDelayTime(int id, Boolean shot) throws Exception
	{
		Boolean flag = getFlag(id, shot);		
		if(!flag)
			throw new Exception(messages[12] + Integer.toString(id) + messages[2] + Boolean.toString(shot));
		
		if(shot)
			return parameters[2].readPrimaryValue(id);
		else
			return parameters[2].readSecondaryValue(id);
	}
	
    public void setDelayTime(int id, Boolean shot, double value) throws Exception
    {
    	if(shot)
			parameters[2].writePrimaryValue(id, value);
		else
			parameters[2].writeSecondaryValue(id, value);
		
		setFlag(id, shot, true);
    }
	
	
	/**
	 * Thickness has no flag array, so reads and writes go straight to parameters[3] with no check.
	 */
	public double getThickness(int id, Boolean shot) throws Exception
	{
		TraceData data = parameters[3];
		if(shot)
			return data.readPrimaryValue(id);
		else
			return data.readSecondaryValue(id);
	}
	
    public void setThickness(int id, Boolean shot, double value) throws Exception
    {
    	TraceData data = parameters[3];
    	if(shot)
			data.writePrimaryValue(id, value);
		else
			data.writeSecondaryValue(id, value);
    }
	
	public DataSource getModel()
	{
		return model;
	}
	
	/**
	 * Base is never locked, while Free and UpholeSurvey always report locked; only other modes
	 * return the stored field.
	 */
	public Boolean getLocked()
	{
		if(mode == ModelType.Base)
			return false;
		
		if(mode == ModelType.Free || mode == ModelType.UpholeSurvey)
			return true;
		
		return locked;
	}
	
	/**
	 * Base, Free and UpholeSurvey all report unlocked; other modes return the stored field.
	 */
	public Boolean getUnlocked()
	{
		if(mode == ModelType.Base)
			return true;

		if(mode == ModelType.Free || mode == ModelType.UpholeSurvey)
			return true;
		
		return unlocked;
	}
	
	/**
	 * Ignored in Base, Free and UpholeSurvey, so those modes send no notification; otherwise the
	 * complement is updated and listeners are told.
	 */
	public void setLocked(Boolean value)
	{
		if(mode == ModelType.Base)
			return;
		
		if(mode == ModelType.Free || mode == ModelType.UpholeSurvey)
			return;
		
		locked = value;
		unlocked = !locked;
		notifyListeners(messages[4]);
	}

	public void setUnlocked(Boolean value)
	{
		if(mode == ModelType.Base)
			return;

		if(mode == ModelType.Free || mode == ModelType.UpholeSurvey)
			return;
		
		unlocked = value;
		locked = !unlocked;
		
		notifyListeners(messages[4]);
	}

	/**
	 * Base lists, defaults and enables only Velocity. Free and UpholeSurvey list elevation,
	 * velocity and thickness but enable only elevation and velocity. Refracting lists all four and
	 * enables all but thickness. If mode matches none of these branches, the arrays keep their
	 * previous contents, which are null on the first call.
	 */
	void initParameterTypes()
	{
		try
		{
			if(mode == ModelType.Base)
			{
				parameterTypes = new DelayNodeKind[1];
				defaultTypes = new DelayNodeKind[1];
				parameterTypes[0] = DelayNodeKind.Velocity;
				defaultTypes[0] = DelayNodeKind.Velocity;
				
				enabledTypes = new DelayNodeKind[1];
				enabledTypes[0] = DelayNodeKind.Velocity;
			}
			
			if(mode == ModelType.Free || mode == ModelType.UpholeSurvey)
			{
				parameterTypes = new DelayNodeKind[3];
				parameterTypes[0] = DelayNodeKind.Elevation;
				parameterTypes[1] = DelayNodeKind.Velocity;
				parameterTypes[2] = DelayNodeKind.Thickness;
				
				enabledTypes = new DelayNodeKind[2];
				enabledTypes[0] = DelayNodeKind.Elevation;
				enabledTypes[1] = DelayNodeKind.Velocity;
				
				defaultTypes = new DelayNodeKind[3];
				defaultTypes[0] = DelayNodeKind.Elevation;
				defaultTypes[1] = DelayNodeKind.Velocity;
				defaultTypes[2] = DelayNodeKind.Thickness;
			}
			
			if(mode == ModelType.Refracting)
			{
				parameterTypes = new DelayNodeKind[4];
				parameterTypes[0] = DelayNodeKind.Elevation;
				parameterTypes[1] = DelayNodeKind.Velocity;
				parameterTypes[2] = DelayNodeKind.DelayTime;
				parameterTypes[3] = DelayNodeKind.Thickness;
				
				enabledTypes = new DelayNodeKind[3];
				enabledTypes[0] = DelayNodeKind.Elevation;
				enabledTypes[1] = DelayNodeKind.Velocity;
				enabledTypes[2] = DelayNodeKind.DelayTime;
				
				defaultTypes = new DelayNodeKind[4];
				defaultTypes[0] = DelayNodeKind.Elevation;
				defaultTypes[1] = DelayNodeKind.Velocity;
				defaultTypes[2] = DelayNodeKind.DelayTime;
				defaultTypes[3] = DelayNodeKind.Thickness;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public DelayNodeKind[] getParameterTypes()
	{
		return parameterTypes;
	}
	
	public DelayNodeKind[] getEnabledTypes()
	{
		return enabledTypes;
	}
	
	/**
	 * Maps a kind to its fixed slot and returns null for any kind not tested, including null.
	 */
	public TraceData getParameter(DelayNodeKind type)
	{
		try
		{
			if(type == DelayNodeKind.Elevation)
				return parameters[0];
			
			if(type == DelayNodeKind.Velocity)
				return parameters[1];
			
			if(type == DelayNodeKind.DelayTime)
				return parameters[2];
			
			if(type == DelayNodeKind.Thickness)
				return parameters[3];
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	/**
	 * An exception thrown by one listener is logged, and the listeners after it are not called.
	 */
	public void notifyListeners(String message)
	{
		try
		{
			for(int i = 0; i < listeners.size(); i++)
				listeners.get(i).onModelChanged(this, message);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The constructors call this, and since it is final a subclass cannot change it.
	 */
	public final void addListener(DelayModelListener listener)
	{
		listeners.add(listener);
	}
	public void removeListener(DelayModelListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Free and Base need every enabled parameter flagged. Refracting needs at least two of delay
	 * time, elevation and velocity: with only delay time flagged the first test gives false, and
	 * with delay time and velocity the second gives true. UpholeSurvey is overridden at the end
	 * with elevation and velocity both required. With no parameter flagged the result stays false.
	 */
	public Boolean isComplete()
	{
		int typeCount = enabledTypes.length;
		
		Boolean complete = false;
		
		if(mode == ModelType.Free || mode == ModelType.UpholeSurvey || mode == ModelType.Base)
		{
			complete = true;
			for(int i = 0; i < typeCount; i++)
			{
				DelayNodeKind type = enabledTypes[i];
				TraceData data = getParameter(type);
				Boolean flag = data.isFlagged();
				if(!flag)
					complete = false;
			}
		}
		
		if(mode == ModelType.Refracting)
		{
			TraceData dt = getParameter(DelayNodeKind.DelayTime);
			TraceData z = getParameter(DelayNodeKind.Elevation);
			TraceData v = getParameter(DelayNodeKind.Velocity);
			
			if(dt.isFlagged())
				complete = z.isFlagged() || v.isFlagged();
			
			if(v.isFlagged())
				complete = z.isFlagged() || dt.isFlagged();
			
			if(z.isFlagged())
				complete = v.isFlagged() || dt.isFlagged();
		}
		
		if(mode == ModelType.UpholeSurvey)
		{
			TraceData z = getParameter(DelayNodeKind.Elevation);
			TraceData v = getParameter(DelayNodeKind.Velocity);
			complete = z.isFlagged() && v.isFlagged();
		}
		return complete;
	}
	
	/**
	 * -1 when there is no DataSource; otherwise whatever indexOf returns for this layer.
	 */
	public int getPosition()
	{
		int position = -1;
		if(model != null)
			position = model.indexOf(this);
		return position;
	}
	
	public String getLabel()
	{
		int position = -1;
		if(model != null)
			position = model.indexOf(this);
		// Positions are zero-based, so the first layer gets label 1, and a layer with no
		// DataSource gets 0.
		int label = position + 1;
		String ls = Integer.toString(label);
		String title = messages[5] + ls;
		return title;
	}
	
	@Override
	public String toString()
	{
		// Layers from the two-argument constructor get a prefix and the label; indexed layers get
		// the label, a separator and the mode name.
		if(index == -1)
			return messages[7] + getLabel();	
		return getLabel() + messages[11] + mode.toString();
	}
	
	public ModelType getMode()
	{
		return mode;
	}
	
	/**
	 * Only the type arrays are rebuilt; the flag arrays keep the values they got at construction.
	 */
	public void setMode(ModelType mode)
	{
		this.mode = mode;
		initParameterTypes();
		notifyListeners(messages[1]);
	}
	
	// Sums the vertical travel time through the sampled uphole velocity profile down to this layer;
	// returns -99999 when a profile velocity exceeds the given velocity
	double computeTime(int r, boolean receiver, double velocity) throws Exception
	{
		double result = 0.0d;
		boolean clipped = false;
		
		try
		{
			// Only valid for UpholeSurvey layers that have uphole data attached.
			if(mode != ModelType.UpholeSurvey)
				throw new Exception(messages[10]);
			
			if(upholeData == null)
				throw new Exception(messages[13]);
			
			// The receiver argument is passed on as the shot selector, both to the DataSource
			// lookups and to getElevation.
			double surface = model.getSurfaceElevation(r, receiver);
			double sz = model.getShotValue(r, receiver);
			double rz = model.getReceiverValue(r, receiver);
			double max = upholeData.getMaxDepth();
			
			double step = 0.5d;
			
			// The profile is resampled at the 0.5 step down to its maximum depth whenever the
			// sampled depth differs from that maximum.
			if((upholeData.getSampledDepth() != max) || (upholeData.getSampledDepth() < max))
				upholeData.resample(step, max);
			
			if(upholeData.isInvalid())
				throw new Exception(messages[8]);
			
			double dtUphole = upholeData.getUpholeDepth(sz, rz);
			
			double depth = getElevation(r, receiver);
			
			// Ten samples beyond max / step; for example max 30 gives 70 samples with offsets 0.0,
			// 0.5, ... 34.5. The buffers are reused while the sample count stays the same.
			int samples = (int)(max / step) + 10;
			if(offsets == null || depths == null || offsets.length != samples)
			{
				offsets = new float[samples];
				depths = new float[samples];
				
				float z = 0.0f;
				
				for(int i = 0; i < samples; i++)
				{
					offsets[i] = z;
					z = (float) (z + step);
				}
			}
			
			// After this call depths holds the profile velocity at each offset, which the loop
			// compares against velocity.
			upholeData.fillVelocities(sz, rz, surface, offsets, depths);
			
			double sliceSize = step;
			int index = 0;
			double total = 0.0d;
			float lastVelocity = 0.0f;
			float v2 = 0.0f;
			
			// Each slice uses the previous sample's velocity. Once any velocity exceeds the given
			// one, clipped stays true and no more time is added. The loop stops when surface minus
			// total depth falls below this layer's elevation. Example: v 500, velocity 1000, dz
			// 0.5 gives asin(0.5) = 30 degrees, cos 0.866, so 1000 * 0.5 / 500 * 0.866 = 0.866.
			for(index = 0; index < samples - 1; index++)
			{
				double dz = sliceSize;
				v2 = depths[index];
				if(index > 0)
					lastVelocity = depths[index - 1];
				else
					lastVelocity = v2;
				
				if(lastVelocity > velocity)
					clipped = true;
				
				total += sliceSize;
				
				double ze = surface - total;
				if(!(ze >= depth))
					break;
				
				if(!clipped)
				{
					double theta = Math.asin(lastVelocity/velocity);
					double deltaT = 1000.0d * dz/lastVelocity * Math.cos(theta);
					result = result + deltaT;
				}
			}
			
			if(!clipped )
			{
				// If the loop stopped at the first slice, nothing was added, so result is returned
				// as 0.
				if(index < 1)
					return result;
				
				// Whatever of the uphole depth lies below the summed slices is added at the last
				// slice's velocity, but only if that velocity is below the given one.
				double remaining = dtUphole - total;
				
				lastVelocity = depths[index - 1];
				v2 = depths[index];
				
				if(remaining > 0.0d && lastVelocity < velocity)
				{
					double deltaT = 1000.0d * remaining/lastVelocity * Math.cos(Math.asin(lastVelocity/velocity));
					result = result + deltaT;
				}
			}
			else
			{
				lastVelocity = depths[0];
				v2 = depths[index];
				
				if(lastVelocity <= velocity)
				{
					double thickness = dtUphole;
					double deltaT = 1000.0d * thickness/lastVelocity * Math.cos(Math.asin(lastVelocity/velocity));
					result = result + deltaT;
				}
			}
		}
		catch(Exception ex)
		{
			// The exception is logged and then rethrown, so callers still see the failure.
			ExceptionMonitor.add(ex);
			throw ex;
		}

		if(clipped)
			return -99999.0d;
		return result;	
	}
	
	public void setUpholeData(UpholeVelocityModel data)
	{
		upholeData = data;
	}
	
	public UpholeVelocityModel getUpholeData()
	{
		return upholeData;
	}

	/**
	 * Text table used by exceptions, labels and listener notifications through fixed indexes; it
	 * is assigned once by the static initializer.
	 */
	private static final String messages[];
	
	// Decodes the message table from length-prefixed XOR-encoded chunks
	static 
	{
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '1';
		int position = -1;
		int key = 111;
		boolean lastPart = false;
		
		while(true)
		{
			if(dataLength == 0) break;
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 50;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			if(position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			
			if(lastPart)
				break;
			
			data = "";
			dataLength = data.length();
			chunkLength = '\u0013';
			position = -1;
			key = 84;
			lastPart = true;
		}
		messages = decoded;
	}
	
	/**
	 * Scratch buffers for computeTime, allocated on first use and shared by later calls on the
	 * same instance; offsets holds 0, step, 2*step and so on.
	 */
	float[] offsets = null;
	float[] depths = null;
}
