/*
 * Callbacks for login, car history, car commands and generic, upload or third-party connection
 * results, each identified by a tag string.
 */
package com.galrizo.fourservice.inf;

import com.galrizo.fourservice.bean.Car;

public interface IConnection {

	int loginResultArrive(String tag, Object object);

	int getCarHistroyResultArrive(String mChild, int length);

	int getCarHistroyStepResultArrive(String mChild, Car car);

	int sendCarCommadeResultArrive(String mChild);

	/**
	 * This overload returns an int; the next one takes a state and returns nothing.
	 */
	int commonConectResult(String tag);
	
	void commonConectResult(String tag, int state);
	
	int containFileUploadConectResult(String tag);
	
	int thirdpartyConectResult(String tag);
}
