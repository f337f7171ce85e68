/*
 * Shows the fatal page by handing an ErrorView to display, with null where other actions pass
 * their ticket. checkSession returns true for every user key, even null, so the page opens without
 * a login.
 */
package example.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import example.view.ErrorView;
import fendevel.util.Clipboard;
import fendevel.web.action.AbstractAction;
import fendevel.web.session.SessionTimeoutException;

/**
 * The fatal-url page: shows the message of the action that forwarded here.
 */
public class ErrorAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public boolean checkSession(String userKey, HttpServletRequest req) {
		return true;
	}

	public void execute(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		try {
			display(req, res, new ErrorView(), null, cb);
		}catch(SessionTimeoutException e) {
			// A SessionTimeoutException from display leaves this action as a ServletException.
			throw new ServletException(e);
		}
	}
}
