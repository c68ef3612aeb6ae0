/*
 * Mutable record of a signed-in user's session and profile, converted to and from JSON with
 * JsonMapper: fromJson builds one from text and toJson writes the current fields back. Numeric
 * fields start at zero, strings at null and verified at false until set.
 */
package com.lanvevex.paysdk.session;

import com.lanvevex.json.JsonMapper;

public class LoginSession {
	private String loginName;			
	
	private String gameUid;			

	private String sessionToken;

	private String nickname;			

	
	private int state;				

	/**
	 * Starts at 0 and changes only through setLastSync.
	 */
	private long lastSync = 0L;			

	private String phone;
	private String realName;
	private String address;

	private String oauthToken;
	/**
	 * Starts at 0 until setAccountType is called.
	 */
	private int accountType = 0;

	private String signature;

	private String remark;

	private String extra;

	private boolean verified;

	/**
	 * Starts at 0; it holds whatever long the caller passes, with no unit checked here.
	 */
	private long loginTime = 0L;

    /**
     * Any exception from the mapper is swallowed and null is returned, so callers must check for
     * null rather than catch.
     */
    public static LoginSession fromJson(String json){
        LoginSession info = null;
        try {
            info = (LoginSession) new JsonMapper().fromJson(json, LoginSession.class);
        }catch(Exception e){
            // 解析失败时返回 null
        }
        
        return info;
    }

    /**
     * Leaves every field at its declared default.
     */
    public LoginSession() {

    }

	public final int getAccountType() {
		return accountType;
	}

	public final void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public final void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public final void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public final void setVerified(boolean verified) {
		this.verified = verified;
	}

	public final String getLoginName() {
		return loginName;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setLastSync(long lastSync) {
		this.lastSync = lastSync;
	}

	public final void setGameUid(String gameUid) {
		this.gameUid = gameUid;
	}

	public final String getGameUid() {
		return gameUid;
	}

	public final void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public final String getSessionToken() {
		return sessionToken;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final long getLoginTime() {
		return loginTime;
	}

	public final void setRealName(String realName) {
		this.realName = realName;
	}

	public final String getPhone() {
		return phone;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getRealName() {
		return realName;
	}

	public final void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public final String getAddress() {
		return address;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getOauthToken() {
		return oauthToken;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final int getState() {
		return state;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final boolean isVerified() {
		return verified;
	}

	public final String getExtra() {
		return extra;
	}

	public final String getRemark() {
		return remark;
	}

	public final String getSignature() {
		return signature;
	}

    /**
     * Builds a new JsonMapper on each call, as fromJson does, so the two methods share no mapper
     * state.
     */
    public final String toJson(){
        return new JsonMapper().toJson(this);
    }
}
