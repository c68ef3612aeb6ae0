/*
 * Holds one locally stored account, either a login name and password or an oauth id and token, and
 * converts it to and from a compact JSON form for a KeyValueStore. toJsonObject writes
 * single-letter keys that setValue reads back. toJsonString writes descriptive key names, and this
 * class has no reader for them. getKey derives a cache key once, from the login name or the oauth
 * id, and then reuses it. The validity checks combine the oauth type with a non-empty id and
 * token, and the Facebook check also looks at the current Facebook SDK access token.
 */
package com.lanvevex.paysdk.account;

import com.facebook.AccessToken;
import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.StringChecker;
import com.lanvevex.paysdk.support.KeyValueItem;

import org.json.JSONObject;

/**
 * 玩家信息的数据结构
 * 
 */
public final class AccountInfo implements KeyValueItem {
    /**
     * 当前Cache的Key
     */
    private String cacheKey;
    /**
     * 登录名
     */
    private String loginName;
    /**
     * 登录密码
     */
    private String loginPassword;
    /**
     * 游戏内UID
     */
    private String gameUid;
    /**
     * 运营商的SessionToken
     */
    private String sessionToken;
    /**
     * 玩家的昵称
     */
    private String nickName;
    /**
     * Oauth类型。
     * 0：运营商帐号，2：Facebook
     */
    private int oauthType = 0;
    /**
     * Oauth的用户ID
     */
    private String oauthId;
    /**
     * Oauth的Token
     */
    private String oauthToken;
    /**
     * Oauth的过期时间
     */
    private int oauthExpire;
    /**
     * 上次登录的时间
     */
    private long lastLoginTime;

    /**
     * 构造函数
     */
    public AccountInfo() {
    }

    /**
     * 构造函数
     * @param cacheKey
     *            Cache名
     */
    public AccountInfo(String cacheKey) {
        // Used when loading from a store: getKey then returns this key as given instead of
        // hashing.
        this.cacheKey = cacheKey;
    }

    /**
     * 构造函数
     * @param loginName
     *            登录名
     * @param loginPassword
     *            登录密码
     */
    public AccountInfo(String loginName, String loginPassword) {
        this.loginName = loginName;
        this.loginPassword = loginPassword;
    }

    /**
     * 构造函数
     * @param oauthId
     *            Oauth的ID
     * @param oauthToken
     *            Oauth的Token
     * @param oauthType
     *            Oauth的类型
     */
    public AccountInfo(String oauthId, String oauthToken, int oauthType) {
        // With a non-zero type, getKey hashes the oauth id, and loginName stays null.
        this.oauthId = oauthId;
        this.oauthToken = oauthToken;
        this.oauthType = oauthType;
    }

    /**
     * 获取登录名
     * @return 登录名
     */
    public String getLoginName() {
        return this.loginName;
    }

    /**
     * 设置Oauth过期时间
     * @param time
     *            过期时间
     */
    public void setOauthExpire(int time) {
        this.oauthExpire = time;
    }

    /**
     * 设置最后登录时间
     * @param time
     *            最后登录时间
     */
    public void setLastLoginTime(long time) {
        this.lastLoginTime = time;
    }

    /**
     * 设置登录名
     * @param value
     *            登录名
     */
    public void setLoginName(String value) {
        this.loginName = value;
    }

    /**
     * 获取登录密码
     * @return 登录密码
     */
    public String getLoginPassword() {
        return this.loginPassword;
    }

    /**
     * 设置登录密码
     * @param value
     *            密码
     */
    public void setLoginPassword(String value) {
        this.loginPassword = value;
    }

    /**
     * 获取游戏Uid
     * @return 游戏Uid
     */
    public String getGameUid() {
        return gameUid;
    }

    /**
     * 设置游戏Uid
     * @param gameUid
     *            游戏UID
     */
    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    /**
     * 获取SessionToken
     * @return SessionToken
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * 设置SessionToken
     * @param sessionToken
     *            SessionToken
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * 获取昵称
     * @return 昵称
     */
    public String getNickName() {
        // Falls back to the login name when no nickname is set. toJsonObject stores this result
        // under key e, so after a save and reload the nickname field holds the login name.
        if ((nickName == null) || (nickName.length() == 0)) {
            return this.loginName;
        }
        return nickName;
    }

    /**
     * 设置昵称
     * @param nickName
     *            昵称
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 获取Oauth类型
     * @return Oauth类型
     */
    public int getOauthType() {
        return this.oauthType;
    }

    /**
     * 设置Oauth ID
     * @param oauthId
     *            即将设置的OauthID
     */
    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    /**
     * 获取Oauth过期时间
     * @return Oauth过期时间
     */
    public int getOauthExpire() {
        return oauthExpire;
    }

    /**
     * 设置Oauth的Token
     * @param oauthToken
     *            Oauth的Token
     */
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * 获取Oauth的ID
     * @return Oauth的ID
     */
    public String getOauthId() {
        return this.oauthId;
    }

    /**
     * 获取OauthToken
     * @return OauthToken
     */
    public String getOauthToken() {
        return this.oauthToken;
    }

    /**
     * 获取最后一次登录时间
     * @return 最后一次登录时间
     */
    public long getLastLoginTime() {
        return this.lastLoginTime;
    }

    /**
     * 实现自KeyValueItem的接口，
     * 设置待存储的字符串值
     * @param value
     *            待设置的字符串值
     * @return 是否设置成功
     */
    @Override
    public boolean setValue(String value) {
        try {
            // A value that is not a JSON object makes this constructor throw before any field is
            // assigned, so the method returns false and leaves the account unchanged.
            JSONObject json = new JSONObject(value);
            this.loginName = JsonUtil.getString(json, "a", "");
            this.loginPassword = JsonUtil.getString(json, "b", "");
            this.gameUid = JsonUtil.getString(json, "c", "");
            this.sessionToken = JsonUtil.getString(json, "d", "");
            this.nickName = JsonUtil.getString(json, "e", "");
            // A missing f gives -1, not the field's initial 0, so such an entry matches none of
            // the type checks below; getKey then uses the oauth id because the type is not 0.
            oauthType = JsonUtil.getInt(json, "f", -1);
            oauthExpire = JsonUtil.getInt(json, "g", 0);
            // Missing h and i become null, while the string fields above default to empty strings.
            oauthId = JsonUtil.getString(json, "h", (String) null);
            oauthToken = JsonUtil.getString(json, "i", (String) null);
            lastLoginTime = JsonUtil.getLong(json, "k", 0L);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 获取存储的字符串值
     * @return 存储的字符串值
     */
    @Override
    public String getValue() {
        // Returns null on failure; if toJsonObject returns null, the toString call throws and ends
        // up here.
        try {
            return toJsonObject().toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 输出一个JSON对象
     * @return JSON对象
     */
    public JSONObject toJsonObject() {
        // JSONObject.put removes a key whose value is null, so unset fields such as a null oauth
        // id are absent from the output, and setValue then reads its defaults for them.
        try {
            JSONObject json = new JSONObject();
            json.put("a", this.loginName);
            json.put("b", this.loginPassword);
            json.put("c", this.gameUid);
            json.put("d", this.sessionToken);
            json.put("e", getNickName());
            json.put("f", this.oauthType);
            json.put("g", this.oauthExpire);
            json.put("h", this.oauthId);
            json.put("i", this.oauthToken);
            json.put("k", this.lastLoginTime);
            return json;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 输出一个Json字符串
     * @return Json字符串
     */
    public String toJsonString() {
        // Uses descriptive key names that setValue does not parse; returns an empty string on
        // failure rather than null.
        try {
            JSONObject json = new JSONObject();
            json.put("LoginName", this.loginName);
            json.put("LoginPassword", this.loginPassword);
            json.put("GameUid", this.gameUid);
            json.put("SessionToken", this.sessionToken);
            json.put("NickName", getNickName());
            json.put("OauthType", this.oauthType);
            json.put("OauthExpire", this.oauthExpire);
            json.put("OauthID", this.oauthId);
            json.put("OauthToken", this.oauthToken);
            json.put("LastLoginTime_ms", this.lastLoginTime);
            return json.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 实现自KeyValueItem的接口，
     * 获取缓存的Key值
     * @return 缓存的Key值
     */
    @Override
    public String getKey() {
        // Computed lazily and cached, so the first call fixes the key and later changes to
        // loginName or oauthId do not change it.
        if (cacheKey == null) {
            if (this.oauthType == 0) {
                // For example, a type 0 account with login name alice hashes the string
                // jd_acount_alice.
                cacheKey = HashUtil.hash(String.format("%s_%s", "jd_acount", this.loginName));
            } else {
                cacheKey = HashUtil.hash(String.format("%s_%s", "jd_acount", this.oauthId));
            }
        }
        return cacheKey;
    }

    /**
     * 判断是否为运营商帐号
     * @return 判断结果
     */
    public boolean isPasswordAccount() {
        // True only for type 0 with both login name and password non-empty, so an account whose
        // password was cleared is not a password account.
        return (oauthType == 0) && !StringChecker.isEmpty(loginName)
                && !StringChecker.isEmpty(loginPassword);
    }

    /**
     * 判断Facebook帐号是否有效
     * @return 查询结果
     */
    public boolean isFacebookValid() {
        boolean isLoginState = false;
        // isLoginState becomes true when there is no current Facebook token at all, or when that
        // token's user id equals oauthId; a token for a different user makes the account invalid.
        if (oauthType == 2) {
            if (AccessToken.getCurrentAccessToken() != null) {
                if (!StringChecker.isEmpty(oauthId)) {
                    isLoginState = AccessToken.getCurrentAccessToken().getUserId().equals(oauthId);
                }
            } else {
                isLoginState = true;
            }
        }
        // Even when isLoginState is true, the result still needs type 2 and a non-empty id and
        // token.
        return ((oauthType == 2) && !StringChecker.isEmpty(
                oauthId) && !StringChecker.isEmpty(oauthToken) && isLoginState);
    }

    /**
     * 判断oauth1帐号是否有效
     * @return 查询结果
     */
    public boolean isOauth1Valid() {
        // Checks the type and non-empty credentials only, with no check against any live session.
        return ((oauthType == 1) && !StringChecker.isEmpty(
                oauthId) && !StringChecker.isEmpty(oauthToken));
    }

    /**
     * 判断oauth4帐号是否有效
     * @return 查询结果
     */
    public boolean isOauth4Valid() {
        // Same rule as isOauth1Valid, for type 4.
        return ((oauthType == 4) && !StringChecker.isEmpty(
                oauthId) && !StringChecker.isEmpty(oauthToken));
    }
}
