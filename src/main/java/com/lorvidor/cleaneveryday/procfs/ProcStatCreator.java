package com.lorvidor.cleaneveryday.procfs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ProcStat from a parcel written by its writeToParcel.
 */
final class ProcStatCreator
  implements Parcelable.Creator<ProcStat>
{
  public ProcStat createFromParcel(Parcel parcel)
  {
    return new ProcStat(parcel);
  }

  public ProcStat[] newArray(int size)
  {
    return new ProcStat[size];
  }
}
