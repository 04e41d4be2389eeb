/*
 * Maintains the shared account list in the file named by BPFileHelper.getAccountFile, using the
 * same read-modify-write pattern as the private helper. getAccounts deserializes the whole
 * ArrayList of BPAccount, callers edit it, and saveAccounts rewrites the file. Reading goes
 * through an ObjectInputStream that accepts only the ArrayList and BPAccount classes.
 * BPAccountHelper calls each method here after the private store's matching one, and
 * delAllAccounts removes the file outright.
 */
package com.sdk.account;

import com.sdk.util.BPFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 公有账号操作工具
 * 
 * @see BPAccountHelper
 */
public class BPPublicAccountHelper {

    /**
     * 保存用户信息
     * 
     * @param userName
     * @param passwd
     */
    public static void saveAccount(String userName, String passwd) {
        BPAccount account = new BPAccount();
        account.setUserName(userName);
        account.setPasswd(passwd);
        saveAccount(account);
    }

    /**
     * 保存用户密码
     * 
     * @param account
     */
    private static void saveAccount(BPAccount account) {

        // The saved account takes index 0 and any equal older entry is removed, so each account
        // appears once, most recent first. A null old list (no file, or an unreadable one) leaves
        // only this account.
        ArrayList<BPAccount> accountList = new ArrayList<BPAccount>();
        accountList.add(account);

        ArrayList<BPAccount> oldAccountList = getAccounts();

        if (oldAccountList != null) {
            if (oldAccountList.contains(account)) {
                oldAccountList.remove(account);
            }
            accountList.addAll(oldAccountList);

        }

        saveAccounts(accountList);
    }

    /**
     * 保存多个账号
     * 
     * @param accountList
     */
    private static void saveAccounts(ArrayList<BPAccount> accountList) {
        try {
            // FileOutputStream replaces the file's contents. Any exception, such as a missing
            // directory, is printed and the write is dropped.
            FileOutputStream fos = new FileOutputStream(BPFileHelper.getAccountFile());
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(accountList);
            oos.flush();
            oos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除指定的用户
     * 
     * @param account 要删除的account
     */
    public static void delAccount(BPAccount account) {
        ArrayList<BPAccount> accountList = getAccounts();
        // remove uses BPAccount.equals and takes out only the first equal entry; nothing is
        // written when none matches.
        if (accountList != null && accountList.remove(account)) {
            saveAccounts(accountList);
        }
    }

    /**
     * 删除所有账号记录
     */
    public static void delAllAccounts() {

        // Deletes the whole file. The boolean result of delete is ignored, so a failed delete goes
        // unnoticed.
        if (BPFileHelper.accountFileExist()) {
            File accountFile = BPFileHelper.getAccountFile();
            accountFile.delete();
        }
    }

    /**
     * 更新用户名
     * 
     * @param oldUserName
     * @param newUserName
     */
    public static void updateUserName(String oldUserName, String newUserName) {
        ArrayList<BPAccount> accountList = getAccounts();
        if (accountList != null) {

            boolean flag = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();

                // Every entry with the old name is renamed. A stored entry with a null name would
                // make equals throw, and nothing here catches that.
                if (userName.equals(oldUserName)) {
                    account.setUserName(newUserName);
                    flag = true;
                }
            }

            if (flag) {
                saveAccounts(accountList);
            }

        }

    }

    /**
     * 更新用户密码
     * 
     * @param currentUserName
     * @param newPasswd
     */
    public static void updatePasswd(String currentUserName, String newPasswd) {
        ArrayList<BPAccount> accountList = getAccounts();
        if (accountList != null) {
            boolean flag = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();
                if (userName.equals(currentUserName)) {
                    account.setPasswd(newPasswd);
                    flag = true;
                }
            }

            // The file is rewritten only when at least one user name matched.
            if (flag) {
                saveAccounts(accountList);
            }

        }
    }

    /**
     * 获取保存的多个公有账号
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<BPAccount> getAccounts() {

        // Stays null when the file is missing, when any read fails, and when the stream names a
        // class that is not allowed.
        ArrayList<BPAccount> list = null;
        try {

            if (BPFileHelper.accountFileExist()) {
                FileInputStream fis = new FileInputStream(BPFileHelper.getAccountFile());
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    // resolveClass runs for each class descriptor before an object of that class
                    // is built. A stream naming anything but ArrayList or BPAccount therefore
                    // throws InvalidClassException, and the catch below turns that into null. A
                    // new field type in BPAccount, other than String, would need its class allowed
                    // here.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!ArrayList.class.getName().equals(name)
                                && !BPAccount.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected class in account file");
                        }
                        return super.resolveClass(desc);
                    }
                };
                list = (ArrayList<BPAccount>) (ois.readObject());
                ois.close();
            } else {
                // A missing file is only reported on stderr, and the method returns null.
                System.err.println("Not exist !");
            }
        } catch (Exception e) {
            list = null;
        }

        return list;
    }

}
