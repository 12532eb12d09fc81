/*
 * Stress-tests MultiLayerSemaphore by starting 1000 threads that each take a permit from one of
 * five layers picked at random, count themselves in that layer's counter, hold it about 10 ms,
 * then release it. While the workers run, main shrinks every layer from 10 permits to 1. After a
 * short pause it turns on checking, which compares each layer's live count with
 * getInitialLayerPermits and records the highest count seen. Main then joins all workers, throws
 * if any check failed, and prints the elapsed time and per-layer maxima.
 */
package com.gardano.common.test;

import com.gardano.common.concurrent.MultiLayerSemaphore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Test {

    /**
     * Stays false until the layers are shrunk and main has slept, so workers admitted under the
     * 10-permit limit are not checked; volatile makes main's write visible to the workers.
     */
    private static volatile boolean shouldCheck = false;

    /**
     * Set by a worker whose check failed, so main does not report success.
     */
    private static volatile boolean failed = false;

    public static void main(final String... args) throws IOException, InterruptedException {

        final MultiLayerSemaphore semaphore = new MultiLayerSemaphore(50);

        // Filled before any worker starts and only read by workers; the AtomicInteger values hold
        // the concurrent per-layer counts.
        final Map<Integer, AtomicInteger> map = new HashMap<Integer, AtomicInteger>();

        final Map<Integer, Integer> maxValueMap = new ConcurrentHashMap<Integer, Integer>();

        final List<Thread> threads = new ArrayList<Thread>();

        map.put(0, new AtomicInteger(0));
        map.put(1, new AtomicInteger(0));
        map.put(2, new AtomicInteger(0));
        map.put(3, new AtomicInteger(0));
        map.put(4, new AtomicInteger(0));

        semaphore.addLayer(0, 10);
        semaphore.addLayer(1, 10);
        semaphore.addLayer(2, 10);
        semaphore.addLayer(3, 10);
        semaphore.addLayer(4, 10);

        long started = System.currentTimeMillis();

        for (int i = 0; i < 1000; i++) {
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Math.random is in [0,1), so 0.99 * 5 = 4.95 gives 4; idx always falls in
                    // 0..4, matching the five layers.
                    int idx = ((int) (Math.random() * 5)) % 5;

                    try {
                        semaphore.takeFromLayer(idx);
                        final AtomicInteger n = map.get(idx);
                        n.incrementAndGet();
                        Thread.sleep(10);
                        checkResult(idx, n);
                        n.decrementAndGet();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        semaphore.releaseFromLayer(idx);
                    }
                }

                private void checkResult(int idx, AtomicInteger n) {
                    if (!shouldCheck) {
                        return;
                    }

                    int max = semaphore.getInitialLayerPermits(idx);
                    int nVal = n.get();

                    if (max < nVal) {
                        failed = true;
                        // The exception only ends this worker, which is why the shared flag is set
                        // first for main to see.
                        throw new RuntimeException("FAILED!!!");
                    }

                    // one worker at a time reads and raises the highest count
                    synchronized (maxValueMap) {
                        int previous = 0;

                        if (maxValueMap.containsKey(idx)) {
                            previous = maxValueMap.get(idx);
                        }

                        if (nVal > previous) {
                            maxValueMap.put(idx, nVal);
                        }
                    }
                }
            });

            t.start();
            threads.add(t);
        }

        // shrink every layer while the worker threads are already running
        semaphore.updateLayerPermits(0, 1);
        semaphore.updateLayerPermits(1, 1);
        semaphore.updateLayerPermits(2, 1);
        semaphore.updateLayerPermits(3, 1);
        semaphore.updateLayerPermits(4, 1);

        Thread.sleep(5);

        shouldCheck = true;

        for (Thread t : threads) {
            t.join();
        }

        if (failed) {
            throw new RuntimeException("FAILED!!!");
        }

        System.out.println("FINISHED WITHOUT ERROR! " + (System.currentTimeMillis() - started) + " ms.");

        // A layer has an entry only if some worker passed its check there.
        for (Map.Entry<Integer, Integer> e: maxValueMap.entrySet()) {
            System.out.println(e.getKey() + " = " + e.getValue());
        }
    }

}
