/*
 * Holds a process id and its command line, read from /proc/<pid>/cmdline and taken from the name
 * in /proc/<pid>/stat when that is empty or unreadable. It is parcelled as the command line then
 * the id.
 */
package com.lorvidor.cleaneveryday.procfs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

public class ProcessInfo
  implements Parcelable
{
  public static final Parcelable.Creator<ProcessInfo> CREATOR = new ProcessInfoCreator();
  public final String cmdline;
  public final int pid;

  public ProcessInfo(int pid)
    throws IOException
  {
    this.pid = pid;
    this.cmdline = readCmdline(pid);
  }

  static String readCmdline(int pid)
    throws IOException
  {
    String cmdline = null;
    try {
      // String.trim removes all characters up to U+0020, which includes the NUL bytes that
      // separate and end the arguments.
      cmdline = ProcFile.readFileText(String.format("/proc/%d/cmdline", pid)).trim();
    }catch (IOException ignored) {

    }
    // A failed read leaves cmdline null, which isEmpty treats as empty, so both cases fall back to
    // stat.
    if (TextUtils.isEmpty(cmdline)) {
      // If stat cannot be read either, the IOException leaves the constructor and ProcessLister
      // skips this process.
      cmdline = ProcStat.forPid(pid).getComm();
    }
    return cmdline;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.cmdline);
    parcel.writeInt(this.pid);
  }

  /**
   * Reads the command line then the id, the order writeToParcel writes them.
   */
  protected ProcessInfo(Parcel in) {
    this.cmdline = in.readString();
    this.pid = in.readInt();
  }
}
