/*
 * Keeps logged-in accounts as one Java-serialized ArrayList of BPAccount in the app's internal
 * file PRIVATE_ACCOUNTS_SPACE. Every change is read-modify-write: getAccounts deserializes the
 * whole list, the caller edits it in memory, and saveAccount(Context, ArrayList) overwrites the
 * file. Read and write errors are swallowed, so a missing or unreadable file acts as "no
 * accounts", and a failed write is silent.
 */
package com.sdk.account;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 私有账号记录类
 */
public class BPPrivateAccountHelper {

    private static final String PRIVATE_ACCOUNTS_SPACE = "privateAccounts";

    /**
     * 保存用户信息
     * 
     * @param context
     * @param userName
     * @param passwd
     */
    public static void saveAccount(Context context, String userName, String passwd) {
        BPAccount account = new BPAccount();
        account.setUserName(userName);
        account.setPasswd(passwd);
        saveAccount(context, account);
    }

    /**
     * 保存用户密码
     * 
     * @param account
     */
    private static void saveAccount(Context context, BPAccount account) {

        // The saved account always goes to index 0, so the list runs from most recent to oldest.
        // Any equal older entry is removed so the account appears once. Example: stored [B, A],
        // saving A gives [A, B].
        ArrayList<BPAccount> accountList = new ArrayList<BPAccount>();
        accountList.add(account);

        ArrayList<BPAccount> oldAccountList = getAccounts(context);

        // A null list means there is no file or it could not be read, so the file is rewritten
        // holding only the new account.
        if (oldAccountList != null) {
            if (oldAccountList.contains(account)) {
                oldAccountList.remove(account);
            }
            accountList.addAll(oldAccountList);
        }

        saveAccount(context, accountList);
    }

    /**
     * 保存多个账号
     * 
     * @param context
     * @param accountList
     */
    private static void saveAccount(Context context, ArrayList<BPAccount> accountList) {
        try {
            FileOutputStream fos;
            // MODE_PRIVATE replaces the file's contents rather than appending, so the list passed
            // in must be complete.
            fos = context.openFileOutput(PRIVATE_ACCOUNTS_SPACE, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(accountList);
            oos.flush();
            oos.close();
        } catch (Exception e) {
        }

    }

    /**
     * 获取保存的多个私有账号
     * 
     * @param context
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<BPAccount> getAccounts(Context context) {

        // Stays null when the file is absent or corrupt, or when it holds a different type and the
        // cast fails. Callers check for null.
        ArrayList<BPAccount> list = null;
        try {

            FileInputStream fis = context.openFileInput(PRIVATE_ACCOUNTS_SPACE);
            ObjectInputStream ois = new ObjectInputStream(fis);
            list = (ArrayList<BPAccount>) (ois.readObject());
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 更新用户名
     * 
     * @param context
     * @param oldUserName
     * @param newUserName
     */
    public static void updateUserName(Context context, String oldUserName, String newUserName) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        if (accountList != null) {

            boolean flag = false;
            int size = accountList.size();
            // Every entry with the old name is renamed, not only the first. A stored entry with a
            // null user name would make equals throw, and nothing here catches it.
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();

                if (userName.equals(oldUserName)) {
                    account.setUserName(newUserName);
                    flag = true;
                }
            }

            // The file is rewritten only when some entry matched, so an unknown name leaves
            // storage untouched.
            if (flag) {
                saveAccount(context, accountList);
            }

        }

    }

    /**
     * 删除账号
     * 
     * @param context
     * @param account 要删除的account
     */
    public static void delAccount(Context context, BPAccount account) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        // remove uses BPAccount.equals and drops only the first equal entry. The file is rewritten
        // only when one was found.
        if (accountList != null && accountList.remove(account)) {
            saveAccount(context, accountList);
        }
    }

    /**
     * 更新用户密码
     * 
     * @param context
     * @param currentUserName
     * @param newPasswd
     */
    public static void updatePasswd(Context context, String currentUserName, String newPasswd) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        if (accountList != null) {
            boolean flag = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();
                // Entries match on user name alone, and every match gets the new password.
                if (userName.equals(currentUserName)) {
                    account.setPasswd(newPasswd);
                    flag = true;
                }
            }

            if (flag) {
                saveAccount(context, accountList);
            }

        }
    }

}
