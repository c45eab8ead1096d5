/*
 * Lets a JSON object cross Binder by flattening it to its JSON text. writeToParcel writes
 * toString() as one string, and the Parcel constructor parses that string back. writeList and
 * readList frame a list as an int count followed by that many strings, and both sides must agree
 * on this layout. Parse failures are printed and swallowed rather than thrown, producing null or a
 * shortened list.
 */
package pelmelix.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject Parcelable
 * 
 */
public final class ParcelableJsonObject extends JSONObject implements Parcelable {

        /**
         * Parcel uses CREATOR to rebuild instances. createFromParcel yields null when the stored
         * text is not valid JSON, so callers must handle null.
         */
        public static final Parcelable.Creator<ParcelableJsonObject> CREATOR = new Parcelable.Creator<ParcelableJsonObject>() {

                public ParcelableJsonObject createFromParcel(Parcel source) {
                        ParcelableJsonObject pj = null;
                        try {
                                pj = new ParcelableJsonObject(source);
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                        return pj;
                }

                public ParcelableJsonObject[] newArray(int size) {
                        return new ParcelableJsonObject[size];
                }
        };

        public ParcelableJsonObject() throws JSONException {
                super();
        }

        public ParcelableJsonObject(Parcel source) throws JSONException {
                // Reads exactly one string, so an object takes one string slot in the parcel,
                // matching writeToParcel.
                super(source.readString());
        }

        /**
         * No file descriptors or other special objects are written, hence 0.
         */
        public int describeContents() {
                return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.toString());
        }

        public static void writeList(List<ParcelableJsonObject> datas, Parcel dest) {
                dest.writeInt(datas.size());
                for (ParcelableJsonObject ob : datas) {
                        ob.writeToParcel(dest, 0);
                }
        }

        public static ArrayList<ParcelableJsonObject> readList(Parcel in) {
                ArrayList<ParcelableJsonObject> list = new ArrayList<ParcelableJsonObject>();
                // If an entry fails to parse, the loop stops and the objects parsed so far are
                // returned, leaving the later entries unread in the parcel.
                try {
                        int len = in.readInt();
                        // A negative count makes ensureCapacity do nothing and the loop run zero
                        // times, which gives an empty list.
                        list.ensureCapacity(len);
                        for (int i = 0; i < len; i++) {
                                list.add(i, new ParcelableJsonObject(in));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return list;
        }
}
