/*
 * Holds one saved account whose identity rests on userName alone. Two records with different
 * passwords or emails are therefore equal and hash alike.
 */
package com.sdk.account;

import java.io.Serializable;

/**
 * 账号记录（用户名和密码都是DES密文）。
 * 两条记录的用户名相同即为同一账号: 账号列表用 contains/remove 去重。
 */
public class BPAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String passwd;
	private String email;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BPAccount)) {
			return false;
		}
		String other = ((BPAccount) o).userName;
		// Two accounts whose userName is null are equal; passwd and email never take part in the
		// comparison.
		return userName == null ? other == null : userName.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same userName gives the same hash, and a null userName gives
		// 0.
		return userName == null ? 0 : userName.hashCode();
	}
}
