/*
 * Turns account records from the old private and public account files into BPAccount objects, one
 * for each record, in the same order. Both public methods return an empty list, never null, when
 * the source list is null or empty. Records from the private file have their user name and
 * password passed through DES.encryptDES. Records from the public file are copied field by field
 * unchanged.
 */
package com.sdk.util;

import android.content.Context;

import com.bp.sdkplatform.account.BPAccInfo;
import com.sdk.account.BPAccount;
import com.sdk.account.BPPrivateFile;
import com.sdk.account.BPPublicFile;

import java.util.ArrayList;

/**
 * 转换原有的账号文件列表的账号为新的账号文件列表
 */
public class BPAccountConvert {
	
	public static ArrayList<BPAccount> oldPrivateAcc2NewAccount(Context context){
		ArrayList<BPAccount> newList = new ArrayList<BPAccount>();
		ArrayList<BPAccInfo> oldList = BPPrivateFile.getDecryptedList(context);
		if (oldList == null || oldList.isEmpty()) return newList;
		
		BPAccount newAcc = null;
		for (int i = 0; i < oldList.size(); i++) {
			newAcc = convertDES(oldList.get(i));
			newList.add(newAcc);
		}
		return newList;
	}
	
	public static ArrayList<BPAccount> oldPublicAcc2NewAccount(Context context){
		ArrayList<BPAccount> newList = new ArrayList<BPAccount>();
		ArrayList<BPAccInfo> oldList = BPPublicFile.getEncrypteAccInfoList();
		if (oldList == null || oldList.isEmpty()) return newList;
		
		BPAccount newAcc = null;
		for (int i = 0; i < oldList.size(); i++) {
			newAcc = convert(oldList.get(i));
			newList.add(newAcc);
		}
		return newList;
	}
	
	private static BPAccount convert(BPAccInfo accInfo){
		BPAccount acc = new BPAccount();
		
		acc.setUserName(accInfo.getAccount());
		acc.setPasswd(accInfo.getPassword());
		acc.setEmail(accInfo.getEmail());
		
		return acc;
	}
	
	private static BPAccount convertDES(BPAccInfo accInfo){
		BPAccount acc = new BPAccount();
		String userName = accInfo.getAccount();
		String passwd = accInfo.getPassword();
		// If the first encryption throws, both the name and the password stay raw. If only the
		// second throws, the name is encrypted and the password stays raw. Nothing is reported in
		// either case.
		try {
			userName = DES.encryptDES(userName);
			passwd = DES.encryptDES(passwd);
		} catch (Exception e) { }
		acc.setUserName(userName); acc.setPasswd(passwd); acc.setEmail(accInfo.getEmail());
		
		return acc;
	}

}
