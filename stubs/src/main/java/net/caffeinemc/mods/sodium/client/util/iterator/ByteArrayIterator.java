// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.util.iterator;

public class ByteArrayIterator implements ByteIterator {
    private final byte[] elements;
    private final boolean reverse;
    private int index;

    public ByteArrayIterator(byte[] elements, boolean reverse) {
        this.elements = elements;
        this.reverse = reverse;
    }

    @Override
    public boolean hasNext() { return index < elements.length; }

    @Override
    public int nextByteAsInt() {
        int i = index++;
        return Byte.toUnsignedInt(elements[reverse ? elements.length - 1 - i : i]);
    }
}
