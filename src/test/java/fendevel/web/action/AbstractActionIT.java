/*
 * Starts one Jetty server for the class with the test application's three servlets and sends it
 * real HTTP requests. request keeps the session cookie and the last ticket found in a page. So
 * login must run before a test posts, and each post uses the ticket from the page before it. Tests
 * check the returned HTML, the ITEM rows and the database's open sessions, and ITEM is emptied
 * before each test.
 */
package fendevel.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import fendevel.validator.ValidationEngineIT;
import testapp.TestSupport;

/**
 * The test application in testapp, deployed with the built fendevel.jar in WEB-INF/lib, driven over HTTP.
 */
public class AbstractActionIT {
	/**
	 * The blocks that pages show for a rejected ticket or session.
	 */
	private static final String ILLEGAL = error("不正な操作が行われました。");
	private static final String TIMEOUT = error("セッションがタイムアウトしました。もう一度ログインしてください。");

	private static Server server;
	private static String base;

	/**
	 * Per-test state, since JUnit creates a new instance for each test: there is no cookie and no
	 * ticket until the first request.
	 */
	private String cookie;
	private String contentType;
	private String ticket;

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.dataSource();
		// Port 0 lets the system pick a free port, which is read back from the connector to build
		// base.
		server = new Server(0);
		WebAppContext app = new WebAppContext(TestSupport.application().toString(), "/app");
		app.setExtraClasspath(new java.io.File("target/test-classes").getAbsolutePath());
		app.addServlet("testapp.action.StartAction", "/start");
		app.addServlet("testapp.action.SaveAction", "/save");
		app.addServlet("testapp.action.ErrorAction", "/error");
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void clear() throws Exception {
		TestSupport.execute("DELETE FROM ITEM");
	}

	private String request(String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		if(cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if(body != null){
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body);
		}
		// Any status but 200 fails the test, with the path as the message, so the 500 case opens
		// its own connection.
		assertEquals(path, 200, c.getResponseCode());
		if(c.getHeaderField("Set-Cookie") != null)
			cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		contentType = c.getContentType();
		try(InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")){
			// The \A delimiter makes next return the whole body; an empty body gives an empty
			// string.
			String page = s.useDelimiter("\\A").hasNext() ? s.next() : "";
			Matcher m = Pattern.compile("name=\"ticket\" value=\"(\\w+)\"").matcher(page);
			// Pages without a ticket field keep the earlier ticket.
			if(m.find())
				ticket = m.group(1);
			return page;
		}
	}

	private String login(String user) throws Exception {
		return request("/start?user=" + user, null, null);
	}

	/** Posts the current ticket and the given name=value pairs as a form. */
	private String post(String... pairs) throws Exception {
		// Values are URL-encoded and names are not, so a b is sent as a+b; the ticket always goes
		// first.
		StringBuilder sb = new StringBuilder("ticket=").append(ticket);
		for(int i = 0; i < pairs.length; i += 2)
			sb.append("&").append(pairs[i]).append("=").append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		return request("/save", "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"));
	}

	private static String error(String message) {
		return "<p><font color=\"red\">" + message + "</font></p>";
	}

	@Test
	public void requestCycleSavesThroughServiceAndDaoAndClosesTheConnection() throws Exception {
		login("u");
		// Spaces and case are dropped so that text/html; charset=UTF-8 matches.
		assertEquals("text/html;charset=utf-8", contentType.replace(" ", "").toLowerCase());
		String page = post("name", "ペン", "price", "120", "code", "abc");
		assertTrue(page, page.contains("<p><font color=\"blue\">saved ペン</font></p>"));
		assertTrue(page, page.contains("<br>ペン/120"));
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM ITEM WHERE NAME = 'ペン' AND PRICE = 120"));
		// Only one session remains once the request has finished, which is taken to mean its
		// connection was closed.
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
		// info messages only: info runs, which saves as execute does
		page = post("name", "info", "price", "1", "code", "abc");
		assertTrue(page, page.contains("<p><font color=\"blue\">custom</font></p><p><font color=\"blue\">saved info</font></p>"));
	}

	@Test
	public void failingExecuteStillClosesTheConnection() throws Exception {
		login("u");
		// A raw connection, because request would fail the test on the expected 500.
		HttpURLConnection c = (HttpURLConnection)new URL(base + "/save").openConnection();
		c.setRequestProperty("Cookie", cookie);
		c.setDoOutput(true);
		// the name is longer than its column, so the insert in execute throws
		c.getOutputStream().write(("ticket=" + ticket + "&price=1&code=abc&name=" + String.join("", Collections.nCopies(101, "a"))).getBytes("UTF-8"));
		assertEquals(500, c.getResponseCode());
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
	}

	@Test
	public void concurrentRequestsKeepTheirOwnConnection() throws Exception {
		login("u");
		// The socket request declares 6 body bytes but sends only go=, which is 3 of them, so the
		// server holds the request open. A second login runs meanwhile. Then abc completes the
		// body, and the first request must still answer 200.
		try(Socket slow = new Socket("localhost", new URL(base).getPort())) {
			// the first request opens its connection, then waits in validation for the rest of its body
			OutputStream out = slow.getOutputStream();
			out.write(("POST /app/start?user=u HTTP/1.1\r\nHost: localhost\r\nCookie: " + cookie
					+ "\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: 6\r\n\r\ngo=").getBytes("UTF-8"));
			out.flush();
			// Gives the server time to start the first request before the second one arrives.
			Thread.sleep(500);
			login("u");
			out.write("abc".getBytes("UTF-8"));
			assertEquals("HTTP/1.1 200 OK", new Scanner(slow.getInputStream(), "UTF-8").nextLine());
		}
	}

	@Test
	public void reopeningTheFirstPageWithRulesStored() throws Exception {
		login("u");
		// Logging in again over a session that already holds the page's rules still renders the
		// form with a ticket.
		assertTrue(login("u").contains("name=\"ticket\""));
	}

	@Test
	public void ticketMustBeTheLastOneIssued() throws Exception {
		login("u");
		String first = ticket;
		post("name", "a", "price", "1", "code", "abc");
		// Once a post has issued a new ticket, replaying the earlier page's ticket is refused, as
		// is an unknown value. With no cookie there is no session, and the timeout page appears.
		// Only the first post's row is saved.
		ticket = first;
		assertTrue(post("name", "b", "price", "1", "code", "abc").contains(ILLEGAL));
		ticket = "wrong";
		assertTrue(post("name", "b", "price", "1", "code", "abc").contains(ILLEGAL));
		cookie = null;
		String page = post("name", "b", "price", "1", "code", "abc");
		assertTrue(page, page.contains(TIMEOUT));
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM ITEM"));
	}

	@Test
	public void sessionCheckFailsAsIllegalOrTimeout() throws Exception {
		// Users bad and timeout can log in, but their posts end on the illegal and timeout pages,
		// and nothing is saved.
		login("bad");
		assertTrue(post("name", "a", "price", "1", "code", "abc").contains(ILLEGAL));
		login("timeout");
		assertTrue(post("name", "a", "price", "1", "code", "abc").contains(TIMEOUT));
		assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM ITEM"));
	}

	@Test
	public void executeOptionsDecideWhichRulesRun() throws Exception {
		login("u");
		// ALWAYS runs after an error; WHEN_ITEM_NORMAL skips the failed item; WHEN_STATUS_NORMAL skips after any error
		String page = post("name", "", "price", "abcd", "code", "1");
		// The empty name fails NECESSARY and abcd fails the numeric check. So the price's
		// 3-character rule and the rule that rejects code 1 are both skipped, and only two errors
		// follow the check info message.
		assertTrue(page, page.contains("<p><font color=\"blue\">check</font></p>\n"
				+ error("名前を入力してください。") + error("価格は数字で入力してください。") + "\n<form"));
		// WHEN_ITEM_NORMAL runs on an item that passed, WHEN_STATUS_NORMAL while no error is found
		assertTrue(post("name", "a", "price", "1234", "code", "abc").contains(error("価格は3文字以内で入力してください。") + "\n<form"));
		assertTrue(post("name", "a", "price", "1", "code", "1").contains(error("コードは半角英字で入力してください。") + "\n<form"));
		assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM ITEM"));
	}

	@Test
	public void rulesSkippedByServletPathAndTrigger() throws Exception {
		login("u");
		String page = post("name", "ng", "price", "1", "code", "abc");
		assertTrue(page, page.contains(error("custom") + "\n<form"));
		// Adding the go parameter also runs the triggered rule.
		page = post("name", "ng", "price", "1", "code", "abc", "go", "");
		assertTrue(page, page.contains(error("custom") + error("triggered") + "\n<form"));
		page = post("name", "", "price", "1", "code", "abc");
		// An empty name gives the 名前 message, and the rule whose message starts with 他 does not
		// run.
		assertTrue(page.contains("名前を") && !page.contains("他を"));
	}

	@Test
	public void everyValidatorTypeRunsItsCheck() throws Exception {
		login("u");
		// With types posted, the page holds one message per validator type, labelled by the type's
		// name. So the categories in ValidationEngineIT's table give the expected texts.
		String page = post("name", "a", "price", "1", "code", "abc", "types", "", "MAX_LENGTH", "abcd", "MIN_LENGTH", "ab");
		assertTrue(page, page.contains(error("NECESSARYを入力してください。") + error("MAX_LENGTHは3文字以内で入力してください。")
				+ error("MIN_LENGTHは3文字以上で入力してください。")));
		for(Object[] row : ValidationEngineIT.classes())
			assertTrue(row[0].toString(), page.contains(error(row[0] + "は" + row[4] + "で入力してください。")));
		assertTrue(page, page.contains(error("MAIL_ADDRESSの形式が正しくありません。") + "\n<form"));
	}

	@Test
	public void viewHelpersWriteEscapedHtml() throws Exception {
		String page = login("u");
		// The input value a"b and the option label x<y are escaped, and the title T&< is written
		// as given. The page ends in a URL carrying the session id.
		assertTrue(page, page.startsWith("<html><head><title>T&<</title></head><body>"
				+ "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/app/save\">"
				+ "<input type=\"hidden\" name=\"ticket\" value=\"" + ticket + "\">"
				+ "<input type=\"text\" name=\"name\" value=\"a&quot;b\" size=\"20\" maxlength=\"5\">"
				+ "<select name=\"s\"><option value=\"1\">x&lt;y<option value=\"2\">z</select>"
				+ "<font color=\"red\">f</font></form>/app/start;jsessionid="));
		// 32 characters, the TICKET_LENGTH value that ValidationEngineIT reads.
		assertEquals(32, ticket.length());
	}

	@Test
	public void errorForwardsShowTheirMessageOnTheFatalPage() throws Exception {
		// The fail parameter sends each request to the fatal page, which shows the system, illegal
		// or timeout message with no login needed.
		assertTrue(request("/start?fail=fatal", null, null).contains(error("システムエラーが発生しました。")));
		assertTrue(request("/start?fail=illegal", null, null).contains(ILLEGAL));
		assertTrue(request("/start?fail=timeout", null, null).contains(TIMEOUT));
	}

	@Test
	public void multipartFormCarriesTicketFieldsAndFile() throws Exception {
		login("u");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A multipart body built by hand with boundary B: the ticket and fields go in plain parts,
		// then a file part whose bytes must reach PICTURE.
		String[][] fields = {{"ticket", ticket}, {"name", "絵"}, {"price", "5"}, {"code", "abc"}};
		for(String[] field : fields)
			body.write(("--B\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
		body.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.bin\"\r\n\r\nPNG\r\n--B--\r\n".getBytes("UTF-8"));
		String page = request("/save", "multipart/form-data; boundary=B", body.toByteArray());
		assertTrue(page, page.contains("saved 絵"));
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM ITEM WHERE NAME = '絵' AND PICTURE = X'504E47'"));
	}
}
