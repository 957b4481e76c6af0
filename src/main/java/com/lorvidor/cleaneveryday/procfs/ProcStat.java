/*
 * Reads /proc/<pid>/stat and splits its text on whitespace into fields, which are parcelled after
 * the path and text.
 */
package com.lorvidor.cleaneveryday.procfs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public final class ProcStat extends ProcFile
{
  private final String[] fields;
  public static final Parcelable.Creator<ProcStat> CREATOR = new ProcStatCreator();

  public static ProcStat forPid(int pid)
    throws IOException
  {
    return new ProcStat(String.format("/proc/%d/stat", pid));
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeStringArray(this.fields);
  }

  private ProcStat(String path) throws IOException {
    super(path);
    // Splits on runs of whitespace; field 1 is the command name in parentheses.
    this.fields = this.content.split("\\s+");
  }

  public String getComm()
  {
    // Strips every parenthesis; for example (init) gives init.
    return this.fields[1].replace("(", "").replace(")", "");
  }

  /**
   * Reads fields after the superclass's path and content, the order writeToParcel writes them.
   */
  ProcStat(Parcel in) {
    super(in);
    this.fields = in.createStringArray();
  }
}
