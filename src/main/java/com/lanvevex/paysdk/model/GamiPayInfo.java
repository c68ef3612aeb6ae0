package com.lanvevex.paysdk.model;

/**
 * The game's order: the role that pays, the price and the game's own order id.
 */
public class GamiPayInfo {

	private String serverid;
	private String servername;
	private String rolename;
	private int rolelevel;
	private int price;
	private boolean priceFixed;
	private String ext;
	private String cporderid;
	private String productName;

	public GamiPayInfo(String serverid, String servername, String rolename, int rolelevel, int price,
			boolean priceFixed, String ext, String cporderid, String productName) {
		this.serverid = serverid;
		this.servername = servername;
		this.rolename = rolename;
		this.rolelevel = rolelevel;
		this.price = price;
		this.priceFixed = priceFixed;
		this.ext = ext;
		this.cporderid = cporderid;
		this.productName = productName;
	}

	public String getServerid() {
		return serverid;
	}

	public String getServername() {
		return servername;
	}

	public String getRolename() {
		return rolename;
	}

	public int getRolelevel() {
		return rolelevel;
	}

	public int getPrice() {
		return price;
	}

	public boolean isPriceFixed() {
		return priceFixed;
	}

	public String getExt() {
		return ext;
	}

	public String getCporderid() {
		return cporderid;
	}

	public String getProductName() {
		return productName;
	}
}
