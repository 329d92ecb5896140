package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Byte buffers kept for reuse, one per slot, grown when a larger one is asked for.
 */
public class ByteBuffer_Shared
{
	private static ByteBuffer[] buffers = new ByteBuffer[8];

	public static synchronized ByteBuffer buffer(int ai_slot, int ai_minimumSize)
	{
		if(ai_slot >= buffers.length)
		{buffers = Arrays.copyOf(buffers, ai_slot + 1);}
		if(buffers[ai_slot] == null || buffers[ai_slot].capacity() < ai_minimumSize)
		{buffers[ai_slot] = ByteBuffer.allocate(ai_minimumSize);}
		ByteBuffer lb = buffers[ai_slot];
		lb.clear();
		lb.order(ByteOrder.BIG_ENDIAN);
		return lb;
	}
}
