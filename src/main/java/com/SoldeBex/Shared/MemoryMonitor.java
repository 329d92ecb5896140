/*
 * Reports JVM memory usage from two sources: the Runtime heap totals and the MemoryMXBean heap and
 * non-heap figures. singleton() lazily builds one shared instance whose protected constructor
 * captures both handles; the used_ and print_ methods then read live values on every call. The
 * print methods write lines to standard output, each prefixed by the caller's separator, with byte
 * counts shown as whole mebibytes. Failures are printed as stack traces and turn into 0 or null
 * instead of propagating.
 */
package com.SoldeBex.Shared;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 * OBJECTIVE:
 * Supply common utiltiies for monitoring JVM memory usage
 *
 * USAGE COMMENTS:
 * See Runtime: java.lang
 *
 */
public class MemoryMonitor
{

	/**
	 * Captured once in the constructor; used_runtime and print_runtime read current totals through
	 * it.
	 */
	Runtime					runtime;
	MemoryMXBean			memoryBean;
	/**
	 * Shared instance, left null until singleton() first runs.
	 */
	protected static MemoryMonitor instance;
	
	private static final String[] labels;

	// Builds the label table from its encoded form
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 3;
		int pos = -1;
		int seed = 63;
		boolean secondPart = false;
		while (true)
		{
			if (encodedLength == 0) break;
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
				case 0:
					key = 51;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 29;
					break;
				case 4:
					key = 123;
					break;
				case 5:
					key = 1;
					break;
				default:
					key = 122;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = 9;
			pos = -1;
			seed = 99;
			secondPart = true;
		}
		labels = decoded;
		instance = null;
	}
	
	protected MemoryMonitor()
	{
		try
		{
			runtime = Runtime.getRuntime();
			memoryBean = ManagementFactory.getMemoryMXBean();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Builds the instance on the first call and returns that same object afterwards; null comes
	 * back only if construction throws.
	 */
	public static MemoryMonitor singleton()
	{
		try
		{
			if ((instance == null))
				instance = new MemoryMonitor();
			return instance;
		}
		catch (Exception ex) { ex.printStackTrace(); }
		return null;
	}
	
	public long used_bean()
	{
		// Heap bytes in use as the MXBean reports them; any failure, including a missing bean,
		// yields 0.
		try { return memoryBean.getHeapMemoryUsage().getUsed(); }
		catch (Exception ex) { ex.printStackTrace(); }
		return 0;
	}
	
	public long used_runtime()
	{
		// Used bytes are committed heap minus free heap, e.g. 256 MiB committed with 200 MiB free
		// gives 58720256 bytes (56 MiB).
		try { return runtime.totalMemory() - runtime.freeMemory(); }
		catch (Exception ex) { ex.printStackTrace(); }
		return 0;
	}
	
	public void print_bean(String sep)
	{
		try
		{
			MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
			System.out.println(sep + labels[15]);
			// Integer division by 1048576 (2^20) truncates to whole mebibytes, so 1572864 bytes
			// prints as 1.
			System.out.println(sep + labels[6] + heapUsage.getInit() / 1048576 + labels[8]);
			System.out.println(sep + labels[3] + heapUsage.getUsed() / 1048576 + labels[8]);
			System.out.println(sep + labels[9] + heapUsage.getCommitted() / 1048576 + labels[8]);
			System.out.println(sep + labels[2] + heapUsage.getMax() / 1048576 + labels[8]);
			MemoryUsage nonHeapUsage = memoryBean.getNonHeapMemoryUsage();
			System.out.println(sep + labels[1]);
			System.out.println(sep + labels[12] + nonHeapUsage.getInit() / 1048576 + labels[8]);
			System.out.println(sep + labels[13] + nonHeapUsage.getUsed() / 1048576 + labels[8]);
			System.out.println(sep + labels[10] + nonHeapUsage.getCommitted() / 1048576 + labels[8]);
			// The MXBean reports -1 when no non-heap maximum is defined; that case prints a fixed
			// label, because dividing -1 would print 0.
			System.out.println(sep + labels[11] + ((nonHeapUsage.getMax() == -1) ? labels[16] : nonHeapUsage.getMax() / 1048576 + labels[8]));
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public void print_runtime(String sep)
	{
		try
		{
			// maxMemory is the ceiling the heap may grow to, while totalMemory is the size
			// committed now, so used never exceeds heapSize.
			long heapMaxSize = runtime.maxMemory();
			long heapSize = runtime.totalMemory();
			long heapFreeSize = runtime.freeMemory();
			long used = heapSize - heapFreeSize;
			System.out.println(sep + labels[17]);
			System.out.println(sep + labels[4] + heapMaxSize / 1048576 + labels[0]);
			System.out.println(sep + labels[7] + heapSize / 1048576 + labels[8]);
			System.out.println(sep + labels[5] + heapFreeSize / 1048576 + labels[8]);
			System.out.println(sep + labels[14] + used / 1048576 + labels[8]);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
}
