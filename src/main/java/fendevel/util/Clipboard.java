/*
 * Collects error and info messages for one request, alongside a config definition, a fatal flag
 * and a single Dto or a list of them. Both message lists start as null and are created on the
 * first add, so every check treats null the same as empty. The two message getters render a list
 * as HTML paragraphs: red for errors, blue for info. clearInfo drops only the info messages;
 * errors stay.
 */
package fendevel.util;

import java.util.ArrayList;
import java.util.List;

import fendevel.database.dto.Dto;
import fendevel.resource.ConfigDefinition;

public class Clipboard{
	private ArrayList<String> error;
	private ArrayList<String> info;

	private ConfigDefinition cd;
	private boolean fatalFlag;

	private Dto dto;
	private List<Dto> dtoList;

	//エラーメッセージを追加
	public void addErrorMessage(String s) {
		if (this.error == null) this.error = new ArrayList<String>();
		this.error.add(s);
	}

	//エラーメッセージを取得
	public String getErrorMessage() {
		return getFormattedMessage(Color.RED);
	}

	//通知メッセージを追加
	public void addInfoMessage(String s) {
		if (this.info == null) this.info = new ArrayList<String>();
		this.info.add(s);
	}

	//通知メッセージを取得
	public String getInfoMessage() {
		return getFormattedMessage(Color.BLUE);
	}

	public void addErrorMessages(List<String> errorMessages) {
		if (this.error == null) this.error = new ArrayList<String>();
		this.error.addAll(errorMessages);
	}

	/**
	 * Returns the live list itself, or null if no error was ever added.
	 */
	public List<String> getErrorMessages() {
		return this.error;
	}

	public ConfigDefinition getCd() {
		return cd;
	}

	public void setCd(ConfigDefinition cd) {
		this.cd = cd;
	}

	public boolean isFatal() {
		return fatalFlag;
	}

	public void setFatalFlag(boolean fatalFlag) {
		this.fatalFlag = fatalFlag;
	}

	public Dto getDto() {
		return dto;
	}

	public void setDto(Dto dto) {
		this.dto = dto;
	}

	public List<Dto> getDtoList() {
		return dtoList;
	}

	public void setDtoList(List<Dto> dtoList) {
		this.dtoList = dtoList;
	}

	//エラーがあるかどうかを返す。一つもエラーがなければtrue
	public boolean isNormal() {
		// Always gives the opposite of isError.
		if (this.error == null || this.error.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	//エラーまたは通知メッセージがあるかどうかを返す。一つもなければtrue
	public boolean isEmpty() {
		if (isError() || isInfo()) {
			return false;
		} else {
			return true;
		}
	}

	//エラーがあるかどうかを返す。一つでもあればtrue
	public boolean isError() {
		if (this.error == null || this.error.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	//通知メッセージがあるかどうかを返す。一つでもあればtrue
	public boolean isInfo() {
		if (this.info == null || this.info.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	//保持している通知メッセージを全て破棄する。
	public void clearInfo() {
		this.info = null;
	}

	//エラーの件数を取得
	public int getErrorMessageCount() {
		return (this.error == null)? 0 : this.error.size();
	}

	private String getFormattedMessage(Color color) {
		StringBuilder sb = new StringBuilder();
		// Only RED selects the error list; any other color, BLUE included, selects the info list.
		List<String> list = (color == Color.RED) ? this.error : this.info;

		// The null test in the loop condition yields an empty string when the chosen list was
		// never created. For example, two errors give two font-wrapped paragraphs joined with no
		// separator.
		for (int i=0; list != null && i<list.size(); i++) {
			sb.append("<p><font color=\"").append(color.getName())
			  .append("\">").append(list.get(i)).append("</font></p>");
		}
		return sb.toString();
	}
}
