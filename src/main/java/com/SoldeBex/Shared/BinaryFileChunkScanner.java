package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Basically just chunks up a binary file into buffers.
 * 
 */
public class BinaryFileChunkScanner 
{	protected int recordSize = 1;
	protected int recordCount;
	protected long fileLength;
	protected int rowsPerChunk;
	public int recordsRead;
	public int rowsInChunk;

	protected String fileName = "";
	protected RandomAccessFile file;
	
	protected ByteBuffer buffer;
	
	protected int chunkBytes;
	
	public ByteBuffer buffer(){ return buffer; }
	public int numberOfRowsInChunk() { return rowsInChunk; }
	
	/**
	 * A fresh instance will start at chunk zero.
	 * @param fileName Path to a binary file
	 * @param recordSize Bytes per record
	 * @exception Exception
	 */
	public BinaryFileChunkScanner( String fileName, int recordSize ) throws Exception
	{	int[] settings = GenericObjectListener.getSettings();
		rowsPerChunk = 50000;
		recordsRead = 0;
		rowsInChunk = 0;
	try{
		this.fileName = fileName;
		
		file = new RandomAccessFile( fileName, "" );
		
		fileLength = file.length();
		
		this.recordSize = recordSize;
		
		recordCount = (int)(fileLength / this.recordSize); 
		
		chunkBytes = this.recordSize * rowsPerChunk;
		
		buffer = ByteBuffer.allocate( chunkBytes );
		
		reset();
	}catch(Exception ee){ExceptionMonitor.add(ee);throw ee;}
		if( settings == null )
			ExceptionMonitor.setSettings( "" );
	}
	
	/**
	 * Read the next chunk into the buffer and returns true if there is more to read.
	 * Returns false otherwise. Reset the scanner if you want to start this over at the beginning.
	 * @return True if anything was read into the buffer
	 * @exception Exception
	 */
	public boolean hasMoreData() throws Exception
	{try{
		if( recordsRead >= recordCount )
			return false;
		
		int rowsLeftToDo = recordCount - recordsRead;
		
		rowsInChunk = rowsPerChunk;
		rowsInChunk = Math.min( rowsInChunk, rowsLeftToDo );
		
		int bufferReadLength = rowsInChunk * recordSize;
		
		file.read( buffer.array(), 0, bufferReadLength );
		
		recordsRead += rowsInChunk;
		
		return true;
	}catch(Exception ee){ExceptionMonitor.add(ee);throw ee;}}
	
	/**
	 * Reset the scanner. Will start reading at the beginning again.
	 * @exception Exception
	 */
	public void reset() throws Exception
	{try{
		file.seek( 0 );
		recordsRead = 0;
	}catch(Exception ee){ExceptionMonitor.add(ee);throw ee;}}
	
	/**
	 * Close the file
	 * @exception Exception
	 */
	public void close() throws Exception
	{try{
		file.close();
	}catch(Exception ee){ExceptionMonitor.add(ee);throw ee;}}
}
