/*
 * Entry action: the "fail" parameter picks the fatal, illegal or session-timeout forward, and
 * otherwise a UserInfo keyed by the "user" parameter is stored in the session before the form is
 * shown. show() is shared with SaveAction: it reloads every item from itemService into items,
 * which getItems exposes, then displays FormView with the ticket. itemService must be set before
 * show runs.
 */
package testapp.action;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import fendevel.database.dto.Dto;
import fendevel.util.Clipboard;
import fendevel.web.action.AbstractAction;
import fendevel.web.session.Request;
import fendevel.web.session.SessionTimeoutException;
import fendevel.web.session.UserInfo;
import testapp.service.ItemService;
import testapp.view.FormView;

/**
 * Logs the user named by the parameter "user" in and shows the form; "fail" picks an error forward instead.
 */
public class StartAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	protected ItemService itemService;
	private List<Dto> items;

	public void setItemService(ItemService itemService) {
		this.itemService = itemService;
	}

	public List<Dto> getItems() {
		return items;
	}

	public boolean checkSession(String userKey, HttpServletRequest req) throws SessionTimeoutException {
		return true;
	}

	public void execute(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		// String.valueOf turns a missing parameter into "null", so the equals calls below cannot
		// throw and an absent "fail" reaches the else branch.
		String fail = String.valueOf(req.getParameter("fail"));
		if(fail.equals("fatal")) {
			fatalForward(req, res, cb);
		}else if(fail.equals("illegal")) {
			illegalForward(req, res, cb);
		}else if(fail.equals("timeout")) {
			sessionTimeoutForward(req, res, cb);
		}else{
			UserInfo user = new UserInfo();
			user.setUserKey(req.getParameter("user"));
			// Stored under the session attribute named by Request.USER, replacing any earlier
			// user.
			req.getSession().setAttribute(Request.USER.getValue(), user);
			show(req, res, ticket, cb);
		}
	}

	protected void show(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		try {
			// Items are read after any insert by the caller, so a just-saved item is already in
			// the list.
			items = itemService.list();
			display(req, res, new FormView(), ticket, cb);
		}catch(Exception e) {
			throw new ServletException(e);
		}
	}
}
