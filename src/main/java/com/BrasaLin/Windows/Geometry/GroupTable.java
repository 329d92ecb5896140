package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupTable
{
  private static final String[] strings;
  protected Ensemble ensemble;
  protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
  protected int groupIndex;
  protected boolean loaded = false;
  protected Table_Abstract groupTable;
  protected int groupValueColumn;
  protected int minColumn;
  protected int maxColumn;
  protected Table_Abstract traceTable;
  protected int indexColumn;
  protected int offsetColumn;
  protected int sourceColumn;
  protected int pieceColumn;
  protected int tagColumn;
  protected int startColumn;
  protected int endColumn;
  protected int traceCount = 0;
  protected int[] primaryKeys     = new int[1000];
  protected int[] secondaryKeys   = new int[1000];
  
  public
  GroupTable(Ensemble ensemble)
  {
    try
    {
      this.ensemble = ensemble;
      
      // trace table
      traceTable = new Table_Memory();
      traceTable.setName(strings[8]);
      indexColumn = traceTable.column_append(strings[15], DataType.Int);
      offsetColumn = traceTable.column_append(strings[22], DataType.Int);
      sourceColumn = traceTable.column_append(strings[11], DataType.Int);
      pieceColumn = traceTable.column_append(strings[12], DataType.Int);
      tagColumn = traceTable.column_append(strings[1], DataType.Int);
      startColumn = traceTable.column_append(strings[0], DataType.Long);
      endColumn = traceTable.column_append(strings[14], DataType.Int);

      // group table
      groupTable = new Table_Memory();
      groupTable.setName(strings[21]);
      groupValueColumn = groupTable.column_append(strings[8], DataType.Int);
      minColumn = groupTable.column_append(strings[17], DataType.Int);
      maxColumn = groupTable.column_append(strings[6], DataType.Int);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public Table_Abstract
  getTraceTable()
  {
    return traceTable;
  }

  public Table_Abstract
  getGroupTable()
  {
    return groupTable;
  }

  public int
  getGroupIndex()
  {
    return groupIndex;
  }

  public void
  setGroupIndex(int value)
  {
    groupIndex = value;
    fillTraceTable();
  }

  public boolean
  isLoaded()
  {
    return loaded;
  }

  public void
  updateLabel(JLabel label)
  {
    try
    {
      if (!loaded)
      {
        label.setText(strings[13]);
        label.setForeground(Color.red);
      }
      else
      {
        clampGroupIndex();
        EnsembleGroupManager.GroupInfo info = groupManager.groups.get(groupIndex);
        label.setForeground(Color.blue);
        label.setText(String.format(strings[24], info.value));
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void
  clampGroupIndex()
  {
    try
    {
      if (!loaded)
        return;
      groupIndex = Math.max(groupIndex, 0);
      groupIndex = Math.min(groupIndex, groupManager.groups.size() - 1);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void
  loadGroups()
  {
    try
    {
      groupIndex = 0;
      groupManager.setParentEnsemble(ensemble);
      groupManager.prepareGroupsBasedOnInteger(strings[18], strings[16]);
      loaded = groupManager.groups.size() > 0;
      if (!loaded)
        return;
      fillGroupTable();
      fillTraceTable();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void
  fillGroupTable()
  {
    boolean debug = GeometryTabs.isDebug();
    try
    {
      groupTable.row_clear(false);
      if (!loaded)
        return;
      for (int i = 0; i < groupManager.groups.size(); i++)
      {
        EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(i);
        int groupValue = groupInfo.value;
        Ensemble e = groupInfo.ensemble;
        int headerIndex = e.dictionary().getEntryIndex(strings[3], strings[2]);
        int minValue = Integer.MAX_VALUE;
        int maxValue = Integer.MIN_VALUE;
        if (!debug)
          return;
        for (int j = 0; j < e.traceCount(); j++)
        {
          EnsembleTrace t = e.trace(j);
          int v = t.header().getInt(headerIndex);
          minValue = Math.min(minValue, v);
          maxValue = Math.max(maxValue, v);
        }
        int row = groupTable.row_increment();
        groupTable.putInt(row, groupValueColumn, groupValue);
        groupTable.putInt(row, minColumn, minValue);
        groupTable.putInt(row, maxColumn, maxValue);
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void
  fillTraceTable()
  {
    boolean debug = GeometryTabs.isDebug();
    try
    {
      traceTable.row_clear(false);
      if (!loaded)
        return;
      clampGroupIndex();
      EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(groupIndex);
      Ensemble e = groupInfo.ensemble;
      try
      {
        e.sortInt(0, strings[18], strings[15], strings[18], strings[10]);
        traceCount = e.traceCount();
        if (traceCount > primaryKeys.length)
        {
          primaryKeys     = new int[traceCount + 200];
          secondaryKeys   = new int[traceCount + 200];
        }
      }
      catch (Exception ee)
      {
        throw ee;
      }
      int indexIndex = e.dictionary().getEntryIndex(strings[18], strings[15]);
      int lineIndex = e.dictionary().getEntryIndex(strings[18], strings[10]);
      int sourceIndex = e.dictionary().getEntryIndex(strings[18], strings[9]);
      int pieceIndex = e.dictionary().getEntryIndex(strings[18], strings[7]);
      int tagIndex = e.dictionary().getEntryIndex(strings[4], strings[20]);
      int startIndex = e.dictionary().getEntryIndex(strings[5], strings[23]);
      int endIndex = e.dictionary().getEntryIndex(strings[5], strings[19]);
      for (int i = 0; i < traceCount; i++)
      {
        int row = traceTable.row_increment();
        EnsembleTrace t = e.trace(i);
        Column_Abstract h = t.header();
        int index = h.getInt(indexIndex);
        int line = h.getInt(lineIndex);
        try
        {
          primaryKeys[i] = index;
          secondaryKeys[i] = line;
          traceTable.putInt(row, indexColumn, h.getInt(indexIndex));
          traceTable.putInt(row, offsetColumn, h.getInt(lineIndex));
          traceTable.putInt(row, sourceColumn, h.getInt(sourceIndex));
          traceTable.putInt(row, pieceColumn, h.getInt(pieceIndex));
          traceTable.putInt(row, tagColumn, h.getInt(tagIndex));
          traceTable.putLong(row, startColumn, h.getLong(startIndex));
          traceTable.putLong(row, endColumn, h.getLong(endIndex));
        }
        catch (Exception ee)
        {
          throw ee;
        }
        if (!debug)
          return;
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  // decodes the string table from its two encoded parts
  static
  {
    final String[] s = new String[25];
    int si = 0;
    String decodeString = "";
    int decodeLength = decodeString.length();
    char c = '\u000b';
    int i = -1;
    int u = 73;
    int p = -1;
    while (true)
    {
      if (decodeLength == 0) break;
      i++;
      String decodeSegment = decodeString.substring(i, i + c);
      char[] w = decodeSegment.toCharArray();
      for (int k = w.length, j = 0; k > j; j++)
      {
        int m;
        switch (j % 7)
        {
        case 0:
          m = 56;
          break;
        case 1:
          m = 15;
          break;
        case 2:
          m = 110;
          break;
        case 3:
          m = 59;
          break;
        case 4:
          m = 89;
          break;
        case 5:
          m = 21;
          break;
        default:
          m = 110;
        }
        w[j] = (char)(w[j] ^ (m ^ u));
      }
      s[si++] = new String(w).intern();
      if ((i += c) < decodeLength)
      {
        c = decodeString.charAt(i);
      }
      else if (p == 0)
      {
        break;
      }
      else
      {
        decodeString = "";
        decodeLength = decodeString.length();
        c = '\u000b';
        i = -1;
        u = 72;
        p = 0;
      }
    }
    strings = s;
  }
}
