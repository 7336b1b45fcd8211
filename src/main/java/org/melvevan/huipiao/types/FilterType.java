/*
 * Holds a filter option's display title and its value, which may arrive in either value or val;
 * getValue prefers value and falls back to val. Parcelling writes title and then getValue(), and
 * the Parcel constructor reads them back in the same order. After a round trip, the chosen value
 * therefore sits in value and val is null. toString returns the title, so list widgets show it.
 */
package org.melvevan.huipiao.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalritor.utils.ParcelUtils;

public class FilterType implements Parcelable {

    public String title = null;

    public String value = null;

    public String val = null;

    public static final Creator<FilterType> CREATOR = new Creator<FilterType>() {
        @Override
        public FilterType createFromParcel(Parcel in) {
            return new FilterType(in);
        }

        @Override
        public FilterType[] newArray(int size) {
            return new FilterType[size];
        }
    };

    public FilterType(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public FilterType(Parcel parcel) {
        title = ParcelUtils.readStringFromParcel(parcel);
        value = ParcelUtils.readStringFromParcel(parcel);
    }

    public FilterType() {

    }

    /**
     * For example, value "" with val "3" returns "3", while value "7" returns "7" whatever val
     * holds; when both are empty, val is returned as it is.
     */
    public String getValue() {
        if (TextUtils.isEmpty(value)) {
            return val;
        }
        return value;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor, or title and value would swap
        // after unparcelling.
        ParcelUtils.writeStringToParcel(parcel, title);
        ParcelUtils.writeStringToParcel(parcel, getValue());
    }

}
