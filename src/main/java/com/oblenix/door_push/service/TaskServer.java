/*
 * Queues app tasks from any thread and hands them one at a time, in arrival order, to the single
 * registered listener through MainProcess.invoke. One static instance backs the static helpers.
 * Its consumer thread starts on the first registration, and later registrations replace the
 * listener but reuse that thread. Tasks added before registration wait in the queue.
 */
package com.oblenix.door_push.service;

import com.oblenix.door_push.entity.AppTask;

import java.util.concurrent.LinkedBlockingDeque;

public class TaskServer implements Runnable {

    public interface TaskListener {
        void onTask(AppTask appTask);
    }

    private static final TaskServer taskServer = new TaskServer();
    private TaskListener listener;
    /**
     * Unbounded, so add never blocks or fails for lack of space.
     */
    private final LinkedBlockingDeque<AppTask> mTaskQueue = new LinkedBlockingDeque<>();
    private Thread thr;

    public synchronized void registerListener(TaskListener listener) {
        this.listener = listener;
        if(thr == null) {
            thr = new Thread(this);
            thr.start();
        }
    }

    @Override
    public void run() {
        while(true){
            try {
                // Blocks until a task arrives; the listener is read when each task is dispatched,
                // so the latest registration receives it.
                final AppTask task = mTaskQueue.take();
                MainProcess.invoke(() -> listener.onTask(task));
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    public void _addTask(AppTask appTask){
        mTaskQueue.add(appTask);
    }

    public void clear(){
        // Drops only tasks not yet taken; a task already handed to MainProcess.invoke still runs.
        mTaskQueue.clear();
    }

    public static void addTask(AppTask appTask){
        taskServer._addTask(appTask);
    }

    public static void clearTask(){
        taskServer.clear();
    }

    public static void regTask(TaskListener listener){
        taskServer.registerListener(listener);
    }
}
