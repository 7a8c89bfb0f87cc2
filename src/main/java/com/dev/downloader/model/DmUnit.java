/*
 * Holds, for one client index, a priority queue of SubStore entries plus a set of ids and a set of
 * GroupTask jobs. The queue serves higher priority first.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;

import java.util.Comparator;
import java.util.HashSet;
import java.util.PriorityQueue;

public class DmUnit {

    /**
     * Ties on priority go to the lower order value. Example: priorities 5 and 3 put 5 first; equal
     * priorities with order 1 and 2 put order 1 first.
     */
    private static final Comparator<SubStore> comparator = new Comparator<SubStore>() {
        @Override
        public int compare(SubStore o1, SubStore o2) {
            int diff = o2.priority - o1.priority;
            if (0 == diff) {
                diff = o1.order - o2.order;
            }
            return diff;
        }
    };

    public int clientIndex;
    public PriorityQueue<SubStore> queue;
    public HashSet<String> idSet;
    public HashSet<GroupTask> ingJob;

    public DmUnit(int index) {
        this.clientIndex = index;
        queue = new PriorityQueue<SubStore>(5, comparator);
        idSet = new HashSet<String>();
        ingJob = new HashSet<GroupTask>();
    }
}
