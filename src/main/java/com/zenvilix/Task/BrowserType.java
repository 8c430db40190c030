package com.zenvilix.Task;

/**
 * Constant names must match the BrowserType strings in task JSON exactly, because valueOf is used.
 */
public enum BrowserType {
	/** 桌面浏览器 */
	Destop,
	/** 移动浏览器 */
	Mobile;
}
