package com.seldetra.screenshotultimatepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Records one second of screen video, extracts the first frame as the screenshot, then deletes the
 * video.
 */
public final class ScreenrecordCapture {
	
	Context context = null;
	boolean useRoot = false;
	String path="";

		
	@SuppressLint({ "InlinedApi", "NewApi" })
	public final void capture(Context context, boolean useRoot, String imageType, String outputDir, String outputName) throws Exception, Error{

		this.context = context;
		this.useRoot = useRoot;

		// The check runs before any shell command.
		if (Build.VERSION.SDK_INT<10){
			throw new Exception(context.getString(R.string.not_supported_on_this_android_version));
		}
	
		String filepath = "";
		if (new File("/system/bin/screenrecord").exists()){
			filepath = "/system/bin/screenrecord";
		} else {
			filepath = "screenrecord";
		}

		try {
			// The temporary video lies beside the image as outputDir+outputName+".temp".
			// The delete later uses the same name.
			com.stericson.RootTools.execution.CommandCapture command = new com.stericson.RootTools.execution.CommandCapture(RootHelper.escapePath(filepath)+" --time-limit 1 " + RootHelper.escapePath(outputDir+outputName+".temp"));
			com.stericson.RootTools.RootTools.getShell(useRoot).add(command);
			// Waits 20000 ms, longer than the other tools, to cover the one-second recording plus
			// encoding.
			RootHelper.waitForCommand(com.stericson.RootTools.RootTools.getShell(useRoot), command, 20000);
		} 
		catch (RootDeniedException e) { throw new Exception(context.getString(R.string.no_root_received_found) + AppUtils.formatTitle(e.getMessage())); }
		catch (IOException e) { throw new Exception(context.getString(R.string.error_executing_command) + AppUtils.formatTitle(e.getMessage())); } 
		catch (TimeoutException e) { throw new Exception(context.getString(R.string.command_timed_out) + AppUtils.formatTitle(e.getMessage())); } 

		File videoFile = new File(outputDir+outputName+".temp");
		if (!videoFile.exists()){
			throw new Exception(context.getString(R.string.the_screenshot_was_not_created) + " (15 1)1");
		} else {
			// CHECK FILE SIZE	
			if (videoFile.length()<100){
				try {
					// DELETE FILE
					videoFile.delete();
				} catch (Exception e) { }
				throw new Exception(context.getString(R.string.the_file_size_is_not_valid) + " (15 1)1");
			}
		}
			
		// initialize media metadata retriever
		MediaMetadataRetriever retriever = null;
		Throwable frameError = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(outputDir+outputName+".temp");
			// OPTION_CLOSEST_SYNC takes the sync frame nearest time 0, so no decoding up to an
			// exact timestamp is needed.
			Bitmap bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (bmp == null) throw new Exception("(15 2)");
			
			ImageUtil.saveBitmap(context, bmp, imageType, outputDir, outputName);
		} catch (Error e){ frameError = e; } catch (Exception e){ frameError = e; }
		
		// Released apart from the try so a failed frame grab still frees the retriever.
		if (retriever!= null){ try {
			retriever.release();
		} catch (Error e){ } catch (Exception e){ }
		}

		// Deleted whether or not a frame was saved.
		try {
			// DELETE FILE
			videoFile.delete();
		} catch (Exception e) { }
		// A failed frame grab or save is reported once the retriever and the video are gone.
		if (frameError != null){
			throw new Exception(context.getString(R.string.the_screenshot_was_not_created) + AppUtils.formatTitle(frameError.getMessage()));
		}
	}	
	
}
