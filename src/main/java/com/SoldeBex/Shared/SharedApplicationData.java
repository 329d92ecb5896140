package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData {
  private static final String[] STRINGS;

  // Decodes the packed string table.
  static {
    String[] table = new String[46];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u0006';
    int offset = -1;
    int key = 124;
    boolean secondBlock = false;

    while (true) {
      if (packedLength == 0) break;
      offset++;
      char[] chars = packed.substring(offset, offset + partLength).toCharArray();

      for (int index = 0; index < chars.length; index++) {
        int mask;

        switch (index % 7) {
          case 0:
            mask = 41;
            break;
          case 1:
            mask = 110;
            break;
          case 2:
            mask = 60;
            break;
          case 3:
            mask = 92;
            break;
          case 4:
            mask = 93;
            break;
          case 5:
            mask = 48;
            break;
          default:
            mask = 103;
            break;
        }

        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }

      table[count++] = new String(chars).intern();

      if ((offset += partLength) < packedLength) {
        partLength = packed.charAt(offset);
        continue;
      }

      if (secondBlock) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      partLength = '\u000f';
      offset = -1;
      key = 78;
      secondBlock = true;
    }

    STRINGS = table;
  }

  protected String osName = "";

  public int preferredValue = -2;

  protected int toolBarHeightValue = 15;

  protected String homePath = "";
  protected String guiDirectory = "";
  protected JFrame mainFrame;

  public Object sessionHandle;

  protected IComponentManager componentManager;
  public String appLabel;

  public static int defaultTimeout = 1000;
  public static int defaultLevel = 1;

  public String sessionName = null;
  public HashMap<String, String> settings = new HashMap<String, String>();

  public static boolean firstSwitch = false;
  public static boolean secondSwitch = false;
  public static boolean thirdSwitch = false;
  public static boolean fourthSwitch = false;
  public static boolean fifthSwitch = true;
  public static boolean sixthSwitch = false;
  public static boolean seventhSwitch = false;

  protected static SharedApplicationData instance = null;
  protected IAppDataOverride overrideData = null;

  public int spareIndex;

  public static int modeDefault = 0, modeSecond = 1, modeThird = 2;
  protected int layoutStyle = modeDefault;
  protected boolean gravityEnabled = true;

  protected ParameterTree parameters = new ParameterTree();
  protected String parameterFilePath = "";

  protected ParameterTree optionsTree = new ParameterTree();
  protected String optionsFilePath;

  protected String sqlHistoryPath;
  protected String sqlLogPath;

  protected ArrayList<String> sqlHistory = new ArrayList<String>();
  protected ArrayList<String> sqlLog = new ArrayList<String>();

  protected String driverName = STRINGS[8];

  // Set when the home path changes.
  protected boolean triconPresent = false;

  public int toolBarHeight() {
    return toolBarHeightValue;
  }

  public void setToolBarHeight(int value) {
    toolBarHeightValue = Math.max(value, 15);
  }

  public int windowLayout() {
    return layoutStyle;
  }

  public boolean gravityOkay() {
    return gravityEnabled;
  }

  // SQL history.
  public void appendSQL(String type, String entry) {
    int[] listeners = GenericObjectListener.getSettings();

    try {
      ArrayList<String> sqlList = null;
      String sqlPath = null;
      entry = entry.toUpperCase();

      if (type.equalsIgnoreCase(STRINGS[39])) {
        sqlPath = sqlHistoryPath;
        sqlList = sqlHistory;
      }

      if (type.equalsIgnoreCase(STRINGS[9])) {
        entry = entry.replaceAll(STRINGS[43], STRINGS[41]);
        entry = entry.replaceAll(STRINGS[19], STRINGS[38]);

        sqlPath = sqlLogPath;
        sqlList = sqlLog;
      }

      if (sqlList == null) {
        return;
      }

      sqlList.add(entry);

      BufferedWriter out = new BufferedWriter(new FileWriter(sqlPath));

      for (String sql : sqlList) {
        try {

          out.write(sql);
          out.newLine();

          if (listeners == null) {
            return;
          }
          if (listeners != null) {
            continue;
          }
        } catch (Exception e) {
          throw e;
        }
        break;
      }

      out.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ArrayList<String> getListSQL(String type) {
    try {
      if (type.equalsIgnoreCase(STRINGS[17])) {
        return sqlHistory;
      }

      if (type.equalsIgnoreCase(STRINGS[5])) {
        return sqlLog;
      }

      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public String databaseDriver() {
    return driverName;
  }

  public void setDatabaseDriver(String driver) {
    try {
      if (driver == null) {
        return;
      }

      boolean valid = false;

      try {
        driverName = driver;

        if (driverName.equalsIgnoreCase(STRINGS[0])) {
          valid = true;
        } else if (driverName.equalsIgnoreCase(STRINGS[31])) {
          valid = true;
        } else if (driverName.equalsIgnoreCase(STRINGS[0])) {
          valid = true;
        } else {
          valid = false;
        }
      } catch (Exception e) {
        throw e;
      }

      try {
        if (!valid) {
          driverName = STRINGS[0];
        }
      } catch (Exception e) {
        throw e;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      driverName = STRINGS[0];
    }
  }

  protected int lineNumberWidth = 3;

  public void setLineNumberLength(int value) {
    lineNumberWidth = value;
  }

  public int lineNumberLength() {
    return lineNumberWidth;
  }

  public String getOS() {
    return osName;
  }

  public boolean isWindows() {
    try {
      return osName.toLowerCase().startsWith(STRINGS[33]);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return false;
  }

  public boolean isTricon() {
    return triconPresent;
  }

  protected SharedApplicationData(IAppDataOverride override) {
    int[] listeners = GenericObjectListener.getSettings();

    try {
      overrideData = override;
      String path = null;
      osName = System.getProperty(STRINGS[12], STRINGS[25]);

      Preferences prefs = Preferences.userRoot();
      preferredValue = prefs.getInt(STRINGS[4], -2);

      layoutStyle = prefs.getInt(STRINGS[15], modeDefault);

      // If set, the stored preference is preferred over the environment variable.
      Map<String, String> envMap = System.getenv();
      path = prefs.get(STRINGS[3], "");

      if (!checkHomePath(path)) {
        try {
          Properties props = System.getProperties();

          if (props.containsKey(STRINGS[10])) {
            String val = props.getProperty(STRINGS[36]);

            path = Tools_FileSystem.confirmSubDirectoryExists(val, STRINGS[18]);
          }
        } catch (Exception ex) { // might not be defined.
          ex.printStackTrace();
          path = "";
        }
      }

      try {
        if (!checkHomePath(path) && envMap.containsKey(STRINGS[23])) {
          path = envMap.get(STRINGS[37]);
        }
      } catch (Exception e) {
        throw e;
      }

      while (!checkHomePath(path)) {
        path = Tools_Chooser.getDirectory(STRINGS[29]);

        if (listeners == null) {
          return;
        }

        if (listeners != null) {
          continue;
        }
      }

      setHomePath(path);

      try {
        Class.forName(STRINGS[27]);
        return;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return;
  }

  protected boolean checkHomePath(String path) {
    try {
      if (path == null) {
        return false;
      }

      if (!Tools_FileSystem.exists_path(path)) {
        return false;
      }

      File file = new File(path);

      if (!file.canWrite()) {
        return false;
      }

      if (!file.canRead()) {
        return false;
      }

      Tools_FileSystem.confirmSubDirectoryExists(path, STRINGS[32]);
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return false;
  }

  public static boolean allowTestCode() {
    try {
      String home = SharedApplicationData.singleton().homeDirectory();
      String path = home + STRINGS[30];

      return Tools_FileSystem.exists_file(path);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return false;
  }

  // Per Windows Reg.  Might be blank Key value.
  public String getEchosUser() {
    String userName = "";

    try {
      Preferences prefs = Preferences.userRoot();
      userName = prefs.get(STRINGS[16], "");
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return userName;
  }

  public void setEchosUser(String user) {
    try {
      Preferences prefs = Preferences.userRoot();
      prefs.put(STRINGS[21], user);
      prefs.flush();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void setHomePath(String desiredValue) {
    int[] listeners = GenericObjectListener.getSettings();

    try {
      if (!checkHomePath(desiredValue)) {
        return;
      }

      homePath = desiredValue;

      Preferences prefs = Preferences.userRoot();

      try {
        prefs.put(STRINGS[13], homePath);
        prefs.flush();

        guiDirectory = homeSubDirectory(STRINGS[35]);
        parameterFilePath = homePath + STRINGS[45];

        if (Tools_FileSystem.exists_file(parameterFilePath)) {
          try {
            parameters.read(parameterFilePath);

            if (listeners == null) {
              parameters.save(parameterFilePath);
            }
          } catch (Exception e) {
            throw e;
          }
        } else {
          parameters.save(parameterFilePath);
        }
      } catch (Exception e) {
        throw e;
      }

      String tricon = homePath + STRINGS[24];

      try {
        triconPresent = Tools_FileSystem.exists_path(tricon);
        optionsFilePath = homePath + STRINGS[6];

        if (Tools_FileSystem.exists_file(optionsFilePath)) {
          optionsTree.read(optionsFilePath);
        }
      } catch (Exception e) {
        throw e;
      }

      sqlHistoryPath = homePath + STRINGS[20];
      sqlLogPath = homePath + STRINGS[42];

      if (Tools_FileSystem.exists_file(sqlHistoryPath)) {
        BufferedReader buf = new BufferedReader(new FileReader(sqlHistoryPath));
        String line = buf.readLine();

        while (true) {
          if (line != null) {
            sqlHistory.add(line);
            line = buf.readLine();

            if (listeners == null) {
              break;
            }

            if (listeners != null) {
              continue;
            }
          }

          buf.close();
          break;
        }
      }

      if (Tools_FileSystem.exists_file(sqlLogPath)) {
        BufferedReader buf = new BufferedReader(new FileReader(sqlLogPath));
        String line = buf.readLine();

        while (line != null) {
          sqlLog.add(line);
          line = buf.readLine();

          if (listeners == null) {
            return;
          }

          if (listeners != null) {
            continue;
          }
        }

        buf.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public String homeDirectory() {
    return homePath;
  }

  public ParameterTree getParameterTree() {
    return parameters;
  }

  public void saveParameterTree() {
    try {
      parameters.save(parameterFilePath);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public String defaultGuiDirectory() {
    return guiDirectory;
  }

  public void setComponentManager(IComponentManager manager) {
    componentManager = manager;
  }

  public IComponentManager getComponentManager() {
    return componentManager;
  }

  public JFrame appFrame() {
    return mainFrame;
  }

  public void setAppFrame(JFrame jFrame) {
    mainFrame = jFrame;
  }

  public void launchBatch(int cutoff) {
    try {
      cutoff = Math.max(cutoff, 64);
      cutoff = Math.min(cutoff, 4096);

      String pattern = STRINGS[26];

      String line = String.format(pattern, cutoff, cutoff);
      System.out.println(STRINGS[44] + line);

      Runtime rt = Runtime.getRuntime();
      rt.exec(line);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void startAnotherApplication(String appName, int mode) {
    try {
      Class<?> appClass = Class.forName(appName);
      Object app;
      try {
        app = appClass.getConstructor(boolean.class).newInstance((mode & 1) != 0);
      } catch (NoSuchMethodException e) {
        app = appClass.getConstructor().newInstance();
      }
      if (app instanceof java.awt.Window && !((java.awt.Window) app).isVisible())
        ((java.awt.Window) app).setVisible(true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void saveUserPreference(String key, String value) {
    try {
      Preferences prefs = Preferences.userRoot();
      prefs.put(key, value);
      prefs.flush();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public String getEnvironmentVariable(String key) {
    int[] listeners = GenericObjectListener.getSettings();

    try {
      Map<String, String> envMap = System.getenv();

      for (String entry : envMap.keySet()) {
        boolean same = entry.equalsIgnoreCase(key);

        if (same) {
          return envMap.get(entry);
        }

        if (listeners == null) {
          break;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public String homeSubDirectory(String name) {
    try {
      return Tools_FileSystem.confirmSubDirectoryExists(homePath, name);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

    return null;
  }

  public static String coordinateInterpolationProjectsPath() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[7]);
  }

  public static String avoProjectPath() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[28]);
  }

  public static String staticsProjectPath() {
    if (SharedApplicationData.singleton().overrideData == null) {
      return SharedApplicationData.singleton().homeSubDirectory(STRINGS[22]);
    }

    return SharedApplicationData.singleton().overrideData.overrideProjectsPath();
  }

  public static String volumeProjectPath() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[40]);
  }

  public static String velocityProjectPath() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[2]);
  }

  public static String geometryProjectPath() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[1]);
  }

  public static String residualProjectPath() {
    if (SharedApplicationData.singleton().overrideData == null) {
      return SharedApplicationData.singleton().homeSubDirectory(STRINGS[14]);
    }

    return SharedApplicationData.singleton().overrideData.overrideProjectsPath();
  }

  public static String residualDataPath() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[11]);
  }

  public static String residualScratch() {
    return SharedApplicationData.singleton().homeSubDirectory(STRINGS[34]);
  }

  public static SharedApplicationData singleton(IAppDataOverride dataOverride) {
    int[] listeners = GenericObjectListener.getSettings();

    try {
      try {
        if (instance == null) {

          try {
            instance = new SharedApplicationData(dataOverride);

            if (listeners != null) {

              return instance;
            }
          } catch (Exception e) {
            throw e;
          }
        }
      } catch (Exception e) {
        throw e;
      }

      try {
        if ((dataOverride != null) && (instance.appDataOverride() == null)) {
          instance.overrideData = dataOverride;
        }

        return instance;
      } catch (Exception e) {
        throw e;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public static SharedApplicationData singleton() {
    try {
      return SharedApplicationData.singleton(null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public IAppDataOverride appDataOverride() {
    return overrideData;
  }
}
