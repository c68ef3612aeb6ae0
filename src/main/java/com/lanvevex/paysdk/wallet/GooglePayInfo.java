/*
 * Carries one purchase's order, product, wallet and player details between activities as a
 * Parcelable. The core order fields come from the constructors, and player and extra order details
 * come from chainable setters. Parcelling writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.lanvevex.paysdk.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class GooglePayInfo implements Parcelable {
	private String cpOrderId;
	private String notifyUrl;

	private String payload;
	private String productId;
	private String walletPackage;

	public final String getCpOrderId() {
		return cpOrderId;
	}

	public final String getNotifyUrl() {
		return notifyUrl;
	}

	public final String getPayload() {
		return payload;
	}

	public final String getProductId() {
		return productId;
	}

	public final String getWalletPackage() {
		return walletPackage;
	}

	/**
	 * Used to restore the payload kept in the local record store before delivery.
	 */
	public final void setPayload(String yePayload) {
		payload = yePayload;
	}

	/**
	 * Sets the order fields and the price; player fields stay null or zero until the chainable
	 * setters fill them.
	 */
	public GooglePayInfo(String cpOrderId, String notifyUrl, String payload, int price1,
			String productId, String walletPackage) {
		this.cpOrderId = cpOrderId;
		this.notifyUrl = notifyUrl;
		this.payload = payload;

		this.price = price1;
		this.productId = productId;
		this.walletPackage = walletPackage;
	}

	/**
	 * The parameter order differs from the six-argument constructor: product ID comes first, then
	 * payload. notifyUrl stays null and price stays 0.
	 */
	public GooglePayInfo(String productId, String payload, String cpOrderId, String walletPackage) {
		this.payload = payload;
		this.productId = productId;
		this.cpOrderId = cpOrderId;
		this.walletPackage = walletPackage;
	}

	private int price;
	private String uid;
	private String roleName;
	private String serverName;
	private String serverId;
	private int level;
	private String productName;
	private boolean priceFixed;
	private String ext;
	private String itemId;
	private String token;

	public final int getPrice() {
		return price;
	}

	public final String getUid() {
		return uid;
	}

	public final String getServerName() {
		return serverName;
	}

	public final String getRoleName() {
		return roleName;
	}

	public final int getLevel() {
		return level;
	}

	public final String getProductName() {
		return productName;
	}

	public final String getServerId() {
		return serverId;
	}

	public final boolean getPriceFixed() {
		return priceFixed;
	}

	public final String getExt() {
		return ext;
	}

	public final String getItemId() {
		return itemId;
	}

	public final String getToken() {
		return token;
	}

	/**
	 * Each setter returns this, so calls can be chained after construction.
	 */
	public final GooglePayInfo setLevel(int level) {
		this.level = level;
		return this;
	}

	public final GooglePayInfo setServerName(String serverName) {
		this.serverName = serverName;
		return this;
	}

	public final GooglePayInfo setToken(String token) {
		this.token = token;
		return this;
	}

	public final GooglePayInfo setExt(String ext) {
		this.ext = ext;
		return this;
	}

	public final GooglePayInfo setItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}

	public final GooglePayInfo setRoleName(String roleName) {
		this.roleName = roleName;
		return this;
	}

	public final GooglePayInfo setPriceFixed(boolean priceFixed) {
		this.priceFixed = priceFixed;
		return this;
	}

	public final GooglePayInfo setUid(String uid) {
		this.uid = uid;
		return this;
	}

	public final GooglePayInfo setServerId(String serverId) {
		this.serverId = serverId;
		return this;
	}

	public final GooglePayInfo setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(payload);
		dest.writeString(serverName);
		dest.writeString(serverId);
		dest.writeString(uid);
		dest.writeString(notifyUrl);
		dest.writeString(ext);
		dest.writeString(token);
		dest.writeString(productName);
		dest.writeString(itemId);
		dest.writeString(productId);
		dest.writeString(cpOrderId);
		dest.writeString(roleName);
		dest.writeInt(price);
		dest.writeInt(level);
		// The boolean is written as a one-element array.
		dest.writeBooleanArray(new boolean[] {
			priceFixed
		});

		dest.writeString(walletPackage);

	}

	/**
	 * Android rebuilds instances from parcels through this static CREATOR field.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new GooglePayInfo(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new GooglePayInfo[size];
		}

	};

	/**
	 * Reads in writeToParcel's order; any mismatch shifts every later field.
	 */
	protected GooglePayInfo(Parcel in) {
		payload = in.readString();
		serverName = in.readString();
		serverId = in.readString();
		uid = in.readString();
		notifyUrl = in.readString();
		ext = in.readString();
		token = in.readString();
		productName = in.readString();
		itemId = in.readString();
		productId = in.readString();
		cpOrderId = in.readString();
		roleName = in.readString();
		price = in.readInt();
		level = in.readInt();
		// The array must have the written length of one, or readBooleanArray fails.
		boolean[] bArray = new boolean[1];
		in.readBooleanArray(bArray);
		priceFixed = bArray[0];

		walletPackage = in.readString();
	}
}
