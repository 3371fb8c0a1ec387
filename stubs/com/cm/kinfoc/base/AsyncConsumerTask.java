package com.cm.kinfoc.base;

import java.util.LinkedList;

/**
 * Stands in for AsyncConsumerTask of the infoc reporting SDK (proprietary, not to be had here).
 * Products are handed, in the order they were added, to the callback on one background thread;
 * the thread waits mWaitTime ms for more and ends when none comes. The next product starts a new
 * thread.
 */
public class AsyncConsumerTask<T> {

    public interface ConsumerCallback<T> {
        void consumeProduct(T product);
    }

    public static class Builder<T> {
        private long mWaitTime = 0;
        private ConsumerCallback<T> mCallback;

        public Builder<T> mWaitTime(long waitTime) {
            mWaitTime = waitTime;
            return this;
        }

        public Builder<T> mCallback(ConsumerCallback<T> callback) {
            mCallback = callback;
            return this;
        }

        public AsyncConsumerTask<T> build() {
            return new AsyncConsumerTask<T>(mWaitTime, mCallback);
        }
    }

    private final long mWaitTime;
    private final ConsumerCallback<T> mCallback;
    private final LinkedList<T> mProducts = new LinkedList<T>();
    private Thread mThread;

    private AsyncConsumerTask(long waitTime, ConsumerCallback<T> callback) {
        mWaitTime = waitTime;
        mCallback = callback;
    }

    public synchronized void addProduct(T product) {
        mProducts.add(product);
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    consume();
                }
            }, "AsyncConsumerTask");
            mThread.setDaemon(true);
            mThread.start();
        } else {
            notifyAll();
        }
    }

    private void consume() {
        while (true) {
            T product;
            synchronized (this) {
                long end = System.currentTimeMillis() + mWaitTime;
                while (mProducts.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        mThread = null;
                        return;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        mThread = null;
                        return;
                    }
                }
                product = mProducts.removeFirst();
            }
            if (mCallback != null) {
                mCallback.consumeProduct(product);
            }
        }
    }
}
