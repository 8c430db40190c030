/*
 * Video source categories; VideoTask's no-argument constructor uses eOther as its default.
 */
package com.zenvilix.Task;

public enum VideoSite {
	eOther,
	eMyself,
	eYouku,
	eTudou,
	eQIY,
	eSoho,
	eTx;
}
