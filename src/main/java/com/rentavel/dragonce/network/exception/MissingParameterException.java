/*
 * BaseException subtype whose sole member forwards the message to the parent constructor.
 */
package com.rentavel.dragonce.network.exception;

public class MissingParameterException extends BaseException {
	public MissingParameterException (String message) {
		super(message);
	}
}
