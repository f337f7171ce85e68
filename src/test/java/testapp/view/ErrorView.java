/*
 * Writes a bare HTML page holding only the pending messages.
 */
package testapp.view;

import fendevel.web.view.AbstractView;

public class ErrorView extends AbstractView {
    public void show() {
        write(HTML + BODY);
        printMessage();
        write(BODY_END + HTML_END);
    }
}
