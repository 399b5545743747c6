/*
 * Routes URLs to registered in-app parsers, asking them in registration order, and opens any URL
 * none of them claims with an ACTION_VIEW intent; it also extracts query parameters.
 */
package com.weltaria.common.ct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CtUrlHelper {

	private static final Map<String, CtUrlParser> parsers = new LinkedHashMap<String, CtUrlParser>();

	public static void registerParser(CtUrlParser parser) {
		// Registering the same name again replaces its parser but keeps the parser's first
		// position in the order.
		parsers.put(parser.getParserName(), parser);
	}

	/** 由认领该URL的解析器打开；其他URL交给浏览器（title 为页面标题，浏览器不用） */
	public static void gotoURL(Context ctx, String title, String url) {
		for (CtUrlParser parser : parsers.values()) {
			if (parser.isMyUrl(url)) {
				parser.gotoUrl(ctx, url);
				return;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		if (!(ctx instanceof Activity)) {
			// Starting an activity from a context that isn't an activity requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/** 取URL参数；[[...]] 中的值整体取出，如 returnurl=[[act://cv/?cvId=1234]] */
	public static String getUrlParamValue(String url, String name) {
		Matcher m = Pattern.compile("[?&]" + Pattern.quote(name) + "=(?:\\[\\[(.*?)]]|([^&]*))").matcher(url);
		if (!m.find()) {
			return null;
		}
		return m.group(1) != null ? m.group(1) : Uri.decode(m.group(2));
	}
}
