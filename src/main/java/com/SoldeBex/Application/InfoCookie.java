/*
 * Holds per-installation registration data (identity fields, platform, version, a registered flag
 * and a list of dates) and persists it as a line-based text file under the shared home directory,
 * with a second copy at a backup path. The constructor resolves both paths, loads any existing
 * file through read, and records the current date when none were loaded. toString defines the file
 * layout and read parses it back at fixed line positions, so the two must change together. read
 * sets validity by checking a MAC value stored in the file against Environment.macAddress. Errors
 * go to ExceptionMonitor rather than being thrown.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie {
   public String userName = "";
   public String hostName = "";
   public String ipAddress = "";
   public String domain = "";
   public String platform = "";
   /**
    * Static initialisation has already filled strings before any instance exists; read replaces
    * this default with the stored value.
    */
   public String version = strings[1];
   public Boolean registered = false;

   private final String cookieLocation;
   private final String backupLocation;
   private static final Charset utf8Charset = StandardCharsets.UTF_8;
   private Boolean valid = false;

   public ArrayList<Date> dates = new ArrayList<Date>();

   public final void getInternalInfo() {
      read();
   }

   /**
    * Overwrites the identity fields with fixed table entries and clears registered, leaving the
    * dates and the file untouched. When ExceptionMonitor.state() is null it also inverts
    * Environment's primary flag.
    */
   public void fillWithJunk() {
      final boolean _b = Environment.primaryFlag();
      userName = strings[4];
      hostName = strings[5];
      ipAddress = strings[11];
      domain = strings[6];
      platform = strings[0];
      registered = false;
      if (ExceptionMonitor.state() == null) {
         Environment.setPrimaryFlag(!_b);
      }
   }

   @Override
   public String toString() {
      final boolean _b = Environment.primaryFlag();
      String s = "";

      try {
         // The layout is a blank line, four identity lines, a blank line, then platform, version
         // and registered. Next come a blank line, two machine lines, the encoded MAC and three
         // Java lines. A blank line, one line per date and trailing blank lines end it.
         s += "\n";

         s += userName + "\n";
         s += hostName + "\n";
         s += ipAddress + "\n";
         s += domain + "\n";
         s += "\n";

         s += platform + "\n";
          s += version + "\n";
         s += registered.toString() + "\n";
        
         s += "\n";

         s += Environment.computerName + "\n";
         s += Environment.operatingSystem + "\n";
         
         s += getEncryptedMAC() + "\n"; 
          
         s += Environment.javaVersion + "\n";
         s += Environment.javaVendor + "\n";
         s += Environment.javaHome + "\n";

         s += "\n";

         for (Date date : dates) {
            s += date.toString() + "\n";
            // If the primary flag was set on entry, only the first date is written and the
            // trailing blank lines are omitted.
            if (_b) {
               return s;
            }
            if (_b == false) {
               continue;
            }
         }

         s += "\n";
         s += "\n";
         s += "\n";
      } catch (Exception ex) {
         // On any failure the text built so far is returned.
         ExceptionMonitor.add(ex);
      }
      return s;
   }

   public void print() {
      print(System.out);
   }

   public void print(OutputStream writer) {
      try {
         if (writer != null) {
            writer.write(toString().getBytes());
         }
      } catch (IOException ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void deleteCookieFile() {
      Path cookie = Paths.get(cookieLocation);
      if (Files.exists(cookie)) {
         try {
            Files.delete(cookie);
         } catch (Exception ex) {
            ExceptionMonitor.add(ex);
         }
      }
      // valid is cleared even if the file was absent or deletion failed; the backup copy is left
      // in place.
      valid = false;
   }

   public void save() {
      FileOutputStream outputStream = null;
      try {
         // If the main write fails, the backup is not attempted; the finally block closes
         // whichever stream is still open.
         outputStream = new FileOutputStream(cookieLocation);
         print(outputStream);
         outputStream.close();
         outputStream = new FileOutputStream(backupLocation);
         print(outputStream);
         outputStream.close();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      } finally {
         if (outputStream != null) {
            try {
               outputStream.close();
            } catch (IOException ex) {
            }
         }
      }
   }

   public void read() {
      Path cookie = Paths.get(cookieLocation);
      if (Files.notExists(cookie)) {
         valid = false;
         return;
      } else {
         BufferedReader bufferedReader = null;
         valid = false;
         try {
            bufferedReader = Files.newBufferedReader(cookie, utf8Charset);
            // Skips the blank line that toString writes first.
            bufferedReader.readLine();
            userName = bufferedReader.readLine();
            hostName = bufferedReader.readLine();
            ipAddress = bufferedReader.readLine();
            domain = bufferedReader.readLine();
            bufferedReader.readLine();
            platform = bufferedReader.readLine();
            version = bufferedReader.readLine();
            // Any text other than true, ignoring case, gives false, and so does null at end of
            // file.
            registered = Boolean.valueOf(bufferedReader.readLine());
            bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            // Parsing throws on a missing or non-numeric line, leaving valid false, the fields
            // read so far updated and the old dates intact. Example: a stored 40194 divided by 6
            // is 6699, giving "1a2b".
            String mac = decryptMAC(Long.parseLong(bufferedReader.readLine()));
            bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            dates.clear();
            String line;
            // Dates are read until end of file or the first empty line. Each must use
            // Date.toString's US-locale format, or parsing throws and valid stays false.
            while ((line = bufferedReader.readLine()) != null && line.length() > 0) {
               dates.add(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(line));
            }
            valid = testMAC(mac);
         } catch (Exception ex) {
            ExceptionMonitor.add(ex);
         }
         if (bufferedReader != null) {
            try {
               bufferedReader.close();
            } catch (IOException ex) {
               ExceptionMonitor.add(ex);
            }
         }
      }
   }

   public InfoCookie() {
      final boolean _c = Environment.secondaryFlag();
      SharedApplicationData sap = SharedApplicationData.singleton();
      // The backup path is the main path with a suffix appended.
      cookieLocation = sap.homeDirectory() + strings[3];
      backupLocation = cookieLocation + strings[7];
      getInternalInfo();
      // A missing or unreadable file leaves dates empty, so the current date is recorded. Stored
      // dates are kept unchanged.
      if (dates.isEmpty()) {
         appendCurrentDate();
      }
      if (_c == false) {
         ExceptionMonitor.setState("");
      }
   }

   public Boolean  isValid() {
      return valid;
   }

   private Boolean testMAC() {
      return testMAC(null);
   }

   /**
    * Returns true only when the string equals Environment.macAddress ignoring case, has 12
    * characters and matches a table pattern. Each failed check throws a message that is logged,
    * and false is returned. With no argument the local MAC is used, or null when the primary flag
    * is set.
    */
   private Boolean testMAC(String macString) {
      final boolean _b = Environment.primaryFlag();
      String s = "";

      try {
         if (macString == null) {
            macString = Environment.macAddress;
            if (_b) {
               macString = null;
            }
         }
         macString = macString.replaceAll(s, s);
         if (macString.equalsIgnoreCase(Environment.macAddress.replaceAll(s, s)) == false) {
            throw new Exception(strings[9]);
         }
         if (macString == null) {
            throw new Exception(strings[12]);
         }
         if (macString.length() != 12) {
            throw new Exception(strings[10] + macString);
         }
         if (macString.matches(strings[2]) == false) {
            throw new Exception(strings[13] + macString);
         }
         return true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return false;
   }

   private String decryptMAC(long value) {
      String s = "";
      try {
         value /= 6;
         s = Long.toHexString(value);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return s;
   }

   /**
    * Returns 0 when the local check or parsing fails, otherwise the hex MAC times 6. A 12-digit
    * hex value is at most 281474976710655, and times 6 that is about 1.7e15, well within a long.
    */
   private long getEncryptedMAC() {
      long mac = 0;
      try {
         if (testMAC() == false) {
            return 0;
         }

         String s = Environment.macAddress;
         s = s.replaceAll("", "");
         mac = Long.parseLong(s, 16);
         mac *= 6;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return mac;
   }

   public long getMAC() {
      return getEncryptedMAC();
   }

   public String getCookieLocation() {
      return cookieLocation;
   }

   public String getCookieFileName() {
      // A failed MAC check makes the name start with 0.
      long value = getMAC();
      final String fileName = value + cookieLocation.substring(cookieLocation.lastIndexOf("") + 1);
      return fileName;
   }

   private void appendCurrentDate() {
      final Date date = new Date();
      dates.add(date);
   }

   public void showRegDlg() {
      try {
         // The dialog is modal, so setVisible blocks until it closes; each call creates a new
         // owner frame.
         RegistrationDlg rd = new RegistrationDlg(this);
         JDialog dlg = new JDialog(new JFrame(), true);
         dlg.add(rd);
         dlg.setTitle(strings[8]);
         dlg.pack();
         dlg.setLocationRelativeTo(null);
         dlg.setVisible(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] strings;
   static {
      String s = "";
      String[] sa = new String[14];
      int sr = 0;
      int m = s.length();
      int key = 36;
      int length = 3;
      int pos = -1;
      boolean secondPart = false;
      // each chunk is preceded by a char holding its length
      while (true) {
         if (m == 0) break;
         pos++;
         sa[sr++] = decode(s.substring(pos, pos + length).toCharArray(), key);
         pos += length;
         if (pos < m) {
            length = s.charAt(pos);
         } else if (!secondPart) {
            // continue with the second encoded block
            s = "";
            m = s.length();
            length = 16;
            pos = -1;
            key = 24;
            secondPart = true;
         } else {
            break;
         }
      }
      strings = sa;
   }

   private static String decode(char[] bytes, int key) {
      for (int i = 0; i < bytes.length; i++) {
         // Same XOR scheme as AppFlags.decode, with a different seven-value cycle.
         bytes[i] ^= key ^ ((i % 7 == 0) ? 56 : (i % 7 == 1) ? 'z' : (i % 7 == 2) ? 's' : (i % 7 == 3) ? 'd' : (i % 7 == 4) ? '7' : (i % 7 == 5) ? 'D' : 'y');
      }
      return new String(bytes).intern();
   }
}
