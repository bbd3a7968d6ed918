/*
 * Groups sign-on reply types. AuthInfo extends Result and adds a granting ticket, a service ticket
 * and tgtExpiredTime.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.bean.Result;

public class RespSSOLogin {

	public static class AuthInfo extends Result {
		public String getGrantingTicket() {
			return grantingTicket;
		}

		public String getServiceTicket() {
			return serviceTicket;
		}

		public long getTgtExpiredTime() {
			return tgtExpiredTime;
		}

		public void setGrantingTicket(String grantingTicket) {
			this.grantingTicket = grantingTicket;
		}

		public void setServiceTicket(String serviceTicket) {
			this.serviceTicket = serviceTicket;
		}

		public void setTgtExpiredTime(long tgtExpiredTime) {
			this.tgtExpiredTime = tgtExpiredTime;
		}

		private String grantingTicket;
		private String serviceTicket;
		/**
		 * A primitive long, so it reads 0 when never set.
		 */
		private long tgtExpiredTime;
	}
}
