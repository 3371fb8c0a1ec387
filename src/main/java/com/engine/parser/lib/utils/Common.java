/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.engine.parser.lib.utils;

public class Common {

}
