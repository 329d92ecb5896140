package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Serializable record of a job.
 *
 * <p>
 * A JobRecord holds a job id, a label, a status, start, end, last modified
 * and last run times, a complete flag, a score, a message, an optional
 * {@link Exception} and a list of {@link Sample} instances. The record can be
 * written to a file and read back later.
 * </p>
 *
 * <p>
 * Typical usage: create a JobRecord, populate timestamps and status, add
 * samples via {@link #addSample(long, long)}, set an exception on failure, and then
 * call {@link #save(String, JobRecord)} to persist the record. Use {@link #load(String)}
 * to re-create a JobRecord from the saved data.
 * </p>
 */
public class JobRecord 
{
	static int fileMagic=62321;
	JobState status=JobState.Created;
	String label;
	Date startTime;	
	Date endTime;
	Date lastModified;
	Date lastRun;
	boolean complete=false;
	Exception error;
	String message;
	ArrayList<Sample> samples;
	double score;	
	String jobId;
	
	
	// ============================================================================================================ //
	//
	//   NAME:  JobRecord()
	//
	//   INPUT:  none
	//
	//   OUTPUT: none
	// 
	//   NOTES:  JobRecord constructor.
	//
	// ============================================================================================================ //
	public JobRecord()
	{
		score=0.0;
		jobId="";
		label="";
		error=null;
		message="";
		samples=new ArrayList<Sample>();
		startTime=new Date();
		endTime=new Date();	
		lastModified=new Date();
		lastRun=new Date();
		endTime.setTime(0);
		endTime.setTime(0);
		lastModified.setTime(0);
		lastRun.setTime(0);
		UUID g = UUID.randomUUID();
		jobId=g.toString();
		if(RefractionContext.getCounter()==0)
		{
			setPool(new RefractionContext[3]);
		}	
	}
	
	
	// ============================================================================================================ //
	//
	//   NAME:  toString()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a fixed decoded string.
	// 
	//   NOTES:  Returns a fixed decoded string.
	//
	// ============================================================================================================ //
	@Override
	public String toString()
	{
		return strings[2];
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  getLabel()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a string which is a job label.
	// 
	//   NOTES:  Returns a string which is a job label.
	//
	// ============================================================================================================ //
	public String getLabel()
	{
		return label;
	}

	
	
	// ============================================================================================================ //
	//
	//   NAME:  setLabel(String label)
	//
	//   INPUT:   1) The first parameter is a string which is a job label.
	//
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  Sets job label.
	//
	// ============================================================================================================ //
	public void setLabel(String label)
	{
		this.label=label;
	}
	
		
	
	// ============================================================================================================ //
	//
	//   NAME:  getStatus()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a JobState object which is a job state.
	// 
	//   NOTES:  Returns a job state.
	//
	// ============================================================================================================ //
	public JobState getStatus()
	{
		return status;
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  setStatus(JobState status)
	//
	//   INPUT:   1) The first parameter is a JobState object which is a job state.
	//
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  Sets job state.
	//
	// ============================================================================================================ //
	public void setStatus(JobState status)
	{
		this.status=status;
	}

	
	
	// ============================================================================================================ //
	//
	//   NAME:  getError()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns an Exception object which is a job error.
	// 
	//   NOTES:  Returns a job error.
	//
	// ============================================================================================================ //
	public Exception getError()
	{
		return error;
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  setError(Exception error)
	//
	//   INPUT:   1) The first parameter is an Exception object which is a job error.
	//
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  Sets job error.
	//
	// ============================================================================================================ //
	public void setError(Exception error)
	{
		this.error=error;
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  getMessage()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a string which is a job message.
	// 
	//   NOTES:  Returns a job message.
	//
	// ============================================================================================================ //
	private static RefractionContext[] pool;
	public String getMessage()
	{
		return message;
	}	
	public static void setPool(RefractionContext[] refractionContextPool) {
		    pool = refractionContextPool;
	}
	public static RefractionContext[] getPool() {
		    return pool;
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  getSamples()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns an array list which is a job sample.
	// 
	//   NOTES:  Returns a job sample.
	//
	// ============================================================================================================ //
	public ArrayList<Sample> getSamples()
	{
		return samples;
	}
	
	
	// ============================================================================================================ //
	//
	//   NAME:  getStartTime()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a date object which is a job start time.
	// 
	//   NOTES:  Returns a job start time.
	//
	// ============================================================================================================ //
	public Date getStartTime()
	{
		return startTime;
	}
	
	
	// ============================================================================================================ //
	//
	//   NAME:  getEndTime()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a date object which is a job end time.
	// 
	//   NOTES:  Returns a job end time.
	//
	// ============================================================================================================ //
	public Date getEndTime()
	{
		return endTime;
	}


	// ============================================================================================================ //
	//
	//   NAME:  setEndTime(Date endTime)
	//
	//   INPUT:   1) The first parameter is a Date object which is a job end time.
	//
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  Sets job end time.
	//
	// ============================================================================================================ //
	public void setEndTime(Date endTime)
	{
		this.endTime=endTime;
	}

	
	
	// ============================================================================================================ //
	//
	//   NAME:  getLastModified()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a Date object which is a job last modified time.
	// 
	//   NOTES:  Returns a job last modified time.
	//
	// ============================================================================================================ //	
	public Date getLastModified()
	{
		return lastModified;
	}


	
	// ============================================================================================================ //
	//
	//   NAME:  setLastModified(Date lastModified)
	//
	//   INPUT:   1) The first parameter is a Date object which is a job last modified time.
	//
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  Sets job last modified time.
	//
	// ============================================================================================================ //
	public void setLastModified(Date lastModified)
	{
		this.lastModified=lastModified;
	}

	
	
	// ============================================================================================================ //
	//
	//   NAME:  getLastRun()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a Date object which is a job last run time.
	// 
	//   NOTES:  Returns a job last run time.
	//
	// ============================================================================================================ //	
	public Date getLastRun()
	{
		return lastRun;
	}

	
	
	// ============================================================================================================ //
	//
	//   NAME:  setScoreAndTime(double score, Date lastRun)
	//
	//   INPUT:
	// 
	//      1) The first parameter is a double representing the score.
	//      2) The second parameter is a Date object representing the run time.
	//     
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  Public method to update the score and lastRun time of a job.
	//
	// ============================================================================================================ //
	public void setScoreAndTime(double score, Date lastRun)
	{
		this.score=score;
		this.lastRun=lastRun;
	}

	
	// ============================================================================================================ //
	//
	//   NAME:  getScore()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method returns a double which is a job score.
	// 
	//   NOTES:  Returns a job score.
	//
	// ============================================================================================================ //	
	public double getScore()
	{
		return score;
	}

	
	// ============================================================================================================ //
	//
	//   NAME:  save(String path, JobRecord job)
	//
	//   INPUT:  1) The first parameter is a string which is a file path.
	//           2) The second parameter is the JobRecord to be saved.
	//
	//   OUTPUT: The method throws an Exception object if it is not possible to save into the file.
	// 
	//   NOTES:   Saves the record to the specified filename/path by writing a temporary file first and then
	//        copying it over the target. If the target file exists it will be replaced.
	//
	// ============================================================================================================ //
	public static void save(String path, JobRecord job) throws Exception
	{
	    FileOutputStream fileOutputStream=null;
	    try
	    {
	        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
	        dataOutputStream.writeInt(fileMagic);
	        dataOutputStream.writeUTF(job.getJobId());
	        dataOutputStream.writeUTF(job.getLabel());
	        dataOutputStream.writeUTF(job.getStatus().toString());
	        dataOutputStream.writeLong(job.getStartTime().getTime());
	        dataOutputStream.writeLong(job.getEndTime().getTime());
	        dataOutputStream.writeLong(job.getLastModified().getTime());
	        dataOutputStream.writeLong(job.getLastRun().getTime());
	        dataOutputStream.writeBoolean(job.isComplete());
	        dataOutputStream.writeDouble(job.getScore());
	        dataOutputStream.writeUTF(job.getMessage());
	        int c=job.getSamples().size();
	        dataOutputStream.writeInt(c);
	        for(int i=0;i<c;i++)
	        {
	        	Sample s=job.getSamples().get(i);
                dataOutputStream.writeLong(s.time);
                dataOutputStream.writeLong(s.value);
            }

	        boolean exception= job.error != null;
	        dataOutputStream.writeBoolean(exception);
	        if (exception)
	        {
	            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
	            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream2);
	            objectOutputStream.writeObject(job.error);
	            objectOutputStream.close();
	            byte[] sData2 = byteArrayOutputStream2.toByteArray();
	            int len2 = sData2.length;
	            dataOutputStream.writeInt(len2);
	            dataOutputStream.write(sData2);
	        }
	        dataOutputStream.writeInt(fileMagic);
	        dataOutputStream.close();
	        byte[] sData = byteArrayOutputStream.toByteArray();
	        
	        String tf = path + strings[1];
	        
	        File tempFile = new File(tf);
	        int counter=1; 
	        while(tempFile.exists())
	        {
	             String s = Integer.toString(counter);
	        	 tf=path+strings[0]+s;
	        	 tempFile = new File(tf);
	        	 counter++;
            }

	        fileOutputStream = new FileOutputStream(tf);
	        fileOutputStream.write(sData, 0, sData.length);
	        fileOutputStream.close();
	        fileOutputStream=null;
	        
	        Path src= Paths.get(tf);
	        Path dst=Paths.get(path);
	        
	        // Copy the temporary file over the destination, replacing it
	        CopyOption[] options=new CopyOption[] 
	        		   {
	        	  	  	StandardCopyOption.REPLACE_EXISTING,
	        				StandardCopyOption.COPY_ATTRIBUTES
	        			};
	        Files.copy(src, dst, options);
	        // Delete temporary file
	        tempFile.delete();
	    }
	    catch(Exception iex)
	    {
	        if(fileOutputStream!=null)fileOutputStream.close();
	        ExceptionMonitor.add(iex);
	        throw iex;
	    }
	}
	
	
	
	static HashMap<String,String> internPool =new HashMap<String,String>();;
	
	
	// ============================================================================================================ //
	//
	//   NAME:  ignore()
	//
	//   INPUT:  none
	//
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  This method does nothing.
	//
	// ============================================================================================================ //
	public static void ignore(String clss, String m)
	{
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  internString(String stxt)
	//
	//   INPUT:  1) The first parameter is the string to be interned.
	// 
	//   OUTPUT: The method returns the shared instance of the string.
	// 
	//   NOTES:  Looks the string up in the intern pool and returns the pooled instance; if the string is not
	//           yet in the pool it is added and returned.
	//
	// ============================================================================================================ //
	public static String internString(String stxt)
	{
		String rval=null;
		synchronized(internPool)
		{
			rval=internPool.get(stxt);
			if(rval==null)
			{
				internPool.put(stxt,stxt);
				rval=stxt;
			}
		}
		return rval;
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  load(String file)
	//
	//   INPUT:  1) The first parameter is a String representing the file path from which to load the record.
	// 
	//   OUTPUT: The method returns a JobRecord instance if the operation is successful. It returns null if
	//           the file is too short, cannot be read completely or its magic numbers do not match, and
	//           throws an Exception if it fails to read or deserialize the record.
	// 
	//   NOTES:  This method reads a JobRecord from a file at the specified path. It deserializes the data 
	//           stored in the file, including the job's ID, label, status, start and end times, last modified 
	//           and last run timestamps, sample data, and any error that may have occurred.
	//
	// ============================================================================================================ //
	public static JobRecord load(String path) throws Exception
	{
		JobRecord job = null;
		FileInputStream fileInputStream=null;
	    try
	    {
        	job=new JobRecord();
    		File file = new File(path) ;
    	    fileInputStream = new FileInputStream(path);
	        int len = (int)file.length();
	        if (len<48) return null;
	        byte[] sData = new byte[len];
	        int nRead=fileInputStream.read(sData, 0, len);
	        if(nRead!=len) return null;
	        fileInputStream.close();
	        fileInputStream=null;
	        
	        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sData);
	        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

	        int v=dataInputStream.readInt();
	        if(v!=fileMagic) return null;
	        
	        dataInputStream.reset();
	        dataInputStream.skipBytes(len-4);
	        
	        v=dataInputStream.readInt();
	        if(v!=fileMagic) return null;
	        
	        dataInputStream.reset();

	        
	        v=dataInputStream.readInt();
	        if(v!=fileMagic)throw new Exception(strings[3] +path);
	        
	        String s;
	        
	        s=dataInputStream.readUTF();

	        job.jobId=s;
	        
	        s=dataInputStream.readUTF();
	        job.label=s;
	        
	        s=dataInputStream.readUTF();
	        job.status=JobState.valueOf(s);
	        
	        long t1,t2,t3,t4;
	        t1=dataInputStream.readLong();
	        t2=dataInputStream.readLong();
	        t3=dataInputStream.readLong();
	        t4=dataInputStream.readLong();
	        job.startTime= new Date(t1);
	        job.endTime= new Date(t2);
	        job.lastModified=new Date(t3);
	        job.lastRun=new Date(t4);
	        job.complete=dataInputStream.readBoolean();
	        job.score=dataInputStream.readDouble();
	        job.message=dataInputStream.readUTF();
	        int c;
	        c=dataInputStream.readInt();
	        for(int i=0;i<c;i++)
	        {
            	t1=dataInputStream.readLong();
            	t2=dataInputStream.readLong();
            	Sample sample=new Sample(t1,t2);
        		job.samples.add(sample);
	        }
	        boolean exception;
	        exception=dataInputStream.readBoolean();
	        if (exception)
	        {
	            int len2 = dataInputStream.readInt();
	            byte[] sData2 = new byte[len2];
	            dataInputStream.read(sData2, 0, len2);
	            ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(sData2);
	            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream2);
	            job.error = (Exception)objectInputStream.readObject();
	        }
	        v=dataInputStream.readInt();
	        if(v!=fileMagic)
	        {
	        	return null;
	        }
    	    return job;
	    }
	    catch(Exception iex)
	    {
	        if(fileInputStream!=null)fileInputStream.close();
	        ExceptionMonitor.add(iex);
	    	throw iex;
	    }
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  setMessage(String message, Date creationTime)
	//
	//   INPUT:  1) The first parameter is a String representing the message to be set.
	//           2) The second parameter is a Date object representing the time when the message was created.
	// 
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  This method sets the job message. A LogEntry is created from the message and its time,
	//           but it is not kept.
	//
	// ============================================================================================================ //
	public void setMessage(String m, Date t)
	{
		LogEntry m2 = new LogEntry(m, t.getTime());
		message=m;
	}
	
	
	
	// ============================================================================================================ //
	//
	//   NAME:  addSample(long t, long v)
	//
	//   INPUT:  1) The first parameter is a long representing the time of the sample.
	//           2) The second parameter is a long representing the value of the sample.
	// 
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  This method adds a sample to the internal collection of samples. Each sample is represented 
	//           by a time and a corresponding value.
	//
	// ============================================================================================================ //
	public void addSample(long t, long v)
	{
		Sample s =new Sample(t,v);
		samples.add(s);
	}
	
	private static final String[] strings;
	
	
	// ============================================================================================================ //
	//
	//   NAME:  getJobId()
	//
	//   INPUT:  none
	// 
	//   OUTPUT: The method returns a String representing the unique job ID.
	// 
	//   NOTES:  This method returns the unique identifier (job ID) assigned to this instance of the job.
	//
	// ============================================================================================================ //
	public String getJobId()
	{
		return jobId;
	}

	// ============================================================================================================ //
	//
	//   NAME:  isComplete()
	//
	//   INPUT:  none
	// 
	//   OUTPUT: The method returns a boolean indicating whether the job has been marked as complete.
	// 
	//   NOTES:  This method checks whether the job is marked as complete.
	//
	// ============================================================================================================ //
	public boolean isComplete()
	{
		return complete;
	}

	// ============================================================================================================ //
	//
	//   NAME:  setComplete(boolean complete)
	//
	//   INPUT:  1) The first parameter is a boolean representing the completion status of the job.
	// 
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  This method sets the complete status of the job. It is used to mark the job as 
	//           finished or unfinished based on the input.
	//
	// ============================================================================================================ //
	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	// ============================================================================================================ //
	//
	//   NAME:  updateStatus(JobState status)
	//
	//   INPUT:  1) The first parameter is a JobState object representing the new status of the job.
	// 
	//   OUTPUT: The method does not return a value.
	// 
	//   NOTES:  This method updates the status of the job. The provided JobState parameter will replace 
	//           the current 'status' of the job.
	//
	// ============================================================================================================ //
	public void updateStatus(JobState status)
	{
		this.status = status;
	}
	
	static
	{
		String[] decoded=new String[4];
		setPool(new RefractionContext[4]);
		int count=decodeStrings("", '\u0004', 72, decoded, 0);
		decodeStrings("", '\b', 44, decoded, count);
		strings=decoded;
		fileMagic=62321;
		internPool=new HashMap<String, String>();		
	}

	// Decodes a run of length-prefixed, XOR-masked strings into out, starting at index count.
	// Returns the index after the last decoded string.
	private static int decodeStrings(String data, char firstLength, int mask, String[] out, int count)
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
				case 0:		key=52;
							break;
				case 1:		key=19;
							break;
				case 2:		key=126;
							break;
				case 3:		key=35;
							break;
				case 4:		key=83;
							break;
				case 5:		key=7;
							break;
				default:	key=36;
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
