/*
 * Holds the single open project: its volume path, trace and auxiliary subdirectories, a project
 * database, a polygon overlay and a queue of processing actions. getInstance creates the one
 * instance lazily. openProject derives the path from shared application data, while openPaths
 * takes an explicit path, and both then call initialize. initialize checks that the path exists,
 * ensures the subdirectories and opens the database. SeismicVolume builds its paths from
 * getTracePath, so a project has to be opened before any volume is created.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.Color;

public class VolumeProject
{
  /**
   * A null value means no project is open; openProject refuses to run while it is set, but
   * openPaths does not check it.
   */
  protected java.lang.String projectName = null;
  protected java.lang.String volumePath;
  protected java.lang.String tracePath;
  protected java.lang.String auxPath;
  protected DatabaseConnection database;
  protected PolygonPaintable paintable = new PolygonPaintable();
  /**
   * Key under which updatePolygons saves the polygons; it starts empty.
   */
  protected java.lang.String paintableName = "";
  public java.lang.String label;
  protected static VolumeProject instance;
  protected ActionQueue actions = new ActionQueue();
  /**
   * Static and replaceable through setStrings; it is null after class initialization, and
   * SeismicVolume reads it through getStrings.
   */
  private static String[] strings;
  private static final String[] literals;
  
  public DatabaseConnection getDatabase() {
    return database;
  }
  
  public PolygonPaintable getPaintable() {
    return this.paintable;
  }
  
  /**
   * Saves before broadcasting ProjectPolygonModified, so listeners receive the polygons as stored;
   * errors are logged.
   */
  public void updatePolygons() {
    try {
      this.paintable.save(this.paintableName);
      Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this.paintable);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex); }
  }
  
  /**
   * Protected so that outside the package the instance comes from getInstance. The fill is black
   * with alpha 128 of 255, about half opaque.
   */
  protected VolumeProject() {
    try {
      this.paintable.fillColor = new Color(0, 0, 0, 128);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public static VolumeProject getInstance() {
    try { if (instance == null)
        instance = new VolumeProject();
      return instance;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex); }
    return null;
  }
  
  public ActionQueue getActions()
  {
    return this.actions;
  }
  
  /**
   * Each call opens a new ActionWindow on the same queue.
   */
  public void initActions() { try { new ActionWindow(this.actions);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Replaces the whole queue with the one action before showing it.
   */
  public void setAction(ProcessAction action) {
    try { this.actions.clear();
      this.actions.add(action);
      initActions();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public String getVolumePath() {
    return this.volumePath;
  }
  
  public String getTracePath() {
    return this.tracePath;
  }
  
  /**
   * The existence check runs first so that no subdirectories are created under a missing path. The
   * database file lives in the auxiliary subdirectory, and errors are logged and rethrown.
   */
  protected void initialize() throws Exception {
    getStrings();
    try
    {
      try
      {
        if (!Tools_FileSystem.exists_path(this.volumePath))
          throw new Exception(literals[2]);
      } catch (Exception ex) { throw passThrough(ex); }
      this.tracePath = Tools_FileSystem.confirmSubDirectoryExists(this.volumePath, literals[4]);
      this.auxPath = Tools_FileSystem.confirmSubDirectoryExists(this.volumePath, literals[0]);
      java.lang.String databaseFile = this.auxPath + literals[1];
      this.database = JdbcHelper.createDefaultSource(false, databaseFile);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    try
    {
      if (RefractionContext.getCounter() != 0)
        setStrings(new java.lang.String[3]);
    } catch (Exception ex) { throw passThrough(ex);
    }
  }
  
  public void openPaths(java.lang.String name, java.lang.String path) throws Exception
  {
    try {
      this.projectName = name;
      this.volumePath = path;
      initialize();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Joins the shared project root and the name with no separator between them.
   */
  public void openProject(java.lang.String name) throws Exception {
    try {
      if (this.projectName != null)
        throw new Exception(literals[3]);
      this.projectName = name;
      this.volumePath = (SharedApplicationData.singleton().volumeProjectPath() + "" + this.projectName);
      initialize();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  public static void setStrings(java.lang.String[] strs) {
    strings = strs;
  }
  
  public static java.lang.String[] getStrings() {
    return strings;
  }
  
  private static Exception passThrough(Exception ex) {
    return ex;
  }
  
  static {
    // Class initialization also resets strings and instance to null.
    java.lang.String[] decoded = new java.lang.String[5];
    int count = 0;
    setStrings(null);
    // Two packed segments: the first entry's length is given, each later entry is prefixed by its length char.
    java.lang.String[] packed = { "", "" };
    // Uses the same segment layout and XOR scheme as SeismicVolume, with its own lengths, keys and
    // mask.
    char[] firstLengths = { '\b', '\u0010' };
    int[] keys = { 111, 93 };
    int[] mask = { 86, 84, 79, 5, 72, 57, 57 };
    for (int segment = 0; segment < packed.length; segment++) {
      java.lang.String source = packed[segment];
      char length = firstLengths[segment];
      int pos = -1;
      while (true) {
        if (source.length() == 0) break;
        pos++;
        char[] chars = source.substring(pos, pos + length).toCharArray();
        for (int index = 0; index < chars.length; index++)
          chars[index] = (char)(chars[index] ^ (keys[segment] ^ mask[index % 7]));
        decoded[count++] = new java.lang.String(chars).intern();
        if ((pos += length) >= source.length())
          break;
        length = source.charAt(pos);
      }
    }
    literals = decoded;
    instance = null;
  }
}
