/*
 * Stand-in for the data service SDK's exceptions (the SDK can't be had here): a request the
 * service refused.
 */
package teech.sdk.exceptions;

public class TeechException extends Exception {
	public TeechException(String message) {
		super(message);
	}
}
