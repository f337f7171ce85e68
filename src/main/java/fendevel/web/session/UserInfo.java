package fendevel.web.session;

import java.io.Serializable;

/**
 * The logged-in user, kept in the session under Request.USER. The application sets the user key
 * when its user logs in; the ticket is the one issued by the last display.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -6129571326474406871L;

	private String userKey;
	private String ticket;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
