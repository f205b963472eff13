/*
 * Rebuilds hl$b objects from a Parcel and flattens them back into one. The static writer and
 * createFromParcel must keep the same order (int, then parcelable, then list), or a read would
 * take one field's bytes for the next.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * CREATOR of hl$b: reads and writes versionCode, Status and the list.
 */
public class dm implements Parcelable.Creator<hl$b>
{
    static void a(hl$b value, Parcel parcel, int flags)
    {
        parcel.writeInt(value.c);
        parcel.writeParcelable(value.a, flags);
        parcel.writeList(value.b);
    }

    public hl$b createFromParcel(Parcel parcel)
    {
        int version = parcel.readInt();
        Status status = parcel.readParcelable(Status.class.getClassLoader());
        ArrayList list = new ArrayList();
        // readList fills the fresh list in place, using this class's loader for its elements.
        parcel.readList(list, getClass().getClassLoader());
        return new hl$b(version, status, list);
    }

    public hl$b[] newArray(int size)
    {
        return new hl$b[size];
    }
}
