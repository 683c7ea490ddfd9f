/*
 * Mutable carrier of a type code, a status code and an arbitrary object, made parcelable; only the
 * two ints cross a Parcel, so obj is null in any copy rebuilt through CREATOR.
 */
package com.quavidex.cgenie.btspeaker.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ObserverEntity implements Parcelable {

	public int type;
	public int status;
	public Object obj;
	
	public ObserverEntity() {
		super();
	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them.
	 */
	protected ObserverEntity(Parcel in) {
		type = in.readInt();
		status = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(status);
	}
	
	public static final Creator<ObserverEntity> CREATOR = new Creator<ObserverEntity>() {
		@Override
		public ObserverEntity createFromParcel(Parcel in) {
			return new ObserverEntity(in);
		}

		@Override
		public ObserverEntity[] newArray(int size) {
			return new ObserverEntity[size];
		}
	};

	
}
