package com.talnetix;

public class NativeCalls
{

/* Default Native calls */

	public static native void   nativeSetNetworkTaskResult (int paramInt);
	public static native void   nativeInitConnection       ();
	public static native void   nativeFreeConnection       ();
	public static native int    nativeErrorConnection      ();
	public static native int    nativePreBoot              ();
	public static native int    nativeInit1                (String free1,String free2,int free3,String apkPath,
	                                                        String videoPath,int androidVersion,byte[] free5,
	                                                        String free6,String free7,int free8,int free9,
	                                                        byte[] free10,byte[] free11,int free12,String free13,
	                                                        String free14,String free15,String free16,
	                                                        int free17,int apkVersion);
	public static native int    nativeInit2                ();
	public static native int    nativeRender               (float free1,float free2,float free3,int free4,int free5,
	                                                        boolean free6,boolean free7,int apkVersion);
	public static native void   nativeClose                ();
	public static native void   nativeAcceptEula           ();
	public static native int    nativeSetQuit              ();
	public static native void   nativeBootS                (String free1,String free2,String free3,String free4,
	                                                        String free5,String free6,String free7,String free8);
	public static native int    nativeGetVideoPath         (byte[] videoPath);
	public static native void   nativeRuaKillerApp         (String free1,String free2);
	public static native void   nativeGetIpAdress          (byte[] free1);
	public static native void   nativeResize               (int width,int height);
	public static native void   nativeSetOriginalSizeScreen(int width,int height);
	public static native int    nativeKeys                 (int free1,int free2);
	public static native int    nativeProcessNetwork       ();
	public static native int    nativeProcessNeedWrite     ();
	public static native int    nativeProcessConnection    (byte[] free1,byte[] free2,int free3,int free4);
	/**
	 * Called after pauseVideo on the activity, both when a movie ends normally and when the player
	 * reports an error.
	 */
	public static native void   nativeMovieHasCompleted    ();

	public static native void   touch                      (int free1,int free2,int free3);

	public static native void   CriRun                     ();

/* User Native calls */

	public static native void  native1977
	  (long free1);

	public static native void native1977b
	  (String value);

	public static native void native1977c();

	public static native void native1966();

	public static native void native1987();

	public static native void deleteGameData();

	public static native void saveGameData();

	public static native int GetNumeroDialog();

	/**
	 * Receives 1 from the confirm, ok, retry and yes button listeners and 2 from the decline
	 * listener.
	 */
	public static native void InstallerReply(int reply);

	public static native  int GetUrlId();

	public static native void nativeGetIpAdressDownload(byte[] value);

	public static native void nativeA(byte[] free1,byte[] free2,int free3);
	public static native  int nativeB(byte[] free1,byte[] free2);

	public static native void nativeProcessConnectionDownload(byte[] free1,int free2);

	/**
	 * FileContentProvider passes two 2048-entry arrays to be filled with sizes and offsets, and
	 * treats a result of zero or less as no table.
	 */
	public static native int nativeGetDatabaseTable(int[] free1,int[] free2);
  
  public static native int InLoadingNow();
  
	public static native void checkfile(String value);
	public static native int MusicFillBuffer(byte[] value);
	public static native void ControllerConnected(int value);
	public static native void ControllerDisconnected();
	/**
	 * Called from GameSurfaceView's constructor only when the per-pointer coordinate getters are
	 * found by reflection.
	 */
	public static native void SetMultiTouch();

}
