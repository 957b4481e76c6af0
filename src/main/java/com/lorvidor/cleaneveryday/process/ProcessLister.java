/*
 * Builds a ProcessInfo for each directory under /proc whose name parses as an int, that is, each
 * process id. Entries such as self fail to parse and are skipped silently; a process whose files
 * cannot be read is skipped and logged only when debugging is on.
 */
package com.lorvidor.cleaneveryday.process;

import android.util.Log;

import com.lorvidor.cleaneveryday.procfs.ProcessInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessLister {
  /**
   * logDebug formats and logs only while this is true.
   */
  private static boolean debugEnabled = false;

  public static void logDebug(Throwable t, String format, Object... args) {
    if (debugEnabled) {
      // Formatting only when arguments are given keeps a plain message containing % from being
      // passed through String.format.
      if (args.length != 0) {
        format = String.format(format, args);
      }
      Log.d("AndroidProcesses", format, t);
    }
  }

  public static List<ProcessInfo> listProcesses() {
    List<ProcessInfo> result = new ArrayList();
    for (File process : new File("/proc").listFiles()) {
      if (process.isDirectory()) {
        try {
          int pid = Integer.parseInt(process.getName());
          try {
            result.add(new ProcessInfo(pid));
          } catch (IOException e) {
            logDebug(e, "Error reading from /proc/%d.", pid);
          }
        } catch (NumberFormatException ignored) {}
      }
    }
    return result;
  }
}
