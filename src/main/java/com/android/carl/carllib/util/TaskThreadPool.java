/*
 * Runs ListenerTask jobs on a lazily created singleton pool of worker threads. submit appends a
 * task to a shared queue under lock and notifies a worker. Each worker takes tasks in queue order
 * and reports start and success through the task, using a Handler on the main looper. A worker
 * exits after waiting waitTimeout milliseconds with nothing to do. The pool monitor guards the
 * thread list and lock guards the queue; when both are needed they are always taken in that order.
 */
package com.android.carl.carllib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;

public class TaskThreadPool{

    volatile boolean running;
    LinkedList<ListenerTask> taskQueue = new LinkedList<>();
    Object lock = new Object();
    LinkedList<Thread> threads = new LinkedList<>();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile TaskThreadPool instance ;
    /**
     * maxThreads caps the number of workers, 1 by default. maxQueueSize is both the backlog limit
     * applied in takeTask and the load per worker that triggers a new worker.
     */
    static int maxThreads = 1, maxQueueSize = 100;
    private static int waitTimeout = 30000;
    static String threadNamePrefix = "CLWorkPool";

    private TaskThreadPool(){
        // The first worker starts as soon as the singleton is built, before any task has been
        // submitted.
        startWorker(0);
    }

    public static TaskThreadPool getInstance(){
        if(instance == null){
            synchronized (TaskThreadPool.class) {
                if (instance == null) {
                    instance = new TaskThreadPool();
                }
            }
        }
        return instance;
    }

    public static void setMaxThreads(int max){
        maxThreads = max;
    }

    public static void setThreadNamePrefix(String prefix){
        threadNamePrefix = prefix;
    }


    private ListenerTask takeTask(){
        ListenerTask task = null;
        synchronized (lock){
            while(taskQueue.size() == 0){
                try {
                    // A worker waits at most waitTimeout ms, 30 s by default. If the queue is
                    // still empty, or the wait is interrupted, it returns null, which makes the
                    // worker loop try to exit.
                    lock.wait(waitTimeout);
                    if(taskQueue.size() == 0){
                        return task;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return task;
                }
            }
            //队列过长时,丢弃前面的任务
            int qSize = taskQueue.size();
            // With 105 tasks queued and maxQueueSize 100, removeCount is 5. Because removed starts
            // at 1, up to 4 tasks are dropped from the front. Only tasks whose active flag is set
            // are removed, and each is told through onTaskFinished with true.
            if(qSize > maxQueueSize){
                int removeCount = qSize - maxQueueSize;
                int removed = 1;
                for(Iterator<ListenerTask>i = taskQueue.iterator();i.hasNext()&&removed<removeCount;){
                    ListenerTask tmp = i.next();
                    if(tmp.active) {
                        removed++;
                        i.remove();
                        tmp.onTaskFinished(this, mainHandler, true);
                    }
                }
            }
            task = taskQueue.pop();
            logDebug("i pull a task "+task.data+"  "+taskQueue.size());
        }
        return task;
    }

    public static void setWaitTimeout(int timeout){
        waitTimeout = timeout;
    }

    private synchronized Thread startWorker(int threadIndex){
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running){
                    ListenerTask task = takeTask();
                    if(task != null) {
                        // A cancelled task skips notifyStart and run but still receives
                        // notifySuccess.
                        if(task.cancelled){
                            logDebug(task.data+" dismiss");
                            task.notifySuccess(mainHandler);
                            continue;
                        }
                        logDebug(task.data+" call run");
                        task.notifyStart(mainHandler);
                        task.run();
                        task.notifySuccess(mainHandler);
                    }else {
                        logDebug("pull tash is null");
                        //等待超时仍无任务，线程退出
                        synchronized (TaskThreadPool.this){
                            synchronized (lock){
                                if(taskQueue.size() > 0){
                                    continue;
                                }
                            }
                            threads.remove(Thread.currentThread());
                            logDebug("thread count after remove"+threads.size());
                            return;
                        }
                    }
                }
            }
        },threadNamePrefix+threadIndex);
        thread.start();
        // The thread is added under the pool monitor, so the next maybeStartWorker check counts
        // it.
        threads.add(thread);
        return thread;
    }

    private void logDebug(String msg){
    }

    private synchronized void maybeStartWorker(){
        int existsThreads = threads.size();
        // A worker is added only below maxThreads, and then only if no worker exists or the
        // backlog exceeds maxQueueSize per existing worker. For example, with 2 workers and a
        // limit of 100, more than 50 queued tasks are needed. The current count also serves as the
        // new thread's name suffix.
        if((existsThreads<maxThreads && (existsThreads==0||taskQueue.size()>(maxQueueSize/existsThreads))) ){
            startWorker(existsThreads);
        }
    }

    public void submit(ListenerTask task) {
        synchronized (this) {
            maybeStartWorker();
            synchronized(lock) {
                taskQueue.addLast(task);
                lock.notify() ;
            }
        }
    }
}
