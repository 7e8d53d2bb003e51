/*
 * Content provider that serves entries of one expansion data file as byte ranges of that file, so
 * a caller can open an entry by number through a content URI. Readiness is found lazily: openFile,
 * openAssetFile, applyBatch and query each call isExpansionAvailable, which asks the native side
 * for the entry table, checks that the file exists under the OBB folder and caches success.
 * openAssetFile maps the URI path number through indexMap to a table slot and returns a descriptor
 * on the data file at tableOffset plus that slot's offset. Failures fall back to the bundled
 * blank.mp4 asset; update, delete and insert change nothing.
 */
package com.talnetix.spectralsouls;

import android.content.ContentProvider;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.talnetix.NativeCalls;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Simple provider that handles accesses to files
 * contained in the expansion file.
 */
public class FileContentProvider extends ContentProvider { 
	private File dataFile;

	/**
	 * Maps the number in the URI path to a slot in fileSizes and fileOffsets. Example: path "/2"
	 * gives slot 48. A -1 entry, or a number past the end, makes the array access throw, and
	 * openAssetFile then returns the blank asset.
	 */
	static final int[] indexMap = new int[]{-1,47,48,49,50,51,52,-1,-1,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67};

	private boolean expansionReady = false;
	/**
	 * Filled by nativeGetDatabaseTable and indexed by slot; fileOffsets holds positions relative
	 * to tableOffset.
	 */
	private int[] fileSizes = new int[2048];
	private int[] fileOffsets = new int[2048];
	private int tableOffset = 0;
	
	@Override
	public boolean onCreate() {return true;}

    /**
     * Returns null when blank.mp4 cannot be opened, so callers can receive null from
     * openAssetFile.
     */
    private static AssetFileDescriptor openBlankAssetFd(Context context) {
        AssetFileDescriptor result = null;
    	try {
  		  result = context.getAssets().openFd("blank.mp4");	// Use a blank file instead
    	} catch (Exception e) {e.printStackTrace();}
    	return result;
    }

    private boolean isExpansionAvailable() {
        try {
	        // Once expansionReady is true, later calls skip both the native call and the file
	        // check; while it is false, each call tries both again.
	        if (!expansionReady) {
	        	// Fetch database table offset, stop if unavailable
	        	tableOffset = NativeCalls.nativeGetDatabaseTable(fileSizes, fileOffsets);
	        	// A zero or negative offset means no table yet; expansionReady is still false, so
	        	// this returns false and the next call retries.
	        	if (tableOffset <= 0) return expansionReady;
	        	try {
		        	final String packageName = SpectralSouls.packageName;
		            // Get the expansion file
	        		final File rootPath = Environment.getExternalStorageDirectory();
		        	// Example: with storage root /sdcard the file sought is
		        	// /sdcard/Android/obb/<packageName>/<obbFileName>.
		        	final File dataPath = new File(rootPath.getPath() + "/Android/obb/",packageName);
		        	dataFile = new File(dataPath.getPath(),SpectralSouls.obbFileName);
		        	expansionReady = dataFile.exists();
	        	} catch (Exception e) {e.printStackTrace();}
	        }
        	return expansionReady;
        } catch (Exception e) {e.printStackTrace();}
    	return false;
    }

	@Override
	public ParcelFileDescriptor openFile(Uri url, String mode) {
        try {
	        if (isExpansionAvailable()) {
	        	AssetFileDescriptor afd = openAssetFile(url,mode);
	        	if (afd != null) return afd.getParcelFileDescriptor();
	        }
    	} catch (Exception e) {e.printStackTrace();}
        return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri url, String mode) { 
		try {
			if (isExpansionAvailable() == false) { return openBlankAssetFd(SpectralSouls.instance); }
			// Fetch file index
			final String index = url.getEncodedPath();
			// Accepts the path with or without a leading slash; a non-numeric path throws
			// NumberFormatException, which the outer catch turns into the blank asset.
			int slot = Integer.parseInt(index.startsWith("/") ? index.substring(1) : index);
			try {
				slot = indexMap[slot];
				final int start = fileOffsets[slot];
				final int length = fileSizes[slot];
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(dataFile,ParcelFileDescriptor.MODE_READ_ONLY);
				// Example: tableOffset 1000 and a slot offset of 200 give a range of length bytes
				// starting at byte 1200 of the data file.
				return new AssetFileDescriptor(pfd,start+tableOffset,length);
			} catch (FileNotFoundException e) {e.printStackTrace();}
			// Use a blank file instead
			return openBlankAssetFd(SpectralSouls.instance);
	    } catch (Exception e) {e.printStackTrace();}
	    // Use a blank file instead
        return openBlankAssetFd(SpectralSouls.instance);
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList operations) {
		try {
			// Batches run only once the expansion is available; otherwise, or on any exception,
			// the result is null.
			if (isExpansionAvailable() == false) {return null;}
			return super.applyBatch(operations);
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/asset";
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			if (isExpansionAvailable() == false) {return null;}
			// Returns an empty cursor with the requested columns and room for 2048 rows; no rows
			// are ever added.
			return new MatrixCursor(projection,2048);
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
}
