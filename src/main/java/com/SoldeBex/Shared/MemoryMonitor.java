package com.SoldeBex.Shared;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class MemoryMonitor {
    /**
    * Monitor memory usage on runtime of the program.
    */
	Runtime runtime;
    MemoryMXBean memoryBean;

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[18];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		int key = 42;
		boolean secondSource = false;
		while ( true ) {
			pos ++;
			char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
			for ( int i = 0; i < chars.length; i ++ ) {
				int mask;
				switch ( i % 7 ) {
					case 0:  mask = 85;  break;
					case 1:  mask = 43;  break;
					case 2:  mask = 127; break;
					case 3:  mask = 104; break;
					case 4:  mask = 67;  break;
					case 5:  mask = 116; break;
					default: mask = 44;  break;
				}
				chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
			}
			decoded[count ++] = new String( chars ).intern();
			if ( ( pos += chunkLength ) < sourceLength ) {
				chunkLength = source.charAt( pos );
				continue;
			}
			if ( secondSource )
				break;
			source = "";
			sourceLength = "".length();
			chunkLength = '\u000f';
			pos = -1;
			key = 4;
			secondSource = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Constructor.
    **/
	protected MemoryMonitor() {
        try {
		    runtime = Runtime.getRuntime();
            memoryBean = ManagementFactory.getMemoryMXBean();
        } catch ( Exception e ) { e.printStackTrace(); }
	}
	
	/**
	 * Get the singleton instance of the monitor.
	 * @return MemoryMonitor
	**/
    public static MemoryMonitor singleton() {
        try {
            if ( instance == null )
                instance = new MemoryMonitor();
            return instance;
        } catch ( Exception e ) { e.printStackTrace(); }
        return null;
    }
	
	/**
	 * Reference to the singleton instance.
	**/
    protected static MemoryMonitor instance = null;
	
	/**
	 * The amount of memory used by the runtime of this program, in bytes.
	 * @return long
	**/
	public long used_bean() {
		try {
			MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
			return heapUsage.getUsed();
		} catch ( Exception e ) { e.printStackTrace(); }
		return 0L;
	}
	
	/**
	 * The amount of memory used by the runtime of this program, in bytes.
	 * @return long
	**/
	public long used_runtime() {
		try {
			//Get the used memory by the JVM for java objects 
			return runtime.totalMemory() - runtime.freeMemory();
		} catch ( Exception e ) { e.printStackTrace(); }
		return 0L;
	}

    
    /**
    * Print debugging memory usage info for the runtime of the program.
    */
    public void print_bean( String title ) {
        try {
            MemoryUsage heapSize = memoryBean.getHeapMemoryUsage();
            System.out.println( title + STRINGS[17] );
            System.out.println( title + STRINGS[4] + heapSize.getInit() / (1024*1024) + STRINGS[13] );
            System.out.println( title + STRINGS[3] + heapSize.getUsed() / (1024*1024) + STRINGS[7] );
            System.out.println( title + STRINGS[8] + heapSize.getCommitted() / (1024*1024) + STRINGS[7] );
            System.out.println( title + STRINGS[2] + heapSize.getMax() / (1024*1024) + STRINGS[7] );

            MemoryUsage nonHeapSize = memoryBean.getNonHeapMemoryUsage();
            System.out.println( title + STRINGS[6] );
            System.out.println( title + STRINGS[5] + nonHeapSize.getInit() / (1024*1024) + STRINGS[7] );
            System.out.println( title + STRINGS[9] + nonHeapSize.getUsed() / (1024*1024) + STRINGS[7] );
            System.out.println( title + STRINGS[16] + nonHeapSize.getCommitted() / (1024*1024) + STRINGS[7] );
            System.out.println( title + STRINGS[12] + ( nonHeapSize.getMax() == -1 ? STRINGS[1] : ( nonHeapSize.getMax() / (1024*1024) + STRINGS[7] ) ) );
        } catch ( Exception e ) { e.printStackTrace(); }
    }
    public void print_runtime( String title ) {
		try {
			//Get the jvm's max heap usage and different datas related with memory
			long maxMemory = runtime.maxMemory();
			long allocatedMemory = runtime.totalMemory();
			long freeMemory = runtime.freeMemory();
			long usedMemory = allocatedMemory - freeMemory;   // bytes
			
			System.out.println( title + STRINGS[15] );
			System.out.println( title + STRINGS[10] + maxMemory / (1024*1024) + STRINGS[7] );
			System.out.println( title + STRINGS[11] + allocatedMemory / (1024*1024) + STRINGS[7] );
			System.out.println( title + STRINGS[0] + freeMemory / (1024*1024) + STRINGS[7] );
			System.out.println( title + STRINGS[14] + usedMemory / (1024*1024) + STRINGS[7] );
		} catch ( Exception e ) { e.printStackTrace(); }
    }
}
