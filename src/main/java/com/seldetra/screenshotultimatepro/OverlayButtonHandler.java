/*
 * Handles touches on a floating overlay view. A drag moves the view through the WindowManager,
 * while a press without movement is passed on as a click or long click. onTouch sees each event
 * first and keeps the moved and pressed flags that onClick and onLongClick read. On release it
 * reports the latest x and y through onPositionChanged. attach wires this object to the view, and
 * detach removes all three listeners.
 */
package com.seldetra.screenshotultimatepro;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public final class OverlayButtonHandler implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    public static interface Listener {
        void onClicked();
        void onLongPressEnabled();
        void onLog(String message, String tag, String level);
        void onPositionChanged(int x, int y);
    }

    /**
     * Last position applied to the window; it is reported on every release.
     */
    int x = 0;
    int y = 0;
    /**
     * Becomes true once the current press moves past the 2-pixel slop; it suppresses the long
     * click.
     */
    boolean moved = false;
    boolean pressed = false;
    int downX = 0;
    int downY = 0;
    long downTime = 0;
    long upTime = 0;
    Context context;
    Prefs prefs;
    View button;
    WindowManager windowManager;
    
    private final Listener listener;

    public OverlayButtonHandler(Context c, Prefs p, Listener l, WindowManager wm_in, int x_in, int y_in) {
    	button = null;
        moved = false;
        pressed = false;
        downX = 0;
        downY = 0;
        downTime = 0;
        upTime = 0;
        
        context = c;
        prefs = p;
        listener = l;
        windowManager = wm_in;
        x = x_in;
        y = y_in;
    }

    /**
     * Registers this object as the touch, long-click and click listener. Because onTouch returns
     * false on a plain press, the view's own click and long-click detection still runs.
     */
    public void attach(View view) {
    	try {
	        button = view;
	        button.setOnTouchListener(this);
	        button.setOnLongClickListener(this);
	        button.setOnClickListener(this);
    	} catch (Exception e) {
        	try {
        		listener.onLog("Error 3: " + e.getMessage() + "...", "overlaybutton", "error");
            } catch (Exception e2) {}
        }

    }

    public void attach(ImageButton imagebutton) {
        attach((View) imagebutton);
    }

    public void detach() {
    	try {
	        if (button != null) {
	            button.setOnTouchListener(null);
	            button.setOnLongClickListener(null);
	            button.setOnClickListener(null);
	        }
    	} catch (Exception e) {
        	try {
        		listener.onLog("Error 4: " + e.getMessage() + "...", "overlaybutton", "error");
            } catch (Exception e2) {}
        }
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
    	try {
    		// When the move preference is off, every event returns false and the view handles
    		// clicks normally.
    		if (prefs.getBoolean("sett_overlaybutton_enablemove", true)) {
		        int act = motionevent.getAction();
		        // Raw screen coordinates are offset by half the view size, so the view's centre
		        // follows the finger.
		        int curX = (int) motionevent.getRawX() - (button.getWidth() / 2);
		        int curY = (int) motionevent.getRawY() - (button.getHeight() / 2);
		        
		        switch (act) {
		            case MotionEvent.ACTION_DOWN:
		                downTime = new java.util.Date().getTime();
		                downX = curX;
		                downY = curY;
		                pressed = true;
		                moved = false;
		                // Returning false on down lets the view start its own press tracking for
		                // click and long click.
		                return false;
		                
		            case MotionEvent.ACTION_MOVE:
		                // Until the first real move, a finger within 2 px of the down point on
		                // both axes counts as still. From a down at (100,100), a move to (102,101)
		                // stays a press, while (104,100) starts a drag.
		                if (!moved && (!pressed || (Math.abs(downX - curX) <= 2 && Math.abs(downY - curY) <= 2))) {
		                    moved = false;
		                    return false;
		                }
		
		                // The down point follows each new position, and once moved is true every
		                // later move is applied.
		                downX = curX;
		                downY = curY;
		                moved = true;
		                
		                try {
		                    if (button != null) {
		                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) button.getLayoutParams();
		                        layoutParams.x = curX;
		                        layoutParams.y = curY;
		
		                        x = curX;
		                        y = curY;
		                        
		                        // The new position takes effect only when the layout params are
		                        // pushed back to the WindowManager.
		                        windowManager.updateViewLayout(button, layoutParams);
		                        return true;
		                    }
		                } catch (Exception exception) {
		                	
		                } 
		                
		                return true;
		
		            // Up, cancel and any other action end the press here.
		            case MotionEvent.ACTION_UP:
		            default:
		                upTime = new java.util.Date().getTime();
		
		                boolean dragged = false;
		                if (moved)
		                    dragged = true;
		
		                pressed = false;
		                moved = false;
		                
		                try {
		                    // Also reported for a plain tap, in which case x and y are unchanged.
		                    listener.onPositionChanged(x, y);
		                } catch (Exception exception1) {
		                	
		                } 
		                // Returning true after a drag consumes the up event, so the view does not
		                // treat the drag as a click.
		                return dragged;
		        }
    	   }
        } catch (Exception e) {
        	try {
        		listener.onLog("Error 5: " + e.getMessage() + "...", "overlaybutton", "error");
            } catch (Exception e2) {}
        }

        return false;
    }

    @Override
    public boolean onLongClick(View view) {
    	try {
	        // A long click that follows a drag is logged but not passed on, and the method returns
	        // false.
	        if (moved)
	        	listener.onLog("Long click (disabled)...", "overlaybutton", "update");
	        else {
	        	listener.onLog("Long click (enabled)...", "overlaybutton", "update");
	            listener.onLongPressEnabled();
	            return true;
	        }
        } catch (Exception e2) {
	        	try {
	        		listener.onLog("Error 6: " + e2.getMessage() + "...", "overlaybutton", "error");
	            } catch (Exception e22) {}
	    }
        return false;
    }

    @Override
    public void onClick(View view) {
    	try {
	        if (!moved) {
	            
	                listener.onClicked();
	        } 
    	} catch (Exception e2) {
        	try {
        		listener.onLog("Error 7: " + e2.getMessage() + "...", "overlaybutton", "error");
            } catch (Exception e22) {}
        }
    }

}
