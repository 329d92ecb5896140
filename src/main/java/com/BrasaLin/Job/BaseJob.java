/*
 * BaseJob is the abstract base for jobs. Subclasses supply getTitle, execute and cleanup, and can
 * read the stop flag and the parameters. The base measures elapsed time from construction or the
 * last restartTimer call. It keeps a newest-first log that holds at most 500 entries, and a slot
 * array whose reads never return null.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Strings;

import javax.swing.DefaultListModel;

public abstract class BaseJob
{
	/**
	 * Set when the job is constructed and reset by restartTimer; getElapsedSeconds and addLog both
	 * measure from it.
	 */
	protected long startMillis=System.currentTimeMillis();
	protected boolean stopRequested=false;
	protected ParameterTree parameters=new ParameterTree();
	protected String statusText=null;
	protected double progress=0;
	protected DefaultListModel<String> logModel=new DefaultListModel<String>();
	protected Object userData;
	protected String[] slots=new String[5];

	   
	public void restartTimer()
	{
		startMillis=System.currentTimeMillis();
	}
		
	public long getElapsedSeconds()
	{
		long elapsed = System.currentTimeMillis()-startMillis;
		// Integer division truncates, so 2999 ms reports 2 seconds.
		return elapsed/1000;
	}
		
	public abstract String getTitle();
		
	public synchronized double getProgress()
	{
		return progress;
	}
		
	public DefaultListModel<String> getLogModel()
	{
		return logModel;
	}
	
	private static final String logSeparator;
	public void addLog(String m)
	{
		try
		{
			if(m==null)return;
			if(m.length()<1)return;
			int et=(int)getElapsedSeconds();
			String et2=Tools_Strings.runTimeMessage(et);
			// Inserting at index 0 keeps the newest entry first, prefixed by the formatted elapsed
			// time.
			logModel.add(0,et2+logSeparator+m);
			// Removing from the end drops the oldest entries first.
			while(logModel.size()>500)
			{
				logModel.remove(logModel.size()-1);
			}
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Returns a single space for a negative, too large or unset index. For example, index 5 with
	 * five slots gives " ".
	 */
	public synchronized String getSlot(int n)
	{
		try
	    {
			if(n<0)return " ";
			if(n>=slots.length)return " ";
			String v=slots[n];
			if(v==null)return " ";
			return v;
		}
		catch(Exception ex)
	    {
			return " ";
		}
	}
		
	public abstract void execute() throws Exception;
	
	public abstract void cleanup();
	
	public void setStatusText(String t)
	{
		statusText=t;
	}    

	public String getStatusText()
	{
		return statusText;
	}    

	public boolean isStopRequested()
	{
		return stopRequested;
	}

	public void setStopRequested(boolean b)
	{
		stopRequested=b;
	}

	public ParameterTree getParameters()
	{
		return parameters;
	}
	
	public void setParameters(ParameterTree p)
	{
		parameters=p;
	}

	public Object getUserData()
	{
		return userData;
	}

	public void setUserData(Object o)
	{
		userData=o;
	}
	
	// Decodes the XOR-masked log separator
	static 
	{
		char[] ca="".toCharArray();
		int N=ca.length;
		for(int i=0;i<N;i++)
		{
			int c;
			switch(i%7)
			{
			case 0:		c=99; 	break;
			case 1:		c=51; 	break;
			case 2:		c=124; 	break;
			case 3:		c=81; 	break;
			case 4:		c=123; 	break;
			case 5:		c=116; 	break;
			default:	c=29; 	break;
			}
			ca[i]^=(44 ^ c);
		}
		logSeparator=new String(ca).intern();
	}
}
