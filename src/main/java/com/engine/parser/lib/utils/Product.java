/*
 * Holds a process-wide product id in a static field. Java code sets it with setProduct, and
 * scripts read it through dispatch("getProductId"), which returns null for any other name. It
 * defaults to PRODUCT_LAUNCHER.
 */
package com.engine.parser.lib.utils;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class Product implements IFunction {
	public static int PRODUCT_LAUNCHER = 0;
	public static int PRODUCT_LIVE_WALLPAPER = 1;
	private static int sProduct = PRODUCT_LAUNCHER;
	private static final String FUNC_PRODUCT_ID = "getProductId";

	public static void setProduct(int product){
		sProduct = product;
	}
	
	@Override
	public ParameterObject dispatch(String method, ParameterObject... params) {
		ParameterObject out = null;
		if (FUNC_PRODUCT_ID.equals(method)) {
			out = new ParameterObject(sProduct);
		}
		return out;
	}
}
