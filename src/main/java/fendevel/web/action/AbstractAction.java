/*
 * Runs each request through one fixed sequence in doPost: an optional ticket comparison against
 * the session user, reflective injection of services and their DAOs, an optional session check,
 * session-held validation rules, and then execute, resume, info or an error forward. A Clipboard
 * carries the messages and the fatal, error or info state that picks each branch. The database
 * accessor and the parsed multipart items are instance fields reset for each request. The accessor
 * is closed by forward or by doPost's finally block. display copies this action's getter values
 * into a view and stores the new ticket in the session.
 */
package fendevel.web.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import fendevel.database.DatabaseAccessor;
import fendevel.database.dao.AbstractDao;
import fendevel.resource.ConfigDefinition;
import fendevel.service.Service;
import fendevel.system.MethodPrefix;
import fendevel.util.Clipboard;
import fendevel.util.ConfigReader;
import fendevel.util.StringUtil;
import fendevel.validator.ExecuteOption;
import fendevel.validator.ValidationEngine;
import fendevel.validator.Validator;
import fendevel.validator.ValidatorInfo;
import fendevel.web.session.Request;
import fendevel.web.session.SessionTimeoutException;
import fendevel.web.session.UserInfo;
import fendevel.web.view.View;

/**
 * The connection, the parsed parts and the injected services live in instance fields for one
 * request, so each instance serves one request at a time; the container pools instances or
 * queues concurrent requests.
 */
public abstract class AbstractAction extends HttpServlet implements Action, SingleThreadModel{

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1052165661798022781L;

	/** DatabaseAccessor */
	private DatabaseAccessor da = null;

	/** チケットチェックを行う場合はtrue */
	private boolean checkTicketFlag = false;

	/** ConfigReader */
	private ConfigReader cr;

	/** File */
	protected List<FileItem> fileList = null;

	/** ログ */
	private final Logger log = Logger.getLogger(getClass().getCanonicalName());

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{

		// The ConfigReader is fetched on the first request only and told where the framework jar
		// sits under WEB-INF/lib.
		if(cr == null){
			cr = ConfigReader.getInstance();
			cr.setJarFilePath(getServletContext().getResource("/WEB-INF/lib/fendevel.jar").toString());
		}

		// The flag depends only on the concrete subclass, so once it is set it stays true for
		// every later request on this instance.
		if(getClass().isAnnotationPresent(CheckTicket.class)){
			log.info("チケットチェック検出");
			checkTicketFlag = true;
		}

		Clipboard cb = new Clipboard();
		// Clearing the cached parts makes getParameterMulti parse this request's body instead of
		// reusing items from the previous request.
		this.fileList = null;

		// 起動直後のチケットチェック
		if(checkTicketFlag){

			boolean ticketFlag = false;
			boolean timeoutFlag = false;
			boolean illegalFlag = false;
			String reqTicket = null;
			// A request with no content type makes startsWith throw, which is treated as an
			// illegal operation and marked fatal.
			try{
				reqTicket  = req.getContentType().startsWith("multipart/form-data") ?
					getParameterMulti(req, Request.TICKET.getValue()) : req.getParameter(Request.TICKET.getValue());
			}catch(NullPointerException e1){
				illegalFlag = true;
			}
			if(illegalFlag){
				log.info("req = "+req);
				cb.addErrorMessage(cr.getString(ConfigDefinition.MESSAGE_ILLEGAL_OPERATION));
				cb.setFatalFlag(true);
			}else{
				// A missing session, a missing user or a missing ticket parameter each throw
				// NullPointerException here, and that is reported as a session timeout rather than
				// as a fatal error.
				try{
					if(reqTicket.equals(((UserInfo)req.getSession(false).getAttribute(Request.USER.getValue())).getTicket()))
						ticketFlag = true;
				}catch(NullPointerException e){
					timeoutFlag = true;
				}
				if(timeoutFlag){
					log.info("セッションタイムアウト");
					cb.addErrorMessage(cr.getString(ConfigDefinition.MESSAGE_SESSION_TIMEOUT));
				}else if(!ticketFlag){
					log.info("チケット不一致");
					log.info("reqTicket="+reqTicket);
					cb.addErrorMessage(cr.getString(ConfigDefinition.MESSAGE_ILLEGAL_OPERATION));
					cb.setFatalFlag(true);
				}
			}
		}

		try{
			// Fatal goes to the system error screen, while a non-fatal error (the timeout case)
			// goes to the timeout screen.
			if(cb.isFatal())
				fatalForward(req, res, cb);
			else if(cb.isError())
				sessionTimeoutForward(req, res, cb);
			else{

				// The fresh ticket is handed to the chosen branch, and display or forward stores
				// it on the session user, so the next ticket-checked request must send this value
				// back.
				String ticket = StringUtil.createRandomString(cr.getInt(ConfigDefinition.TICKET_LENGTH));

				// 各種機能のコンポーネント設定
				try{
					// If any service or DAO cannot be built or injected, the request ends on the
					// error screen, and the finally block still closes any connection that was
					// opened.
					loadClass(this, cr.getString(ConfigDefinition.SUFFIX_SERVICE), cr.getString(ConfigDefinition.PACKAGE_SERVICE), true);
				}catch(Exception e){
					log.info("ロードに失敗");
					e.printStackTrace();
					fatalForward(req, res, cb);
					return;
				}

				// セッションチェック
				if(checkTicketFlag){

					boolean sessionFlag = false;
					boolean timeoutFlag = false;
					try{
						// checkSession is supplied by the subclass. SessionTimeoutException
						// becomes a timeout message, while any other exception, such as a missing
						// session, leaves sessionFlag false and is treated as a fatal illegal
						// operation.
						sessionFlag = checkSession(
							((UserInfo)req.getSession(false).getAttribute(Request.USER.getValue())).getUserKey(), req);
					}catch(SessionTimeoutException e){
						timeoutFlag = true;
					}catch(Exception e){
						// nop
					}
					if(!sessionFlag){
						if(timeoutFlag){
							log.info("セッション異常");
							cb.addErrorMessage(cr.getString(ConfigDefinition.MESSAGE_SESSION_TIMEOUT));
						}else{
							log.info("セッション異常");
							cb.addErrorMessage(cr.getString(ConfigDefinition.MESSAGE_ILLEGAL_OPERATION));
							cb.setFatalFlag(true);
						}
					}
				}

				if(cb.isFatal())
					fatalForward(req, res, cb);
				else if(cb.isError())
					sessionTimeoutForward(req, res, cb);
				else{
					// バリデーションを行う
					try{
						// validate can return a different Clipboard than the one passed in, so the
						// branch below must use the returned one.
						cb = validate(req, cb);
					}catch(SessionTimeoutException e){
						sessionTimeoutForward(req, res, cb);
						return;
					}

					// Validation errors go to resume and info messages go to info; both call
					// execute unless a subclass overrides them.
					if(cb.isFatal())
						fatalForward(req, res, cb);
					else if(cb.isError())
						resume(req, res, ticket, cb);
					else if(cb.isInfo())
						info(req, res, ticket, cb);
					else
						execute(req, res, ticket, cb);
				}
			}
		}finally{
			// ここでConnectionを破棄する
			if(da != null){
				// Nulling the field makes loadClass open a new connection on the next request
				// served by this instance.
				da.close();
				da = null;
				log.info("コネクション破棄");
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doPost(req, res);
	}

	/**
	 * Fills a view by property name: each public setter on the view whose property matches a
	 * public getter on this action (inherited ones included) receives that getter's value, then
	 * the clipboard and ticket are saved and the view prepares the response.
	 */
	public void display(HttpServletRequest req, HttpServletResponse res, View view, String ticket, Clipboard cb) throws ServletException, IOException, SessionTimeoutException{

		// ゲッターをMapに
		Map<String, Method> getterMap = new HashMap<String, Method>();
		Method[] methods = getClass().getMethods();
		String getterPrefix = MethodPrefix.GETTER.getValue();
		int getterLength = getterPrefix.length();
		String getterName = null;
		String propName = null;
		for(Method method : methods){
			getterName = method.getName();
			if(getterName.startsWith(getterPrefix)){
				// プロパティ名を先頭小文字に
				propName = StringUtil.toUnCapital(getterName.substring(getterLength, getterName.length()));
				getterMap.put(propName, method);
			}
		}

		// セッターにセット
		methods = view.getClass().getMethods();
		String setterPrefix = MethodPrefix.SETTER.getValue();
		int setterLength = setterPrefix.length();
		String setterName = null;
		for(Method method : methods){
			setterName = method.getName();
			if(setterName.startsWith(setterPrefix)){
				// プロパティ名を先頭小文字に
				propName = StringUtil.toUnCapital(setterName.substring(setterLength, setterName.length()));
				if(getterMap.containsKey(propName)){
					try{
						// Getters are invoked with no arguments, so any failure (including a
						// matched getter that takes parameters) forwards to the error screen and
						// skips prepare.
						Object[] param = {getterMap.get(propName).invoke(this, (Object[])null)};
						method.invoke(view, param);
					}catch(Exception e){
						e.printStackTrace();
						fatalForward(req, res, cb);
						return;
					}
				}
			}
		}

		// Saved before prepare so the view finds the clipboard on the request. A missing session
		// here propagates as SessionTimeoutException.
		saveClipboardAndTicket(req, ticket, cb);

		view.prepare(req, res, ticket);
	}

	/**
	 * Saves the clipboard and ticket, closes this request's connection before dispatching, and
	 * forwards to url; the finally block in doPost then finds the accessor already null.
	 */
	public void forward(HttpServletRequest req, HttpServletResponse res, String url,  ServletContext sc, String ticket, Clipboard cb) throws ServletException, IOException{
		boolean sessionFlag = false;

		try{
			saveClipboardAndTicket(req, ticket, cb);
		}catch(SessionTimeoutException e){
			sessionFlag = true;
		}

		// DB切断
		if(da != null){
			da.close();
			da = null;
			log.info("forwardするのでコネクションを切断");
		}

		// On a missing session, the caller's clipboard is replaced by one holding only the timeout
		// message, and the target becomes the fatal URL.
		if(sessionFlag){
			cb = new Clipboard();
			cb.addErrorMessage(cr.getString(ConfigDefinition.MESSAGE_SESSION_TIMEOUT));
			req.setAttribute(Request.CLIPBOARD.getValue(), cb);
			url = cr.getString(ConfigDefinition.FATAL_URL);
		}
		sc.getRequestDispatcher(url).forward(req, res);
	}

	@SuppressWarnings("unchecked")
	private Clipboard validate(HttpServletRequest req, Clipboard cb) throws ServletException, SessionTimeoutException{

		List<ValidatorInfo> vaList = null;
		if(req.getSession(false) != null){
			try{
				vaList = (ArrayList<ValidatorInfo>)req.getSession(false).getAttribute(Request.VALIDATOR.getValue());
			}catch(NullPointerException e){
				throw new SessionTimeoutException();
			}
		}

		if(vaList != null){
			ValidationEngine ve = new ValidationEngine();
			// Maps each label to whether the last rule evaluated for it passed.
			Map<String, Boolean> itemMap = new HashMap<String, Boolean>();
			// Holds the error count seen so far, so an increase after a rule marks that rule's
			// label as failed.
			int errCount = 0;

			String servletPath;
			String trigger;
			String triggerValue;
			ExecuteOption exec;
			String label;
			String text;
			boolean flag;
			// A request without a content type, such as a plain GET, reads plain parameters.
			boolean multipart = req.getContentType() != null && req.getContentType().startsWith("multipart/form-data");

			for(ValidatorInfo info : vaList){

				servletPath = info.getServletPath();
				trigger = info.getTrigger();
				exec = info.getExec();
				label = info.getLabel();

				// A trigger only needs to be present as a parameter; its value is never compared.
				triggerValue = (trigger == null ? null :
						(multipart ?
								getParameterMulti(req, trigger) : req.getParameter(trigger)));

				flag = itemMap.containsKey(label);

				// サーブレットが異なっているとか、実行オプションとトリガーが対応していなければ評価しない
				if((servletPath == null || servletPath.equals(req.getServletPath()))
					&& (trigger == null || triggerValue != null)
					&& (exec.equals(ExecuteOption.ALWAYS) ||
						(exec.equals(ExecuteOption.WHEN_ITEM_NORMAL) && (!(flag) || (flag && itemMap.get(label)))) ||
						(exec.equals(ExecuteOption.WHEN_STATUS_NORMAL) && cb.isNormal()))){

					text = (info.getName() == null ? null :
							(multipart ?
									getParameterMulti(req, info.getName()) : req.getParameter(info.getName())));

					switch(info.getType()){
					case NECESSARY:					cb = ve.nessesary(label, text, cb);								break;
					case MAX_LENGTH:				cb = ve.maxLength(label, text, info.getOptInt(), cb);			break;
					case MIN_LENGTH:				cb = ve.minLength(label, text, info.getOptInt(), cb);			break;
					case HALF_SIZE:					cb = ve.halfSize(label, text, cb);								break;
					case FULL_SIZE:					cb = ve.fullSize(label, text, cb);								break;
					case ALPHABET:					cb = ve.alphabet(label, text, cb);								break;
					case NUMERIC:					cb = ve.numeric(label, text, cb);								break;
					case SIGNED_NUMERIC:			cb = ve.signedNumeric(label, text, cb);							break;
					case ALPHABET_NUMERIC:			cb = ve.alphabetNumeric(label, text, cb);						break;

					case HALF_SIZE_ALPHABET:		cb = ve.halfSizeAlphabet(label, text, cb);						break;
					case HALF_SIZE_NUMERIC:			cb = ve.halfSizeNumeric(label, text, cb);						break;
					case HALF_SIZE_SIGNED_NUMERIC:	cb = ve.halfSizeSignedNumeric(label, text, cb);					break;
					case HALF_SIZE_MARK:			cb = ve.halfSizeMark(label, text, cb);							break;
					case HALF_SIZE_ALPHABET_NUMERIC:cb= ve.halfSizeAlphabetNumeric(label, text, cb);				break;
					case HALF_SIZE_ALPHABET_MARK:	cb = ve.halfSizeAlphabetMark(label, text, cb);					break;
					case HALF_SIZE_NUMERIC_MARK:	cb = ve.halfSizeNumericMark(label, text, cb);					break;
					case HALF_SIZE_ALPHABET_NUMERIC_MARK:
													cb = ve.halfSizeAlphabetNumericMark(label, text, cb);			break;
					case FULL_SIZE_ALPHABET:		cb = ve.fullSizeAlphabet(label, text, cb);						break;
					case FULL_SIZE_NUMERIC:			cb = ve.fullSizeNumeric(label, text, cb);						break;
					case FULL_SIZE_ALPHABET_NUMERIC:cb = ve.fullSizeAlphabetNumeric(label, text, cb);				break;

					case MAIL_ADDRESS:				cb = ve.email(label, text, cb);									break;

					// A custom validator receives the whole request rather than a single field
					// value.
					case OPTION_VALIDATOR:
						Validator validator = info.getValidator();
						cb = validator.validate(req, cb);
						break;
					default: break;
					}

					// エラーがある場合はフラグをつける
					if(cb.getErrorMessageCount() > errCount){
						itemMap.put(label, false);
						errCount++;
					}else
						itemMap.put(label, true);
				}
			}
			return cb;
		}else
			return cb;
	}

	/**
	 * Stores the clipboard on the request only when it holds something. A null ticket, as passed
	 * by the error forwards, leaves the session's ticket unchanged.
	 */
	private void saveClipboardAndTicket(HttpServletRequest req, String ticket, Clipboard cb) throws SessionTimeoutException{

		// クリップボードに何かあるときはリクエストにセット
		if(cb != null && !(cb.isEmpty()))
			req.setAttribute(Request.CLIPBOARD.getValue(), cb);
		if(ticket != null){
			try{
				UserInfo info = (UserInfo)req.getSession(false).getAttribute(Request.USER.getValue());
				info.setTicket(ticket);
				req.getSession(false).setAttribute(Request.USER.getValue(), info);
			}catch(NullPointerException e){
				// A missing session or a missing session user both surface as a timeout.
				throw new SessionTimeoutException();
			}
		}
	}

	/**
	 * Each public setter whose name ends with suffix names a class: pkg plus the setter name
	 * without its prefix. That class is built with its no-argument constructor and passed to the
	 * setter. The return value is the last instance injected, or null.
	 */
	private Object loadClass(Action action, String suffix, String pkg, boolean dbFlag) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException, NamingException, InvocationTargetException{
		Object result = null;
		Method[] methods = action.getClass().getMethods();
		String setterPrefix = MethodPrefix.SETTER.getValue();
		int setterLength = setterPrefix.length();
		String className = null;
		String methodName = null;
		for(Method method : methods){
			methodName = method.getName();
			if(methodName.startsWith(setterPrefix)){
				if(methodName.endsWith(suffix)){
					className = pkg+"."+methodName.substring(setterLength, methodName.length());
					Class<?> cls = Class.forName(className);
					Object instance = cls.newInstance();
					if(dbFlag){
						// One accessor is opened lazily and shared by every service and DAO built
						// for this request.
						if(da == null){
							da = DatabaseAccessor.getInstance(cr.getString(ConfigDefinition.DATASOURCE));
							log.info("コネクション確立");
						}
						// Services get their own DAO setters filled recursively, which requires
						// the service to implement Action; anything else is cast to AbstractDao.
						if(instance instanceof Service){
							((Service)instance).setDa(da);
							loadClass((Action)instance, cr.getString(ConfigDefinition.SUFFIX_DAO), cr.getString(ConfigDefinition.PACKAGE_DAO), true);
						}else{
							((AbstractDao)instance).setDa(da);
						}
					}
					Object[] param = {instance};
					method.invoke(action, param);
					result = instance;
				}
			}
		}

		return result;
	}

	/**
	 * 正常時に実行されるメソッド
	 *
	 * @param req request
	 * @param res response
	 * @throws ServletException
	 * @throws IOException
	 */
	public abstract void execute(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException;

	public void info(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException{
		execute(req, res, ticket, cb);
	}

	/**
	 * バリデーションでエラーがあった場合に使用するメソッド
	 *
	 * @param req request
	 * @param res response
	 */
	public void resume(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException{
		execute(req, res, ticket, cb);
	}

	/**
	 * 修復不可能エラーの場合に使用するメソッド
	 *
	 * クリップボードが正常状態の場合はシステムエラーのメッセージを追加し、エラー画面に遷移させる
	 *
	 * @param req request
	 * @param res response
	 * @param cb 共有クリップボード
	 */
	public void fatalForward(HttpServletRequest req, HttpServletResponse res, Clipboard cb) throws ServletException, IOException{
		forwardByError(req, res, cb, ConfigDefinition.MESSAGE_SYSTEM);
	}

	/**
	 * 不正操作の場合に使用するエラーメソッド
	 *
	 * クリップボードが正常状態の場合は不正操作エラーのメッセージを追加し、エラー画面に遷移させる
	 *
	 * @param req request
	 * @param res response
	 * @param cb 共有クリップボード
	 */
	public void illegalForward(HttpServletRequest req, HttpServletResponse res, Clipboard cb) throws ServletException, IOException{
		forwardByError(req, res, cb, ConfigDefinition.MESSAGE_ILLEGAL_OPERATION);
	}

	/**
	 * セッションタイムアウトの場合に使用するエラーメソッド
	 *
	 * クリップボードが正常状態の場合はセッションタイムアウトのメッセージを追加し、エラー画面に遷移させる
	 *
	 * @param req request
	 * @param res response
	 * @param cb 共有クリップボード
	 */
	public void sessionTimeoutForward(HttpServletRequest req, HttpServletResponse res, Clipboard cb) throws ServletException, IOException{
		forwardByError(req, res, cb, ConfigDefinition.MESSAGE_SESSION_TIMEOUT);
	}

	/**
	 * 共通フォワード
	 *
	 * @param req request
	 * @param res response
	 * @param cb 共有クリップボード
	 * @param cd エラーメッセージ
	 * @throws ServletException
	 * @throws IOException
	 */
	private void forwardByError(HttpServletRequest req, HttpServletResponse res, Clipboard cb, ConfigDefinition cd) throws ServletException, IOException{
		// A clipboard that already holds messages keeps them, and the default message for the
		// error kind is added only when it is still normal.
		if(cb.isNormal())
			cb.addErrorMessage(cr.getString(cd));
		// A null ticket keeps the session's current ticket.
		forward(req, res, cr.getString(ConfigDefinition.FATAL_URL), getServletContext(), null, cb);
	}

	/**
	 * マルチパートリクエストから単一のパラメータを吸い出すメソッド
	 *
	 * @param req request
	 * @param name パラメータ名
	 * @return 取得した値
	 * @throws ServletException
	 */
	@SuppressWarnings("unchecked")
	protected String getParameterMulti(HttpServletRequest req, String name) throws ServletException{

		// Parses the body once per request into fileList and searches it on every call. The first
		// form field with a matching name wins; file parts are skipped; values are decoded with
		// the configured encoding. Absent names return null, and any failure is wrapped in
		// ServletException.
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload fu = new ServletFileUpload(factory);
		try{
			if(fileList == null)
				fileList = fu.parseRequest(req);

			for(FileItem item : fileList){
				if (item.isFormField()) {
					String fieldName = item.getFieldName();
					if(name.equals(fieldName))
						return item.getString(cr.getString(ConfigDefinition.ENCODE));
				}
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

}
