/*
 * Writes a minimal page: the forwarded messages from printMessage, then a link back to the /login
 * path passed through encodeUrl.
 */
package example.view;

import fendevel.web.view.AbstractView;

public class ErrorView extends AbstractView {
    public void show() {
        write(HTML + HEAD + title("エラー") + HEAD_END + BODY);
        printMessage();
        write(BR + "<a href=\"" + encodeUrl(getRequestUrl("/login")) + "\">最初から</a>");
        write(BODY_END + HTML_END);
    }
}
