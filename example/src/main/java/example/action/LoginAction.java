/*
 * Logs a user in by storing a UserInfo keyed by the session id, then lists the saved items through
 * ItemView. show loads the rows into items before calling display, so getItems sees this request's
 * rows. ItemAction reuses show and itemService. checkSession passes only when ItemService sees a
 * non-null user key.
 */
package example.action;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import example.service.ItemService;
import example.view.ItemView;
import fendevel.database.dto.Dto;
import fendevel.util.Clipboard;
import fendevel.web.action.AbstractAction;
import fendevel.web.session.Request;
import fendevel.web.session.UserInfo;

/**
 * The first page: logs the user in and shows the form with the saved items.
 */
public class LoginAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	protected ItemService itemService;
	private List<Dto> items;

	public void setItemService(ItemService itemService) {
		this.itemService = itemService;
	}

	public List<Dto> getItems() {
		return items;
	}

	public boolean checkSession(String userKey, HttpServletRequest req) {
		return itemService.checkSession(userKey, req);
	}

	public void execute(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		// The session id becomes the user key, which ItemService.checkSession requires to be
		// non-null.
		UserInfo user = new UserInfo();
		user.setUserKey(req.getSession().getId());
		req.getSession().setAttribute(Request.USER.getValue(), user);
		show(req, res, ticket, cb);
	}

	protected void show(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		try {
			items = itemService.list();
			display(req, res, new ItemView(), ticket, cb);
		}catch(Exception e) {
			// Failures from list or display, SQLException and SystemException included, become a
			// ServletException.
			throw new ServletException(e);
		}
	}
}
