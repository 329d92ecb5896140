package com.SoldeBex.Data;

/**
 * Iterator that can be started again from the first item.
 */
public interface ResetableIterator<T>
{
	boolean hasNext() throws Exception;
	T next() throws Exception;
	void reset() throws Exception;
}
