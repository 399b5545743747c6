/*
 * Contract for a parser that recognizes a link with isMyUrl and opens it with gotoUrl using an
 * Android Context.
 */
package com.weltaria.common.ct;

import android.content.Context;

/** 应用内URL的解析器，由 CtUrlHelper 按注册顺序询问 */
public interface CtUrlParser {

	String getParserName();

	String getDescribe();

	String getSampleUrl();

	String getUrlProtocol();

	boolean isMyUrl(String linkUrl);

	boolean gotoUrl(Context ctx, String url);
}
