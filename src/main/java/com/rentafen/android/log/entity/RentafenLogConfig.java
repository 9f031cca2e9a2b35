/*
 * Holds a set of logging switches: one open flag, one mobile upload flag, one flag for each log
 * category, and four URL lists, a black list and a white list each for HTTP exception and HTTP
 * performance logs, along with an isBlackList flag. It only stores values; nothing here reads the
 * flags or filters by the lists. A new instance has all flags on except isMobileUpload, and the
 * four lists start as null.
 */
package com.rentafen.android.log.entity;

import java.util.List;

public class RentafenLogConfig {
	/**
	 * Defaults to true, like every other switch except isMobileUpload.
	 */
	private boolean isOpen = true;
	/**
	 * The only flag that starts false.
	 */
	private boolean isMobileUpload = false;
	private boolean crashSwich = true;

	private boolean httpExceSwitch = true;
	private boolean otherExceSwitch = true;
	private boolean httpPerfSwitch = true;
	private boolean appStartPerfSwitch = true;
	private boolean firstScreenPerfSwitch = true;
	private boolean pageCreatePerfSwitch = true;
	private boolean otherPerfSwitch = true;
	private boolean otherSwitch = true;

	/**
	 * A plain flag that starts as true; no code here links it to the list fields below.
	 */
	private boolean isBlackList = true;
	/**
	 * No initializer and no code here fills these lists, so each stays null until its setter is
	 * called.
	 */
	private List<String> httpExceBL;
	private List<String> httpPerfBL;
	private List<String> httpExceWL;
	private List<String> httpPerfWL;

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Setters drop the "is" prefix of the field, so isOpen is written by setOpen and isBlackList
	 * by setBlackList.
	 */
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public boolean isMobileUpload() {
		return isMobileUpload;
	}

	public void setMobileUpload(boolean isMobileUpload) {
		this.isMobileUpload = isMobileUpload;
	}

	public boolean isCrashSwich() {
		return crashSwich;
	}

	public void setCrashSwich(boolean crashSwich) {
		this.crashSwich = crashSwich;
	}

	public boolean isHttpExceSwitch() {
		return httpExceSwitch;
	}

	public void setHttpExceSwitch(boolean httpExceSwitch) {
		this.httpExceSwitch = httpExceSwitch;
	}

	public boolean isOtherExceSwitch() {
		return otherExceSwitch;
	}

	public void setOtherExceSwitch(boolean otherExceSwitch) {
		this.otherExceSwitch = otherExceSwitch;
	}

	public boolean isHttpPerfSwitch() {
		return httpPerfSwitch;
	}

	public void setHttpPerfSwitch(boolean httpPerfSwitch) {
		this.httpPerfSwitch = httpPerfSwitch;
	}

	public boolean isAppStartPerfSwitch() {
		return appStartPerfSwitch;
	}

	public void setAppStartPerfSwitch(boolean appStartPerfSwitch) {
		this.appStartPerfSwitch = appStartPerfSwitch;
	}

	public boolean isFirstScreenPerfSwitch() {
		return firstScreenPerfSwitch;
	}

	public void setFirstScreenPerfSwitch(boolean firstScreenPerfSwitch) {
		this.firstScreenPerfSwitch = firstScreenPerfSwitch;
	}

	public boolean isPageCreatePerfSwitch() {
		return pageCreatePerfSwitch;
	}

	public void setPageCreatePerfSwitch(boolean pageCreatePerfSwitch) {
		this.pageCreatePerfSwitch = pageCreatePerfSwitch;
	}

	public boolean isOtherPerfSwitch() {
		return otherPerfSwitch;
	}

	public void setOtherPerfSwitch(boolean otherPerfSwitch) {
		this.otherPerfSwitch = otherPerfSwitch;
	}

	public boolean isOtherSwitch() {
		return otherSwitch;
	}

	public void setOtherSwitch(boolean otherSwitch) {
		this.otherSwitch = otherSwitch;
	}

	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}

	/**
	 * The list getters and setters pass the same list reference in and out, so a change a caller
	 * makes to a list is seen here.
	 */
	public List<String> getHttpExceBL() {
		return httpExceBL;
	}

	public void setHttpExceBL(List<String> httpExceBL) {
		this.httpExceBL = httpExceBL;
	}

	public List<String> getHttpPerfBL() {
		return httpPerfBL;
	}

	public void setHttpPerfBL(List<String> httpPerfBL) {
		this.httpPerfBL = httpPerfBL;
	}

	public List<String> getHttpExceWL() {
		return httpExceWL;
	}

	public void setHttpExceWL(List<String> httpExceWL) {
		this.httpExceWL = httpExceWL;
	}

	public List<String> getHttpPerfWL() {
		return httpPerfWL;
	}

	public void setHttpPerfWL(List<String> httpPerfWL) {
		this.httpPerfWL = httpPerfWL;
	}

}
