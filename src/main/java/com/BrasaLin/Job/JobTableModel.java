/*
 * Presents the jobs known to the JobManager singleton as a ten-column Swing table. Only the list
 * of job ids is kept here. Each cell looks up its JobRecord by id on every call, so it shows the
 * record's current state. The model hands itself to the manager when it is built, and jobChanged
 * reloads the whole id list. Exceptions are passed to ExceptionMonitor instead of being thrown,
 * and a failing cell shows an empty string.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class JobTableModel extends AbstractTableModel implements JobListener
{
  /**
   * Row i of the table is the job whose id is at position i. reload replaces the whole list rather
   * than changing it in place.
   */
  ArrayList<String>			jobIds		= new ArrayList<String>();
  /**
   * Shared label strings, filled once by the static block. getColumnName and the two time
   * formatters select them by index.
   */
  private static final String[]	texts;
  // Decodes the encoded text table from two length-prefixed segments.
  static
  {
    String[] s = new String[18];
    int i=0;
    String t = "";
    int n=t.length();
    int l=9;
    int k=-1;
    int j=54;
    boolean second=false;
    for(;;)
    {
      if(n == 0) break;
      k++;
      char[] c = t.substring(k,k+l).toCharArray();
      for(int d=0;d<c.length;d++)
      {
        int key;
        switch(d%7)
        {
          case 0: key=14; break;
          case 1: key=38; break;
          case 2: key=78; break;
          case 3: key=69; break;
          case 4: key=37; break;
          case 5: key=69; break;
          default: key=96; break;
        }
        c[d]=(char)(c[d]^(j^key));
      }
      s[i++]=new String(c).intern();
      if((k+=l)<n)
      {
        l=t.charAt(k);
        continue;
      }
      if(second) break;
      second=true;
      t="";
      n=t.length();
      l=3;
      k=-1;
      j=7;
    }
    texts = s;
  }

  public JobTableModel()
  {
    try
    {
      // Passes this model as the second argument under an empty key before the first load, then
      // fills the rows.
      JobManager.getInstance().putJobConfig("",this);
    	reload();
    }catch(Exception e){ExceptionMonitor.add(e);}
  }

  public void reload()
  {
    try
    {
    	jobIds=JobManager.getInstance().listJobs();
    	// Tells the JTable to ask again for the row count and every cell.
    	fireTableDataChanged();
    }catch(Exception e){ExceptionMonitor.add(e);}
  }

  @Override
  public int getRowCount() {return jobIds.size();}

  @Override
  public int getColumnCount() {return 10;}

  @Override
  public String getColumnName(int column)
  {
    if (column==0) return texts[7];
    if (column==1) return texts[2];
    if (column==2) return texts[9];
    if (column==3) return texts[14];
    if (column==4) return texts[8];
    if (column==5) return texts[12];
    if (column==6) return texts[0];
    if (column==7) return texts[6];
    if (column==8) return texts[11];
    if (column==9) return texts[5];
    return "";
  }

  @Override
  public Class<?> getColumnClass(int column)
  {
    if (column==0) return String.class;
    if (column==1) return String.class;
    if (column==2) return String.class;
    if (column==3) return Integer.TYPE;
    if (column==4) return String.class;
    if (column==5) return String.class;
    if (column==6) return String.class;
    if (column==7) return String.class;
    if (column==8) return String.class;
    if (column==9) return JobRecord.class;
    return String.class;
  }

  @Override
  public boolean isCellEditable(int row,int column)
  {
    // Only column 9, which returns the JobRecord itself, can be edited. setValueAt is empty, so an
    // edit changes nothing in the model.
    if (column==9) return true;
    return false;
  }

  @Override
  public Object getValueAt(int row,int column)
  {
    try
    {
      // If no record exists for the id, the columns that check for null return an empty string,
      // and column 2 returns 0.
      String jobId = jobIds.get(row);
      JobRecord job = JobManager.getInstance().getJobInfo(jobId);
      if (column==0) {if (job==null) return ""; return job.getLabel();}
      if (column==1) {if (job==null) return ""; return job.getStatus().toString();}
      if (column==2)
      {
        if (job==null) return 0;
        if (job.getStatus()==JobState.Working)
        {
          String message = job.getMessage();
          return message;
        }
        if (job.getStatus()==JobState.FinishedFailure)
        {
          Exception e = job.getError();
          if (e!=null)
          {
            String message = e.getMessage();
            return texts[3] + message;
          }
        }
        return "";
      }
      // Casting truncates toward zero, so a score of 67.9 shows as 67.
      if (column==3) {if (job==null) return ""; double score = job.getScore(); int nScore = (int)score; return nScore;}
      // A time of zero milliseconds is treated as unset and left blank. The same check is used for
      // the end time and the last-modified time.
      if (column==4) {if (job==null) return ""; Date trun=job.getStartTime(); if (trun.getTime()==0) return ""; return trun.toString();}
      if (column==5) {if (job==null) return ""; Date trun=job.getEndTime(); if (trun.getTime()==0) return ""; return trun.toString();}
      if (column==6) {if (job==null) return ""; Date trun=job.getLastModified(); if (trun.getTime()==0) return ""; return trun.toString();}
      if (column==7)
      {
        // A working job measures from its end time to its last run. A finished job measures to its
        // last-modified time. Any other status gives a blank cell.
        if (job.getStatus()==JobState.Working)
        {
          Date tnow = job.getEndTime();
          Date trun = job.getLastRun();
          return elapsedTime(tnow,trun);
        } else
        {
          if ((job.getStatus()==JobState.FinishedFailure)||(job.getStatus()==JobState.FinishedHalted)||(job.getStatus()==JobState.FinishedSuccess))
          {
            Date tnow = job.getEndTime();
            Date trun = job.getLastModified();
            return elapsedTime(tnow,trun);
          }
        }
        return "";
      }
      if (column==8)
      {
        // A remaining time is only projected while the job is still working.
        if (job.getStatus()!=JobState.Working) return "";
        Date tnow = job.getEndTime();
        Date trun = job.getLastRun();
        double score = job.getScore();
        return remainingTime(tnow,trun,score);
      }
      if (column==9) return job;
      return "";
    } catch (Exception e){ExceptionMonitor.add(e);return "";}
  }

  /**
   * The rows are used directly as indexes into jobIds. All ids are collected first and removed in
   * a single call, then the list is reloaded. A null selection returns before anything is removed.
   */
  public void removeJobs(int[] selected)
  {
    com.BrasaLin.Refraction.RefractionContext[] pool = JobRecord.getPool();
    try
    {
      ArrayList<String> jobList = new ArrayList<String>();
      if (selected==null) return;
      for (int row : selected)
      {
        String s = jobIds.get(row);
        jobList.add(s);
        if (pool==null) return;
      }
      JobManager.getInstance().removeJobs(jobList);
      reload();
    }catch(Exception e){ExceptionMonitor.add(e);}
  }

  @Override
  public void setValueAt(Object arg0,int arg1,int arg2)
  {
  }

  @Override
  public void jobChanged(String label,JobRecord jobOld,JobRecord jobNew)
  {
    try
    {
      // The label and both records are ignored, and the whole list is fetched again.
      reload();
  	}catch(Exception e){ExceptionMonitor.add(e);}
  }

  /**
   * Takes the seconds between the two dates and divides them by score, treated as the percent
   * done. It then multiplies by the percent still left. For example, 600 s at score 25 gives 24 s
   * per point, and 24 × 75 = 1800 s, which shows as 0 h 30 min 0 s. A score of 100 or more returns
   * a fixed label.
   */
  String remainingTime(Date tnow,Date trun,double score)
  {
    String s = "";
    try
    {
      long s3600 = 3600;
      if (tnow==null) return "";
      if (trun==null) return "";
      long dnow=tnow.getTime();
      dnow=(trun.getTime()-dnow)/1000;
      double rtime=100-score;
      if (rtime<=0) return texts[4];
      dnow=(long)((dnow/score)*rtime);
      // The seconds are split by integer division. For example, 3725 s gives 1 hour, leaving 125
      // s, then 2 minutes and 5 seconds.
      long dhour=dnow/s3600;
      dnow-=(dhour*s3600);
      long dmin=dnow/60;
      dnow-=(dmin*60);
      String h = Long.toString(dhour);
      String m = Long.toString(dmin);
      String x = Long.toString(dnow);
      s=texts[17]+h+texts[15]+m+texts[10]+x;
    } catch (Exception e){ExceptionMonitor.add(e);}
    return s;
  }
  /**
   * Uses the same hour, minute and second split as remainingTime, applied to the raw span without
   * any projection.
   */
  String elapsedTime(Date tnow,Date trun)
  {
    String s = "";
    try
    {
      long s3600 = 3600;
      if (tnow==null) return "";
      if (trun==null) return "";
      long dnow=tnow.getTime();
      dnow=(trun.getTime()-dnow)/1000;
      long dhour=dnow/s3600;
      dnow-=(dhour*s3600);
      long dmin=dnow/60;
      dnow-=(dmin*60);
      String h = Long.toString(dhour);
      String m = Long.toString(dmin);
      String x = Long.toString(dnow);
      s=texts[1]+h+texts[13]+m+texts[16]+x;
    } catch (Exception e){ExceptionMonitor.add(e);}
    return s;
  }
}
