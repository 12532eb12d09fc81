package com.gardano.common.networking;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * <p>
 * Implements a Stream as a simple Queue, on which the user puts bytes to send
 * and get bytes received. The Stream object will keep trying to reconnect if its parent thread has not been interrupted.
 * </p>
 * 
 * 
 */
public class PersistentStream extends Thread {
	
	private static final Logger logger = LogManager.getRootLogger();
	
	private String name;
	private String ip;
	private int port;
	private Socket socket;
	private StreamObject authMessage;
	private byte[] endOfMessage;
	private LinkedBlockingDeque<StreamObject> sendQueue;
	private LinkedBlockingDeque<StreamObject> receiveQueue;
	private Thread receiverThread;
	private Thread senderThread;
	private AtomicBoolean connectActive;
	private ReentrantReadWriteLock lock;
	private Lock writeLock;
	private Lock readLock;
	private AtomicBoolean sendAuthMessage;
	private boolean addEndOfMessage;
	private AtomicBoolean outgoingEnabled;
	private AtomicBoolean incomingEnabled;
	private StreamEventListener onDisconnectListener;
	private StreamEventListener onConnectListener;
	
	public PersistentStream(String name, String ip, int port, byte[] endOfMessage) {
		
		if (endOfMessage == null || endOfMessage.length < 1 || name == null || ip == null || ip.isEmpty() || port == 0)
			throw new RuntimeException("Invalid settings.");
		
		this.name = name;
		this.ip = ip;
		this.port = port;
		lock = new ReentrantReadWriteLock(true);
		this.endOfMessage = endOfMessage;
		sendQueue = new LinkedBlockingDeque<StreamObject>();
		receiveQueue = new LinkedBlockingDeque<StreamObject>();
		writeLock = lock.writeLock();
		readLock = lock.readLock();
		sendAuthMessage = new AtomicBoolean(false);
		connectActive = new AtomicBoolean(false);
		outgoingEnabled = new AtomicBoolean(true);
		incomingEnabled = new AtomicBoolean(true);
		
	}
	
	/**
	 * Add a message to the stream
	 * @param bytes - Bytes to add to the stream.
	 * @return - Success
	 */
	public boolean add(byte[] bytes) {
		return sendQueue.add(new StreamObject(bytes));
	}
	
	/*
	 * Checks if the connection is active, reconnecting if necessary.
	 */
	private void checkConnection() {
		
		while (!interrupted()) {
			
			if (!connectActive.get() || socket.isClosed()) {
				
				// inform the disconnect handler
				if (onDisconnectListener != null)
					onDisconnectListener.onEvent();
				
				// disconnected, reconnect
				try {
					// close socket
					if (socket != null)
						socket.close();
				} catch (IOException e) {
					// thrown if there's already a disconnected socket
				} finally {
					tryConnect();
				}
				
			} else {
				try {
					sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		
	}
	
	/**
	 * The actual connection attempt.
	 * @return true if connection attempt successful.
	 */
	private boolean connect() {
		
		try {
			logger.info("Trying to connect stream " + name + " on " + ip + " (" + port + ")");
			socket = new Socket(ip, port);
		} catch (IOException e) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Polls the received queue without blocking.
	 * @return - Received bytes from the queue, or null if no object available.
	 */
	public byte[] poll() {
		
		StreamObject obj = receiveQueue.poll();
		return obj == null ? null : obj.getBytes();
		
	}
	
	/**
	 * Polls the received queue, blocking while waiting for an object to become available.
	 * @param timeout - How long to wait until time out.
	 * @param unit - timeUnit to use as timer.
	 * @return - Received bytes from the queue, or null if no object available.
	 * @throws InterruptedException
	 */
	public byte[] poll(long timeout, TimeUnit unit) throws InterruptedException {
		
		StreamObject obj = receiveQueue.poll(timeout, unit);
		return obj == null ? null : obj.getBytes();
		
	}
	
	/**
	 * Requests that the connection to be rebooted. Multiple invocations are ignored.
	 */
	private synchronized void requestReconnect() {
		if (connectActive.get()) {
			logger.info("Requesting Reconnect.");
			connectActive.set(false);
		}
	}
	
	@Override
	public void run() {
		
		setName(name);
		
		logger.info("Starting stream " + name + " on " + ip + " (" + port + ")");
		
		// Try to connect
		tryConnect();
		
		// start the receiver thread
		startReceiver();
		
		// start the sender thread
		startSender();
		
		// start the connection checker at the main thread
		checkConnection();
		
		// the stream was interrupted: stop the receiver and sender, and close the connection
		receiverThread.interrupt();
		senderThread.interrupt();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
		
	}
	
	/**
	 * Defines if the endOfMessage should be added to the message
	 * @param shouldAdd
	 */
	public void setAddEndOfMessage(boolean shouldAdd) {
		addEndOfMessage = shouldAdd;
	}
	
	/**
	 * An authentication message that will always be sent first
	 * after connection, and each time a reconnect happens.
	 * Messages that could not be sent after a disconnect detection
	 * will be saved and re-sent upon reconnecting to ensure receipt.
	 * @param message - Specific message to be used as auth.
	 */
	public void setAuthMessage(byte[] message) {
		authMessage = new StreamObject(message);
	}
	
	/*
	 * Creates the receiver thread and starts it.
	 */
	private void startReceiver() {
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				int eomSize = endOfMessage.length;
				int b = 0;
				int bytesRead = 0;
				byte[] buffer = new byte[8192];
				boolean eom = false;
				
				while (!interrupted()) {
					if (connectActive.get() && incomingEnabled.get()) {
						try {
							readLock.lock();
							// checks if msg is complete
							while ((b = socket.getInputStream().read()) != -1) {
								bytesRead++;
								
								// check for buffer resize
								if (bytesRead >= buffer.length) {
									// grow byte array
									byte[] tmp = new byte[buffer.length + 8192];
									System.arraycopy(buffer, 0, tmp, 0, buffer.length);
									buffer = tmp;
								}
								
								// add byte to the buffer
								buffer[bytesRead - 1] = (byte) b;
								
								// check if we have enough bytes to contain the eom
								if (bytesRead >= eomSize) {
									
									// default to true, perform the check anyway
									eom = true;
									
									// compare the end of the message to the eom
									for (int i = 0; i < eomSize && eom; i++) {
										eom = buffer[((bytesRead - 1) - i)] == endOfMessage[(eomSize - 1) - i];
									}
									
									if (eom) {
										// found the full message. Add to the receive list.
										StreamObject obj = new StreamObject(Arrays.copyOf(buffer, bytesRead - (addEndOfMessage ? 0 : eomSize)));
										logger.trace("Stream " + name + " received message: " + new String(obj.getBytes()));
										receiveQueue.add(obj);
										if (buffer.length > 8192) {
											buffer = new byte[8192];
										} else {
											Arrays.fill(buffer, (byte) 0);
										}
										bytesRead = 0;
										eom = false;
									}
								}
							}
							if (b == -1) {
								// if connection cut by other side, force reboot
								requestReconnect();
							}
						} catch (IOException e) {
							logger.fatal("Failed to receive message on " + name);
						} finally {
							// force reboot, dropping the part of a message read on this connection
							requestReconnect();
							bytesRead = 0;
							readLock.unlock();
						}
					} else {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				
			}
		};
		
		receiverThread = new Thread(runnable);
		receiverThread.setName(name + " - Receiver");
		receiverThread.start();
		
	}
	
	/*
	 * Creates the sender thread and starts it.
	 */
	private void startSender() {
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				// variable used by catch blocks
				StreamObject obj = null;
				
				while (!interrupted()) {
					if (connectActive.get() && outgoingEnabled.get()) {
						try {
							
							readLock.lock();
							
							// send the auth message first
							if (sendAuthMessage.get()) {
								logger.trace("Sending auth message: " + sendAuthMessage);
								obj = authMessage;
							} else {
								try {
									// waits up to 100ms for an object to become available
									obj = sendQueue.poll(100, TimeUnit.MILLISECONDS);
								} catch (InterruptedException e) {
									return;
								}
							}
							
							// received a message, send it!
							if (obj != null) {
								logger.trace("Stream " + name + " sending message " + (obj == authMessage ? "[auth message]" : new String(obj.getBytes())));
								socket.getOutputStream().write(obj.getBytes());
								socket.getOutputStream().flush();
							}
							
							// reset the auth message flag, if we already sent
							if (sendAuthMessage.get()) {
								sendAuthMessage.set(false);
							}
							
						} catch (IOException e) {
							logger.fatal("Failed on stream " + name + ". Message wasn't sent: " + (obj == authMessage ? "[auth message]" : new String(obj.getBytes())));
							
							// save the message for later sending. discard if its an auth message
							if (!sendAuthMessage.get()) {
								// flag the message as an auth, to ensure it doesn't change connections
								sendAuthMessage.set(true);
								// add the old auth message to first in the queue
								if (obj != null) {
									sendQueue.addFirst(obj);
								}
							}
							
							// force disconnection
							requestReconnect();
						} finally {
							readLock.unlock();
						}
					} else {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				
			}
					
		};
		
		senderThread = new Thread(runnable);
		senderThread.setName(name + " - Sender");
		senderThread.start();
		
	}
	
	/**
	 * Takes a received object from the Stream. Method blocks until an object
	 * is available if queue is empty.
	 * @return the received bytes.
	 * @throws InterruptedException
	 */
	public byte[] take() throws InterruptedException {
		
		return receiveQueue.take().getBytes();
		
	}

	/*
	 * Tries to connect to the host. Will block until connection
	 * is successful or until the thread has been interrupted.
	 */
	private void tryConnect() {
		
		boolean connected = false;
		try {
			writeLock.lock();
			while (!isInterrupted()) {
				if (connected = connect())
					return;
				logger.fatal("Stream " + name + " failed to connect to " + ip + " (" + port + "). Retrying...");
				try {
					sleep(100);
				} catch (InterruptedException e) {
					// keep the interrupt for the connection checker
					interrupt();
					return;
				}
			}
		} finally {
			
			if (connected) {
				logger.info("Stream " + name + " connected to " + ip + " (" + port + ").");
				
				if (onConnectListener != null)
					onConnectListener.onEvent();
				
				// resend the authMessage
				sendAuthMessage.set(true);
				
				connectActive.set(true);
			}
			writeLock.unlock();
		}
		
	}

	/**
	 * Adds a listener that will be run as a callback after detecting a disconnection event, and before trying to reconnect.
	 * @param listener
	 */
	public void setOnDisconnectListener(StreamEventListener listener) {
		this.onDisconnectListener = listener;
	}

	/**
	 * Adds a listener that will be run as a callback after connection is established.
	 * This will include the first connection and reconnections.
	 * @param listener
	 */
	public void setOnConnectListener(StreamEventListener listener) {
		this.onConnectListener = listener;
	}
	
	/**
	 * Define if stream will have the ability to send messages.
	 * This involves both the queue and auth messages. Setting this to false
	 * may cause anything added to become stuck. Do not use to turn off
	 * the client.
	 * 
	 * Use this to stop the client from sending messages during reconnect/login operations.
	 * @param enabled
	 * 
	 * @see isOutgoingEnabled
	 */
	public void setOugoingEnabled(boolean enabled) {
		this.outgoingEnabled.set(enabled);
	}

	/**
	 * Define if stream will have the ability to receive messages.
	 * Setting this to false and/or NOT CLEARING the outgoingQueue
	 * may cause outstanding messages to become stuck. Do not use to turn off
	 * the client.
	 * 
	 * Use this to stop the client from receiving messages during reconnect/login operations.
	 * @param enabled
	 * 
	 * @see isIncomingEnabled
	 */
	public void setIncomingEnabled(boolean enabled) {
		this.incomingEnabled.set(enabled);
	}
	
	/**
	 * Returns true if outgoing queue is enabled, false otherwise.
	 * 
	 * @see setOugoingEnabled
	 */
	public boolean isOutgoingEnabled() {
		return outgoingEnabled.get();
	}

	/**
	 * Returns true if incoming queue is enabled, false otherwise.
	 * 
	 * @see setIncomingEnabled
	 */
	public boolean isIncomingEnabled() {
		return incomingEnabled.get();
	}

	/**
	 * Removes any outstanding messages from the outgoing queue.
	 */
	public void clearOutgoingQueue() {
		sendQueue.clear();
	}
	
}
