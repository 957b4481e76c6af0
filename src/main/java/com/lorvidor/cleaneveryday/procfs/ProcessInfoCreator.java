/*
 * Parcelable creator that rebuilds a ProcessInfo through its parcel constructor.
 */
package com.lorvidor.cleaneveryday.procfs;

import android.os.Parcel;
import android.os.Parcelable;

final class ProcessInfoCreator
  implements Parcelable.Creator<ProcessInfo>
{
  public ProcessInfo createFromParcel(Parcel parcel)
  {
    return new ProcessInfo(parcel);
  }

  public ProcessInfo[] newArray(int size)
  {
    return new ProcessInfo[size];
  }
}
