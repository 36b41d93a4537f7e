/* Left out of the build: library internals (Kotlin sequences), see README.
package app.sequences

import app.adapters.IterableAdapter
import app.collections.SequenceSource
import app.functions.Supplier
import app.text.IterableSource
import app.text.Transform

class SequenceIterator : Iterator<Any?> {
    val mode: Int
    val source: Any?
    var state: Int = 0 // modes 0 and 1: -2 not started, -1 not computed, 0 done, 1 ready; mode 2: current position
    var value: Any? = null

    // Yields the non-null elements of the source
    constructor(value: SequenceSource) {
        this.mode = 0
        this.source = IterableAdapter((value.provider as IterableSource));
        // -1 defers reading the source until the first hasNext() or next().
        state = -1
    }

    // Yields generated values until one is null
    constructor(value: SequenceSource, nullLabel: Byte) {
        this.mode = 1
        this.source = value
        // -2 makes the first value come from the supplier. Later values come from Transform of the
        // previous one.
        state = -2
    }

    // Yields the elements from start up to endExclusive
    constructor(slice: ItemClickListener2) {
        // In mode 2, state counts the source elements consumed so far, starting at 0. With start 2
        // and endExclusive 5, two elements are skipped and positions 2, 3 and 4 are yielded.
        this.mode = 2
        this.value = slice
        this.source = slice.items.iterator()
    }

    fun fetchNext() {
        val iterator = source as Iterator<*>
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Null elements are skipped. state 0 marks the source as exhausted.
            if (item !== null) {
                value = item
                state = 1
                return
            }
        }
        state = 0
    }

    fun advanceGenerated() {
        val generator = source as SequenceSource
        // value!! relies on value holding the last non-null result whenever state is -1.
        val nextValue: Any? = when {
            state == -2 -> (generator.provider as Supplier<Any?>).invoke()
            else -> Transform.invoke(value!!)
        }
        value = nextValue
        // A null result ends the sequence, since nothing resets state from 0.
        state = if (nextValue === null) 0 else 1
    }

    override fun hasNext(): Boolean {
        when (mode) {
            0 -> {
                if (state == -1) fetchNext()
                return state == 1
            }
            1 -> {
                if (state < 0) advanceGenerated()
                return state == 1
            }
            else -> {
                val slice = value as ItemClickListener2
                val iterator = source as Iterator<*>
                // Leading elements are skipped lazily, on the first hasNext() or next().
                while (state < slice.start && iterator.hasNext()) {
                    iterator.next()
                    state++
                }
                return state < slice.endExclusive && iterator.hasNext()
            }
        }
    }

    override fun next(): Any? {
        when (mode) {
            0 -> {
                if (state == -1) fetchNext()
                state != 0 || throw NoSuchElementException()
                val result = value
                // Cleared so the iterator keeps no reference to an element it already returned.
                value = null
                state = -1
                return result
            }
            1 -> {
                if (state < 0) advanceGenerated()
                state != 0 || throw NoSuchElementException()
                val result = value as Any
                state = -1
                return result
            }
            else -> {
                val slice = value as ItemClickListener2
                val iterator = source as Iterator<*>
                while (state < slice.start && iterator.hasNext()) {
                    iterator.next()
                    state++
                }
                // Past endExclusive, next() throws even if the source has more elements.
                state < slice.endExclusive || throw NoSuchElementException()
                state++
                return iterator.next()
            }
        }
    }
}
*/
