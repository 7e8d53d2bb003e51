/*
 * Forwards button presses and connection changes from a game controller to native code through the
 * renderer's dispatchCommand. Key events go out as command 17 with 1 for down and 0 for up, and
 * connection changes go out as commands 19 and 20.
 */
package com.talnetix.spectralsouls;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

final class ControllerInputListener implements ControllerListener {

	final SpectralSouls activity;
    /**
     * Set by a connect action and cleared by a disconnect, so command 20 is sent only when a
     * connection was reported, and once for each one.
     */
    boolean connected = false;

    ControllerInputListener(SpectralSouls activity) {
        this.activity = activity;
    }
    
	@Override
	public final void onKeyEvent(KeyEvent event) {
		try {
			
			int keyCode = event.getKeyCode();
			
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				activity.gameView.renderer.dispatchCommand(17, keyCode, 1, 0);
				// Every key press also posts MovieCompletedRunnable, which pauses the video and
				// reports the movie as finished.
				activity.runOnUiThread(new MovieCompletedRunnable(this));
			}
			
			if(event.getAction() == KeyEvent.ACTION_UP) {
				activity.gameView.renderer.dispatchCommand(17, keyCode, 0, 0);
			}
		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public final void onMotionEvent(MotionEvent event) {
	}

	@Override
	public final void onStateEvent(StateEvent event) {
		try {

			if(event.getState() == 1) {
				
				switch (event.getAction()) {
			        case 0:
			        	// Controller disconnected
		                if (connected) {
		                	activity.gameView.renderer.dispatchCommand(20, 0, 0, 0);
		                }
		                
		                connected = false;
			            break;
			            
			        case 1:
			        	// Controller connected
			        	connected = true;
			        	activity.gameView.renderer.dispatchCommand(19, 1, 0, 0);
			            
			        	break;
			            
			        case 2:
			            break;
			            
			        default:
			            System.out.println("Unknown");
			    }
				
			} else {
				System.out.println("onStateEvent() = " + event.getState());
			}

		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

}
