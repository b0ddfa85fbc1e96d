package com.obberel.mrbee.activity.home;

import com.obberel.mrbee.util.ServiceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/**
 * A second stand-in from the seed whose one service gives a set reply and keeps each request's form
 * body; the app (and an app started meanwhile) uses it until close.
 */
public class ReplyServer implements AutoCloseable {
	public final List<String> bodies = new CopyOnWriteArrayList<>();
	private final ApiServer server;
	private final String api = System.getProperty("mrbee.api");

	public ReplyServer(String service, Object reply) throws Exception {
		server = ApiServer.start(0);
		server.on(service, req -> {
			bodies.add(req.body());
			return reply;
		});
		System.setProperty("mrbee.api", server.apiUrl());
		ServiceUtil.WEBSERVICE_IP = server.apiUrl();
	}

	@Override
	public void close() {
		System.setProperty("mrbee.api", api);
		ServiceUtil.WEBSERVICE_IP = api;
		server.stop();
	}
}
