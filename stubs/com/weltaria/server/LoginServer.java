/*
 * Stand-in for the game's login server: a small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver) that serves the address it is given with the accounts it is given.
 * It takes a form post (username, password, token, autologin, version) and answers JSON:
 * {"code":0,"data":{"userName":...}} on success, {"code":1,"msg":...} on failure.
 */
package com.weltaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {

	private final HttpServer server;
	private final Map<String, String> accounts;
	private final int minVersion;
	private int clients;

	/** Serves loginUrl (http://host:port/path) for these accounts (name to password). */
	public LoginServer(String loginUrl, int minVersion, Map<String, String> accounts) throws IOException {
		URI uri = URI.create(loginUrl);
		this.accounts = accounts;
		this.minVersion = minVersion;
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::login);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String user = form.getOrDefault("username", "");
		JSONObject answer = new JSONObject();
		try {
			int version = Integer.parseInt(form.getOrDefault("version", "0"));
			if (version < minVersion) {
				answer.put("code", 1).put("msg", "当前版本过低，请升级到最新版本");
			} else if ("LOGIN_BY_CLIENT".equals(form.get("token"))) {
				answer.put("code", 0).put("data", new JSONObject().put("userName", newClientAccount()));
			} else if (accounts.containsKey(user) && accounts.get(user).equals(form.get("password"))) {
				answer.put("code", 0).put("data", new JSONObject().put("userName", user));
			} else {
				answer.put("code", 1).put("msg", "帐号或密码错误");
			}
		} catch (NumberFormatException | JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String newClientAccount() {
		return "client" + (++clients);
	}
}
