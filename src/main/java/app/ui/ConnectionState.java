/*
 * A mutable status holder for one connection: it starts not connected, with state 1 and maxRetries
 * -1.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;


public final class ConnectionState {

	public final Connection conn;

	public boolean connected;

	public int state;

	public int maxRetries;

	public ConnectionState(Connection conn) {
		Intrinsics.checkNotNullParameter(conn, "conn");
		this.conn = conn;
		state = 1;
		maxRetries = -1;
	}
}
