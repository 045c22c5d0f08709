/*
 * Unchecked exception built from either a message or a wrapped cause, so callers need not declare
 * it.
 */
package jp.obvodex.ide;

public class ParseException extends RuntimeException {

	private static final long serialVersionUID = -7396792990821550021L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}

}
