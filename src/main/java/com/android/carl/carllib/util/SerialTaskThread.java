/*
 * Runs posted Runnables one at a time on a single background thread. Callers add tagged tasks to a
 * shared LinkedChain under one lock and then notify it. run waits on that lock while the queue is
 * empty, takes one task with pop and runs it outside the lock. The constructor needs
 * PackageAuthorizer.init to have been called first. quit sets a flag, empties the queue and
 * interrupts the thread so the loop ends.
 */
package com.android.carl.carllib.util;

import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;

/**
 * 按提交顺序在单个线程中依次执行任务
 */

public class SerialTaskThread extends Thread {

    LinkedChain<QueuedTask> queue ;
    private boolean quit ;
    Object lock = new Object();

    public SerialTaskThread( String threadName ) {
        // Throws NullPointerException for a package that is not accepted, and also fails with
        // NullPointerException when init has not yet created the instance.
        if ( !PackageAuthorizer.getInstance().isAuthorized() ) throw new NullPointerException( "Un Athorized usage Exception" ) ;
        setName( threadName ) ;
        queue = new LinkedChain<>() ;
    }

    public class QueuedTask {
        Runnable task ;
        String tag ;
        public QueuedTask( Runnable task , String tag ) {
            this.task = task ;
            this.tag = tag ;
        }
    }

    public void quit() {
        quit = true ;
        clearQueue() ;
        // A task already running finishes first. A thread blocked in wait wakes up, prints the
        // InterruptedException, finds the cleared queue empty and leaves the loop.
        this.interrupt();
    }

    public void post( Runnable task ) {
        postWithTag( task , "" );
    }

    public void postWithTag( Runnable task , String tag ) {
        QueuedTask newTask = new QueuedTask( task , tag );
        synchronized ( lock ) {
            queue.push( newTask );
        }
        synchronized ( lock ) {
            lock.notify() ;
        }
    }

    public void removeTasksByTag( final String tag ) {
        KeyComparator<QueuedTask> matcher = new KeyComparator<QueuedTask>() {
            @Override
            public int compare( Object stub, QueuedTask queuedTask) {
                // Returns Integer.MAX_VALUE for null entries and for entries whose tag equals the
                // given one. Every other entry, including untagged ones, gets 2. pollMatch applies
                // this comparator while the lock is held.
                if ( queuedTask == null ) return Integer.MAX_VALUE ;
                if ( queuedTask.tag == null ) return 2 ;
                else {
                    if ( queuedTask.tag.equals( tag ) ) return Integer.MAX_VALUE ;
                    else return 2 ;
                }
            }
        } ;
        synchronized ( lock ) {
            queue.pollMatch( matcher );
        }
    }

    public void clearQueue() {
        synchronized ( lock ) {
            queue.clear();
        }
    }

    @Override
    public void run() {
        // Resets quit when the thread starts, so a quit called before start does not stop the
        // loop.
        quit = false ;
        QueuedTask job = null ;
        do {
            synchronized ( lock ) {
                // Waits only while the queue is empty. The size is checked again under the lock
                // before pop, because wait can also return through an interrupt or a spurious
                // wakeup.
                if ( queue.size == 0 ) {
                    try {
                        lock.wait() ;
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
            }
            job = null ;
            synchronized ( lock ) {
                if ( queue != null && queue.size > 0 ) {
                    job = queue.pop();
                }
            }
            if ( job != null && job.task != null ) {
                job.task.run();
            }
        } while ( !quit ) ;
    }

}
