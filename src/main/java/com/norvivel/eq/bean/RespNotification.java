/*
 * Holds notification-center list data in two static nested types. ResultSet carries the list of
 * Notification entries. Each entry has a title, content, url, creation time and an unread count.
 * The outer class has no members of its own and only groups these types.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.bean.Entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 消息中心列表
 */
public class RespNotification extends Entity {

	public static class ResultSet extends Entity {

		public ArrayList<Notification> getNotifications() {
			return notifications;
		}

		public void setNotifications(ArrayList<Notification> notifications) {
			this.notifications = notifications;
		}

		/**
		 * Has no initial value, so getNotifications returns null until a list is set.
		 */
		private ArrayList<Notification> notifications;
	}

	public static class Notification extends Entity {
		public String getContent() {
			return content;
		}

		public Date getCreateTime() {
			return createTime;
		}

		public String getTitle() {
			return title;
		}

		public int getUnread() {
			return unread;
		}

		public String getUrl() {
			return url;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreateTime(Date createTime) {
			this.createTime = createTime;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUnread(int unread) {
			this.unread = unread;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		private String title;
		private String content;

		private String url;
		private Date createTime;

		/**
		 * An int, so it reads 0 when never set.
		 */
		private int unread;

	}

}
