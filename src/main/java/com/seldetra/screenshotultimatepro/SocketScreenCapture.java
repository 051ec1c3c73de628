/*
 * Captures the screen through a helper process listening on localhost port 42380. The bundled
 * absel executable is installed if absent and started under root with a fresh log file when
 * nothing answers on the port. It is then asked for a frame with the text SCREEN. The reply is a
 * NUL-terminated header of width, height and bits per pixel followed by raw pixels, which become a
 * bitmap compressed to JPEG or PNG at the target path. Without usesu the helper is not started
 * here, so it must already be listening or the request fails with not_able_to_connect.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class SocketScreenCapture 
{
	String binaryPath="", filesDir="", logPath="";
    String format = "png";
	Context context = null;
	
	public final void saveScreenshot(Context context, boolean usesu, String format, String save_dir, String temp_file) throws Exception, Error 
	{
		this.context = context;
		filesDir = this.context.getFilesDir().getAbsolutePath();
        binaryPath=filesDir+File.separator+"absel";
        logPath=filesDir+File.separator+"absellog.log";
        this.format = format;
        
        String device = "";
		try { device = new Prefs(this.context).getString("sett_framebuffer_default", "auto"); } catch (Exception e) {}
		
		if (device != null && device.equals("disable"))
		{ throw new Exception(context.getString(R.string.framebuffer_access_disabled_in_settings)); }
		
    	if (!new File(binaryPath).isFile())
		{ 
			RawResourceCopier.copyRawResourceToFile(this.context, R.raw.absel, this.binaryPath);
    		
			ArrayList<String> command_tmp = new ArrayList<String>();
			command_tmp.add(this.binaryPath);
	        RootHelper.applyChmod(this.context, command_tmp, "755"); //chmod 755
	    }
    	
    	// Deleting then creating leaves an empty log file for each run; the helper gets its path
    	// as the only argument.
    	if (new File(this.logPath).isFile())
		{ 
			new File(this.logPath).delete();
    	}
    	
        if (!new File(this.logPath).isFile())
		{ 
			new File(this.logPath).createNewFile();
    	}
        
        // Probing first means no second helper is started when one already answers on the port.
        if (usesu && !isServerRunning())
		{ 
        	try
    		{ 
        		com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(this.binaryPath) +" "+ RootHelper.escapePath(this.logPath)); 
        		com.stericson.RootTools.RootTools.getShell(usesu).add(command);
				
    			// Waits up to 20000 ms for the launch command to finish.
    			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(usesu), command, 20000); 
    		}
    		catch (com.stericson.RootTools.exceptions.RootDeniedException me) {
        		throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(me.getMessage()));
			}
			catch (IOException me) {
				throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(me.getMessage())); 
			}
			catch (TimeoutException me) {
				throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(me.getMessage()));
			}
    	}
        
		FrameData data = requestFrame();
		
		String file_image_full = save_dir + temp_file;
		
		// A header with fewer than three fields gives null data, which ends here along with empty
		// pixels or non-positive sizes, as an IllegalArgumentException without a message.
		if (data == null || data.pixels == null || data.pixels.capacity() == 0 || data.pixels.limit() == 0 || data.width <= 0 || data.height <= 0)
		{ throw new IllegalArgumentException(); }
		
		if (file_image_full == null || file_image_full.length() == 0) { throw new IllegalArgumentException(); }
		
		Bitmap.Config bitmapConfig;
		// Maps the depth to a bitmap config; unknown depths are handled like 32-bit.
		switch (data.bitsPerPixel)
		{
			case 16:
				bitmapConfig = Bitmap.Config.RGB_565;
				break;
			case 24:
				// ARGB_8888 takes 4 bytes a pixel: each 3-byte pixel gets an opaque alpha byte.
				bitmapConfig = Bitmap.Config.ARGB_8888;
				// Example: a 2x1 frame of 6 bytes R1 G1 B1 R2 G2 B2 becomes 8 bytes R1 G1 B1 FF R2
				// G2 B2 FF. narrow is read from position 0, where requestFrame left it.
				ByteBuffer narrow = (ByteBuffer) data.pixels, wide = ByteBuffer.allocate(data.width * data.height * 4);
				for (int i = 0; i < data.width * data.height; i++)
				{ wide.put(narrow.get()).put(narrow.get()).put(narrow.get()).put((byte) 0xFF); }
				// Resetting the position lets copyPixelsFromBuffer start at the first byte.
				wide.position(0);
				data.pixels = wide;
				break;
			case 32:
				bitmapConfig = Bitmap.Config.ARGB_8888;
				break;
			default:
				bitmapConfig = Bitmap.Config.ARGB_8888;
				break;
		}

		Bitmap bitmap = Bitmap.createBitmap(data.width, data.height, bitmapConfig);
		bitmap.copyPixelsFromBuffer(data.pixels);

		// Save image onto image directory
		FileOutputStream fos;
		try
		{ fos = new FileOutputStream(file_image_full); }
		catch (FileNotFoundException e)
		{ throw new InvalidParameterException(); }
		int imageq = 100;
		// Quality defaults to 100; any format other than "jpg" is written as PNG.
		try { imageq = new Prefs(this.context).getInt("sett_imagequality", 100); } catch (Exception e) {}
		if (this.format.equals("jpg"))
		{ bitmap.compress(Bitmap.CompressFormat.JPEG, imageq, fos); }
		else
		{ bitmap.compress(Bitmap.CompressFormat.PNG, imageq, fos); }
		
		try { fos.flush(); } catch (Exception e) {}
		try { fos.close(); } catch (Exception e) {}
	}
	
	
	/**
	 * Returns true when a TCP connection to the helper port opens within 10 ms; the socket is
	 * closed either way.
	 */
	private static boolean isServerRunning() 
	{
		Socket client = new Socket();
		try
		{ client.connect(new InetSocketAddress("localhost", 42380), 10); }
		catch (Exception e)
		{ try { client.close(); } catch (Exception ex) {} return false; }
		try { client.close(); } catch (Exception e) {}
	    return true;
	}
	
	/**
	 * Connects with a 1000 ms timeout, sends SCREEN and reads the header byte by byte up to a NUL
	 * or end of stream. It then reads the rest until the helper closes the connection. Returns
	 * null when the header has fewer than three space-separated fields; any read or parse error is
	 * wrapped in a new Exception.
	 */
	private FrameData requestFrame() throws Exception
	{
		Socket socket = new Socket();
		try { socket.connect(new InetSocketAddress("localhost", 42380), 1000); }
		catch (Exception e) { try { socket.close(); } catch (Exception ex) { } throw new Exception(context.getString(R.string.not_able_to_connect)); }
	    try 
	    {
	        socket.getOutputStream().write("SCREEN".getBytes("ASCII"));
	        	       
	        InputStream is = socket.getInputStream();
	    	
	        StringBuilder hs = new StringBuilder();

	        while (true) 
	        {
	        	int ch = is.read();  
	        	if (ch == -1 || ch == '\0') { break; } 
	        	hs.append((char) ch);
	        }
	        
	        String header = hs.toString();

	        String[] tmp = header.split(" ");
	        if(tmp.length >= 3) 
	        {
	            FrameData data = new FrameData();
	            data.width = Integer.parseInt(tmp[0]);
	            data.height = Integer.parseInt(tmp[1]);
	            data.bitsPerPixel = Integer.parseInt(tmp[2]);
	            
	            // Expected size from the header: 1080x1920 at 32 bits is 8,294,400 bytes.
	            ByteBuffer image = ByteBuffer.allocate(data.width * data.height * data.bitsPerPixel / 8);
	            
	            BufferedInputStream bufferedInput = new BufferedInputStream(is);
	            
	            int maxSize;
	            
	            maxSize = image.capacity();
	            byte[] bufferS = new byte[1024];
	            ByteArrayOutputStream bufferByte = new ByteArrayOutputStream();
	            while (true) {
                    final int count = bufferedInput.read(bufferS);
                    if (count <= 0) {
                        break;
                    }
                    bufferByte.write(bufferS, 0, count);
                }

                // Copies at most the expected size, or less when the helper sent less. Any extra
                // bytes are dropped, and a short frame leaves the tail of the zero-filled buffer
                // at zero.
                if (maxSize > bufferByte.toByteArray().length)
                { maxSize = bufferByte.toByteArray().length; }
                image.put(bufferByte.toByteArray(), 0, maxSize);
                image.position(0);

	            data.pixels = image;

	            try { socket.close(); } catch (Exception e) { }
	            return data;
	        }
	    } catch (Exception e) { try { socket.close(); } catch (Exception ex) { } throw new Exception(e.fillInStackTrace()); }
	    
	    try { socket.close(); } catch (Exception e) { } 
	    return null;

	}
	
	/**
	 * Parsed frame: dimensions and depth from the header, and the pixel bytes positioned at 0.
	 */
	static final class FrameData {
	    public int width, height, bitsPerPixel;
	    public Buffer pixels;
	}
	
}
