/*
 * Builds an Item from the name and price parameters, saves it through the inherited itemService,
 * adds an info message and redisplays the list through LoginAction.show. If the save throws,
 * fatalForward runs and nothing more is written. resume only redisplays the list.
 */
package example.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import example.dto.Item;
import fendevel.util.Clipboard;
import fendevel.web.action.CheckTicket;

/**
 * Saves the posted item once the ticket, the session and the view's rules pass.
 */
@CheckTicket
public class ItemAction extends LoginAction {
	private static final long serialVersionUID = 1L;

	public void execute(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		Item item = new Item();
		item.setName(req.getParameter("name"));
		// Integer.valueOf relies on the view's rules: price is required and made of half-size
		// digits, at most 9 of them, so the largest value, 999999999, stays under 2147483647.
		item.setPrice(Integer.valueOf(req.getParameter("price")));
		try {
			itemService.add(item);
		}catch(Exception e) {
			fatalForward(req, res, cb);
			return;
		}
		cb.addInfoMessage("登録しました。");
		show(req, res, ticket, cb);
	}

	public void resume(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		show(req, res, ticket, cb);
	}
}
