/* Stand-in for the UC game SDK (cn.uc.gamesdk): thrown when the float button cannot be made. */
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends RuntimeException {

	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
