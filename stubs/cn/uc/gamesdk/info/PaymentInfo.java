/* Stand-in for the UC game SDK (cn.uc.gamesdk.info): what a pay call asks for. */
package cn.uc.gamesdk.info;

public class PaymentInfo {

	private int serverId;
	private String roleId;
	private String roleName;
	private String notifyUrl;
	private String customInfo;
	private float amount;

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	/** What the game asked for, e.g. "serverId=0 roleId=r1 roleName=Hero notifyUrl=.. customInfo=.. amount=6.0". */
	@Override
	public String toString() {
		return "serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " notifyUrl=" + notifyUrl
				+ " customInfo=" + customInfo + " amount=" + amount;
	}
}
