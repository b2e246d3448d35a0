/*
 * A plain holder filled from the local store, whose type comes in as an int that
 * setNotificationType maps back to the enum.
 */
package com.veltero.core;

import java.util.Date;

/**
 * A notification kept in the local store (NotificationContract).
 */
public class Notification {

	public enum NotificationType {
		UNKNOWN(0),
		NEW_HOTSPOT(1),
		NEARBY_HOTSPOT(2);

		private final int value;

		NotificationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private long mId;
	private String mTitle;
	private Date mDate;
	private String mData;
	/**
	 * Starts as UNKNOWN, so getNotificationType never returns null.
	 */
	private NotificationType mNotificationType = NotificationType.UNKNOWN;
	private boolean mIsRead;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		mDate = date;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	public NotificationType getNotificationType() {
		return mNotificationType;
	}

	public void setNotificationType(int value) {
		// An int that matches no type, such as 7, leaves UNKNOWN; the values are distinct, so one
		// type at most matches.
		mNotificationType = NotificationType.UNKNOWN;
		for (NotificationType type : NotificationType.values()) {
			if (type.getValue() == value) {
				mNotificationType = type;
			}
		}
	}

	public boolean getIsRead() {
		return mIsRead;
	}

	public void setIsRead(boolean isRead) {
		mIsRead = isRead;
	}
}
