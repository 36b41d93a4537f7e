/*
 * Iterator base over a DeviceInfo table that tracks a slot index, the last returned slot and the
 * modification count it expects. advanceToNextEntry skips slots whose presence value is negative,
 * so hasNext only has to compare index with length. remove checks the modification count and then
 * resynchronises it. readShort instead reads map as a ByteBuffer, using expectedModCount as the
 * limit and lastReturned as the base.
 */
package collections;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

import model.DeviceInfo;

import state.AppState;

public abstract class HashIterator {
    public int expectedModCount;
    public int index;
    public int lastReturned;
    public Object map;

    /**
     * Creates the shared AppState the first time any iterator is built; the int constructor skips
     * this.
     */
    public HashIterator() {
        if (AppState.instance == null) {
            AppState.instance = new AppState();
        }
    }

    // Reads a short relative to the base offset while inside the limit, else 0.
    public int readShort(int i) {
        return i < this.expectedModCount ? ((ByteBuffer) this.map).getShort(this.lastReturned + i) : 0;
    }

    public void checkForComodification() {
        if (((DeviceInfo) this.map).modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public void advanceToNextEntry() {
        while (true) {
            int i = this.index;
            // Stops at the first slot whose presence value is non-negative, or at length.
            if (i < ((DeviceInfo) this.map).length && ((DeviceInfo) this.map).presence[i] < 0) {
                this.index++;
            } else {
                return;
            }
        }
    }

    public boolean hasNext() {
        return this.index < ((DeviceInfo) this.map).length;
    }

    public void remove() {
        DeviceInfo deviceInfo = (DeviceInfo) this.map;
        checkForComodification();
        if (this.lastReturned == -1) {
            throw new IllegalStateException("Call next() before removing element from the iterator.");
        }
        deviceInfo.checkMutable();
        deviceInfo.removeAt(this.lastReturned);
        // Resetting lastReturned to -1 makes a second remove without an intervening next throw.
        this.lastReturned = -1;
        // Taking the new count means this iterator's own removal doesn't trip the next
        // comodification check.
        this.expectedModCount = deviceInfo.modCount;
    }

    public HashIterator(int i) {}
}
