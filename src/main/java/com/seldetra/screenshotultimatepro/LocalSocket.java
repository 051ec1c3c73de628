package com.seldetra.screenshotultimatepro;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Socket with blocking helpers that return -1 or false instead of throwing.
 */
final public class LocalSocket extends Socket {
	
	/**
	 * Loops because read() may return fewer bytes than asked. Returns 0 only once the whole buffer
	 * is filled, and -1 on end of stream or error.
	 */
	public final int readFully(byte[] buffer) {
		int readUntil = -1;
		int offSet = 0;
		try {
			
			while (true) {
				int len = super.getInputStream().read(buffer, offSet, buffer.length - offSet);
				if (len == -1) {
					return -1;
				}
				offSet += len;
				if (offSet >= buffer.length) {
					break;
				}
			}
			readUntil = 0;
		} catch (Exception e){ }
		return readUntil;
	}

	/**
	 * Fills buffer from start up to, but not including, end. Returns 0 when done and -1 on error.
	 */
	public final int readRange(byte[] buffer, int start, int end) {
		int readUntil = -1;
		int offSet = start;
		try {
			while (true) {
				int len = super.getInputStream().read(buffer, offSet, end - offSet);
				if (len == -1) {
					return -1;
				}

				offSet += len;
				if (offSet >= end) {
					break;
				}
			}
			readUntil = 0; 

		} catch (Exception e){  }
		return readUntil;
	}

	/**
	 * Returns true once the bytes are written, and false on error.
	 */
	public final boolean writeBytes(byte[] buffer, int length) 
	{
		try {
			super.getOutputStream().write(buffer, 0, length);
			return true;
		} catch (Exception e){  }	
		return false;
	}

	/**
	 * Uses a 3000 ms connect timeout. Returns true without reconnecting if already connected. On a
	 * general I/O error the socket is closed, so it cannot be reused.
	 */
	public final boolean connectTo(String server, int port) {
		boolean connect = true;

		if (!super.isConnected()) {
			try {
				super.connect(new InetSocketAddress(InetAddress.getByName(server), port), 3000);
			} catch (ConnectException e) {
				connect = false;
			} catch (SocketTimeoutException e) {
				connect = false;
			} catch (IOException e) {
				try {
					super.close();
				} catch (IOException e2) { }
				connect = false;
			}
		}
		return connect;
	}

	@Override
	public final void close() {
		try {
			super.close();
		} catch (IOException e) {	}
	}
}
