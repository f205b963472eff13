/*
 * Holds a Status, exposed through getStatus, and an untyped list as a parcelable result; the
 * public constructor fixes the version c at 1, while the package constructor takes all three
 * values as given.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

public class hl$b implements Result, SafeParcelable
{
    public static final dm CREATOR = new dm();
    final int c;
    public Status a;
    public List b;

    public hl$b()
    {
        c = 1;
    }

    hl$b(int i, Status status, List list)
    {
        c = i;
        a = status;
        b = list;
    }

    public int describeContents()
    {
        // Zero marks that the parcelled form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public Status getStatus()
    {
        return a;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        dm.a(this, parcel, i);
    }

}
