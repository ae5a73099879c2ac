/*
 * BaseException subclass with no added state; its message is held by the parent.
 */
package com.rentavel.dragonce.network.exception;

public class SystemMaintenanceException extends BaseException {

	public SystemMaintenanceException(String message) {
		super(message);
	}

}
