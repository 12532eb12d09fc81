/*
 * Checks MultiLayerSemaphore under load and while a layer is resized. In the first test many
 * threads take and release permits while outside counters record the peak number of holders per
 * layer and overall. The second test shrinks and then grows a layer while its permits are held,
 * and uses bounded joins to tell a blocked thread from one that has returned.
 */
package com.gardano.common.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class MultiLayerSemaphoreTest {

	private interface Call {
		void run() throws InterruptedException;
	}

	/**
	 * Runs the call on a daemon thread so that a thread still blocked in the semaphore cannot keep
	 * the JVM alive after a failed test; an interrupt just ends the thread quietly.
	 */
	private static Thread start(Call call) {
		Thread t = new Thread(() -> {
			try {
				call.run();
			} catch (InterruptedException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test(timeout = 60000)
	public void holdersStayWithinLayerAndGlobalSizes() throws Exception {
		MultiLayerSemaphore semaphore = new MultiLayerSemaphore(5);
		semaphore.addLayer(0, 4);
		semaphore.addLayer(1, 4);
		// Each thread raises its layer's count and the overall count only after taking the permit,
		// and lowers them before releasing it, so the peaks are holders at the same time.
		AtomicInteger[] layer = { new AtomicInteger(), new AtomicInteger() };
		AtomicInteger all = new AtomicInteger();
		AtomicInteger layerMax = new AtomicInteger();
		AtomicInteger allMax = new AtomicInteger();
		List<Thread> threads = new ArrayList<Thread>();
		// 100 threads per layer (i % 2), with 4 permits per layer and 5 global ones: with both
		// layers busy, 4 + 4 are wanted but only 5 are allowed.
		for (int i = 0; i < 200; i++) {
			int key = i % 2;
			threads.add(start(() -> {
				semaphore.takeFromLayer(key);
				layerMax.accumulateAndGet(layer[key].incrementAndGet(), Math::max);
				allMax.accumulateAndGet(all.incrementAndGet(), Math::max);
				Thread.sleep(5);
				layer[key].decrementAndGet();
				all.decrementAndGet();
				semaphore.releaseFromLayer(key);
			}));
		}
		for (Thread t : threads) {
			t.join();
		}
		assertTrue(layerMax.get() <= 4);
		assertTrue(allMax.get() <= 5);
	}

	@Test
	public void resizeWhileHeld() throws Exception {
		MultiLayerSemaphore semaphore = new MultiLayerSemaphore(10);
		semaphore.addLayer(0, 3);
		for (int i = 0; i < 3; i++) {
			semaphore.takeFromLayer(0);
		}
		// the shrink returns only when no more than the new size hold the layer
		Thread shrink = start(() -> semaphore.updateLayerPermits(0, 1));
		// With 3 held and a new size of 1, the shrink must stay blocked until 2 are released.
		shrink.join(200);
		assertTrue(shrink.isAlive());
		semaphore.releaseFromLayer(0);
		shrink.join(200);
		assertTrue(shrink.isAlive());
		semaphore.releaseFromLayer(0);
		shrink.join(5000);
		assertFalse(shrink.isAlive());

		// The layer now has 1 permit and 1 holder, so this take blocks.
		Thread waiting = start(() -> semaphore.takeFromLayer(0));
		waiting.join(200);
		assertTrue(waiting.isAlive());
		// a grow frees the new permits at once
		semaphore.updateLayerPermits(0, 3);
		Thread another = start(() -> semaphore.takeFromLayer(0));
		waiting.join(5000);
		another.join(5000);
		assertFalse(waiting.isAlive() || another.isAlive());
	}

}
