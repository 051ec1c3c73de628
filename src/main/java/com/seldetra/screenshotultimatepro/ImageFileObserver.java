/*
 * Watches one directory for new image files and, once a file has stopped growing, hands it to the
 * Listener. onEvent filters CREATE events by image extension and by the file being a direct child
 * of the directory. It then sleeps for a configurable delay and polls the file length, trying to
 * open the file, until the file is stable and readable. A file whose path, size and modification
 * time all equal the last reported ones is skipped. Otherwise those values are recorded, watching
 * stops, and onNewImage receives the full path, the parent directory with a slash on both ends,
 * and the file name.
 */
package com.seldetra.screenshotultimatepro;

import android.os.FileObserver;

import java.io.File;
import java.io.FileInputStream;

public final class ImageFileObserver extends FileObserver {
    public static interface Listener {
        void onNewImage(String path, String dir, String fileName);
        void onLog(String message, String tag, String level);
    }
    
    /**
     * Stored with a trailing slash so that file names can be appended directly.
     */
    String directory = "";
    Prefs prefs = null;
    /**
     * Checked by onEvent and by its wait loop; stopWatching clears it so that an event already in
     * progress gives up.
     */
    public boolean watching = false;
    /**
     * Identity of the last reported file, used to drop a repeated event for the same unchanged
     * file.
     */
    public String lastPath = "";
    public long lastSize = 0;
    public long lastModified = 0;

    public ImageFileObserver(String dir, Prefs prefs_in, Listener listener_in) {
        // Only CREATE events are requested from the FileObserver.
        super(dir, FileObserver.CREATE);
        listener = listener_in;
        
        prefs = prefs_in;
        directory = dir;

        watching = false;

        if (!directory.endsWith("/"))
        	directory = directory + "/";
    }

	/**
	 * watching is set before the superclass starts delivering events, so the first event is not
	 * discarded.
	 */
	public void startWatching() {
		watching = true;
		super.startWatching();
	}
	
	public void stopWatching() {
		watching = false;
		super.stopWatching();
	}
	
    /**
     * Runs on the FileObserver event thread and can block it for seconds while waiting on the
     * file. Every rejected event is reported through onLog with its reason.
     */
    public void onEvent(int event, String path) {
    	try {
        	if (!watching)
        		return;

        	if (event == FileObserver.CREATE) {
        		if (path != null && !path.equals("")) {
        			
        			// The extension check is case-insensitive, so a name such as "Shot.PNG"
        			// passes.
        			if (path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".gif")) {
        				
        				// strip a leading slash
        				if (path.startsWith("/")) {
        					path = path.substring(1, path.length());
        				}
        				
            			// After the leading slash is removed, any remaining slash means the file
            			// sits in a subdirectory, and such events are rejected.
            			if (!path.contains("/")) {
                			File file = new File(directory + path);
                			
                			if (file.isFile()) {
                				// Checked again because stopWatching may have run since the event
                				// arrived.
                				if (watching) {
		                    		listener.onLog("New valid file created: " + file.getPath() + "...", "folderlistener", "update");

		                    		// give the writer a moment before checking the file
			                    	try {
			                    		if (!prefs.getBoolean("sett_disablealltimeouts", false))
			                    			Thread.sleep(500);
			                		} catch (Exception e) { }
		                    		
		                    		File tmpfile = new File(file.getPath());

		                    		// Pause between size samples: 3000 ms with the long-timeout
		                    		// setting, 200 ms when timeouts are disabled, otherwise 500
		                    		// ms. The long setting wins when both are on.
		                    		int waitbeforess = 500;
		                    		try {
		                    			if (prefs.getBoolean("sett_longtimeoutbeforess", false))
		                    				waitbeforess = 3000;
		                    			else if (prefs.getBoolean("sett_disablealltimeouts", false))
		                    				waitbeforess = 200;
		                    		} catch (Exception e) {
		                    			waitbeforess = 500;
		                    		}
		                    		
		                    		long beforesize = 0;
		                    		long timeStart = new java.util.Date().getTime();
		                    		long timeLast = new java.util.Date().getTime();
		                    		boolean isError = true;
		                    		// Starting at 1 against a beforesize of 0 forces at least one
		                    		// pass through the loop.
		                    		long filesize = 1;
		                    		// wait until the file stops growing and could be opened once;
		                    		// a file that stays empty or cannot be opened is given 5 s
		                			while (filesize > beforesize || ((isError || filesize == 0) && timeLast - timeStart < 5000)) {
		                				if (watching == false)
		                    				break;
		                    			// timeLast is sampled before the sleep, so the 5 s limit
		                    			// is checked against the time before the latest pause.
		                    			beforesize = tmpfile.length();
		                    			timeLast = new java.util.Date().getTime();
			                    		try {
			                    			Thread.sleep(waitbeforess);
			                			} catch (InterruptedException e) {
			                				e.printStackTrace();
			                			}

		                    			filesize = tmpfile.length();
		                    			FileInputStream fs = null;
		                                try {
			                                // The stream is opened only to test readability. Once
			                                // any open succeeds, isError stays false on later
			                                // passes.
			                                fs = new FileInputStream(tmpfile);
			                                isError = false;
			                            } catch (Exception e) { 
		                    				fs = null;
		                    			}
		                    			try {
		                    				// fs is null when the open failed, and the resulting
		                    				// exception is swallowed.
		                    				fs.close();
		                    			} catch (Exception e) { }
		                			}

				                    // The duplicate check compares path, length and modification
				                    // time with the last file reported.
				                    if (file.getPath().equals(lastPath) && file.length() == lastSize && file.lastModified() == lastModified) {
					                    // same file as last time
				                	} else if (watching == false || isError) {
				                    	// stopped in the meantime, or the file was removed or
				                    	// could never be opened
				                    } else {
				                    	String parentDir = directory;
				                    	try {
				                    		// getParent returns null for a path without a
				                    		// directory part; the watched directory is used in
				                    		// that case.
				                    		parentDir = file.getParent();
				                    		if (parentDir == null)
				                    			parentDir = directory;
			                    		} catch (Exception e2) {
			                    			parentDir = directory;
			                    		}
	
			                        	if (!parentDir.startsWith("/"))
			                        		parentDir = "/" + parentDir;
			                        	if (!parentDir.endsWith("/"))
			                        		parentDir = parentDir + "/";

				                    	lastPath = file.getPath();
				                    	lastSize = file.length();
				                    	lastModified = file.lastModified();
				                    	
			                    		try {
			                    	    	// Watching stops before the listener is told, so later
			                    	    	// events are ignored until startWatching runs again.
			                    	    	stopWatching();
			                    	    } catch (Exception e) { }
				                    	
			            				listener.onNewImage(file.getPath(), parentDir, file.getName());
				                    }
	                    		}
                			} else {
                				try {
                					listener.onLog("Path is for folder, not file...", "folderlistener", "error");
                				} catch (Exception e) { }
                			}
            			} else {
            				try {
            					listener.onLog("Path contains slash (" + path + ")...", "folderlistener", "error");
            				} catch (Exception e) { }
            			}
        			} else {
        				try {
        					listener.onLog("Path doesn't end with image type (" + path.toLowerCase() + ")...", "folderlistener", "error");
        				} catch (Exception e) { }
        			}
        		} else {
        			try {
        				listener.onLog("Path file empty (" + path + ")...", "folderlistener", "error");
        			} catch (Exception e) { }
        		}
        	} else {
        		try {
        			listener.onLog("Not valid event (" + event + ")...", "folderlistener", "error");
        		} catch (Exception e) { }
        	}
    	} catch (Exception e) {
    		try {
            	listener.onLog("Error 3: " + e.getMessage() + "...", "folderlistener", "error");
    		} catch (Exception e2) {
    			
    		}
    	}
    }

    private final Listener listener;
}
