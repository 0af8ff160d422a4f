/*
 * Stand-in for the data service SDK's exceptions (the SDK can't be had here): a request naming
 * something the service does not hold.
 */
package teech.sdk.exceptions;

public class InvalidRequestException extends TeechException {
	public InvalidRequestException(String message) {
		super(message);
	}
}
