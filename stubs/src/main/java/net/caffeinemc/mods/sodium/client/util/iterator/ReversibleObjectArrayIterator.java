// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.util.iterator;

import java.util.NoSuchElementException;

public class ReversibleObjectArrayIterator<T> {
    private final T[] elements;
    private final boolean reverse;
    private int index;

    public ReversibleObjectArrayIterator(T[] elements, boolean reverse) {
        this.elements = elements;
        this.reverse = reverse;
    }

    public boolean hasNext() { return index < elements.length; }

    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        int i = index++;
        return elements[reverse ? elements.length - 1 - i : i];
    }
}
