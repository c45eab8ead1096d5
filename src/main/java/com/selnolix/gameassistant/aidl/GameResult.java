package com.selnolix.gameassistant.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game assistant app's answer (its AIDL contract): a status number and its data as text.
 */
public class GameResult implements Parcelable {
	public int arg1;
	public String argString1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(arg1);
		dest.writeString(argString1);
	}

	public static final Parcelable.Creator<GameResult> CREATOR = new Parcelable.Creator<GameResult>() {
		@Override
		public GameResult createFromParcel(Parcel in) {
			GameResult result = new GameResult();
			result.arg1 = in.readInt();
			result.argString1 = in.readString();
			return result;
		}

		@Override
		public GameResult[] newArray(int size) {
			return new GameResult[size];
		}
	};
}
