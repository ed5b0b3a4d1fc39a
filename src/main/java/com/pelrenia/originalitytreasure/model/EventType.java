/*
 * Three kinds of app event: login, logout and user update.
 */
package com.pelrenia.originalitytreasure.model;

public enum EventType {
	LOGIN,LOGOUT,UPDATE_USER
}
