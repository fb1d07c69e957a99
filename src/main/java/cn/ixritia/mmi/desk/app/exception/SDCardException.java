/*
 * Checked exception with no fields of its own; each constructor passes the message and cause
 * straight to Exception.
 */
package cn.ixritia.mmi.desk.app.exception;

public class SDCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDCardException() {
		super();
	}

	public SDCardException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SDCardException(String detailMessage) {
		super(detailMessage);
	}

	public SDCardException(Throwable throwable) {
		super(throwable);
	}

}
