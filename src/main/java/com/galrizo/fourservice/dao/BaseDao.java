/*
 * Base for data-access classes. It holds an Activity or a Context, depending on the constructor
 * used, plus a Jackson ObjectMapper for subclasses.
 */
package com.galrizo.fourservice.dao;

import android.app.Activity;
import android.content.Context;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseDao {
	

	protected Activity mActivity;
	protected Context mcontext;
	
	ObjectMapper mObjectMapper=new ObjectMapper();

	public BaseDao(Activity activity) {
		this.mActivity = activity;
	}
	public BaseDao(Context context){
		this.mcontext=context;
	}
	public BaseDao() {
	
	}
	
	
	
}
