/*
 * Holds five strings (nickname, uid, unionid, logintype, saltkey) and makes them Parcelable so
 * Android can pass them between components. writeToParcel sends each field through ParcelUtils in
 * a fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package org.melvevan.huipiao.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalritor.utils.ParcelUtils;

public class ThirdAppType implements Parcelable {
	public String nickname = null;
	public String uid = null;
	public String unionid = null;
	public String logintype = null;
	public String saltkey = null;

	public ThirdAppType() {

	}

	public ThirdAppType(String nickname, String uid, String unionid,
			String logintype, String saltkey) {
		this.nickname = nickname;
		this.uid = uid;
		this.unionid = unionid;
		this.logintype = logintype;
		this.saltkey = saltkey;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringToParcel(dest, this.nickname);
		ParcelUtils.writeStringToParcel(dest, this.uid);
		ParcelUtils.writeStringToParcel(dest, this.unionid);
		ParcelUtils.writeStringToParcel(dest, this.logintype);
		ParcelUtils.writeStringToParcel(dest, this.saltkey);
	}

	/**
	 * Reads must follow writeToParcel's order exactly, because a Parcel carries no field names.
	 * Adding, removing or reordering a field means changing both methods together, or every later
	 * field lands in the wrong member.
	 */
	public ThirdAppType(Parcel source) {
		this.nickname = ParcelUtils.readStringFromParcel(source);
		this.uid = ParcelUtils.readStringFromParcel(source);
		this.unionid = ParcelUtils.readStringFromParcel(source);
		this.logintype = ParcelUtils.readStringFromParcel(source);
		this.saltkey = ParcelUtils.readStringFromParcel(source);
	}

	public static final Creator<ThirdAppType> CREATOR = new Creator<ThirdAppType>() {
		@Override
		public ThirdAppType createFromParcel(Parcel in) {
			return new ThirdAppType(in);
		}

		@Override
		public ThirdAppType[] newArray(int size) {
			return new ThirdAppType[size];
		}
	};
}
