/*
 * A rectangle given by x, y, width and height that can be passed through a Parcel.
 */
package com.brarerex;

import android.os.Parcel;
import android.os.Parcelable;

public class WordArea  implements Parcelable {

	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * No file descriptors are written, so zero.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written as x, y, width, height; createFromParcel must read them in this same
	 * order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<WordArea> CREATOR = new Creator<WordArea>(){

		public WordArea createFromParcel(Parcel source) {
			WordArea info = new WordArea();
			info.x = source.readInt();
			info.y = source.readInt();
			info.width = source.readInt();
			info.height = source.readInt();
			return info;
		}

		public WordArea[] newArray(int size) {
			return new WordArea[size];
		}
		
	};
	
}
