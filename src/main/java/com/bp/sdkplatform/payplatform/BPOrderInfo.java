/*
 * Parcelable holder for one order: an integer amount, the game's order id, a callback URL, role id
 * and name, server id and name, and an optional attach string. writeToParcel and
 * CREATOR.createFromParcel move the same eight fields in the same order, so an order can be passed
 * between components through an Intent or Bundle. The seven-argument constructor fills every field
 * except attach, which stays null until setAttach is called. Getters and setters expose each field
 * and do no checks.
 */
package com.bp.sdkplatform.payplatform;

import android.os.Parcel;
import android.os.Parcelable;

public class BPOrderInfo implements Parcelable
{
	/**
	 * No range check anywhere in this class, so zero or negative amounts pass through unchanged.
	 */
	private int totalNum;
	private String gameOrderID;
	private String callBackUrl;
	private String roleId;
	private String roleName;
	private int serverId;
	private String serverName; 
	/**
	 * Not set by either constructor; Parcel writes and reads null strings, so a null attach stays
	 * null after a round trip.
	 */
	private String attach = null;
	public BPOrderInfo() {
		
	}

	/**
	 * attach stays null here; callers that need it set it afterwards with setAttach.
	 */
	public BPOrderInfo(int totalNum, String gameOrderID, String callBackUrl, String roleId, String roleName, int serverId, String serverName) {
		this.totalNum = totalNum;
		this.gameOrderID = gameOrderID;
		this.callBackUrl = callBackUrl;
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = serverId;
		this.serverName = serverName;
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly; swapping roleId and roleName here
		// would silently exchange them on read, because both are strings.
		dest.writeInt(totalNum);
		dest.writeString(gameOrderID);
		dest.writeString(callBackUrl);
		dest.writeString(roleId);
		dest.writeString(roleName);
		dest.writeInt(serverId);
		dest.writeString(serverName); 
		dest.writeString(attach);
	}
	
	public static final Parcelable.Creator<BPOrderInfo> CREATOR = new Parcelable.Creator<BPOrderInfo>() {  
        @Override  
        public BPOrderInfo createFromParcel(Parcel source) {  
        	// Uses the empty constructor and then assigns the private fields directly, which is
        	// allowed because this anonymous class is nested in BPOrderInfo.
        	BPOrderInfo order = new BPOrderInfo();  
        	order.totalNum = source.readInt(); 
        	order.gameOrderID = source.readString(); 
        	order.callBackUrl = source.readString(); 
        	order.roleId = source.readString(); 
        	order.roleName = source.readString(); 
        	order.serverId = source.readInt(); 
        	order.serverName = source.readString(); 
        	order.attach = source.readString(); 
            return order;
        }

        @Override
        public BPOrderInfo[] newArray(int size) {
            // Required by Parcelable.Creator for unmarshalling arrays; the slots start out null.
            return new BPOrderInfo[size];
        }
 
    };

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public String getGameOrderID() {
		return gameOrderID;
	}

	public void setGameOrderID(String gameOrderID) {
		this.gameOrderID = gameOrderID;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	} 
	
}
