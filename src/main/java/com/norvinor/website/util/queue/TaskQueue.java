/*
 * Keeps FileTask items both in a key map for lookup and in an insertion-ordered list: putTask
 * appends at the tail and pollLast takes from the tail, giving last-in-first-out order. Both
 * collections must always hold the same tasks, so every change touches both.
 */
package com.norvinor.website.util.queue;

import com.norvinor.website.util.network.downloads.FileTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务队列
 */
public class TaskQueue<K, V extends FileTask> {

    private final HashMap<K, V> tasksByKey = new HashMap();
    private final ArrayList<V> taskList = new ArrayList();

    public TaskQueue() {
    }

    private boolean isEmpty() {
        return taskList.size() <= 0;
    }

    /**
     * 把任务插入队列
     *
     * @param key
     * @param value
     * @return 返回:是否存在同样的任务
     */
    public boolean putTask(K key, V value) {
        // If the key is already queued, the queued task object is kept in place of the new value
        // and moved to the tail, and the method returns true.
        boolean idea = false;
        if (this.tasksByKey.containsKey(key)) {
            FileTask task = this.tasksByKey.remove(key);
            this.taskList.remove(task);
            value = (V) task;
            idea = true;
        }

        this.tasksByKey.put(key, value);
        this.taskList.add(this.taskList.size(), value);
        return idea;
    }

    public int size() {
        return this.taskList.size();
    }

    public boolean hasTask(K key) {
        return this.tasksByKey.containsKey(key);
    }

    /**
     * 获取队列中的最后一个任务并从队列中删除（末进先出）
     *
     * @return 任务
     */
    public V pollLast() {
        if (this.isEmpty()) {
            return null;
        } else {
            FileTask task = this.taskList.get(this.taskList.size() - 1);
            this.taskList.remove(task);
            // The map entry is removed by task.getKey(), so each task's getKey() must equal the
            // key it was put under.
            this.tasksByKey.remove(task.getKey());

            return (V) task;
        }
    }
}
