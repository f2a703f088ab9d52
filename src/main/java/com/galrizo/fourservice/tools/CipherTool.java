package com.galrizo.fourservice.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Request body cipher (what Connect sends) and the form the login password is kept in preferences:
 * Base64 of the UTF-8 text, on one line and without spaces.
 */
public class CipherTool {

	public static String getCipherString(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static String getCipherStringForPerference(String text) throws UnsupportedEncodingException {
		return getCipherString(text);
	}

	public static String getOriginStringForPerference(String cipher) throws UnsupportedEncodingException {
		return new String(Base64.decode(cipher, Base64.NO_WRAP), "UTF-8");
	}
}
