/*
 * A File that reads its whole text once, when built, and keeps it in content, so later reads see
 * that snapshot. It is parcelled as its path then its content and rebuilt from those without
 * reading the file again.
 */
package com.lorvidor.cleaneveryday.procfs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

 public class ProcFile extends File
  implements Parcelable
{
  public static final Parcelable.Creator<ProcFile> CREATOR = new ProcFileCreator();
  public final String content;

  protected ProcFile(String path)
    throws IOException
  {
    super(path);
    this.content = readFileText(path);
  }

  /**
   * Joins lines with \n and adds no trailing newline; an empty file gives an empty string. The
   * reader is closed in finally even when a read throws.
   */
  protected static String readFileText(String file)
    throws IOException
  {
    BufferedReader r = null;
    try {
      StringBuilder sb = new StringBuilder();
      r = new BufferedReader(new FileReader(file));
      String line = r.readLine();
      // sep is empty only before the first line. Example: lines a and b give a\nb.
      for (String sep = ""; line != null; sep = "\n") {
        sb.append(sep).append(line);
        line = r.readLine();
      }
      return sb.toString();
    }
    finally {
      if (r != null)
        r.close();
    }
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * Returns the character count of the stored text, not the size on disk.
   */
  public long length()
  {
    return this.content.length();
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(getAbsolutePath());
    parcel.writeString(this.content);
  }

  /**
   * Reads path then content, the order writeToParcel writes them.
   */
  protected ProcFile(Parcel in) {
    super(in.readString());
    this.content = in.readString();
  }
}
