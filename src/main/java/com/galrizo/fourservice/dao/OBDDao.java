/*
 * Fetches a vehicle's OBD records page by page, building a JSON request with the current user's
 * unit number and sending it through RequestCacheUtil. mapperJson loads page 1 and records the
 * current page and the page count. getMore then asks for the page after pageNo. Both parse the
 * reply into OBDbean with the inherited Jackson mapper and return null on any caught failure.
 */
package com.galrizo.fourservice.dao;

import android.content.Context;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.OBDbean;
import com.galrizo.fourservice.tools.RequestCacheUtil;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class OBDDao extends BaseDao {
	/**
	 * Field initializers run after super(ctx), so mcontext is already set when this string
	 * resource is read.
	 */
	String url = mcontext.getString(R.string.fsVehicleOBDPrevention);
	public OBDbean _obdbean;

	public int pageNo;

	public int pageCount;

	public static final String pagesize = "20";

	public OBDDao(Context ctx) {
		super(ctx);
	}

	public OBDbean mapperJson(boolean useCache) {
		JSONObject request = new JSONObject();
		try {
			// Requires SysModel.USERINFO and its vehicle to be set. A NullPointerException here is
			// not caught by this JSONException handler and escapes the method.
			request.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			request.put("curPageNo", "1");
			request.put("pageSize", "20");

		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		// The URL joined with the request JSON is passed to the cache utility, together with the
		// URL and the body separately.
		String RequestFullContent = url+request.toString();

		try {
			String result = RequestCacheUtil.getRequestContentNew(mcontext,
					RequestFullContent, "json", "list", useCache, url,
					request.toString());

			// A reply that does not start with "{" yields null before any parsing.
			if (!result.startsWith("{"))
				return null;
			OBDbean dbean = mObjectMapper.readValue(result,
					new TypeReference<OBDbean>() {
					});
			if (dbean == null)
				return null;
			// Non-numeric page fields throw NumberFormatException, which the catch below handles,
			// so the method returns null with pageNo unchanged.
			pageNo = Integer.parseInt(dbean.getCurPageNo());
			pageCount = Integer.parseInt(dbean.getPageCount());
			_obdbean = dbean;

			return dbean;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 获取更多
	 */
	public OBDbean getMore() {
		JSONObject request = new JSONObject();
		try {
			// Example: after mapperJson sets pageNo to 1, this asks for curPageNo "2". Before any
			// load pageNo is 0, so page 1 is requested.
			int pg = pageNo + 1;
			request.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			request.put("curPageNo", "" + pg);
			request.put("pageSize", "20");

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		String RequestFullContent = url+request.toString();
		try {
			// Always passes true for useCache, whereas mapperJson lets the caller choose.
			String result = RequestCacheUtil.getRequestContentNew(mcontext,
					RequestFullContent, "json", "list", true, url,
					request.toString());

			OBDbean dbean = mObjectMapper.readValue(result,
					new TypeReference<OBDbean>() {
					});
			if (dbean == null)
				return null;

			_obdbean = dbean;
			// pageCount keeps the value set by mapperJson.
			pageNo = Integer.parseInt(dbean.getCurPageNo());

			return dbean;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

}
