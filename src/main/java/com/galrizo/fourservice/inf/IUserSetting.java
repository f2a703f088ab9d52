/*
 * Callback for a password-change result, given a tag, a payload and a flag named isFail.
 */
package com.galrizo.fourservice.inf;

public interface IUserSetting {
	
	int getUserMotifyPWDResultArrive(String tag, Object object, boolean isFail);

}
