/*
 * Drives the native game from the GL render thread and starts and stops the music, connection and
 * download threads that native code asks for. Most native calls go through dispatchCommand, which
 * wraps each numbered command in frameSync.acquire and release. Each paced frame turns the bits of
 * the native render result into thread starts and stops, pacing changes and tasks posted to the
 * activity. The helper threads and this class share volatile running and stop-request flags: the
 * stop methods set the request and poll the running flag, and the start methods skip while it is
 * still set.
 */
package com.talnetix.spectralsouls;

import android.opengl.GLSurfaceView;
import android.view.HapticFeedbackConstants;

import com.talnetix.NativeCalls;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GameRenderer implements GLSurfaceView.Renderer {

    public SpectralSouls activity;

    /**
     * Set after the sleep and just before each paced render, so the next frame's delta covers the
     * render and all work up to the next frame, but not the sleep.
     */
    private long lastFrameTime;

    /**
     * Allocated and set back to null by the connection thread; commands 6, 11, 14 and 15 pass them
     * to native code.
     */
    byte sendBuffer[];
    byte receiveBuffer[];
    byte addressBuffer[];
    private Thread musicThread;
    private Thread connectionThread;
    private Thread downloadThread;
    /**
     * Unthrottled, it grows by 8 for each frame over 41 ms and resets otherwise; throttled, it
     * counts down frames that met the 33 ms budget.
     */
    private int slowFrameCount;
    private boolean throttled;
    /**
     * One-shot: command 13 sets it, and the next command 0 passes it to nativeRender and clears
     * it.
     */
    private int renderFlag;
    private int displayFlag;
    public static volatile boolean paused = true;
    public static volatile boolean active = true;
    volatile boolean musicPlaying;
    volatile boolean stopMusicRequested;
    /**
     * Set and cleared by ConnectionRunnable, which clears it only after its final report;
     * startConnection and stopConnection read it.
     */
    volatile boolean connectionRunning;
    volatile boolean stopConnectionRequested;
    volatile boolean downloadRunning;
    volatile boolean stopDownloadRequested;
    /**
     * Owned by the music thread and null while that thread is not running; command 1 passes it to
     * MusicFillBuffer.
     */
    byte musicBuffer[];
    /**
     * surfacePending asks onDrawFrame to run onSurfaceCreated, and surfaceReady holds back the
     * paused, non-active path until a surface is set up.
     */
    private volatile boolean surfacePending;
    private volatile boolean surfaceReady;
    InputStream downloadStream;
    /**
     * Chooses 16 ms pacing over the 33 ms modes; each paced frame sets it from render bit 4.
     */
    private volatile boolean fixedRate;
    /**
     * Recomputed before each paced render: set when a throttled frame took over 58 ms, then passed
     * to that render.
     */
    private boolean slowFrame;
    private BinarySemaphore frameSync;
    static int bufferSize = 0x400000;

    public GameRenderer() {
        lastFrameTime = 0L;
        musicThread = null;
        connectionThread = null;
        downloadThread = null;
        slowFrameCount = 0;
        throttled = false;
        renderFlag = 0;
        displayFlag = 0;
        musicPlaying = false;
        stopMusicRequested = false;
        connectionRunning = false;
        stopConnectionRequested = false;
        downloadRunning = false;
        stopDownloadRequested = false;
        surfacePending = true;
        surfaceReady = false;
        downloadStream = null;
        fixedRate = true;
        slowFrame = false;
        frameSync = new BinarySemaphore(this);
    }

    /**
     * Blocks in 1-second steps with no upper limit until the music thread clears musicPlaying,
     * then drops the reference so onDrawFrame can start a fresh thread.
     */
    private void stopMusic() {
		try {

			if ((musicThread != null) && (musicPlaying != false)) {
				stopMusicRequested = true;

				while (musicPlaying != false) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			musicThread = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Starts a daemon ConnectionRunnable only while connectionRunning is false; the thread
     * reference is dropped first in both cases.
     */
    private void startConnection() {
		try {

			connectionThread = null;
			if (connectionRunning == false) {
				stopConnectionRequested = false;
				connectionThread = new Thread(new ConnectionRunnable(this));
				connectionThread.setDaemon(true);
				connectionThread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Like startConnection, but for the download thread, which runs a DownloadWorker.
     */
    private void startDownload() {
		try {

			downloadThread = null;
			if (downloadRunning == false) {
				stopDownloadRequested = false;
				downloadThread = new Thread(new DownloadWorker(this));
				downloadThread.setDaemon(true);
				downloadThread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Runs one numbered command, acquiring frameSync before the switch and releasing it in
     * finally, so a command that throws still releases it. An exception or an id with no case
     * returns 0; otherwise the result is what the native call returns, or 0 for calls that return
     * nothing.
     */
    public int dispatchCommand(int commandId, int param1, int param2, int param3) {
		int ret = 0;

		try {

			try {
				frameSync.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			switch (commandId) {

			case 3: {
				ret = NativeCalls.nativeSetQuit();
				break;
			}
			case 1: {
				ret = NativeCalls.MusicFillBuffer(musicBuffer);
				break;
			}
			case 0: {
				// param1 is the frame delta in ms from onDrawFrame, or 0 from the native loop.
				ret = NativeCalls.nativeRender(0.0F, 0.0F, 0.0F, renderFlag, displayFlag, throttled, slowFrame, param1);
				renderFlag = 0;
				break;
			}
			case 2: {
				NativeCalls.touch(param1, param2, param3);
				ret = 0;
				break;
			}
			case 4: {
				NativeCalls.nativeInitConnection();
				ret = 0;
				break;
			}
			case 5: {
				NativeCalls.nativeFreeConnection();
				ret = 0;
				break;
			}
			case 6: {
				ret = NativeCalls.nativeProcessConnection(receiveBuffer, sendBuffer, param1, param2);
				break;
			}
			case 7: {
				ret = NativeCalls.nativeProcessNeedWrite();
				break;
			}
			case 8: {
				ret = NativeCalls.nativeProcessNetwork();
				break;
			}
			case 9: {
				ret = NativeCalls.nativeErrorConnection();
				break;
			}
			case 10: {
				NativeCalls.nativeSetNetworkTaskResult(param1);
				ret = 0;
				break;
			}
			case 11: {
				NativeCalls.nativeGetIpAdress(addressBuffer);
				ret = 0;
				break;
			}
			case 12: {
				NativeCalls.nativeAcceptEula();
				ret = 0;
				break;
			}
			case 13: {
				renderFlag = 1;
				ret = 0;
				break;
			}

			case 14: {
				NativeCalls.nativeGetIpAdressDownload(addressBuffer);
				ret = 0;
				break;
			}

			case 15: {
				NativeCalls.nativeProcessConnectionDownload(receiveBuffer, param1);
				ret = 0;
				break;
			}

			case 16: {
				NativeCalls.nativeSetOriginalSizeScreen(param1, param2);
				ret = 0;
				break;
			}

			case 17: {
				ret = NativeCalls.nativeKeys(param1, param2);
				break;
			}
			case 18: {
				NativeCalls.CriRun();
				ret = 0;
				break;
			}

			case 19: {
				NativeCalls.ControllerConnected(param1);
				ret = 0;
				break;
			}
			case 20: {
				ret = 0;
				NativeCalls.ControllerDisconnected();
				break;
			}
			default: {
				ret = 0;
			}

			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		} finally {
			frameSync.release();
		}

		return ret;
	}

    /**
     * Waits at most about three seconds for the thread to clear connectionRunning; the reference is
     * dropped either way.
     */
    public void stopConnection() {
		try {

			if (connectionRunning != false) {
				stopConnectionRequested = true;
				// With three 1-second sleeps, a thread that clears connectionRunning 1.5 s in is
				// seen at the second check, so the call returns after about 2 s.
				int i = 3;
				while (i > 0) {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (connectionRunning != false) {
						i--;
					} else {
						i = 0;
					}
				}
			}

			connectionThread = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Closes the stream before requesting the stop, then waits up to about three seconds for
     * downloadRunning to clear.
     */
    public void stopDownload() {
		try {

			if (downloadRunning != false) {

				if (downloadStream != null) {
					try {
						downloadStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				stopDownloadRequested = true;
				int i = 3;
				while (i > 0) {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (downloadRunning != false) {
						i--;
					} else {
						i = 0;
					}
				}
			}

			downloadThread = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void onDrawFrame(GL10 gl) {
        try {
            // An active renderer hands the GL thread to the native loop on a non-paused frame and
            // then pauses, and returns early on a paused frame, so the pacing code below runs only
            // when active is false.
            if(active) {
                if(!paused) {
                    // Run the native game loop until it reports quit
                    if(musicPlaying != false) {
                        stopMusic();
                    }
                    
                    // Loops until nativeSetQuit returns non-zero; only bits 1, 2, 0x10 and 0x20 of
                    // each render result are acted on here, with stop tested before start.
                    while(dispatchCommand(3, 0, 0, 0) == 0) {
                        
                        int command = dispatchCommand(0, 0, 0, 0);
                        
                        if ((command & 1) != 0) {
                            stopConnection();
                        }
                        
                        if ((command & 2) != 0) {
                            startConnection();
                        }
                        
                        if ((command & 0x10) != 0) {
                            stopDownload();
                        }
                        
                        if ((command & 0x20) != 0) {
                            startDownload();
                        }
                        
                    }
                    
                    stopMusic();
                    // Marks the surface as pending, so the next paused frame on the non-active
                    // path runs onSurfaceCreated again.
                    surfacePending = true;
                    paused = true;
                }
                
                if(paused) {
                    return;
                }
    
            } else if(paused) {
                
                if(surfacePending) {
                    onSurfaceCreated(null, null);
                    // onSurfaceCreated clears surfaceReady, so it is set back here; without this
                    // the frame would return at the check below.
                    surfaceReady = true;
                }
                
                if(!surfaceReady) {
                    return;
                }
                
                // A new music thread starts only when none is playing and stopMusic has dropped
                // the old reference.
                if(!musicPlaying) {
                    
                    try {
                        if(musicThread == null) {
                            stopMusicRequested = false;
                            musicThread = new Thread(new MusicPlaybackRunnable(this));
                            musicThread.start();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    
                }
                
                paused = false;
            } 
            
            NativeCalls.CriRun();
            
            long delta = (System.nanoTime() - lastFrameTime) / 1000000L;
            
            int deltaInt = (int)(delta);
                
            long sleepDuration = 0;
            
            slowFrame = false;
            
            // Fixed rate aims at 16 ms per frame: a frame that took 10 ms sleeps 6 ms, and one
            // that took 20 ms does not sleep.
            if(fixedRate) {
                sleepDuration = 16L - delta;
            } else {
                // Throttled mode aims at 33 ms and flags frames over 58 ms as slow. An overrun
                // resets the count to 60, and throttling ends on the 61st in-budget frame in a
                // row.
                if(throttled) {
                    sleepDuration = 33L - delta;
                    if(50L - delta < -8L) {
                        slowFrame = true;
                    }
                    
                    if(sleepDuration >= 0L) {
                        if(slowFrameCount > 0) {
                            slowFrameCount--;
                        } else {
                            throttled = false;
                        }
                    } else {
                        slowFrameCount = 0x3c;
                    }
                } else {
                    // capped is always -8 in this branch, so each frame over 41 ms adds 8, and
                    // thirteen such frames in a row reach 104 and switch to throttled; a frame of
                    // 41 ms or less resets the count.
                    sleepDuration = 33L - delta;
                    if(sleepDuration < -8L) {
                        long capped = sleepDuration < -8L ? -8L : sleepDuration;
                        slowFrameCount += -capped;
                        if(slowFrameCount >= 100) {
                            throttled = true;
                        }
                    } else {
                        slowFrameCount = 0;
                    }
                }
            }
            
            if(sleepDuration < 1L) {
                sleepDuration = 0L;
            }
            
            if(sleepDuration > 33L) {
                sleepDuration = 33L;
            }
            
            if(sleepDuration > 0L) {
                try {
                    Thread.sleep(sleepDuration);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            lastFrameTime = System.nanoTime();
            
            // Bits 4 and 8 are applied on every frame, set or clear; the other bits act only when
            // set, and stop is tested before start, so a result carrying both only restarts a
            // thread whose running flag has already cleared.
            int render = dispatchCommand(0, deltaInt, 0, 0);

            if((render & 1) != 0) {
                stopConnection();
            }

            if((render & 2) != 0) {
                startConnection();
            }

            if((render & 4) != 0) {
                fixedRate = true;
            } else {
                fixedRate = false;
            }

            if((render & 8) != 0) {
                activity.running = true;
            } else {
                activity.running = false;
            }

            if((render & 0x10) != 0) {
                stopDownload();
            }

            if((render & 0x20) != 0) {
                startDownload();
            }

            // UI work is posted with runOnUiThread because this runs on the GL thread.
            if((render & 0x40) != 0) {
                activity.runOnUiThread(new ShowDialogTask(this));
            }

            if((render & 0x80) != 0) {
                activity.runOnUiThread(new LicenseRetryTask(this));
            }

            if((render & 0x200) != 0) {
                try {
                    activity.runOnUiThread(new PlayVideoTask(this));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if((render & 0x400) != 0) {
                try {
                    activity.runOnUiThread(new PauseVideoTask(this));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if((render & 0x800) != 0) {
                activity.gameView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }

            if((render & 0x1000) != 0) {
                try {
                    activity.startDownloadService();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if((render & 0x2000) != 0) {
                try {
                    activity.stopActivity();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if((render & 0x4000) != 0) {
                try {
                    activity.openStorePage();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            NativeCalls.nativeResize(width, height);
            // A resize also marks the surface ready, which lets the paused, non-active path in
            // onDrawFrame continue.
            surfaceReady = true;
            activity.gameView.refreshSize();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onDrawFrame with null arguments, which this method does not read; it clears
     * surfaceReady and surfacePending, so that caller sets surfaceReady again afterwards.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            int good = NativeCalls.nativeInit2();
            activity.checkTextureSupport(good);
            
            surfaceReady = false;
            surfacePending = false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
