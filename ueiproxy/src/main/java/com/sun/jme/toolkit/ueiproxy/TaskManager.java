package com.sun.jme.toolkit.ueiproxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the started tasks so that a caller can wait until all of them have finished.
 */
public class TaskManager {

    private final List<Task> tasks = new ArrayList<Task>();

    public synchronized void started(Task task) {
        tasks.add(task);
    }

    public void waitForTasks() throws InterruptedException {
        Task[] current;
        synchronized (this) {
            current = tasks.toArray(new Task[0]);
        }
        for (Task task : current) {
            task.waitFinished();
        }
        synchronized (this) {
            tasks.removeAll(java.util.Arrays.asList(current));
        }
    }
}
