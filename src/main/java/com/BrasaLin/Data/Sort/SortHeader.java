/*
 * Holds one index entry: a trace range with its trace count, sample count and offset, stored as a
 * big-endian record that write produces and the stream constructor reads back in the same field
 * order. A record that does not start with magic and version 1000 is rejected, logged to
 * ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class SortHeader
{
    /**
     * Written first in every record and compared on read, so changing it makes existing records
     * unreadable.
     */
    protected int magic = 54564565;
    public int firstTrace, lastTrace;
    /**
     * The two-int constructor leaves offset, traceCount and sampleCount at these defaults, so such
     * a header carries only its trace range.
     */
    public long offset = -9999;
    public int traceCount = 0;
    public int sampleCount = -9999;
    /** Decoded string table */
    private static final String[] STRINGS;
    
    /**
     * Builds STRINGS, the messages for the two read failures, by XORing each chunk's characters
     * with 96 and a key picked by index mod 7; the next chunk's length is the character after it.
     */
    static
    {
        // Decode the packed string table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int position = -1;
        while (true)
        {
            if (packedLength == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int n=0; n<chars.length; n++)
            {
                int key;
                switch (n % 7)
                {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 11;
                        break;
                    case 4:
                        key = 39;
                        break;
                    case 5:
                        key = 8;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[n] = (char)(chars[n] ^ (96 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
    }
    
    public SortHeader(int first, int last)
    {
        firstTrace = first;
        lastTrace = last;
    }
    
    public SortHeader(RandomAccessFile file) throws Exception
    {
        try
        {
            // Reads follow write's order exactly: magic, version, four ints and one long, 4*6 + 8
            // = 32 bytes in all.
            int mag = file.readInt();
            if (mag != magic)
                throw new Exception(STRINGS[0]);

            int version = file.readInt();
            if (version != 1000)
                throw new Exception(STRINGS[1]);

            firstTrace = file.readInt();
            lastTrace = file.readInt();
            traceCount = file.readInt();
            sampleCount = file.readInt();
            offset = file.readLong();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            // Rethrown after logging so that a bad record stops the caller's read instead of
            // yielding a half-filled header.
            throw ex;
        }
    }
    
    public void write(RandomAccessFile file) throws Exception
    {
        try
        {
            // Fixed at 1000, so the branch below always runs and every record has the 32-byte
            // layout the reader expects.
            int version = 1000;
            
            file.writeInt(magic);
            file.writeInt(version);
            
            if (version == 1000)
            {
                file.writeInt(firstTrace);
                file.writeInt(lastTrace);
                file.writeInt(traceCount);
                file.writeInt(sampleCount);
                file.writeLong(offset);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
}
