/*
 * Holds a single-notification reply. Its ResultSet wraps one RespNotification.Notification,
 * reusing the list entry type for the detail.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.bean.Entity;

/**
 * 
 * 我的通知详情
 */
public class RespNotificationDetail {

	public static class ResultSet extends Entity {

		public RespNotification.Notification getNotification() {
			return notification;
		}

		public void setNotification(RespNotification.Notification notification) {
			this.notification = notification;
		}

		private RespNotification.Notification notification;
	}

}
