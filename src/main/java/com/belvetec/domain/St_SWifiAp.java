/*
 * Parcelable holder for one Wi-Fi access point entry: an SSID string plus single-byte mode,
 * encryption type, signal and status values.
 */
package com.belvetec.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wifi参数
 */
public class St_SWifiAp implements Parcelable {
	/**
	 * ssid
	 */
	public String ssid;
	/**
	 * 模式
	 */
	public byte mode;
	/**
	 * 加密类型
	 */
	public byte enctype;
	/**
	 * 信号强度
	 */
	public byte signal;
	/**
	 * 连接状态
	 */
	public byte status;
	/**
	 * oldSSID
	 */
	public byte[] oldSSID;


	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other misaligns every later field.
	 */
	protected St_SWifiAp(Parcel in) {
		ssid = in.readString();
		mode = in.readByte();
		enctype = in.readByte();
		signal = in.readByte();
		status = in.readByte();
	}


	public St_SWifiAp() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ssid);
		dest.writeByte(mode);
		dest.writeByte(enctype);
		dest.writeByte(signal);
		dest.writeByte(status);
	}

	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<St_SWifiAp> CREATOR = new Creator<St_SWifiAp>() {
		@Override
		public St_SWifiAp createFromParcel(Parcel in) {
			return new St_SWifiAp(in);
		}

		@Override
		public St_SWifiAp[] newArray(int size) {
			return new St_SWifiAp[size];
		}
	};


}
