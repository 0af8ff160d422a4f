/*
 * Stand-in for the data service SDK's exceptions (the SDK can't be had here): credentials the
 * service refused (the in-process store never asks for any).
 */
package teech.sdk.exceptions;

public class TeechAuthenticationException extends TeechException {
	public TeechAuthenticationException(String message) {
		super(message);
	}
}
