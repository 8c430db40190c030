/*
 * Keeps a static registry of threads and the time each was registered, so cleanup() can interrupt
 * and drop threads registered more than THREAD_TIMEOUT ago and clear() can interrupt and drop all
 * of them; both collections are plain unsynchronized static state.
 */
package cn.mellerex.btsp.enhanced.android.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThreadManager {
    private static ArrayList<Thread> threads = new ArrayList<Thread>();
    /**
     * Registration time in milliseconds keyed by thread id, kept in step with threads by register
     * and unregister.
     */
    private static HashMap<Long, Long> threadsTimestamp = new HashMap<Long, Long>();
    private static String TAG = ThreadManager.class.getSimpleName();
    private static final long THREAD_TIMEOUT = 30 * 1000;  //30秒

    public static void register(Thread t) {
        threads.add(t);
        threadsTimestamp.put(t.getId(), System.currentTimeMillis());
    }

    public static void unregister(Thread t) {
        threads.remove(t);
        threadsTimestamp.remove(t.getId());
    }

    public static void cleanup() {
        Iterator<Thread> iterator = threads.iterator();
        while (iterator.hasNext()) {
            Thread t = iterator.next();
            long timestamp = threadsTimestamp.get(t.getId());
            // Age counts from register(), not from thread start: registered at 0 ms, a cleanup at
            // 30001 ms interrupts it, one at 30000 ms does not.
            if (System.currentTimeMillis() - timestamp > THREAD_TIMEOUT) {
                threadsTimestamp.remove(t.getId());
                // Interrupt only signals the thread; it leaves tracking whether or not it stops.
                t.interrupt();
                iterator.remove();
            }
        }
    }

    public static void clear() {
        for (Thread t : threads) {
            if (t != null) {
                t.interrupt();
            }
        }
        threadsTimestamp.clear();
        threads.clear();
    }
}
