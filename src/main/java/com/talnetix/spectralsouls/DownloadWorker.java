/*
 * Downloads the main expansion file on a background thread into a temporary file beside the
 * download path, resuming with an HTTP Range request from the byte count the activity reports.
 * Once the file's length matches the expected size, it renames it into place. Its run method is a
 * polled state machine: connect, receive chunks into the owner's shared buffer, reconnect after
 * repeated read errors, and finish. Progress goes to native code after each written chunk, and the
 * busy flag, buffers and stream live on the GameRenderer owner. It ends by dispatching command 10
 * with 0 for success or 1 for failure.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

final class DownloadWorker implements Runnable {
    final GameRenderer owner;

    DownloadWorker(GameRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // openFailed starts true and turns false only once both the stream and the temporary file
        // are open, so a failure at any step leaves it set.
        boolean openFailed = true;
        InputStream stream = null;
        int reconnectCount = 0;
        URL url = null;
        URLConnection connection = null;
        // downloadRunning stays true until the very last line of run, after cleanup and the
        // result dispatch.
        owner.downloadRunning = true;
        // Both buffers live on the owner and are set back to null after the loop; receiveBuffer
        // holds one chunk of at most bufferSize bytes.
        owner.receiveBuffer = new byte[GameRenderer.bufferSize];
        owner.addressBuffer = new byte[512];
        long totalSize;
        boolean done;
        int state;
        RandomAccessFile file;
        int failed;
        long lastTime;
        long downloaded;
        int readErrors;
        // With the expansion files already present the loop is skipped and failed is 0, so success
        // is dispatched without any network access.
        if (owner.activity.hasExpansionFiles()) {
            totalSize = 999999999L;
            done = true;
            state = 0;
            file = null;
            failed = 0;
            lastTime = 0L;
            downloaded = 0L;
            readErrors = 0;
        } else {
            totalSize = 999999999L;
            done = false;
            state = 0;
            file = null;
            // failed starts at 1 and becomes 0 only when the finish state renames a complete
            // temporary file into place.
            failed = 1;
            lastTime = 0L;
            downloaded = 0L;
            readErrors = 0;
        }
        // states: 0 = connect, 1 = receive, 2 = finish, 3 = reconnect
        while (!done) {
            // Paces the loop: passes run at least 100 ms apart, e.g. 30 ms since the last pass
            // sleeps 70 ms, and an overdue pass still sleeps 1 ms; lastTime starts at 0, so the
            // first pass sleeps 1 ms.
            long now = System.currentTimeMillis();
            long elapsed = now - lastTime;
            if (elapsed < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            switch (state) {
                case 0: {
                    String address = owner.activity.getMainExpansionName();
                    downloaded = owner.activity.getDownloadedBytes();
                    totalSize = owner.activity.getMainExpansionSize();
                    // Equal sizes mean nothing is left to fetch, so the worker goes straight to
                    // the finish state to move the file into place.
                    if (totalSize != downloaded) {
                        try {
                            url = new URL(address);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        if (url != null) {
                            try {
                                connection = url.openConnection();
                                // A read that blocks for 10 seconds throws, which the receive
                                // state counts as a read error.
                                connection.setReadTimeout(10000);
                                connection.setDoInput(true);
                                // resume from the bytes already downloaded
                                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                                connection.connect();
                            } catch (IOException e) {
                                e.printStackTrace();
                                connection = null;
                            }
                        }
                        if (connection != null) {
                            try {
                                stream = connection.getInputStream();
                                owner.downloadStream = stream;
                                // A server that ignores the range sends the whole file from its start.
                                if (connection instanceof HttpURLConnection
                                        && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    // Example: with 5000 bytes already saved, a 200 reply sets
                                    // downloaded to 0, so the file is not seeked and writes start
                                    // at offset 0.
                                    downloaded = 0L;
                                }
                                readErrors = 0;
                                openFailed = false;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!openFailed) {
                            try {
                                // The temporary file is the download path with .tmp appended; the
                                // final file is only replaced in the finish state.
                                String tempPath = owner.activity.getDownloadPath();
                                if (tempPath != null && tempPath != "") {
                                    tempPath = tempPath + ".tmp";
                                }
                                File tempFile = new File(tempPath);
                                // Mode rws writes each change and its metadata to storage
                                // synchronously and does not truncate, so seeking to downloaded
                                // continues after the saved bytes.
                                file = new RandomAccessFile(tempFile, "rws");
                                if (downloaded != 0L) {
                                    file.seek(downloaded);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                openFailed = true;
                            }
                        }
                        if (!openFailed) {
                            state = 1;
                        } else {
                            // If the connection or file cannot be opened the loop ends without the
                            // finish state, so failed stays 1 and no rename happens.
                            done = true;
                        }
                    } else {
                        state = 2;
                    }
                    break;
                }
                case 1: {
                    // A stop request from the owner goes to the finish state, which renames the
                    // file only if it already has the full size.
                    if (owner.stopDownloadRequested) {
                        state = 2;
                        break;
                    }
                    // The chunk is the bytes still missing, capped at bufferSize; e.g. 10000 total
                    // and 9000 downloaded asks for 1000 when the buffer is larger.
                    long chunk = totalSize - downloaded;
                    int received = 0;
                    try {
                        if (chunk > GameRenderer.bufferSize) {
                            chunk = GameRenderer.bufferSize;
                        }
                        long lastRead = System.currentTimeMillis();
                        // give up on the chunk after 5 seconds without data
                        while (received < chunk) {
                            // The 5-second check runs only between reads, so a single blocked read
                            // can last up to the 10-second read timeout.
                            if (System.currentTimeMillis() - lastRead >= 5000L) {
                                break;
                            }
                            // A read of 0 adds nothing; the loop keeps polling until the chunk
                            // fills or the 5-second window expires. The end of the stream counts as a
                            // read error.
                            int read = stream.read(owner.receiveBuffer, received, (int) (chunk - received));
                            if (read < 0) {
                                throw new IOException("connection closed before the end of the file");
                            }
                            if (read > 0) {
                                lastRead = System.currentTimeMillis();
                            }
                            if (read > 0) {
                                received += read;
                            }
                            if (received > 0) {
                                // Any received byte resets both error counters, so only failures
                                // with no progress in between add up to a reconnect or give-up.
                                readErrors = 0;
                                reconnectCount = 0;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // readErrors grows once per failed chunk, not per failed read, and a chunk
                        // that times out with no data does not count.
                        readErrors++;
                        // The bytes read before the failure are kept, as the stream has moved past
                        // them.
                    }
                    boolean writeFailed = false;
                    if (received > 0) {
                        // downloaded advances before the write, and the new total goes to native
                        // code only after the data is synced to storage.
                        downloaded = received + downloaded;
                        try {
                            file.write(owner.receiveBuffer, 0, received);
                            file.getFD().sync();
                            NativeCalls.native1977(downloaded);
                        } catch (Exception e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                    }
                    // Completion is checked first, then three read errors in a row trigger a
                    // reconnect, then a write failure ends the download; otherwise the state stays
                    // 1 and the next pass reads another chunk.
                    if (downloaded == totalSize) {
                        state = 2;
                    } else if (readErrors > 2) {
                        reconnectCount++;
                        // Example: the fourth time read errors pile up with no byte received since
                        // the first, reconnectCount reaches 4 and the worker finishes instead, so
                        // at most three reconnects run back to back.
                        if (reconnectCount < 4) {
                            state = 3;
                        } else {
                            state = 2;
                        }
                    } else if (writeFailed) {
                        state = 2;
                    }
                    break;
                }
                case 2: {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Nulled so the cleanup after the loop does not close the file a second
                        // time.
                        file = null;
                    }
                    String tempPath = owner.activity.getDownloadPath();
                    if (tempPath != null && tempPath != "") {
                        tempPath = tempPath + ".tmp";
                    }
                    // move the temporary file into place once it is complete
                    if (new File(tempPath).length() == totalSize) {
                        String path = owner.activity.getDownloadPath();
                        File target = new File(path);
                        // Any existing target is deleted first, and failed becomes 0 only if the
                        // rename itself succeeds.
                        if (target.exists()) {
                            target.delete();
                        }
                        if (path != null && path != "") {
                            path = path + ".tmp";
                        }
                        if (new File(path).renameTo(target)) {
                            failed = 0;
                        }
                    }
                    done = true;
                    break;
                }
                case 3: {
                    // The old stream and file are closed before a new Range request is built from
                    // the activity's byte count and size.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        file.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    file = null;
                    stream = null;
                    url = null;
                    // Set back to true so the new connection counts as open only once its stream
                    // and file are obtained.
                    openFailed = true;
                    String address = owner.activity.getMainExpansionName();
                    downloaded = owner.activity.getDownloadedBytes();
                    totalSize = owner.activity.getMainExpansionSize();
                    try {
                        url = new URL(address);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    if (url != null) {
                        try {
                            connection = url.openConnection();
                            connection.setReadTimeout(10000);
                            connection.setDoInput(true);
                            connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                            connection.connect();
                        } catch (IOException e) {
                            e.printStackTrace();
                            connection = null;
                        }
                    }
                    if (connection != null) {
                        try {
                            stream = connection.getInputStream();
                            owner.downloadStream = stream;
                            if (connection instanceof HttpURLConnection
                                    && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                                // As in the connect state, a 200 reply means the whole file is
                                // coming again, so the write position restarts at 0.
                                downloaded = 0L;
                            }
                            openFailed = false;
                            readErrors = 0;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!openFailed) {
                        try {
                            String tempPath = owner.activity.getDownloadPath();
                            if (tempPath != null && tempPath != "") {
                                tempPath = tempPath + ".tmp";
                            }
                            File tempFile = new File(tempPath);
                            file = new RandomAccessFile(tempFile, "rws");
                            if (downloaded != 0L) {
                                file.seek(downloaded);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            openFailed = true;
                        }
                    } else {
                        file = null;
                    }
                    if (!openFailed) {
                        state = 1;
                    } else {
                        // A failed reconnect goes to the finish state, unlike a failed first
                        // connect, which ends the loop directly.
                        state = 2;
                    }
                    break;
                }
                default:
                    break;
            }
            lastTime = now;
        }
        // Closes whatever stream and file are still open, whichever way the loop ended.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file != null) {
            try {
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        owner.receiveBuffer = null;
        owner.addressBuffer = null;
        // Reports the outcome to the owner as command 10 with failed as its first argument: 0 for
        // success, 1 otherwise.
        owner.dispatchCommand(10, failed, 0, 0);
        // Cleared last, after the buffers are released and the result is sent, so the flag covers
        // the whole run.
        owner.downloadRunning = false;
    }
}
