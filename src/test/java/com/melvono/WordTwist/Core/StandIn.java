package com.melvono.WordTwist.Core;

import java.net.BindException;

import standin.StandInServer;

/** Starts the stand-in server once per test run at the port the url_* resources name. */
class StandIn {
	private static boolean started;

	static synchronized void serverUp() throws Exception {
		if (started)
			return;
		try {
			StandInServer.start(StandInServer.DEFAULT_PORT);
		} catch (BindException alreadyRunning) {
		}
		started = true;
	}
}
