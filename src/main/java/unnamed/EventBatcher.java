/*
 * Collects events in a shared vector and decides when the BatchWorker thread should hand them to
 * the sink as one batch. Type 1 events debounce: each pushes the quiet deadline forward, while the
 * first of a burst also sets a hard limit maxDelay away and schedules a PollTask on the timer.
 * Type 2 events request a flush at once and cancel any scheduled task. rescheduleFlush recomputes
 * the remaining wait from both limits and either flushes or schedules a new PollTask. BatchWorker
 * reads lock, pending, flushRequested and sink directly, and the constructor starts it.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * 事件批处理类.
 * <p>事件在队列中积压，延迟到期后成批交给处理器.</p>
 */
public final class EventBatcher {

    /** 基本延迟. */
    private long quietPeriod = 10;

    /** 最大延迟. */
    private long maxDelay = 100;

    /** 等待延时到期的时间点 (毫秒). */
    private long deadline = 0;

    /** 等待最大延时到期的时间点 (毫秒). */
    private long firstEventTime = 0;

    /** 批处理定时任务. */
    private PollTask pendingFlush;

    /** 定时器. */
    private Timer timer;

    /** 同步对象. */
    protected Object lock = new Object();

    /** 事件队列. */
    protected Vector pending = new Vector();

    /** 批处理标志. */
    protected boolean flushRequested = false;

    /** 事件队列是否关闭. */
    protected boolean closed = false;

    /** 处理器. */
    BatchSink sink;

    /**
     * 构造方法.
     *  
     * @param timer 定时器对象
     * @param sink 批处理对象
     */
    public EventBatcher(Timer timer, BatchSink sink) {
        this(timer, sink, 10, 100);
    }

    /*
     * 构造方法.
     */
    private EventBatcher(Timer timer, BatchSink sink, long quiet, long max) {
        this.timer = timer;
        this.sink = sink;
        this.quietPeriod = quiet;
        this.maxDelay = max;
        // The worker is started last, so timer, sink and both delays are already assigned when it
        // runs.
        new Thread(new BatchWorker(this)).start();
    }

    /**
     * 请求批处理.
     */
    private void requestFlush() {
        synchronized (lock) {
            // Cancelling the scheduled poll keeps it from firing after this flush, and the next
            // type 1 event starts a fresh burst with a new hard limit.
            if (pendingFlush != null) {
                pendingFlush.cancel();
                pendingFlush = null;
            }

            flushRequested = true;
            // Wakes the BatchWorker waiting on the lock.
            lock.notifyAll();
        }
    }

    /**
     * 新增一个事件到队列.
     * 
     * @param event 事件对象
     * @param type 处理方式
     */
    public final void enqueue(Object event, int type) {
        synchronized (lock) {
            pending.addElement(event);

            long now = System.currentTimeMillis();

            switch (type) {
            case 1: // 延迟
                // Each type 1 event moves the quiet deadline forward, e.g. events at 0 and 8 ms
                // with quietPeriod 10 give deadline 18.
                deadline = now + quietPeriod;

                if (pendingFlush == null) {
                    // Only the first event of a burst sets the hard limit, so with maxDelay 100 a
                    // burst starting at 0 is due by 100 ms even if events keep arriving.
                    firstEventTime = now + maxDelay;
                    pendingFlush = new PollTask(this);
                    timer.schedule(pendingFlush, quietPeriod);
                }

                break;

            case 2: // 立即
                requestFlush();

                break;

            // Other types only queue the event, and it leaves with the next flush.
            default:
                break;
            }
        }
    }

    /**
     * 在指定的延迟后新增一个事件到队列.
     * 
     * @param event 事件对象
     * @param delay 延迟时间 (毫秒)
     * @param type 处理方式
     */
    public final void enqueueDelayed(Object event, long delay, int type) {
        // Passes the event, type and this batcher to a DelayedPost timer task; nothing is queued
        // here.
        timer.schedule(new DelayedPost(this, event, type), delay);
    }

    /**
     * 重新安排批处理的时间.
     * 
     * @param owner 事件批处理对象
     */
    static void rescheduleFlush(EventBatcher owner) {
        long delay;
        long now = System.currentTimeMillis();

        // Waits for the earlier of the two limits, e.g. at now 50 with deadline 58 and limit 100
        // the delay is 8 ms.
        if (owner.deadline < owner.firstEventTime) {
            delay = owner.deadline - now;
        } else {
            delay = owner.firstEventTime - now;
        }

        // Once a limit has passed, the task reference is cleared first so requestFlush has nothing
        // to cancel, and the flush happens right away.
        if (delay <= 0) {
            owner.pendingFlush = null;
            owner.requestFlush();
        } else {
            owner.pendingFlush = new PollTask(owner);
            owner.timer.schedule(owner.pendingFlush, delay);
        }
    }

}
