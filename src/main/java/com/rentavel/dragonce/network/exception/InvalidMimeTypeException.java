/*
 * BaseException subtype with no added behaviour; it just stores the given message.
 */
package com.rentavel.dragonce.network.exception;

public class InvalidMimeTypeException extends BaseException {

	public InvalidMimeTypeException(String message) {
		super(message);
	}
	
}
