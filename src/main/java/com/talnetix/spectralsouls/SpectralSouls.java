/*
 * Activity that loads the native library, builds a ViewFlipper holding the splash, the game
 * surface and the movie view, and passes package, APK path and version details to
 * NativeCalls.nativeInit1. Startup runs in a fixed order: onCreate, then EULA acceptance, which
 * starts DelayedStartTask on its own thread; onExpansionReady later starts WaitForLoadTask on
 * another thread and posts the license check to the UI thread. Worker threads reach the views only
 * through runOnUiThread and share state through the volatile flags. The remaining methods are
 * called from posted tasks and listeners to switch views, show dialogs, and find or start
 * downloading the expansion file.
 */
package com.talnetix.spectralsouls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bda.controller.Controller;
import com.google.android.vending.expansion.downloader.c;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.talnetix.NativeCalls;

import java.io.File;

/**
 * The game's activity: hosts the native engine through NativeCalls. Its flipper holds the splash, the game
 * view and the movie view, one shown at a time.
 */
public class SpectralSouls extends Activity implements EulaAcceptCallback {

    /**
     * Set in every onCreate, so it refers to the most recently created activity.
     */
    static SpectralSouls instance;
    static String packageName;
    /**
     * Built as main.<versionCode>.<package>.obb; for example, version 3 gives
     * main.3.com.talnetix.spectralsouls.obb.
     */
    static String obbFileName;

    /** The size of the main expansion file that the game is built against. */
    static final long MAIN_EXPANSION_SIZE = 1048576L;
    /** ShowErrorDialogTask shows this id. */
    static final int DIALOG_ERROR = 61;
    /**
     * Shown when the license checker calls dontAllow, both on the first check and on a retry.
     */
    static final int DIALOG_LICENSE = 62;
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    GameSurfaceView gameView;
    ViewFlipper viewFlipper;
    MovieView movieView;
    Controller controller;
    volatile boolean running;
    LicenseChecker licenseChecker;
    c downloaderClient;
    /**
     * Raised by removeSplash when no loading is in progress, and by onDestroy; volatile so that a
     * write on one thread is seen by reads on others.
     */
    volatile boolean threadStopRequested;
    /**
     * Only setNativeBusy sets this; nothing shown here clears it.
     */
    volatile boolean nativeBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        packageName = getPackageName();
        // If the package lookup fails, versionCode stays 0 and the expansion name becomes
        // main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        obbFileName = "main." + versionCode + "." + packageName + ".obb";
        // The library must load before any NativeCalls method runs, which is why this comes before
        // nativeInit1.
        System.loadLibrary("spectralsouls");

        viewFlipper = new ViewFlipper(this);
        ImageView splash = new ImageView(this);
        splash.setImageResource(R.drawable.splash);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        // The order of the addView calls fixes the child indices that setDisplayedChild uses:
        // splash 0, game view 1, movie 2.
        viewFlipper.addView(splash);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The game view receives the display size in pixels, not in density-independent units.
        gameView = new GameSurfaceView(this, this, 0, metrics.widthPixels, metrics.heightPixels);
        viewFlipper.addView(gameView);
        movieView = new MovieView(this, this);
        movieView.setOnPreparedListener(new MoviePreparedListener(this));
        movieView.setOnCompletionListener(new MovieCompletionListener(this));
        movieView.setOnErrorListener(new MovieErrorListener(this));
        viewFlipper.addView(movieView);
        setContentView(viewFlipper);

        controller = Controller.getInstance(this);
        controller.init();
        controller.setListener(new ControllerInputListener(this));

        NativeCalls.nativeInit1("", "", 0, getApplicationInfo().sourceDir, "content://" + packageName + ".provider/",
                Build.VERSION.SDK_INT, new byte[0], "", "", 0, 0, new byte[0], new byte[0], 0, "", "", "", "", 0,
                versionCode);
        // A return of 1 triggers onEulaAccepted at once; any other value leaves the call to the
        // dialog, which receives this activity as its callback.
        if (EulaDialog.showEulaIfNeeded(this) == 1) onEulaAccepted();
    }

    @Override
    public void onEulaAccepted() {
        // The acceptance is sent to the game view before DelayedStartTask starts on a new thread.
        gameView.sendAcceptEula();
        new Thread(new DelayedStartTask(this)).start();
    }

    void onExpansionReady() {
        new Thread(new WaitForLoadTask(this)).start();
        // WaitForLoadTask runs on its own thread, while the license check is posted to the UI
        // thread.
        runOnUiThread(new LicenseCheckTask(this));
    }

    void removeSplash() {
        // A removal is requested only while InLoadingNow returns 0; during loading the call has no
        // effect.
        if (NativeCalls.InLoadingNow() == 0) threadStopRequested = true;
    }

    void removeSplashNow() {
        // The switch to child 1 is posted because callers may be on a thread other than the UI
        // thread.
        runOnUiThread(() -> viewFlipper.setDisplayedChild(1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (downloaderClient != null) downloaderClient.connect(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so clearing it here and setting it in onPause affects every
        // renderer.
        GameRenderer.active = false;
        gameView.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameRenderer.active = true;
        gameView.onPause();
        controller.onPause();
    }

    @Override
    protected void onDestroy() {
        // The stop flag is raised before teardown, and the teardown task runs synchronously on the
        // UI thread rather than being posted.
        threadStopRequested = true;
        new NativeTeardownTask(this).run();
        controller.exit();
        super.onDestroy();
    }

    void checkTextureSupport(int good) {
        // Only a value of 0 shows the error dialog; any other value does nothing.
        if (good == 0) runOnUiThread(new ShowErrorDialogTask(this));
    }

    /** The error and licence dialogs end the game; any other id is the engine's installer question. */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The error and license dialogs share one layout: a single quit button, and finish
        // listeners on both click and cancel.
        if (id == DIALOG_ERROR || id == DIALOG_LICENSE) {
            builder.setTitle(id == DIALOG_ERROR ? R.string.error_title : R.string.license_title);
            builder.setMessage(id == DIALOG_ERROR ? R.string.error_text : R.string.license_text);
            builder.setPositiveButton(R.string.quit, new FinishActivityOnClickListener(this));
            builder.setOnCancelListener(new FinishActivityOnCancelListener(this));
        } else {
            builder.setTitle(R.string.installer_title);
            builder.setMessage(R.string.installer_text);
            builder.setPositiveButton(R.string.yes, new InstallerYesListener(this));
            builder.setNegativeButton(R.string.no, new InstallerDeclineListener(this));
        }
        return builder.create();
    }

    void startLicenseCheck() {
        // Any existing checker has a() called on it before it is replaced, so each retry works
        // with a fresh checker.
        if (licenseChecker != null) licenseChecker.a();
        licenseChecker = new LicenseChecker(this, new StringObfuscator(), BASE64_PUBLIC_KEY);
        // Only dontAllow is overridden; showDialog builds the dialog through onCreateDialog the
        // first time an id is shown and reuses it afterwards.
        licenseChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow(int reason) {
                showDialog(DIALOG_LICENSE);
            }
        });
    }

    void startLicenseCheckRetry() {
        startLicenseCheck();
    }

    void setNativeBusy() {
        nativeBusy = true;
    }

    /** The main expansion file, as FileContentProvider reads it; its folder is created. */
    String getDownloadPath() {
        // The folder is <external storage>/Android/obb/<package>, and it is created if it is
        // missing.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/obb/", packageName);
        folder.mkdirs();
        return new File(folder, obbFileName).getPath();
    }

    long getMainExpansionSize() {
        return MAIN_EXPANSION_SIZE;
    }

    boolean hasExpansionFiles() {
        // Only a file of exactly 1048576 bytes counts; a missing file has length 0, and a partial
        // file also fails the check.
        return new File(getDownloadPath()).length() == MAIN_EXPANSION_SIZE;
    }

    long getDownloadedBytes() {
        // Progress is measured from the .tmp file beside the target, and reads as 0 while that
        // file does not exist.
        return new File(getDownloadPath() + ".tmp").length();
    }

    /** The download URL, which command 14 writes into the renderer's address buffer. */
    String getMainExpansionName() {
        // The buffer reference is taken before command 14 fills it, and the name ends at the first
        // zero byte, the same convention ConnectionRunnable uses for the host name.
        byte[] address = gameView.renderer.addressBuffer;
        gameView.renderer.dispatchCommand(14, 0, 0, 0);
        int length = 0;
        while (address[length] != 0) length++;
        return new String(address, 0, length);
    }

    void playVideo() {
        byte[] path = new byte[1024];
        // The native call fills path and returns how many bytes it used; only those bytes form the
        // URI, using the default charset.
        int length = NativeCalls.nativeGetVideoPath(path);
        movieView.setVideoURI(Uri.parse(new String(path, 0, length)));
        movieView.setVideoSize(viewFlipper.getWidth(), viewFlipper.getHeight());
        // Child 2 is the movie view; pauseVideo switches back to child 1.
        viewFlipper.setDisplayedChild(2);
        movieView.requestFocus();
        runOnUiThread(new RequestLayoutTask(this));
    }

    void pauseVideo() {
        movieView.stopPlayback();
        viewFlipper.setDisplayedChild(1);
    }

    void startDownloadService() {
        int required = DownloaderService.startDownloadServiceIfRequired(this, new Intent(this, SpectralSouls.class),
                HDXDownloaderService.class);
        // StartDownloaderTask is posted only when the service reports that a download is required.
        if (required != DownloaderService.NO_DOWNLOAD_REQUIRED) runOnUiThread(new StartDownloaderTask(this));
    }

    void stopActivity() {
        finish();
    }

    void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
