/* Stand-in for the UC game SDK (cn.uc.gamesdk): thrown when a call has no listener to answer. */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends RuntimeException {

	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
