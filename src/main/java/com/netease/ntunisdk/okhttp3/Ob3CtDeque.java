/*
 * A Deque built from lim LinkedList buckets, where a lower bucket index means closer to the head.
 * An AsyncCall goes into a bucket chosen from its request's Short tag, and a larger tag gives a
 * lower index. Any other element goes to the HALF bucket. Head-end operations scan the buckets
 * from index 0 upward and tail-end operations scan them downward. addFirst and addLast only decide
 * where an element sits inside its own bucket.
 */
package com.netease.ntunisdk.okhttp3;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 双端队列
 * <p>
 * 使用一个{@link java.util.LinkedList} 的数组实现，
 * {@link RealCall.AsyncCall} 按其请求的 Short 类型 tag 分级，值越大越靠前
 */
public class Ob3CtDeque<E> extends AbstractCollection<E> implements Deque<E>, Cloneable, Serializable {
    public static Ob3CtDeque<RealCall.AsyncCall> newAsyncCallInstance(int lim) {
        return  new Ob3CtDeque<>(lim);
    }

    /**
     * lim must be at least 1. With 0 buckets, HALF is still 0 and any add indexes an empty array.
     */
    public Ob3CtDeque(int lim) {
        listArray = new LinkedList[lim];
        final int s  = listArray.length;
        for (int i = 0; i != s; ++i) {
            listArray[i] = new LinkedList<E>();
        }
        // For example, lim 5 gives HALF = (5>>1)-1 = 1, and lim 1 gives HALF = max(0,-1) = 0.
        HALF = Math.max(0, (s >> 1) - 1);
    }

    /**
     * Takes one iterator per bucket when it is built. currentIndex starts at the first non-empty
     * bucket, or at 0 if every bucket is empty. Changing a bucket outside this iterator makes the
     * LinkedList iterators throw ConcurrentModificationException.
     */
    private class CtDequeIterator implements Iterator<E> {
        private final Iterator<E> itArray[] = new Iterator[listArray.length];

        CtDequeIterator() {
            int i = 0;
            currentIndex = -1;
            for (; i != itArray.length; ++i) {
                itArray[i] = listArray[i].iterator();
                if (itArray[i].hasNext() && currentIndex < 0) {
                    currentIndex = i;
                }
            }
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }

        private int currentIndex;

        @Override
        public boolean hasNext() {
            // Skips exhausted buckets, so hasNext must be called before each next. next itself
            // never moves on to the following bucket.
            if (currentIndex < itArray.length && itArray[currentIndex].hasNext()) {
                return true;
            }
            while (true) {
                if (currentIndex < itArray.length) {
                    if (itArray[currentIndex].hasNext()) {
                        break;
                    } else {
                        currentIndex++;
                        continue;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public E next() {
            return itArray[currentIndex].next();
        }

        @Override
        public void remove() {
            itArray[currentIndex].remove();
        }
    }
    /**
     * Mirrors CtDequeIterator, walking from the last bucket down to bucket 0 and through each
     * bucket back to front.
     */
    private class CtDequeDescendingIterator implements Iterator<E> {
        private final Iterator<E> itArray[] = new Iterator[listArray.length];

        CtDequeDescendingIterator() {
            int i = itArray.length - 1;
            currentIndex = -1;
            for(; i >=0; --i) {
                itArray[i] = listArray[i].descendingIterator();
                if (itArray[i].hasNext() && currentIndex < 0) {
                    currentIndex = i;
                }
            }
            if (currentIndex < 0) {
                // When every bucket is empty, currentIndex starts at the top index, and hasNext
                // then walks down to -1 and returns false.
                currentIndex = itArray.length - 1;
            }
        }

        private int currentIndex;

        @Override
        public boolean hasNext() {
            if (currentIndex >= 0 && itArray[currentIndex].hasNext()) {
                return true;
            }
            while (true) {
                if (currentIndex >=0) {
                    if (itArray[currentIndex].hasNext()) {
                        break;
                    } else {
                        currentIndex--;
                        continue;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public E next() {
            return itArray[currentIndex].next();
        }

        @Override
        public void remove() {
            itArray[currentIndex].remove();
        }
    }
    @Override
    public Iterator<E> iterator() {
        return new CtDequeIterator();
    }

    @Override
    public Iterator<E> descendingIterator() {
        return new CtDequeDescendingIterator();
    }

    @Override
    public boolean add(E e) {
        addLast(e);
        return true;
    }

    @Override
    public void addFirst(E e) {
        int i = HALF;
        if (e instanceof RealCall.AsyncCall) {
            RealCall.AsyncCall call = (RealCall.AsyncCall) e;
            // Maps the tag to a bucket. For example, with lim 5: tag 3 gives min(4,3)=3, then
            // 5-3-1 = bucket 1. Tag 10 is clamped to 4 and gives bucket 0. A missing tag counts as
            // 0 and gives bucket 4, which is behind the elements in HALF.
            Short is = call.request().tag(Short.class);
            i = is == null ? 0 : is;
            i = Math.min(listArray.length - 1, i);
            i = Math.max(0, listArray.length - i - 1);
        }
        // Puts the element at the head of its own bucket only, so it still stays behind everything
        // in lower-index buckets.
        listArray[i].add(0, e);
    }

    @Override
    public void addLast(E e) {
        int i = HALF;
        if (e instanceof RealCall.AsyncCall) {
            RealCall.AsyncCall call = (RealCall.AsyncCall) e;
            // Uses the same tag-to-bucket mapping as addFirst, so only the position inside the
            // bucket differs.
            Short is = call.request().tag(Short.class);
            i = is == null ? 0 : is;
            i = Math.min(listArray.length - 1, i);
            i = Math.max(0, listArray.length - i - 1);
        }
        // Appends to the tail of the chosen bucket, keeping FIFO order among elements that have
        // equal tags.
        listArray[i].add(e);
    }

    @Override
    public boolean offerFirst(E e) {
        addFirst(e);
        return true;
    }

    @Override
    public boolean offerLast(E e) {
        addLast(e);
        return true;
    }

    /**
     * Takes from the lowest non-empty bucket. It returns null when every bucket is empty and does
     * not throw.
     */
    @Override
    public E removeFirst() {
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                return list.removeFirst();
            }
        }
        return null;
    }

    @Override
    public E removeLast() {
        // Scans from the highest bucket down, so it takes the newest tail element of the
        // lowest-priority non-empty bucket.
        for (int idx = listArray.length-1; idx >= 0; idx--) {
            LinkedList<E> list = listArray[idx];
            if (!list.isEmpty()) {
                return list.removeLast();
            }
        }
        return null;
    }

    @Override
    public E pollFirst() {
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                return list.pollFirst();
            }
        }
        return null;
    }

    @Override
    public E pollLast() {
        for (int idx = listArray.length-1; idx >= 0; idx--) {
            LinkedList<E> list = listArray[idx];
            if (!list.isEmpty()) {
                return list.pollLast();
            }
        }
        return null;
    }

    @Override
    public E getFirst() {
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                return list.getFirst();
            }
        }
        return null;
    }

    @Override
    public E getLast() {
        for (int idx = listArray.length-1; idx >= 0; idx--) {
            LinkedList<E> list = listArray[idx];
            if (!list.isEmpty()) {
                return list.getLast();
            }
        }
        return null;
    }

    @Override
    public E peekFirst() {
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                return list.peekFirst();
            }
        }
        return null;
    }

    @Override
    public E peekLast() {
        for (int idx = listArray.length-1; idx >= 0; idx--) {
            LinkedList<E> list = listArray[idx];
            if (!list.isEmpty()) {
                return list.peekLast();
            }
        }
        return null;
    }

    @SuppressWarnings("all")
    @Override
    public boolean removeFirstOccurrence(Object o) {
        // Matches by identity (==), not equals, and removes at most one element, scanning buckets
        // and entries from the head end.
        boolean found = false;
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                for (Iterator<E> it = list.iterator(); it.hasNext(); ) {
                    E e = it.next();
                    if (o == e) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
        }
        return found;
    }

    @SuppressWarnings("all")
    @Override
    public boolean removeLastOccurrence(Object o) {
        boolean found = false;
        // Scans buckets from the highest index down and each bucket from its tail, then removes
        // the first element that is the same reference as o.
        for (int idx = listArray.length-1; idx >= 0; idx--) {
            LinkedList<E> list = listArray[idx];
            if (!list.isEmpty()) {
                for (Iterator<E> it = list.descendingIterator(); it.hasNext(); ) {
                    E e = it.next();
                    if (o == e) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * The queue and stack methods below map onto the head-end operations, so offer, push and poll
     * all still follow the tag buckets.
     */
    @Override
    public boolean offer(E e) {
        return offerLast(e);
    }

    @Override
    public E remove() {
        return removeFirst();
    }

    @Override
    public E poll() {
        return pollFirst();
    }

    @Override
    public E element() {
        return getFirst();
    }

    @Override
    public E peek() {
        return peekFirst();
    }

    @Override
    public void push(E e) {
        addFirst(e);
    }

    @Override
    public E pop() {
        return removeFirst();
    }

    /**
     * One LinkedList per priority level. Index 0 is served first by head-end operations.
     */
    private final LinkedList<E> listArray[];

    /**
     * The bucket for elements that are not AsyncCall. It is fixed at construction.
     */
    private final int HALF;

    @Override
    public int size() {
        // Sums every bucket on each call, so the cost grows with the bucket count.
        // AbstractCollection's isEmpty relies on this sum.
        int size = 0;
        for (LinkedList<E> list : listArray) {
            size += list.size();
        }
        return size;
    }
}
