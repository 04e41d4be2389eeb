/*
 * Stores login data in two places: SharedPreferences strings (auto-login flag, default account,
 * password and email) and an internal file holding a serialized ArrayList of BPAccInfo. In that
 * file, accounts and passwords are kept DES-encrypted. getEncryptedList returns the file as
 * stored. getDecryptedList decrypts it for callers, and when the file is missing it seeds the file
 * from the legacy external file read by ReadpsdUtil and from BPPublicFile. The saveMyAccBy…
 * methods encrypt their arguments and compare the ciphertext with the stored ciphertext, so
 * matching works only when the same text always encrypts the same way. They then mirror the change
 * to BPPublicFile and rewrite the file through saveMyAcc.
 */
package com.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.sdkplatform.account.BPAccInfo;
import com.sdk.util.DES;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class BPPrivateFile {

    /**
     * Internal file name for the encrypted BPAccInfo list, used by every read and write here.
     */
    private static final String NAME = "BPPRIVATEDATA";

    /**
     * SharedPreferences file holding the auto-login flag and the default account, email and
     * password as plain strings.
     */
    private static final String PREF_NAME = "privateName";
    private static final String AUTO = "AUTO";
    private static final String DEFAULT_ACCOUNT = "DEFAULT_ACCOUNT";
    private static final String DEFAULT_EMAIL = "DEFAULT_EMAIL";
    private static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD";

    public static boolean isAutoLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String auto = pref.getString(AUTO, "");
        // Only the exact string "true" counts. setAutoFalse stores an empty string, which reads as
        // false, the same as a missing key.
        return "true".equals(auto);
    }

    public static void setAutoFalse(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, and its boolean result is ignored.
        pref.edit().putString(AUTO, "").commit();
    }

    public static void setAutoTrue(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(AUTO, "true").commit();
    }

    public static String getDefaultAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(DEFAULT_ACCOUNT, "");
    }

    public static void setDefalutAccount(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(DEFAULT_ACCOUNT, value).commit();
    }

    public static String getDefaultPassword(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(DEFAULT_PASSWORD, "");
    }

    public static void setDefalutPassword(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(DEFAULT_PASSWORD, value).commit();
    }
    
    public static String getDefaultEmail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(DEFAULT_EMAIL, "");
    }

    public static void setDefalutEmail(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(DEFAULT_EMAIL, value).commit();
    }


    /**
     * Account and password are decrypted in place on the deserialized objects, and the file itself
     * is not rewritten on this path. The result is never null.
     */
    public static ArrayList<BPAccInfo> getDecryptedList(Context context) {
        ArrayList<BPAccInfo> tlist = null;
        ObjectInputStream ois = null;
        try {
            InputStream is = context.openFileInput(NAME);
            try {
                ois = new ObjectInputStream(is);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // ois stays null when the stream header cannot be read, as with an empty file, so
            // reading is skipped and an empty list is returned.
            if (ois != null) try { // 文件为空或已损坏时没有可读的内容
                tlist = (ArrayList<BPAccInfo>) ois.readObject();
                // A decryption failure stops the loop part-way, leaving earlier entries decrypted
                // and later ones still encrypted in the returned list.
                try { // 解密
                    for (BPAccInfo obj : tlist) {
                        obj.setAccount(DES.decryptDES(obj.getAccount()));
                        obj.setPassword(DES.decryptDES(obj.getPassword()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (OptionalDataException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {

            // Runs only when the file is absent. A legacy pair with at least two fields is stored
            // through saveMyAccByNone, which creates this file and also inserts the entry into
            // BPPublicFile.
            try {
                String[] tacc = ReadpsdUtil.getPsd(context);
                if (tacc != null && tacc.length > 1) {
                    saveMyAccByNone(context, tacc[0], tacc[1]);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The returned list comes from BPPublicFile's decrypted list. The file is then
            // overwritten with BPPublicFile's encrypted list, replacing what saveMyAccByNone wrote
            // just before.
            tlist = BPPublicFile.getDecryptAccInfoList();
            saveMyAcc(context, BPPublicFile.getEncrypteAccInfoList());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Every failure path ends here with an empty list rather than null.
        if (tlist == null) {
            tlist = new ArrayList<BPAccInfo>();
        }
        return tlist;
    }

    /**
     * Same read as getDecryptedList, but with no decryption and no import when the file is
     * missing. Callers compare and store ciphertext directly.
     */
    private static ArrayList<BPAccInfo> getEncryptedList(Context context) {
        ArrayList<BPAccInfo> tlist = null;
        ObjectInputStream ois = null;
        try {
            InputStream is = context.openFileInput(NAME);
            try {
                ois = new ObjectInputStream(is);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (ois != null) try { // 文件为空或已损坏时没有可读的内容
                tlist = (ArrayList<BPAccInfo>) ois.readObject();
            } catch (OptionalDataException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (tlist == null) {
            tlist = new ArrayList<BPAccInfo>();
        }
        return tlist;
    }

    public static void deleteMyAccByNone(Context context, String account) {
        // A null or empty account is ignored without touching storage.
        if (account == null || "".equals(account)) {
            return;
        }
        ArrayList<BPAccInfo> tlist = getEncryptedList(context);
        if (tlist == null) {
            return;
        }
        String tAcc = "";
        try {
            tAcc = DES.encryptDES(account);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first match is removed, and the loop breaks at once because the list has just
        // changed under the iterator. Only this file is changed; BPPublicFile is left as it is.
        for (BPAccInfo bpAccInfo : tlist) {
            if (bpAccInfo.getAccount().equals(tAcc)) {
                tlist.remove(bpAccInfo);
                saveMyAcc(context, tlist);
                break;
            }
        }
    }

    /**
     * Records a login. An existing account moves to the front with the new password; a new account
     * is inserted at index 0 here and in BPPublicFile. Null or empty arguments are ignored.
     */
    public static void saveMyAccByNone(Context context, String account, String password) {
        if (account == null || "".equals(account)) {
            return;
        }
        if (password == null || "".equals(password)) {
            return;
        }
        ArrayList<BPAccInfo> tlist = getEncryptedList(context);
        if (tlist == null) {
            tlist = new ArrayList<BPAccInfo>();
        }
        String tAcc = "";
        String tPwd = "";

        try {
            tAcc = DES.encryptDES(account);
            tPwd = DES.encryptDES(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean flag = false;
        int i = 0;
        // i tracks the index of the current entry so that a match can be moved to the front.
        for (BPAccInfo bpAccInfo : tlist) {
            if (bpAccInfo.getAccount().equals(tAcc)) {
                // The default-email pref receives the stored email field unchanged, which is
                // ciphertext when it was set through saveMyAccByFixEmail.
                setDefalutEmail(context, bpAccInfo.getEmail());
                if (!bpAccInfo.getPassword().equals(tPwd)) {
                    bpAccInfo.setPassword(tPwd);
                    flag = true;
                }
                // A match that is not already at index 0 is replaced by a fresh copy at the front.
                // Example: [X, A, Y] and a login as A gives [A, X, Y]. The method returns right
                // after, so the loop iterator never advances past this change.
                if (i != 0) {
                    tlist.remove(i);
                    BPAccInfo obj = new BPAccInfo();
                    obj.setAccount(tAcc);
                    obj.setPassword(tPwd);
                    obj.setEmail(bpAccInfo.getEmail());
                    tlist.add(0, obj);
                    flag = true;
                }
                // Nothing is written when the account was already first and the password was
                // unchanged.
                if (flag) {
                    saveMyAcc(context, tlist);
                }
                return;
            }
            i++;
        }

        // No match: the account is new, so it is stored first with an empty email, both in
        // BPPublicFile and in this file, and the email pref is cleared.
        setDefalutEmail(context, "");
        BPAccInfo obj = new BPAccInfo();
        obj.setAccount(tAcc);
        obj.setPassword(tPwd);
        obj.setEmail("");
        tlist.add(0, obj);
        BPPublicFile.insert(obj);
        saveMyAcc(context, tlist);
    }

    /**
     * Renames the first entry whose stored account equals the encrypted old name and mirrors the
     * change through BPPublicFile.fixup. When nothing matches, nothing is written.
     */
    public static void saveMyAccByFixAccount(Context context, String oldAccount, String newAccount) {
        if (oldAccount == null || "".equals(oldAccount)) {
            return;
        }
        if (newAccount == null || "".equals(newAccount)) {
            return;
        }
        ArrayList<BPAccInfo> tlist = getEncryptedList(context);
        if (tlist == null) {
            tlist = new ArrayList<BPAccInfo>();
        }
        String tOld = "";
        String tNew = "";
        try {
            tOld = DES.encryptDES(oldAccount);
            tNew = DES.encryptDES(newAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (BPAccInfo bpAccInfo : tlist) {
            if (bpAccInfo.getAccount().equals(tOld)) {
                bpAccInfo.setAccount(tNew);
                BPPublicFile.fixup(tOld, null, null, tNew);
                saveMyAcc(context, tlist);
                return;
            }
        }
    }

    public static void saveMyAccByFixPassword(Context context, String account, String newPwd) {
        if (account == null || "".equals(account)) {
            return;
        }
        if (newPwd == null || "".equals(newPwd)) {
            return;
        }
        ArrayList<BPAccInfo> tlist = getEncryptedList(context);
        if (tlist == null) {
            tlist = new ArrayList<BPAccInfo>();
        }
        String tAcc = "";
        String tNew = "";
        try {
            tAcc = DES.encryptDES(account);
            tNew = DES.encryptDES(newPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (BPAccInfo bpAccInfo : tlist) {
            if (bpAccInfo.getAccount().equals(tAcc)) {
                bpAccInfo.setPassword(tNew);
                // fixup gets the encrypted account and the new encrypted password, with null in
                // the email and new-account slots.
                BPPublicFile.fixup(tAcc, tNew, null, null);
                saveMyAcc(context, tlist);
                return;
            }
        }
    }

    
    /**
     * Only a null or empty email returns early; account is passed to encryption without a check.
     */
    public static void saveMyAccByFixEmail(Context context, String account, String email) {
        if (email == null || "".equals(email)) {
            return;
        }
        ArrayList<BPAccInfo> tlist = getEncryptedList(context);
        if (tlist == null) {
            tlist = new ArrayList<BPAccInfo>();
        }
        String tAcc = "";
        String target = "";
        try {
            tAcc = DES.encryptDES(account);
            target = DES.encryptDES(email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (BPAccInfo bpAccInfo : tlist) {
            if (bpAccInfo.getAccount().equals(tAcc)) {
                // The email is stored encrypted, while saveMyAccByNone stores a plain empty email
                // for new entries.
                bpAccInfo.setEmail(target);
                BPPublicFile.fixup(tAcc, null, target, null);
                saveMyAcc(context, tlist);
                return;
            }
        }
    }

    /**
     * Overwrites the whole file with the given list, and a null list writes nothing. Errors are
     * only printed, so callers never learn that a write failed.
     */
    private static void saveMyAcc(Context context, ArrayList<BPAccInfo> tlist) {

        if (tlist != null) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = context.openFileOutput(NAME, Context.MODE_PRIVATE);
                try {
                    oos = new ObjectOutputStream(fos);
                    try {
                        oos.writeObject(tlist);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing oos flushes the serialized data and also closes fos beneath it.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
