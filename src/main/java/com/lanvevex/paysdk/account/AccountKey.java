/*
 * Wraps an AccountInfo so the same account can be stored in a second KeyValueStore under its own
 * key, hashed from the prefix jd_pwd rather than the prefix AccountInfo uses. getValue writes the
 * account JSON without the login name under key a. setValue puts back the login name the wrapped
 * account had before parsing. So the login name is not written to this store's values and is not
 * taken from them.
 */
package com.lanvevex.paysdk.account;

import com.lanvevex.common.device.HashUtil;
import com.lanvevex.paysdk.support.KeyValueItem;

import org.json.JSONObject;

/**
 * 玩家信息的关键信息的数据结构
 * 
 */
public final class AccountKey implements KeyValueItem {
    /**
     * 缓存的Key
     */
    private String key;
    /**
     * 玩家帐号信息
     */
    private AccountInfo account;

    /**
     * 构造函数
     */
    public AccountKey() {
    }

    /**
     * 构造函数
     * 
     * @param account
     *            玩家帐号信息
     */
    public AccountKey(AccountInfo account) {
        this.account = account;
    }

    /**
     * 获取玩家帐号信息
     * 
     * @return 玩家帐号信息
     */
    public AccountInfo getAccount() {
        return account;
    }

    /**
     * 设置缓存的Key
     * 
     * @param key
     *            缓存的Key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 设置帐号密码
     * 
     * @param password
     *            待设置的密码
     */
    public void setPassword(String password) {
        account.setLoginPassword(password);
    }

    /**
     * 设置待存储的字符串值，保留原登录名
     * 
     * @param value
     *            待设置的字符串值
     * @return 是否设置成功
     */
    @Override
    public boolean setValue(String value) {
        if (account == null) {
            // A key-only wrapper made while loading gets an empty account here, and its login name
            // stays empty after parsing.
            account = new AccountInfo("", "");
        }
        // Saved before parsing because account.setValue overwrites loginName from key a, or with
        // an empty string if a is missing.
        String key = account.getLoginName();
        boolean isSuccess = account.setValue(value);
        account.setLoginName(key);
        return isSuccess;
    }

    /**
     * 获取存储的字符串值，不含登录名
     * 
     * @return 存储的字符串值
     */
    @Override
    public String getValue() {
        // Relies on the wrapped account, so an account must be set before this is called.
        JSONObject jsonObject = account.toJsonObject();
        jsonObject.remove("a");
        return jsonObject.toString();
    }

    /**
     * 获取缓存的Key值
     * 
     * @return 缓存的Key值
     */
    @Override
    public String getKey() {
        // A key set with setKey wins; otherwise the key is derived once and cached, like
        // AccountInfo.getKey but with the jd_pwd prefix, so the two stores use different keys for
        // the same account.
        if (key != null) {
            return key;
        } else if (account == null) {
            return "";
        } else {
            if (account.getOauthType() == 0) {
                key = HashUtil.hash(String.format("%s_%s", "jd_pwd",
                        account.getLoginName()));
            } else {
                key = HashUtil.hash(String.format("%s_%s", "jd_pwd",
                        account.getOauthId()));
            }
            return key;
        }
    }

}
