// Stand-in for the bdf framework's BaseController (the framework is not served by any registry).
package com.melnelor.bdf.framework.core.controller;

import com.alibaba.fastjson2.JSONObject;

/**
 * Base of the REST controllers: wraps results in the standard reply.
 */
public abstract class BaseController {

	/**
	 * Returns the standard reply as JSON: {"success":true,"data":…}.
	 */
	protected String success(Object data) {
		return JSONObject.of("success", true, "data", data).toJSONString();
	}
}
