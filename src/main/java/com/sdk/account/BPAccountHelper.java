/*
 * Keeps two account stores in step: each write goes first to the app-private store and then to the
 * shared account file. Reads merge both stores with two legacy sources that BPAccountConvert
 * converts. List.contains decides duplicates through BPAccount.equals, so source order gives
 * priority: private, then public, then old private, then old public. Nothing is cached here, and
 * each call reads storage again.
 */
package com.sdk.account;

import android.content.Context;

import com.sdk.util.BPAccountConvert;

import java.util.ArrayList;

/**
 * 账号信息处理工具
 */
public class BPAccountHelper {

    /**
     * 保存账号信息（已经登录的账号）
     * 
     * @param context
     * @param userName
     * @param psw
     */
    public static void saveAccount(Context context, String userName, String psw) {

        // Both helpers catch their own exceptions, so one store can end up updated while the other
        // is not.
        BPPrivateAccountHelper.saveAccount(context, userName, psw);
        BPPublicAccountHelper.saveAccount(userName, psw);
    }

    /**
     * 更新用户名
     * 
     * @param context
     * @param oldUserName
     * @param newUserName
     */
    public static void updateUserName(Context context, String oldUserName, String newUserName) {
        BPPrivateAccountHelper.updateUserName(context, oldUserName, newUserName);
        BPPublicAccountHelper.updateUserName(oldUserName, newUserName);
    }

    /**
     * 更新密码
     * 
     * @param context
     * @param currentUserName
     * @param newPasswd
     */
    public static void updatePasswd(Context context, String currentUserName, String newPasswd) {
        BPPrivateAccountHelper.updatePasswd(context, currentUserName, newPasswd);
        BPPublicAccountHelper.updatePasswd(currentUserName, newPasswd);
    }

    /**
     * 删除账号
     * 
     * @param context
     * @param account 要删除的account
     */
    public static void delAccount(Context context, BPAccount account) {
        BPPrivateAccountHelper.delAccount(context, account);
        BPPublicAccountHelper.delAccount(account);
    }

    /**
     * 获取账号信息
     * 
     * @param context
     */
    public static ArrayList<BPAccount> getAccounts(Context context) {

        // A new list is built on every call, so the result is never null, even when every source
        // is missing or unreadable.
        ArrayList<BPAccount> accountList = new ArrayList<BPAccount>();
        // 添加私有账户
        ArrayList<BPAccount> privateAccountList = BPPrivateAccountHelper.getAccounts(context);
        if (privateAccountList != null && !privateAccountList.isEmpty()) {
            accountList.addAll(privateAccountList);
        }

        // 添加公有账户
        ArrayList<BPAccount> publicAccounts = BPPublicAccountHelper.getAccounts();
        if (publicAccounts != null && !publicAccounts.isEmpty()) {
            for (BPAccount account : publicAccounts) {
                // An account already taken from an earlier source wins, and a later equal entry is
                // dropped. Example: private [A] plus public [A, B] gives [A, B].
                if (!accountList.contains(account)) {
                    accountList.add(account);
                }
            }
        }

        // 兼容老SDK的私有账户
        ArrayList<BPAccount> priAccounts = BPAccountConvert.oldPrivateAcc2NewAccount(context);
        if (priAccounts != null && !priAccounts.isEmpty()) {
            for (BPAccount bpAccount : priAccounts) {
                if (!accountList.contains(bpAccount)) {
                    accountList.add(bpAccount);
                }
            }
        }

        // 兼容老SDK的公有账户
        ArrayList<BPAccount> pubAccounts = BPAccountConvert.oldPublicAcc2NewAccount(context);
        if (pubAccounts != null && !pubAccounts.isEmpty()) {
            for (BPAccount bpAccount : pubAccounts) {
                if (!accountList.contains(bpAccount)) {
                    accountList.add(bpAccount);
                }
            }
        }

        return accountList;
    }

    /**
     * 检测账号列表是否为空
     */
    public static boolean isAccountEmpty(Context context) {

        // This builds the full merged list, legacy conversions included, only to test whether it
        // is empty.
        ArrayList<BPAccount> accountList = getAccounts(context);
        return accountList == null || accountList.isEmpty();
    }

}
