/*
 * Loads bitmaps on one background thread started in the constructor. load queues a task and wakes
 * the worker, which takes the newest task first. The worker gets a MediaStore thumbnail for type 0
 * or decodes a file at about 200x200 otherwise. It then sets the bitmap on the ImageView on the UI
 * thread or, for a task carrying a message list and monitor, saves it to the cache path and
 * signals the monitor. tasks is guarded by its own monitor, while lock is used only for wait and
 * notify; stop, also called from finalize, ends the worker.
 */
package com.rendaro.netdoctor.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rendaro.netdoctor.cache.BitmapCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 图片异步加载类
 */
public class ImageLoader implements Runnable {

    private Activity activity;
    /**
     * Shared by callers and the worker; compound steps run under synchronized(tasks).
     */
    private final Vector<ImageTask> tasks = new Vector<>();
    /**
     * Used only for wait and notify between callers and the worker.
     */
    private final Object lock = new Object();
    /**
     * 后台运行线程
     */
    private Thread worker = new Thread(this);
    /**
     * Set by stop; the worker checks it before waiting and again after waking.
     */
    private boolean stopped = false;

    /**
     * 构造器
     *
     * @param context Activity上下文
     */
    public ImageLoader(Activity context) {
        this.activity = context;
        // Each instance owns one thread from construction until stop is called.
        worker.start();
    }

    /**
     * 析构
     */
    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    /**
     * 用户请求加载图片
     *
     * @param imageView 以ImageView显示图片
     * @param p         图片地址或Media Store ID
     * @param type      图片来源类型，0: MediaStore ID
     */
    public synchronized void load(ImageView imageView, String p, int type) {
        // load passes no message list or monitor, so its tasks are always shown through the
        // UI-thread branch of run.
        ImageTask task = new ImageTask(imageView, p, type, null, null);

        synchronized (tasks) {
            tasks.add(task);

            try {
                // 移除已失效或同一ImageView上的旧请求
                for (int i = tasks.size() - 2; i > -1; --i) {
                    task = tasks.get(i);
                    if (task == null || task.imageRef.get() == null || imageView == task.imageRef.get()) {
                        tasks.remove(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Wakes the worker if it is waiting on an empty queue.
        notifyWorker();
    }

    /**
     * 取消某个ImageView上的加载请求
     *
     * @param imageView
     */
    public synchronized void cancel(ImageView imageView) {
        // With a null view, get() == imageView would match every task whose view was already
        // collected, so null is rejected first.
        if (imageView == null) return;
        ImageTask task;
        synchronized (tasks) {
            // Unlike load, the scan starts at size - 1, so the newest entry is examined too.
            for (int i = tasks.size() - 1; i > -1; --i) {
                task = tasks.get(i);

                if (task.imageRef == null || task.imageRef.get() == imageView) {
                    tasks.remove(i);
                }
            }
        }
    }

    /**
     * 停止后台线程
     */
    public synchronized void stop() {
        // The flag is set before notifying, so the woken worker sees it and leaves its loop.
        stopped = true;
        notifyWorker();
        tasks.clear();
    }

    /**
     * 通知后台线程工作
     */
    private void notifyWorker() {
        try {
            synchronized (lock) {
                // notify wakes at most one waiter, and only the worker thread waits on lock.
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待任务达到
     */
    private void waitForTask() {
        try {
            synchronized (lock) {
                // A single check rather than a loop: an early wake-up just returns, and the loop
                // in run checks the queue again. An interrupt is swallowed the same way.
                if (tasks.size() == 0 && !stopped) {
                    lock.wait();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 后台线程的运行方法
     */
    @Override
    public void run() {
        while (!stopped) {
            waitForTask();
            // Checked again after waking, so stop ends the thread without taking another task.
            if (stopped) break;

            ImageTask task = null;
            Bitmap bitmap = null;

            synchronized (tasks) {
                int size = tasks.size();
                if (size <= 0) {
                    continue;
                }
                // Removes the last element, so the most recent request is served first.
                task = tasks.remove(size - 1);
            }

            if (task == null) {
                continue;
            }
            // Skips tasks whose ImageView has already been garbage collected.
            if (task.imageRef.get() == null) {
                continue;
            }
            if (TextUtils.isEmpty(task.path)) {
                continue;
            }
            // 获取图片
            if (task.sourceType == 0) {
                long id = 0;

                try {
                    // A path that does not parse leaves id at 0, and the thumbnail lookup still
                    // runs with that value.
                    id = Long.parseLong(task.path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }

            else if (task.sourceType != 0) {
                // Any non-zero type treats path as a file path, decoded by BitmapCache to about
                // 200 by 200.
                bitmap = BitmapCache.decodeSampledFile(task.path, 200, 200);
            }
            // 准备发送消息
            if (task.messages != null && task.monitor != null) {
                Message msg = Message.obtain();
                msg.what = 8001;
                String dst = BitmapCache.getInstance().getCachePath(task.path);
                BitmapCache.saveBitmap(activity, bitmap, dst);
                msg.obj = task.path;
                task.messages.add(msg);

                try {
                    synchronized (task.monitor)
                    {
                        task.monitor.notify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 在UI线程显示图片
            else {
                final Bitmap _bitmap = bitmap;
                final ImageTask _task = task;

                // The ImageView is touched only on the UI thread, and the reference is read again
                // there because the view may be gone by then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (_task != null && _task.imageRef != null) {
                                ImageView iv = _task.imageRef.get();
                                if (iv != null) {
                                    iv.setImageBitmap(_bitmap);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Drops the worker's reference to the bitmap before the next task.
            bitmap = null;
        }
    }

    /**
     * 加载任务
     */
    private class ImageTask {
        /**
         * A weak reference lets a queued view be garbage collected; the worker and cancel test
         * get() to detect that.
         */
        public WeakReference<ImageView> imageRef;
        public String path;
        public int sourceType;   // 0:mediastore
        public Object monitor;
        public ArrayList<Message> messages;

        public ImageTask(ImageView imageView, String p, int type, ArrayList<Message> messages, Object monitor) {
            imageRef = new WeakReference<ImageView>(imageView);
            path = p;
            sourceType = type;
            this.messages = messages;
            this.monitor = monitor;
        }
    }
}
