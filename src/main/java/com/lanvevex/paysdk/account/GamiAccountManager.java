/*
 * Keeps the in-memory list of local accounts and the current account. The list is backed by two
 * KeyValueStore files, and shared preferences hold game uid, server and role values. init must run
 * first: it rebuilds the list from the account store, adds listed login names not yet present,
 * then merges the password store, which is the only store saveAccount writes. Lookups sort the
 * list by last login time, newest first, so getCurrentAccount falls back to the most recently used
 * account. The instance is a lazily created singleton, and the first construction fixes the store
 * file names.
 */
package com.lanvevex.paysdk.account;

import android.content.Context;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.StringChecker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.KeyValueStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 玩家账号的管理类，负责本地帐号列表的读取、排序与保存，可通过getCurrentAccount获取当前帐号的信息。
 */
public class GamiAccountManager implements IPublic {
    /**
     * Preference group passed to PrefsUtil for the game uid, server and role values below.
     */
    private static final String CONFIG_TAG = "GamiAccountManager";
    private static final String KEY_GAME_UID = "gameUid";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_SERVER_NAME = "server_name";
    private static final String KEY_ROLE_LEVEL = "role_level";
    private static final String KEY_ROLE_NAME = "role_name";

    /**
     * Set by setCurrentAccount, or by getCurrentAccount to the newest entry; after that, later
     * sorting does not replace it.
     */
    private AccountInfo mCurrentAccount;
    /**
     * Account store read by initAccountList; this class does not write to it.
     */
    private KeyValueStore mOldAccount;
    /**
     * Store read by initAccountInfo and written by saveAccount, with entries keyed by AccountKey
     * keys.
     */
    private KeyValueStore mPwdInfo;

    private Context mContext;

    /**
     * Holds AccountInfo objects; null until init runs, so methods that loop over it directly throw
     * before then.
     */
    private List mAccountList;

    /**
     * Static, so the names chosen by the first constructor are kept; they are only set while
     * blank.
     */
    private static String pswFileName;
    private static String accountFileName;

    private static GamiAccountManager mInstance;

    /**
     * 构造函数
     * @param context
     *            上下文
     */
    private GamiAccountManager(final Context context) {
    	mContext = context;
        if (StringUtil.isBlank(accountFileName) || StringUtil.isBlank(pswFileName)) {
            // For example, when isUsePreAccount is true the stores use .p.dt and .pwd.dt,
            // otherwise .gm.kw and .gm.dwp.kw.
            if (ManifestMetaConfig.isUsePreAccount(context)) {
                accountFileName = ".p.dt";
                pswFileName = ".pwd.dt";
            } else {
                accountFileName = ".gm.kw";
                pswFileName = ".gm.dwp.kw";
            }
        }
        mOldAccount = new KeyValueStore(context, accountFileName, false);
        mPwdInfo = new KeyValueStore(context, pswFileName, true);
    }

    /**
     * 查找指定账号
     * @param loginName
     *            账号名
     * @return 查找结果
     */
    private AccountInfo findAccount(final String loginName) {
        // Requires init to have run. A null login name (an oauth account) finds nothing.
        for (final Object item : mAccountList) {
            AccountInfo account = (AccountInfo) item;
            if (loginName != null && loginName.equals(account.getLoginName())) {
                return account;
            }
        }
        return null;
    }

    /**
     * 获取排序后的帐号列表
     * 
     * @return 获取结果
     */
    private List getAccountList() {
        if (mAccountList != null) {
            sort(mAccountList);
        }
        return mAccountList;
    }

    /**
     * 获取帐号管理器实例(不可跨线程使用)
     * @param context
     *            上下文
     * @return 返回实例
     */
    public static GamiAccountManager getInstance(final Context context) {
        // Only the context passed on the first call is kept; contexts passed later are ignored.
        if (mInstance == null) {
            mInstance = new GamiAccountManager(context);
        }
        return mInstance;
    }

    /**
     * 查看是否已有某帐号
     * @param loginName
     *            帐号
     * @return 查看结果
     */
    private boolean hasAccount(final String loginName) {
        return findAccount(loginName) != null;
    }

    /**
     * 初始化帐号信息
     */
    private void initAccountInfo(Context context) {
        // Merges the password store into the list: a key that matches a listed account refills
        // that account, and an unknown key becomes a new account.
        if (mPwdInfo == null) {
            return;
        }
        final String[] keys = mPwdInfo.getKeys();
        if (keys == null) {
            return;
        }
        // Maps each listed account's jd_pwd key to a wrapper around that same AccountInfo, so
        // filling the wrapper updates the list entry in place.
        HashMap map = new HashMap();
        for (final Object item : mAccountList) {
            AccountKey accountKey = new AccountKey((AccountInfo) item);
            map.put(accountKey.getKey(), accountKey);
        }

        for (final String key : keys) {
            AccountKey accountKey = null;
            if (!map.containsKey(key)) {
                accountKey = new AccountKey();
                accountKey.setKey(key);
                // An unknown key whose value cannot be parsed is skipped; otherwise the parsed
                // account is appended, with an empty login name because AccountKey values carry
                // none.
                if (mPwdInfo.fillItem(accountKey)) {
                    if (accountKey.getAccount() != null) {
                        mAccountList.add(accountKey.getAccount());
                    }
                } else {
                    continue;
                }
            } else {
                accountKey = (AccountKey) map.get(key);
                accountKey.setKey(key);
                // Filling overwrites the listed account's fields except its login name, which
                // AccountKey.setValue restores.
                if (!mPwdInfo.fillItem(accountKey)) {
                    continue;
                }
            }

            // With remembering turned off, the password just loaded is cleared in memory only; the
            // store is not rewritten here.
            if (!GamiConfig.getEnabledRememberPsw(context)) {
                accountKey.setPassword("");
            }
        }
    }

    /**
     * 初始化帐号列表
     * @param cpPassportList
     *            运营商帐号列表
     */
    private void initAccountList(List cpPassportList) {
        // Each call starts a new list built from the stores, replacing any list from an earlier
        // init.
        mAccountList = new ArrayList();
        if (mOldAccount != null) {
            String[] keys = mOldAccount.getKeys();
            if (keys != null) {
                for (String key : keys) {
                    AccountInfo accountInfo = new AccountInfo(key);
                    // Accounts from this store keep their store key as cache key and have their
                    // password cleared, so passwords come only from the password store.
                    if (mOldAccount.fillItem(accountInfo)) {
                        accountInfo.setLoginPassword("");
                        mAccountList.add(accountInfo);
                    }
                }
            }
        }
        // 补充本地尚未记录的运营商帐号
        for (String name : (List<String>) cpPassportList) {
            if (!hasAccount(name)) {
                AccountInfo accountInfo = new AccountInfo(name, "");
                mAccountList.add(accountInfo);
            }
        }

    }

    /**
     * 初始化帐号信息
     * @param cpPassportList
     *            运营商帐号列表
     * @param context
     *            上下文
     */
    public void init(Context context, List cpPassportList) {
        try {
            initAccountList(cpPassportList);
            initAccountInfo(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 按最后登录时间倒序排序
     * @param arrayList
     *            待排项
     */
    private void sort(List arrayList) {
        // Orders by lastLoginTime, newest first; equal times compare as 0, and Collections.sort is
        // stable, so ties keep their order. Example: times 5, 9, 5 sort to 9, 5, 5.
        Comparator c = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                AccountInfo l = (AccountInfo) lhs;
                AccountInfo r = (AccountInfo) rhs;
                return compareByLoginTime(l, r);
            }

            private int compareByLoginTime(AccountInfo l, AccountInfo r) {
                try {
                    if (l.getLastLoginTime() > r.getLastLoginTime()) {
                        return -1;
                    }
                    return l.getLastLoginTime() != r.getLastLoginTime() ? 1 : 0;
                } catch (Throwable th) {
                    return 0;
                }
            }
        };
        Collections.sort(arrayList, c);
    }

    /**
     * 根据登录帐号查找帐号信息
     * @param loginName
     *            登录帐号
     * @return 查找结果
     */
    public AccountInfo getAccountByLoginName(String loginName) {
        // Searches the sorted list, so when several accounts share a login name the most recently
        // used one is returned.
        if (loginName == null) {
            return null;
        }
        try {
            List accountList = getAccountList();
            if (accountList != null) {
                for (final Object item : accountList) {
                    AccountInfo account = (AccountInfo) item;
                    if (loginName.equals(account.getLoginName())) {
                        return account;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * 根据Oauth ID查找帐号信息
     * @param oauthId
     *            Oauth ID
     * @return 查找结果
     */
    public AccountInfo getAccountByOauthId(String oauthId) {
        // Empty ids return null before the search; like the login name lookup, the newest match
        // wins.
        if (StringChecker.isEmpty(oauthId)) {
            return null;
        }
        try {
            List accountList = getAccountList();
            if (accountList != null) {
                for (final Object item : accountList) {
                    AccountInfo account = (AccountInfo) item;
                    if (oauthId.equals(account.getOauthId())) {
                        return account;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * 获取当前帐号信息，未设置时取最近登录的帐号
     * @return 帐号信息
     */
    public AccountInfo getCurrentAccount() {
        // The list is sorted on every call, but the account is cached only by the first call that
        // finds a non-empty list.
        if (mCurrentAccount == null) {
            List accountList = getAccountList();
            if ((accountList != null) && (accountList.size() > 0)) {
                mCurrentAccount = (AccountInfo) accountList.get(0);
            }
        }
        return mCurrentAccount;
    }

    /**
     * 获取游戏Uid
     * @param context
     *            上下文
     * @return 查询结果
     */
    public String getCurrentGameUid(Context context) {
        // Read from preferences, independent of the current account, with an empty string when
        // unset.
        return PrefsUtil.getStringPref(context, CONFIG_TAG, KEY_GAME_UID, "");
    }

    /**
     * 获取角色的等级
     * @param context
     *            上下文
     * @return 查询结果
     */
    public String getCurrentRoleLevel(Context context) {
        return PrefsUtil.getStringPref(context, CONFIG_TAG, KEY_ROLE_LEVEL, "");
    }

    /**
     * 获取当前账号的角色名
     * @param context
     *            上下文
     * @return 获取结果
     */
    public String getCurrentRoleName(Context context) {
        return PrefsUtil.getStringPref(context, CONFIG_TAG, KEY_ROLE_NAME, "");
    }

    /**
     * 获取当前游戏Server的ID
     * @param context
     *            上下文
     * @return 获取结果
     */
    public String getCurrentServerID(Context context) {
        return PrefsUtil.getStringPref(context, CONFIG_TAG, KEY_SERVER_ID, "");
    }

    /**
     * 获取当前游戏Server的名字
     * @param context
     *            上下文
     * @return 获取结果
     */
    public String getCurrentServerName(Context context) {
        return PrefsUtil.getStringPref(context, CONFIG_TAG, KEY_SERVER_NAME, "");
    }

    /**
     * 获取Facebook帐号信息
     * @return Facebook帐号信息
     */
    public AccountInfo getFacebookAccount() {
        // Returns the newest type 2 account; throws if init has not run, because getAccountList
        // returns null then.
        for (final Object item : getAccountList()) {
            AccountInfo account = (AccountInfo) item;
            if (account.getOauthType() == 2) {
                return account;
            }
        }
        return null;
    }

    /**
     * 获取本地的第一个运营商帐号
     * @return 获取结果
     */
    public AccountInfo getFirstNormalAccount() {
        // Prefers the current account when it is type 0, otherwise the newest type 0 account, or
        // null when there is none.
        AccountInfo result = getCurrentAccount();
        if (result == null || result.getOauthType() != 0 ) {
            result = null;
            List list = getNormalAccountList();
            if (list.size() > 0) {
                result = (AccountInfo) list.get(0);
            }
        }
        return result;
    }

    /**
     * 获取运营商帐号列表
     * @return 获取结果
     */
    public List getNormalAccountList() {
        // Throws before init has run, because the list is still null.
        List allList = getAccountList();
        List normalList = new ArrayList();
        for (final Object item : allList) {
            AccountInfo info = (AccountInfo) item;
            if (info.getOauthType() == 0) {
                normalList.add(info);
            }
        }
        return normalList;
    }

    /**
     * 保存某帐户信息
     * @param context
     *            上下文
     * @param account
     *            待保存帐户
     * @return 保存结果
     */
    public boolean saveAccount(Context context, AccountInfo account) {
        try {
            if (account == null) {
                return false;
            }
            // Clears the password on the passed object itself before storing, so the caller's
            // object loses it too.
            if (!GamiConfig.getEnabledRememberPsw(context)) {
                account.setLoginPassword("");
            }
            // Matches by login name, or by oauth id when the login name is null. An existing entry
            // is not replaced in memory, but the store is written from the passed object.
            if (findAccount(account.getLoginName()) == null
                    && (account.getLoginName() != null || getAccountByOauthId(account.getOauthId()) == null)) {
                // Example: a type 2 account with a null login name and a new oauth id is appended;
                // saving it again with the same oauth id does not add a second entry.
                mAccountList.add(account);
            }
            AccountKey accountKey = new AccountKey(account);
            // Only the password store is written, under the account's jd_pwd key; the account
            // store read by initAccountList is not written.
            return mPwdInfo.put(accountKey);
        } catch (Throwable th) {
            LogUtil.e(th);
        }
        return false;
    }

    /**
     * 设置当前帐号信息
     * @param account
     *            帐号信息
     */
    public void setCurrentAccount(AccountInfo account) {
        mCurrentAccount = account;
    }

    /**
     * 记录游戏UID
     * @param context
     *            上下文
     * @param uid
     *            待记录项
     */
    public void setCurrentGameUid(Context context, String uid) {
        // Overwrites the single stored value, which is not tied to any account.
        PrefsUtil.setStringPref(context, CONFIG_TAG, KEY_GAME_UID, uid);
    }

    /**
     * 记录角色当前的等级
     * @param context
     *            上下文
     * @param levelName
     *            等级
     */
    public void setCurrentRoleLevel(Context context, String levelName) {
        PrefsUtil.setStringPref(context, CONFIG_TAG, KEY_ROLE_LEVEL, levelName);
    }

    /**
     * 记录游戏角色名称
     * @param context
     *            上下文
     * @param roleName
     *            角色名称
     */
    public void setCurrentRoleName(Context context, String roleName) {
        PrefsUtil.setStringPref(context, CONFIG_TAG, KEY_ROLE_NAME, roleName);
    }

    /**
     * 记录游戏Server的ID
     * @param context
     *            上下文
     * @param serverID
     *            游戏Server的ID
     */
    public void setCurrentServerID(Context context, String serverID) {
        PrefsUtil.setStringPref(context, CONFIG_TAG, KEY_SERVER_ID, serverID);
    }

/**
     * 记录游戏Server的名字
     * @param context
     *            上下文
     * @param serverName
     *            游戏Server的名字
     */
    public void setCurrentServerName(Context context, String serverName) {
        PrefsUtil.setStringPref(context, CONFIG_TAG, KEY_SERVER_NAME, serverName);
    }

}
