package com.privetro.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回数据
 *
 */
public class R extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public R() {
		put("code", 1);
		put("success", true);
		put("msg", "操作成功");
	}

	public R(Object dataObj) {
		put("code", 1);
		put("success", true);
		put("msg", "操作成功");
		put("data", dataObj);
	}

	public R(Object dataObj, Object total) {
		this(dataObj);
		put("total", total);
	}

	public static R error() {
		return error(false, "操作失败");
	}

	public static R error(String msg) {
		return error(false, msg);
	}

	public static R error(boolean success, String msg) {
		R r = new R();
		r.put("success", success);
		r.put("msg", msg);
		return r;
	}

	public static R ok(String msg) {
		R r = new R();
		r.put("msg", msg);
		return r;
	}

	public static R ok(Map<String, Object> map) {
		R r = new R();
		r.putAll(map);
		return r;
	}

	public static R ok() {
		return new R();
	}

	@Override
	public R put(String key, Object value) {
		super.put(key, value);
		return this;
	}

	public R setData(Object dataObj) {
		super.put("data", dataObj);
		return this;
	}

	//--------------------------------------------------------------------------

	/**
	 * 操作成功
	 * @return
	 */
	public static R success() {
		return new R();
	}

	/**
	 * 判断是否执行成功
	 * @return
	 */
	public boolean isSuccess() {
		return (boolean) super.get("success");
	}

	/**
	 * 操作成功（固定 data 字段）
	 * @return
	 */
	public static R success(Object dataObj) {
		return new R(dataObj);
	}

	/**
	 * 操作成功（固定 data 字段和total字段）
	 * @return
	 */
	public static R success(Object dataObj, Object total) {
		return new R(dataObj, total);
	}

	/**
	 * 操作成功（固定 rows 字段和total字段）
	 * @return
	 */
	public static R successRes(Object dataObj, Object total) {
		R r = new R();
		r.put("rows", dataObj);
		r.put("total", total);
		return r;
	}

	/**
	 * 设置是否执行成功
	 */
	public void setSuccess(boolean success) {
		super.put("success", success);
	}

	/**
	 * 设置错误信息
	 */
	public void setErrMsg(Object errMsg) {
		super.put("success", false);
		super.put("msg", errMsg);
	}

	/**
	 * 获取错误信息
	 * @return
	 */
	public Object getErrorMsg() {
		return super.get("msg");
	}

	/**
	 * 返回 data 对象
	 * @return
	 */
	public Object getData() {
		return super.get("data");
	}
}
