/*
 * Holds a quote's full detail: bill fields, flags for which buttons to show, a trade status, a
 * share link and a list of images. It is Parcelable, but only seven string fields travel through a
 * Parcel: id, bill_mode, accepter, bill_amount, left_day, end_date and bill_attr. All other fields
 * come back at their defaults after a round trip. These include opening_bank, trade_city,
 * rate_expect, publish_date, remark, the show_btn flags, trade_status, share and images, which
 * return as null or 0.
 */
package org.melvevan.huipiao.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalritor.utils.ParcelUtils;

import java.util.ArrayList;

public class QuoteViewType implements Parcelable {
    public String id = null;

    public String bill_mode = null;

    public String opening_bank = null;

    public String bill_attr = null;

    public String bill_type = null;

    public String accepter = null;

    public String bill_amount = null;

    public String end_date = null;

    public String trade_city = null;

    public String left_day = null;

    public String rate_expect = null;

    public String publish_date = null;

    public String remark = null;

    public int show_btn_bid = 0;

    public int show_btn_delete = 0;

    public int show_btn_tradestatus = 0;

    public int trade_status = 0;

    public ShareType share = null;

    public ArrayList<QuoteViewImagesType> images = null;

    /**
     * Non-static inner class: creating one outside a parser needs an enclosing QuoteViewType
     * instance.
     */
    public class ShareType {
        public String link = null;

        public String words = null;
    }

    public QuoteViewType() {

    }

    /**
     * The reads must follow writeToParcel's order exactly; for example, swapping left_day and
     * end_date on one side alone would place each value in the other's field.
     */
    public QuoteViewType(Parcel parcel) {
        id = ParcelUtils.readStringFromParcel(parcel);
        bill_mode = ParcelUtils.readStringFromParcel(parcel);
        accepter = ParcelUtils.readStringFromParcel(parcel);
        bill_amount = ParcelUtils.readStringFromParcel(parcel);
        left_day = ParcelUtils.readStringFromParcel(parcel);
        end_date = ParcelUtils.readStringFromParcel(parcel);
        bill_attr = ParcelUtils.readStringFromParcel(parcel);
    }

    @Override
    // 一般返回0.
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the same seven fields in the order the Parcel constructor reads them, so any
        // field added here needs a matching read in the same position there.
        ParcelUtils.writeStringToParcel(parcel, id);
        ParcelUtils.writeStringToParcel(parcel, bill_mode);
        ParcelUtils.writeStringToParcel(parcel, accepter);
        ParcelUtils.writeStringToParcel(parcel, bill_amount);
        ParcelUtils.writeStringToParcel(parcel, left_day);
        ParcelUtils.writeStringToParcel(parcel, end_date);
        ParcelUtils.writeStringToParcel(parcel, bill_attr);
    }

    public static final Creator<QuoteViewType> CREATOR = new Creator<QuoteViewType>() {
        @Override
        public QuoteViewType createFromParcel(Parcel in) {
            return new QuoteViewType(in);
        }

        @Override
        public QuoteViewType[] newArray(int size) {
            return new QuoteViewType[size];
        }
    };
}
