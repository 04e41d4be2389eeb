/*
 * Serializable holder for one legacy account's name, password and email, with plain getters and
 * setters, so instances can be written and read back as elements of a serialized ArrayList.
 */
package com.bp.sdkplatform.account;

import java.io.Serializable;

/**
 * 旧版账号记录（BPPRIVATEDATA 和公共文件里的 ArrayList 存的就是它）。
 */
public class BPAccInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored records readable after recompiling, as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String account;
	private String password;
	private String email;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
