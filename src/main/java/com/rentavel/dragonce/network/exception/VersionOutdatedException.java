/*
 * Plain BaseException subclass that keeps the message and adds no behaviour.
 */
package com.rentavel.dragonce.network.exception;

public class VersionOutdatedException extends BaseException {
	public VersionOutdatedException (String message) {
		super(message);
	}
}
