/*
 * Declares ChatroomAttachment as a model class with no fields or methods.
 */
package com.rentavel.dragonce.data.model;

public class ChatroomAttachment {
}
