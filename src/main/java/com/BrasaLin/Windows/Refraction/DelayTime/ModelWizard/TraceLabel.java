package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceLabel
{
  TraceData owner;
  DelayNodeKind source;
  DataSource provider;
  private static final String[] LABEL_TEXT;
  
  // Decodes the obfuscated label text table
  static
  {
    String[] decoded = new String[7];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0005';
    int pos = -1;
    outer: while (true)
    {
      if (length == 0) break;
      int key = 80;
      pos++;
      String chunk = encoded.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int charIndex = 0;
        while (true)
        {
          if (charCount <= charIndex)
          {
            String value = new String(chars).intern();
            switch (stage)
            {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < length) {
                  chunkLength = encoded.charAt(pos);
                  break;
                }
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < length) {
                  chunkLength = encoded.charAt(pos);
                  continue outer;
                }
                encoded = "";
                length = "".length();
                chunkLength = '\u0004';
                pos = -1;
                break;
            }
            key = 35;
            pos++;
            chunk = encoded.substring(pos, pos + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          switch (charIndex % 7)
          {
            case 0:
              mask = 32;
              break;
            case 1:
              mask = 57;
              break;
            case 2:
              mask = 70;
              break;
            case 3:
              mask = 33;
              break;
            case 4:
              mask = 97;
              break;
            case 5:
              mask = 112;
              break;
            default:
              mask = 84;
              break;
          }
          chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
          charIndex++;
        }
      }
    }
    LABEL_TEXT = decoded;
  }
  
  public TraceLabel(TraceData owner, DataSource delays)
  {
    this.provider = delays;
    this.owner = owner;
    this.source = owner.getOwner();
  }
  
  public TraceData getOwner()
  {
    return this.owner;
  }
  
  @Override
  public String toString()
  {
    try
    {
      Range range = this.provider.getRange();
      if (range.shot)
      {
        int max = this.provider.getShotCount();
        if ((range.index >= 0) && (range.index < max))
        {
          double value = this.owner.readPrimaryValue(range.index);
          int number = this.owner.readShotInt(range.index);
          
          return this.source.toString() + LABEL_TEXT[1] + String.format(LABEL_TEXT[6], new Object[] { Double.valueOf(value) }) + LABEL_TEXT[5] + Integer.toString(number);
        }
        return this.source.toString();
      }
      int max = this.provider.getReceiverCount();
      if ((range.index >= 0) && (range.index < max))
      {
        double value = this.owner.readSecondaryValue(range.index);
        int number = this.owner.readReceiverInt(range.index);
        
        return this.source.toString() + LABEL_TEXT[4] + String.format(LABEL_TEXT[2], new Object[] { Double.valueOf(value) }) + LABEL_TEXT[3] + Integer.toString(number);
      }
      return this.source.toString();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return LABEL_TEXT[0];
  }
}
