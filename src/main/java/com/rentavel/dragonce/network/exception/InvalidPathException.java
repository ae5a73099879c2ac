/*
 * BaseException subclass adding nothing beyond the type; its message goes to the parent.
 */
package com.rentavel.dragonce.network.exception;

public class InvalidPathException extends BaseException {

	public InvalidPathException(String message) {
		super(message);
	}

}
