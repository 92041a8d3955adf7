/*
 * Reads /proc/cpuinfo once, when getInstance first creates the singleton, and records the
 * architecture version, processor count, a CPU type code and VFP/NEON flags from its "key: value"
 * lines. The getter is synchronized, so the file is parsed only once, and the two public queries
 * just read the stored fields. If a field never appears, it keeps its initial value, except for
 * the fallbacks applied after parsing.
 */
package com.cydalin.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 * cpu info
 */
public class CpuInfo {

	/** Singleton instance. */
	private static CpuInfo instance = null;

	private int architecture = -1;
	private int processorCount = 0;
	private int cpuType = -1;
	private int cpuFamily = -1;
	private boolean neonSupported = false;
	private boolean vfpSupported = false;

	public static synchronized CpuInfo getInstance() {
		if (instance == null) {
			instance = new CpuInfo();
		}
		return instance;
	}

	private CpuInfo() {
		parseCpuInfo();
	}

	private void parseCpuInfo() {
		try {
			InputStream inStream = new FileInputStream("/proc/cpuinfo");
			InputStreamReader inStreamReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inStreamReader);
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines that do not split into exactly two parts on ':' are skipped, so a
					// value that contains a colon drops the whole line.
					String[] arr = line.split(":");
					if (arr.length != 2) {
						continue;
					}
					String key = arr[0].trim();
					String value = arr[1].trim();

					if (key.compareToIgnoreCase("CPU architecture") == 0) {
						// Only the first character of the value is parsed, so "7" gives 7 and a
						// two-digit version such as "10" would give 1.
						architecture = Integer.parseInt(value.substring(0, 1));
					} else if (key.compareTo("Processor") == 0) {
						// ARM
						if (value.substring(0, 4).compareToIgnoreCase("armv") == 0) {
							this.cpuType = 0;
						}
						// A Processor value containing "v6l" sets architecture 6, overriding any
						// value set by an earlier line.
						if (value.contains("v6l")) {
							architecture = 6;
						}
					} else if (key.compareTo("system type") == 0) {
						// MIPS
						if (value.substring(0, 4).compareToIgnoreCase("mips") == 0) {
							cpuType = 2;
						}
					} else if (key.compareTo("Features") == 0) {
						if (value.contains("vfpv3")) {
							vfpSupported = true;
						}
						if (value.contains("neon")) {
							// NEON implies VFP here, so a Features line with "neon" sets both
							// flags.
							vfpSupported = true;
							neonSupported = true;
						}
					} else if (key.compareToIgnoreCase("cpu family") == 0) {
						this.cpuFamily = Integer.parseInt(value.substring(0, 1));
					} else if (key.compareTo("processor") == 0) {
						// Keys are compared case-sensitively, so lowercase "processor" counts one
						// core per entry while "Processor" is handled above.
						processorCount++;
					}

				}
			} finally {
				reader.close();
				inStreamReader.close();
				inStream.close();
				// This runs even when reading throws, so architecture falls back to 5 when no line
				// set it; the catch below repeats the fallback for failures before the reader is
				// built.
				if (architecture == -1) {
					// Default to ARMv5.
					architecture = 5;
				}
				// Type 1 is chosen only when no ARM or MIPS match was found and a cpu family was
				// parsed, e.g. family "6" gives cpuFamily 6 and type 1.
				if (cpuType == -1 && cpuFamily > 0) {
					cpuType = 1;
				}
			}
		} catch (Exception ex) {
			if (architecture == -1) {
				// Default to ARMv5.
				architecture = 5;
			}
			ex.printStackTrace();
		}
	}

	public boolean isArmv7OrLater() {
		return architecture >= 7;
	}
	public boolean isNeonSupported(){
		return neonSupported;
	}
}
