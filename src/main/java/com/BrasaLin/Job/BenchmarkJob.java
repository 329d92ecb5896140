package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

public class BenchmarkJob extends BaseJob
{

	public static void exportRecord(BenchmarkJob job)
	{
		try
		{
			String tmpDir=JobManager.getInstance().createUniqueSubdirectory();
			String file=tmpDir+File.separator+keys[0];
			JobRecord jr = new JobRecord();
			JobRecord.save(file, jr);
			job.getParameters().string_put(keys[4],file);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public BenchmarkJob()
	{
	
	}
	
	@Override
	public ParameterTree getParameters()
	{
		try
		{
			parameters.int_put(keys[5], 2000);
			parameters.int_put(keys[6], 1000000);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return parameters;
	}
	
	@Override
	public String getTitle()
	{
		return keys[3];
	}

	@Override
	public void execute() throws Exception
	{
		int i1=parameters.int_get(keys[1], 2000);
		int i2=parameters.int_get(keys[2], 1000000);
		double sum=0,sum2=0;
		for(int i=1;i<=i1;i++)
		{
			if(stopRequested)return;
			for(int j=1;j<i2;j++)
			{
				double v=Math.log(1.0+i+j);
				double v2=Math.log10(1.0+i+j);
				sum+=v;
				sum2+=v2;
				while(sum>10000000000.0)
					sum/=10.0;
				while(sum2>10000000000.0)
					sum2/=10.0;
			}
		}
	}

	@Override
	public void cleanup()
	{

	}
	
	private static final String[] keys;
	
	
	static
	{
		String[] decoded=new String[7];
		int count=decodeKeys("", '\b', 95, decoded, 0);
		decodeKeys("", '\u0005', 6, decoded, count);
		keys=decoded;
	}

	// Decodes a run of length-prefixed, XOR-masked strings into out, starting at index count.
	// Returns the index after the last decoded string.
	private static int decodeKeys(String data, char firstLength, int mask, String[] out, int count)
	{
		int len=data.length();
		char chunkLen=firstLength;
		int offset=-1;
		for(;;)
		{
			if(len == 0) break;
			offset++;
			char[] ca=data.substring(offset, offset+chunkLen).toCharArray();
			for(int ii=0;ii<ca.length;ii++)
			{
				int key;
				switch(ii%7)
				{
				case 0:		key=103;
							break;
				case 1:		key=17;
							break;
				case 2:		key=108;
							break;
				case 3:		key=52;
							break;
				case 4:		key=97;
							break;
				case 5:		key=81;
							break;
				default:	key=43;
							break;
				}
				ca[ii]^=(mask ^ key);
			}
			out[count++]=new String(ca).intern();
			offset+=chunkLen;
			if(offset>=len)return count;
			chunkLen=data.charAt(offset);
		}
		return count;
	}
}
