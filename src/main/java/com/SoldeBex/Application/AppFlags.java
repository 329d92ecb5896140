/*
 * Builds the application's text constants once, at class load, by decoding length-prefixed chunks
 * from two encoded blocks into a table. The name, version, author and message list are then picked
 * from that table by index. print writes one heading entry followed by the messages.
 */
package com.SoldeBex.Application;

public class AppFlags
{
   public static final String appName, appVersion, appAuthor;

   public static String[] messages;

   private static final String[] strings;

   static
   {
      String s = "";
      String[] sa = new String[7];
      int sr = 0;
      int m = s.length();
      int key = 4;
      int length = 4;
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
            key = 124;
            secondPart = true;
         } else {
            break;
         }
      }
      strings = sa;
      appVersion = strings[4];
      appName = strings[2];
      appAuthor = strings[0];
      messages = new String[] { strings[1], strings[3], strings[6] };
   }

   private static String decode(char[] bytes, int key) {
      for (int i = 0; i < bytes.length; i++) {
         // Each char is XORed with the key and with one of seven values picked by its index modulo
         // 7; XOR undoes itself, so the same routine both encodes and decodes.
         bytes[i] ^= key ^ ((i % 7 == 0) ? 97 :
                            (i % 7 == 1) ? 83 :
                            (i % 7 == 2) ? 84 :
                            (i % 7 == 3) ? 14 :
                            (i % 7 == 4) ? 101 :
                            (i % 7 == 5) ? 62 : 37);
      }
      return new String(bytes).intern();
   }
   
   public static void print() {
      boolean _c = Environment.secondaryFlag();
      System.out.println();
      System.out.println(strings[5]);
      for (int i=0; i<messages.length; i++) {
         System.out.println(messages[i]);
         // When the secondary flag is false, only the first message is printed and the trailing
         // blank line is skipped.
         if (!_c) {
            return;
         }
      }
      System.out.println();
   }
}
