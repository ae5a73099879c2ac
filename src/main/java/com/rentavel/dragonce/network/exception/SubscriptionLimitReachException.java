/*
 * BaseException subtype that only forwards the message, allowing a separate catch branch.
 */
package com.rentavel.dragonce.network.exception;

public class SubscriptionLimitReachException extends BaseException {
    public SubscriptionLimitReachException(String message) {
        super(message);
    }
}
