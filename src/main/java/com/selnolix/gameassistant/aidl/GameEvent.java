package com.selnolix.gameassistant.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to the game assistant app (its AIDL contract): a number and a text, whose meaning
 * depends on the method and operation name it is sent with.
 */
public class GameEvent implements Parcelable {
	public int arg1;
	public String argString1;

	public GameEvent() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(arg1);
		dest.writeString(argString1);
	}

	public static final Parcelable.Creator<GameEvent> CREATOR = new Parcelable.Creator<GameEvent>() {
		@Override
		public GameEvent createFromParcel(Parcel in) {
			GameEvent event = new GameEvent();
			event.arg1 = in.readInt();
			event.argString1 = in.readString();
			return event;
		}

		@Override
		public GameEvent[] newArray(int size) {
			return new GameEvent[size];
		}
	};
}
