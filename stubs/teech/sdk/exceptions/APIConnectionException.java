/*
 * Stand-in for the data service SDK's exceptions (the SDK can't be had here): the service could
 * not be reached (the in-process store always can be).
 */
package teech.sdk.exceptions;

public class APIConnectionException extends TeechException {
	public APIConnectionException(String message) {
		super(message);
	}
}
