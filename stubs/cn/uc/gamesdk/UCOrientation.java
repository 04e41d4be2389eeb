/* Stand-in for the UC game SDK (cn.uc.gamesdk): the orientation of the SDK's screens. */
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
