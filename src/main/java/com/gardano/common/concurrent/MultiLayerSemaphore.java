package com.gardano.common.concurrent;

import java.util.HashMap;
import java.util.Map;

/**
 * A semaphore with a global pool shared by several layers, each with permits of its own.
 * A permit is taken from a layer and from the global pool at once, so no more than the
 * global permits are held over all layers. The permits of a layer can be changed while
 * threads hold and wait for them.
 */
public class MultiLayerSemaphore {
	
	private static class Layer {
		private int permits;
		private int taken;
	}
	
	private int permits;
	private int taken;
	private Map<Integer, Layer> layers;
	
	public MultiLayerSemaphore(int permits) {
		this.permits = permits;
		this.layers = new HashMap<Integer, Layer>();
	}
	
	public synchronized void addLayer(int key, int permits) {
		Layer layer = new Layer();
		layer.permits = permits;
		layers.put(key, layer);
	}
	
	/**
	 * Blocks until a permit of the layer and one of the global pool are free, and takes both.
	 * @param key - The layer.
	 * @throws InterruptedException
	 */
	public synchronized void takeFromLayer(int key) throws InterruptedException {
		Layer layer = layers.get(key);
		while (layer.taken >= layer.permits || taken >= permits) {
			wait();
		}
		layer.taken++;
		taken++;
	}
	
	/**
	 * Gives back the permits taken by takeFromLayer.
	 * @param key - The layer.
	 */
	public synchronized void releaseFromLayer(int key) {
		layers.get(key).taken--;
		taken--;
		notifyAll();
	}
	
	/**
	 * Changes the permits of a layer. New permits are free at once. On a shrink, no new permit
	 * is given until the holders above the new size have released theirs, and this blocks until
	 * they have, so no more than the new size hold the layer when it returns.
	 * @param key - The layer.
	 * @param permits - The new size of the layer.
	 * @throws InterruptedException
	 */
	public synchronized void updateLayerPermits(int key, int permits) throws InterruptedException {
		Layer layer = layers.get(key);
		layer.permits = permits;
		notifyAll();
		while (layer.taken > permits) {
			wait();
		}
	}
	
	/**
	 * Returns the size of a layer, as set by addLayer or the last updateLayerPermits.
	 */
	public synchronized int getInitialLayerPermits(int key) {
		return layers.get(key).permits;
	}

}
