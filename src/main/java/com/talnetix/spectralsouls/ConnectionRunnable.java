package com.talnetix.spectralsouls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Connects to the address native code supplies on port 8080 and moves bytes between the socket and
 * native buffers. It ends by reporting the result with command 10.
 */
final class ConnectionRunnable implements Runnable {

    final GameRenderer renderer;

    ConnectionRunnable(GameRenderer gameRenderer) {
        this.renderer = gameRenderer;
    }

    public void run() {
        
        renderer.connectionRunning = true;
        
        // Native commands 6, 11 and 15 use these buffers. The limits below assume these sizes:
        // 262144 received bytes and 65536 bytes to send.
        renderer.receiveBuffer = new byte[262144];
        renderer.sendBuffer = new byte[65536];
        renderer.addressBuffer = new byte[512];
        
        boolean done = false;
        boolean success = true;
        
        int held = 0;

        // Network related
        int step = 0;
        OutputStream output = null;
        InputStream input = null;
        Socket socket = null;
        
        while(!done) {
            
            // A 1 ms pause per step keeps the loop from spinning at full speed.
            try { Thread.sleep(1); } catch(Exception ex) {}

            switch(step) {
                
                case 0:
                    
                    renderer.dispatchCommand(11, 0, 0, 0);
                    
                    int length;
                    
                    // The host name is the bytes of addressBuffer before its first zero.
                    for(length = 0; renderer.addressBuffer[length] != 0; length++);
                    
                    byte host[] = new byte[length];
                    
                    for(int i = 0; i < length; i++) {
                        host[i] = renderer.addressBuffer[i];
                    }
                    
                    String address = new String(host);
                    
                    InetSocketAddress socketAddress;
                    
                    try {
                        
                        socketAddress = new InetSocketAddress(address, 8080);
                        
                        socket = new Socket();
                        
                        // Ten second connect timeout.
                        socket.connect(socketAddress, 10000);
                        // Reads wait at most 1 ms, so the read that tells a quiet server from a
                        // closed one does not hold up the loop.
                        socket.setSoTimeout(1);
                        
                        output = socket.getOutputStream();
                        input = socket.getInputStream();
                        
                    } catch(UnknownHostException e) {
                        e.printStackTrace();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                    
                    // A lookup or connect failure ends the loop before command 4, so step 2 and
                    // its native free are skipped, and reports a failure.
                    if(socket == null || output == null || input == null) {
                        // This is the final state
                        success = false;
                        done = true;
                        break;
                    }
                    
                    // Initializes network code
                    renderer.dispatchCommand(4, 0, 0, 0);
                    
                    // Go to next step
                    held = 0;
                    step = 1;
                    
                    break;
                    
                case 1:
                    
                    // Keep going while not asked to stop and the socket is connected
                    if(!renderer.stopConnectionRequested && !socket.isClosed() && socket.isConnected()) { 
                    
                        int read = 0;
                        
                        try {
                            // Polling available() avoids a blocking read, so stop requests are
                            // noticed every pass.
                            read = input.available();
                        } catch(IOException ioex) {
                            ioex.printStackTrace();
                            
                            step = 2;
                            break;
                        }
                        
                        if(read == 0 && held == 0) {
                            if(socket.isClosed() == true || !socket.isConnected()) {
                                step = 2;
                                break;
                            }
                            // A one-byte read below then times out while the server is quiet and
                            // meets the end of the stream once it has closed.
                            read = 1;
                        }
                        
                        // Reads only what fits after the bytes already held. With 262000 held,
                        // at most 144 more are read.
                        if(held < 262144 && read > 0) {
                            
                            if(read > 262144 - held) {
                                read = (262144 - held);
                            }
                            
                            try {
                                
                                read = input.read(
                                        renderer.receiveBuffer, 
                                        held, 
                                        read
                                        );
                                
                                // The server closed the connection.
                                if(read < 0) {
                                    step = 2;
                                    break;
                                }
                                
                                held += read;

                            } catch(SocketTimeoutException ex) {
                                // Nothing arrived in this pass.
                            } catch(IOException ioex) {
                                ioex.printStackTrace();
                                
                                step = 2;
                                break;
                            }

                        }
                        
                        // Native returns how many of the buffered bytes it consumed; held keeps
                        // the count still held.
                        int result = renderer.dispatchCommand(6, held, 65536, 0);

                        held -= result;
                        
                        // Command 7 returns how many bytes of sendBuffer to send.
                        result = renderer.dispatchCommand(7, 0, 0, 0);
                        
                        if(result > 0) {
                            try {
                                output.write(renderer.sendBuffer, 0, result);
                            } catch(IOException ioex) {
                                ioex.printStackTrace();
                                
                                step = 2;
                                break;
                            }
                        }
                        
                        result = renderer.dispatchCommand(8, 0, 0, 0);
                        
                        // A result of 1 from command 8 ends the connection as failed. Command 9 ends
                        // it too but leaves success unchanged.
                        if(result == 1) {
                            success = false;
                            step = 2;
                            break;
                        }
                        
                        result = renderer.dispatchCommand(9, 0, 0, 0);
                        
                        if(result == 1) {
                            step = 2;
                            break;
                        }   
                    
                    } else {
                        // A stop request or a closed socket leads to cleanup.
                        step = 2;
                    }
                    
                    break;
                    
                case 2:
                    
                    // Free network code
                    renderer.dispatchCommand(5, 0, 0, 0);
                    // Reached only after step 0 initialized networking, so init and free stay
                    // paired.
                    done = true;
                    
                    break;
            }
        }
        
        if(output != null) {
            try {
                output.close();
            } catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        
        if(input != null) {
            try {
                input.close();
            } catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        
        if(socket != null) {
            try {
                socket.close();
            } catch(IOException ioex) {
                ioex.printStackTrace();
            }
        }
        
        // connectionRunning is cleared last, after command 10, so stopConnection's wait also covers
        // the final report.
        renderer.sendBuffer = null;
        renderer.receiveBuffer = null;
        renderer.addressBuffer = null;
        
        renderer.dispatchCommand(10, success ? 1 : 0, 0, 0);
        renderer.connectionRunning = false;
               
    }

}
