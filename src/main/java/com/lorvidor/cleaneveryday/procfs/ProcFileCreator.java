/*
 * Parcelable creator that rebuilds a ProcFile through its parcel constructor.
 */
package com.lorvidor.cleaneveryday.procfs;

import android.os.Parcel;
import android.os.Parcelable;

final class ProcFileCreator
  implements Parcelable.Creator<ProcFile>
{
  public ProcFile createFromParcel(Parcel parcel)
  {
    return new ProcFile(parcel);
  }

  public ProcFile[] newArray(int size)
  {
    return new ProcFile[size];
  }
}
