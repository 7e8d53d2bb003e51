/*
 * Drives the native game from the GL thread. Each frame handles pause and resume, calls CriRun,
 * paces itself, and acts on the bit mask that nativeRender returns: it starts or stops the
 * connection and download threads, posts UI tasks and requests haptic feedback. dispatchCommand
 * and the synchronized dispatchCommandWithArgs map numeric command codes to native calls, so touch
 * commands from the UI thread and the frame's own commands do not overlap on that path. Lifecycle
 * and thread state live in static volatile flags shared by the render, UI and worker threads. The
 * stop methods set a stop flag and then poll the matching running flag.
 */
package com.talnetix.spectralsouls;

import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer
implements GLSurfaceView.Renderer {
    /**
     * Shared buffers handed to native code: command 1 uses the music buffer, 6 and 15 the network
     * buffers, and 11 and 14 the address buffer. They stay null until assigned.
     */
    static byte[] musicBuffer;
    static byte[] networkBuffer;
    static byte[] networkExtraBuffer;
    static byte[] ipAddressBuffer;
    /**
     * gameThreadStopRequested asks the game thread to finish, and gameThreadRunning is then polled
     * until it reads false. The connection and download pairs below follow the same pattern.
     */
    static volatile boolean gameThreadRunning = false;
    static volatile boolean gameThreadStopRequested = false;
    /**
     * Both start true, so nothing runs until pauseRequested is cleared. onDrawFrame then brings
     * the game up and clears suspended.
     */
    public static volatile boolean suspended = true;
    public static volatile boolean pauseRequested = true;
    public static volatile boolean connectionThreadRunning = false;
    public static volatile boolean connectionStopRequested = false;
    public static volatile boolean downloadThreadRunning = false;
    public static volatile boolean downloadStopRequested = false;
    /**
     * needsNativeInit makes onDrawFrame rerun native init on resume. surfaceReady holds frames
     * back until the surface has been sized or re-initialised.
     */
    private static volatile boolean needsNativeInit = true;
    private static volatile boolean surfaceReady = false;
    /**
     * highFrameRate starts true and is reset each frame from bit 4 of the render result. frameSkip
     * is recomputed each frame and passed to the next render.
     */
    private static volatile boolean highFrameRate = true;
    private static boolean frameSkip = false;
    public SpectralSouls activity;
    /**
     * Set after each frame's sleep. Because it starts at 0, the first measured elapsed time is
     * huge, so the first frame does not sleep.
     */
    private long lastFrameTimeNanos = 0;
    private int nativeContext = 0;
    private Thread gameThread = null;
    private Thread connectionThread = null;
    private Thread downloadThread = null;
    int portNumber = 8080;
    /**
     * Together these switch the frame target between 33 ms and 50 ms; see the pacing in
     * onDrawFrame.
     */
    private int lagCounter = 0;
    private boolean lowFrameRate = false;
    /**
     * When set, stopDownloadThread closes it before waiting for the download thread.
     */
    InputStream downloadStream = null;
    HttpURLConnection downloadConnection = null;
    private float axisX = 0.0f;
    private float axisY = 0.0f;
    private float axisZ = 0.0f;

    private static native void CriRun();

    static native int InLoadingNow();

    static native int MusicFillBuffer(byte[] buffer);

    /**
     * Waits with no time limit, checking once a second, until the game thread clears
     * gameThreadRunning. The thread field is cleared in either case.
     */
    private void stopGameThread() {
        if (gameThreadRunning) {
            gameThreadStopRequested = true;
            while (gameThreadRunning) {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        this.gameThread = null;
    }

    /**
     * A new daemon thread starts only when connectionThreadRunning reads false; this method does
     * not set that flag itself. As a daemon, the thread does not keep the process alive.
     */
    private void startConnectionThread() {
        this.connectionThread = null;
        if (!connectionThreadRunning) {
            connectionStopRequested = false;
            this.connectionThread = new Thread(new ConnectionRunnable(this));
            this.connectionThread.setDaemon(true);
            this.connectionThread.start();
        }
    }

    /**
     * Follows the same pattern as startConnectionThread, using the download flags and a
     * DownloadRunnable.
     */
    private void startDownloadThread() {
        this.downloadThread = null;
        if (!downloadThreadRunning) {
            downloadStopRequested = false;
            this.downloadThread = new Thread(new DownloadRunnable(this));
            this.downloadThread.setDaemon(true);
            this.downloadThread.start();
        }
    }

    private static native void nativeAcceptEula();

    private static native int nativeErrorConnection();

    private static native void nativeFreeConnection();

    private static native void nativeGetIpAdress(byte[] buffer);

    private static native void nativeGetIpAdressDownload(byte[] buffer);

    private static native int nativeInit();

    private static native void nativeInitConnection();

    private static native int nativeProcessConnection(byte[] buffer, byte[] extraBuffer, int arg1, int arg2);

    private static native void nativeProcessConnectionDownload(byte[] buffer, int size);

    private static native int nativeProcessNeedWrite();

    private static native int nativeProcessNetwork();

    private static native int nativeRender(float tiltX, float tiltY, float tiltZ, int pendingEvent, int renderOption, boolean lowFrameRate, boolean frameSkip);

    private static native void nativeResize(int width, int height);

    private static native void nativeSetNetworkTaskResult(int result);

    private static native void nativeSetOriginalSizeScreen(int width, int height);

    private static native int nativeSetQuit();

    private static native void touch(int x, int y, int action);

    /**
     * Single-argument form with the same codes, but not synchronized. Touch (2) sends (arg, 0, 0),
     * command 6 passes 0 as its second value, and 16 passes (arg, 0). Unknown codes return 0.
     */
    public final int dispatchCommand(int command, int arg) {
        switch (command) {
            default: {
                return 0;
            }
            case 0: {
                // pendingEvent, set to 1 by command 13, is passed to this render and then cleared.
                int renderResult = DemoRenderer.nativeRender(this.activity.tiltX, this.activity.tiltY, this.activity.tiltZ, this.activity.pendingEvent, this.activity.renderOption, this.lowFrameRate, frameSkip);
                this.activity.pendingEvent = 0;
                return renderResult;
            }
            case 3: {
                return DemoRenderer.nativeSetQuit();
            }
            case 7: {
                return DemoRenderer.nativeProcessNeedWrite();
            }
            case 8: {
                return DemoRenderer.nativeProcessNetwork();
            }
            case 9: {
                return DemoRenderer.nativeErrorConnection();
            }
            case 1: {
                return DemoRenderer.MusicFillBuffer(musicBuffer);
            }
            case 2: {
                DemoRenderer.touch(arg, 0, 0);
                return 0;
            }
            case 4: {
                DemoRenderer.nativeInitConnection();
                return 0;
            }
            case 5: {
                DemoRenderer.nativeFreeConnection();
                return 0;
            }
            case 6: {
                return DemoRenderer.nativeProcessConnection(networkBuffer, networkExtraBuffer, arg, 0);
            }
            case 10: {
                DemoRenderer.nativeSetNetworkTaskResult(arg);
                return 0;
            }
            case 11: {
                DemoRenderer.nativeGetIpAdress(ipAddressBuffer);
                return 0;
            }
            case 12: {
                DemoRenderer.nativeAcceptEula();
                return 0;
            }
            case 13: {
                this.activity.pendingEvent = 1;
                return 0;
            }
            case 14: {
                DemoRenderer.nativeGetIpAdressDownload(ipAddressBuffer);
                return 0;
            }
            case 15: {
                DemoRenderer.nativeProcessConnectionDownload(networkBuffer, arg);
                return 0;
            }
            // Code 16 falls out of the switch to the call below.
            case 16: 
        }
        DemoRenderer.nativeSetOriginalSizeScreen(arg, 0);
        return 0;
    }

    /**
     * Synchronized on this renderer, so the UI thread's touch and EULA commands and the GL
     * thread's render and quit commands run one at a time. It returns the native result for codes
     * 0, 1, 3, 6, 7, 8 and 9, and 0 for every other code, including unknown ones.
     */
    public final synchronized int dispatchCommandWithArgs(int command, int arg1, int arg2, int arg3) {
        switch (command) {
            default: {
                return 0;
            }
            case 0: {
                int renderResult = DemoRenderer.nativeRender(this.activity.tiltX, this.activity.tiltY, this.activity.tiltZ, this.activity.pendingEvent, this.activity.renderOption, this.lowFrameRate, frameSkip);
                this.activity.pendingEvent = 0;
                return renderResult;
            }
            case 3: {
                return DemoRenderer.nativeSetQuit();
            }
            case 7: {
                return DemoRenderer.nativeProcessNeedWrite();
            }
            case 8: {
                return DemoRenderer.nativeProcessNetwork();
            }
            case 9: {
                return DemoRenderer.nativeErrorConnection();
            }
            case 1: {
                return DemoRenderer.MusicFillBuffer(musicBuffer);
            }
            case 2: {
                DemoRenderer.touch(arg1, arg2, arg3);
                return 0;
            }
            case 5: {
                DemoRenderer.nativeFreeConnection();
                return 0;
            }
            case 6: {
                return DemoRenderer.nativeProcessConnection(networkBuffer, networkExtraBuffer, arg1, arg2);
            }
            case 10: {
                DemoRenderer.nativeSetNetworkTaskResult(arg1);
                return 0;
            }
            case 11: {
                DemoRenderer.nativeGetIpAdress(ipAddressBuffer);
                return 0;
            }
            case 12: {
                DemoRenderer.nativeAcceptEula();
                return 0;
            }
            case 13: {
                this.activity.pendingEvent = 1;
                return 0;
            }
            case 14: {
                DemoRenderer.nativeGetIpAdressDownload(ipAddressBuffer);
                return 0;
            }
            case 15: {
                DemoRenderer.nativeProcessConnectionDownload(networkBuffer, arg1);
                return 0;
            }
            case 16: {
                DemoRenderer.nativeSetOriginalSizeScreen(arg1, arg2);
                return 0;
            }
            // Code 4 falls out of the switch to nativeInitConnection below.
            case 4: 
        }
        DemoRenderer.nativeInitConnection();
        return 0;
    }

    /**
     * Waits up to three seconds for the thread to exit by itself before interrupting it.
     */
    public final void stopConnectionThread() {
        if (connectionThreadRunning) {
            connectionStopRequested = true;
            int retries = 3;
            while (retries > 0) {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An early exit ends the loop, but the interrupt below is still sent whenever the
                // field is set. Interrupting a thread that has already finished has no effect.
                if (!connectionThreadRunning) {
                    retries = 0;
                    continue;
                }
                --retries;
            }
            if (this.connectionThread != null) {
                this.connectionThread.interrupt();
            }
        }
        this.connectionThread = null;
    }

    public final void stopDownloadThread() {
        if (downloadThreadRunning) {
            // Closing the stream first can make a download thread that is blocked in a read fail
            // out, so it reaches the stop flag sooner.
            if (this.downloadStream != null) {
                try {
                    this.downloadStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            downloadStopRequested = true;
            // Uses the same bounded wait as stopConnectionThread: up to three one-second checks,
            // then an interrupt.
            int retries = 3;
            while (retries > 0) {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!downloadThreadRunning) {
                    retries = 0;
                    continue;
                }
                --retries;
            }
            if (this.downloadThread != null) {
                this.downloadThread.interrupt();
            }
        }
        this.downloadThread = null;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While paused, a running game is shut down once, and every paused frame returns before
        // rendering.
        if (pauseRequested) {
            if (!suspended) {
                if (gameThreadRunning) {
                    this.stopGameThread();
                }
                // Keep rendering until the native side has finished quitting
                while (this.dispatchCommandWithArgs(3, 0, 0, 0) == 0) {
                    // Each pass renders once and handles the connection and download bits, so
                    // network threads that the native side asks to stop during quit do get
                    // stopped.
                    int result = this.dispatchCommandWithArgs(0, 0, 0, 0);
                    if ((result & 1) != 0) {
                        this.stopConnectionThread();
                    }
                    if ((result & 2) != 0) {
                        this.startConnectionThread();
                    }
                    if ((result & 16) != 0) {
                        this.stopDownloadThread();
                    }
                    if ((result & 32) != 0) {
                        this.startDownloadThread();
                    }
                }
                // After the quit completes, needsNativeInit makes the next resume rerun native
                // init.
                this.stopGameThread();
                needsNativeInit = true;
                suspended = true;
            }
            if (suspended) {
                return;
            }
        } else if (suspended) {
            // On resume after a pause, native init reruns here and surfaceReady is set at once,
            // because the surface already exists. On first start, onSurfaceCreated has already
            // run, and frames wait for onSurfaceChanged.
            if (needsNativeInit) {
                this.onSurfaceCreated(null, null);
                surfaceReady = true;
            }
            if (!surfaceReady) {
                return;
            }
            // A game thread is started only if the previous one has exited, and its stop flag is
            // cleared first.
            if (!gameThreadRunning) {
                gameThreadStopRequested = false;
                this.gameThread = null;
                this.gameThread = new Thread(new GameRunnable(this));
                this.gameThread.start();
            }
            suspended = false;
        }
        DemoRenderer.CriRun();
        // Elapsed time runs from the end of the previous frame's sleep, so it covers that frame's
        // render and result handling.
        long elapsedMillis = (System.nanoTime() - this.lastFrameTimeNanos) / 1000000L;
        frameSkip = false;
        // Frame pacing: 16 ms, 33 ms, or 50 ms when the device keeps lagging
        long sleepMillis;
        if (highFrameRate) {
            sleepMillis = 16L - elapsedMillis;
        } else if (this.lowFrameRate) {
            long normalSleepMillis = 33L - elapsedMillis;
            sleepMillis = 50L - elapsedMillis;
            if (sleepMillis < -8L) {
                frameSkip = true;
            }
            if (normalSleepMillis >= 0L) {
                if (this.lagCounter > 0) {
                    this.lagCounter--;
                } else {
                    this.lowFrameRate = false;
                }
            } else {
                this.lagCounter = 60;
            }
        } else {
            // On the normal 33 ms target, a frame more than 8 ms late has its overrun capped at 8
            // and added to lagCounter, while an on-time frame resets the counter. For example,
            // elapsed 60 gives -27, capped to -8, adding 8. Thirteen late frames in a row reach
            // 104 >= 100 and switch to the 50 ms target.
            sleepMillis = 33L - elapsedMillis;
            if (sleepMillis < -8L) {
                if (sleepMillis < -8L) {
                    sleepMillis = -8L;
                }
                this.lagCounter = (int)(this.lagCounter + -sleepMillis);
                if (this.lagCounter >= 100) {
                    this.lowFrameRate = true;
                }
            } else {
                this.lagCounter = 0;
            }
        }
        // A negative value means the frame is already late, and no sleep is made.
        if (sleepMillis < 1L) {
            sleepMillis = 0L;
        }
        if (sleepMillis > 0L) {
            try {
                Thread.sleep(sleepMillis);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Set after sleeping and before rendering, so the next elapsed value leaves out this
        // sleep.
        this.lastFrameTimeNanos = System.nanoTime();
        // Result bits: 1 and 2 stop and start the connection (stop first, so both restart it), 4
        // selects the 16 ms rate, 8 sets renderFlag, 16 and 32 control the download, 64 to 1024
        // post UI tasks, and 2048 asks for haptic feedback.
        int result = this.dispatchCommandWithArgs(0, 0, 0, 0);
        if ((result & 1) != 0) {
            this.stopConnectionThread();
        }
        if ((result & 2) != 0) {
            this.startConnectionThread();
        }
        if ((result & 16) != 0) {
            this.stopDownloadThread();
        }
        if ((result & 32) != 0) {
            this.startDownloadThread();
        }
        // Bit 4 chooses the 16 ms target for the next frame; it is read again on every frame.
        if ((result & 4) != 0) {
            highFrameRate = true;
        } else {
            highFrameRate = false;
        }
        if ((result & 8) != 0) {
            this.activity.renderFlag = true;
        } else {
            this.activity.renderFlag = false;
        }
        if ((result & 64) != 0) {
            this.activity.runOnUiThread(new UiTaskOne(this));
        }
        if ((result & 128) != 0) {
            this.activity.runOnUiThread(new UiTaskTwo(this));
        }
        if ((result & 512) != 0) {
            this.activity.runOnUiThread(new UiTaskThree(this));
        }
        if ((result & 1024) != 0) {
            this.activity.runOnUiThread(new UiTaskFour(this));
        }
        if ((result & 2048) != 0) {
            // Requests feedback constant 0 on the activity's GL view.
            this.activity.glView.performHapticFeedback(0);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Marks the surface as usable, so the resume path in onDrawFrame may start the game.
        DemoRenderer.nativeResize(width, height);
        surfaceReady = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Clearing needsNativeInit stops onDrawFrame from repeating init. surfaceReady stays false
        // until onSurfaceChanged, unless onDrawFrame sets it after calling this method itself.
        this.nativeContext = DemoRenderer.nativeInit();
        surfaceReady = false;
        needsNativeInit = false;
    }

}
