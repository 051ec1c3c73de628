package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

final public class DaemonScreencap {
	LocalSocket socket;
	Prefs prefs;
	String libraryPath = "";
	Context context = null;
	boolean useRoot = false;
	String status="";
	int activePort = 10078;
	int defaultPort = 10078;
	int fallbackPort = 10079;

	@SuppressLint("SdCardPath")
	public final void capture(Context context, boolean useRoot, String imageType, String outputDir, String outputName) throws Exception, Error{
		this.context = context;
		this.useRoot = useRoot;
		
		prefs = new Prefs(this.context);

		// The last port the daemon reported is kept in "cm_11_port". It is tried only when the
		// default port is closed.
		fallbackPort = prefs.getInt("cm_11_port", 10079);
		
		// detect port
		boolean daemonUnknown = true;
		if (isPortOpen(defaultPort)){
			activePort = defaultPort;
			daemonUnknown = false;
		}
		if (daemonUnknown && isPortOpen(fallbackPort)){
			activePort = fallbackPort;
			daemonUnknown = false;
		}
		
		// if not, we run the daemon
		if (daemonUnknown){
			// Probes a fixed list of install locations for the daemon library and keeps the first
			// that exists. If none exists, or the one found is on external storage, where any app
			// can write, the capture is aborted.
			libraryPath = "/data/data/com.liveov.shotux/lib/libcapd17.so";
			if (!new File(libraryPath).exists()){ libraryPath = "/data/data/com.liveov.shotuxtrial/lib/libcapd17.so"; }
			if (!new File(libraryPath).exists()){ libraryPath = context.getFilesDir().getParentFile().getParent()+"/com.liveov.shotux/lib/libcapd17.so"; }
			if (!new File(libraryPath).exists()){ libraryPath = context.getFilesDir().getParentFile().getParent()+"/com.liveov.shotuxtrial/lib/libcapd17.so"; }
			if (!new File(libraryPath).exists()){ libraryPath = Environment.getExternalStorageDirectory()+"/data/com.liveov.shotux/lib/libcapd17.so"; }
			if (!new File(libraryPath).exists()){ libraryPath = Environment.getExternalStorageDirectory()+"/data/com.liveov.shotuxtrial/lib/libcapd17.so"; }
			if (!new File(libraryPath).exists()){ libraryPath = Environment.getExternalStorageDirectory()+"/data/data/com.liveov.shotux/lib/libcapd17.so"; }
			if (!new File(libraryPath).exists()){ libraryPath = Environment.getExternalStorageDirectory()+"/data/data/com.liveov.shotuxtrial/lib/libcapd17.so"; }
	
			if (!new File(libraryPath).exists() || libraryPath.startsWith(Environment.getExternalStorageDirectory().getPath())){
				throw new Exception(context.getString(R.string.needed_files_not_found));
			}
			
			int launchFlag = 2;
			// The launch argument differs depending on whether the command runs through root.
			if (!useRoot){ launchFlag = 3; }
			com.stericson.RootTools.execution.CommandCapture cmd;
			try {
				// The trailing "&" backgrounds the daemon, so the wait only covers the launch, not
				// the daemon's lifetime.
				cmd = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(libraryPath)+" " + Integer.toString(10078 | launchFlag) +" &");
				com.stericson.RootTools.RootTools.getShell(useRoot).add(cmd);
				RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), cmd, 15000);
			} 
			catch (RootDeniedException e){    throw new Exception(context.getString(R.string.no_root_received_found)+AppUtils.formatTitle(e.getMessage()));  }
			catch (IOException e){ throw new Exception(context.getString(R.string.error_executing_command)+AppUtils.formatTitle(e.getMessage())); } 
			catch (TimeoutException e){ throw new Exception(context.getString(R.string.command_timed_out)+AppUtils.formatTitle(e.getMessage())); } 
	
			String output = cmd.toString();
	
			// The daemon signals refused access with "FAIL:" in the command output.
			if (output.contains("FAIL:")){
				throw new Exception(context.getString(R.string.no_permission_for_this_method));
			}
	
			// find and save the port reported by the daemon
			boolean skipGathering = false;
			String search = "port.";
			// The port is the text between "port." and "</MSG>". Any missing marker or a
			// non-number leaves skipGathering true, and the port is then probed again.
			int posStart = output.indexOf(search);
			if (posStart==-1){ skipGathering = true; }
			if (!skipGathering){
				posStart += search.length();
				search = "</MSG>";
				int posEnd = output.indexOf(search);
				if (posEnd==-1){ skipGathering = true; }
				if (!skipGathering){
					try {
						output = output.substring(posStart, posEnd);
						activePort = Integer.valueOf(output);
						prefs.setInt("cm_11_port", activePort);
					} 
					catch (Exception e){ skipGathering = true; }
				}
			}
			
			// give the daemon time to start
			try {
				// The "sett_disablealltimeouts" setting skips this 1.5 s wait.
				if (!prefs.getBoolean("sett_disablealltimeouts", false)){
					Thread.sleep(1500);
				}
			} catch (Exception e){ }

			// port not reported: test the default port, then the saved one
			if (skipGathering){
				// If probing fails here as well, activePort keeps its earlier value and the
				// connect below reports the error.
				fallbackPort = prefs.getInt("cm_11_port", 10079);
				daemonUnknown = true;
				if (isPortOpen(defaultPort)){
					activePort = defaultPort;
					daemonUnknown = false;
				}
				if (daemonUnknown && isPortOpen(fallbackPort)){
					activePort = fallbackPort;
					daemonUnknown = false;
				}
			}
		}

		socket = new LocalSocket();
		try {
			if (!socket.connectTo("127.0.0.1", activePort)){
				throw new Exception(context.getString(R.string.not_able_to_connect));
			}
		
			byte[] buffer = new byte[128];
			int dataReadLen = -1;
			Point rect = new Point(0,0);
		
			// the first short holds the message length, written last
			int offset = 2;
			offset = writeShort(0x0001, buffer, offset);
			offset = writeShort(0x0000, buffer, offset);
			offset = writeShort(0x0000, buffer, offset);
			offset = writeShort(0x0000, buffer, offset);
			offset = writeShort(0x0000, buffer, offset);
			offset = writeShort(0x0000, buffer, offset);
			offset = writeShort(rect.x, buffer, offset);
			offset = writeShort(rect.y, buffer, offset);
			writeShort(offset, buffer, 0);
		
			// Sends exactly offset (18) bytes, not the whole 128-byte buffer.
			if (!socket.writeBytes(buffer, offset)){
				throw new Exception(context.getString(R.string.error)+" 1.");
			}

			dataReadLen = socket.readRange(buffer, 0, 4);
			if (dataReadLen == -1){
				throw new Exception(context.getString(R.string.error)+" 1.");
			}
			// The reply starts with 4 bytes, whose first short is the header length. The rest of the
			// header is read into buffer from index 4.
			int headerLen = readShort(buffer, 0);

			socket.readRange(buffer, 4, headerLen);

			// Shorts at offsets 6 to 12 hold the frame's corners: left, top, right, bottom. Width and
			// height are the differences, e.g. 0,0,720,1280 gives 720x1280.
			int x = readShort(buffer, 6);
			int y = readShort(buffer, 8);
			int width = readShort(buffer, 10) - x;
			int height = readShort(buffer, 12) - y;
			// Four bytes per pixel to match ARGB_8888. For example, 720x1280 needs 3,686,400 bytes.
			int bufferSize = width * 4 * height;

			byte[] pixelBuffer = new byte[bufferSize];
			dataReadLen = socket.readFully(pixelBuffer);
			if (dataReadLen == -1)
			{
				throw new Exception(context.getString(R.string.error)+" 2.");
			}
			ByteBuffer bb = ByteBuffer.wrap(pixelBuffer);
			Bitmap screenShot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Expects the raw bytes in the in-memory order Bitmap uses for ARGB_8888, with no row
			// padding.
			screenShot.copyPixelsFromBuffer(bb);
		
			ImageUtil.saveBitmap(context, screenShot, imageType, outputDir, outputName);
		} finally {
			try {
				socket.close();
			} catch (Exception e) { }
		}
	}
	

	// VERY QUICK WAY OF TESTING IF A PORT IS OPEN
	private static boolean isPortOpen(int port){
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress("localhost", port), 100);
			try {
				socket.close();
			} catch (Exception e) { }
			return true;
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception ex) { }
		}
		return false;
	}
	
	/* 
	 * Writes a little-endian short and returns the offset after it
	 */
	private static int writeShort(int value, byte[] buffer, int offset)
	{
		// Low byte first, then high byte. Bits above 16 are dropped.
		buffer[offset + 0] = (byte)(0x000000ff & value);
		buffer[offset + 1] = (byte)(0x000000ff & (value >> 8));
		return offset + 2;
	}

	/* 
	 * Reads a little-endian unsigned short
	 */
	private static int readShort(byte[] buffer, int offset)
	{
		int value = 0x00000000;

		// Masking undoes Java's sign extension, so the result is always 0 to 65535.
		value |= ((int)buffer[offset + 0]) & 0x000000ff;
		value |= (((int)buffer[offset + 1]) << 8) & 0x0000ff00;

		return value;
	}
}
