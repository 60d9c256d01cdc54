// Stand-in for the FlatBuffers builder ObjectBox uses: writes a FlatBuffer from the end of the buffer down.
package ja;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class b_2 {
    public ByteBuffer a; // little-endian; the data sits from b to the end
    public int b; // write position: free space before the data
    public int c = 1; // largest alignment used
    public boolean g; // finished
    public boolean l; // inside a table
    private int[] vtable;
    private int tableStart;
    private int vectorLength;

    public b_2(int size) {
        a = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b = size;
    }

    /** Offset of the data written so far, counted from the end. */
    public int g() {
        return a.capacity() - b;
    }

    /** Pads so a value of size bytes is aligned after additional bytes; grows the buffer as needed. */
    public void h(int size, int additional) {
        c = Math.max(c, size);
        int pad = -(g() + additional) & (size - 1);
        while (b < pad + size + additional) {
            int old = a.capacity();
            ByteBuffer bigger = ByteBuffer.allocate(old * 2).order(ByteOrder.LITTLE_ENDIAN);
            System.arraycopy(a.array(), 0, bigger.array(), old, old);
            a = bigger;
            b += old;
        }
        while (pad-- > 0) {
            a.put(--b, (byte) 0);
        }
    }

    /** Writes a UTF-8 string (length, bytes, 0) and returns its offset. */
    public int e(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        h(4, bytes.length + 1);
        a.put(--b, (byte) 0);
        ((Buffer) a).position(b -= bytes.length);
        a.put(bytes);
        a.putInt(b -= 4, bytes.length);
        return g();
    }

    /** Starts a table with the given number of fields. */
    public void k(int fields) {
        if (l) {
            throw new IllegalStateException("Nested table");
        }
        vtable = new int[fields];
        tableStart = g();
        l = true;
    }

    /** Marks the value just written as the table's field. */
    public void j(int field) {
        vtable[field] = g();
    }

    /** Writes an offset to earlier data, relative to its own place. */
    public void addOffset(int offset) {
        h(4, 0);
        int relative = g() - offset + 4;
        a.putInt(b -= 4, relative);
    }

    public void b(int field, int offset) {
        addOffset(offset);
        j(field);
    }

    public void a(int field, int value) {
        h(4, 0);
        a.putInt(b -= 4, value);
        j(field);
    }

    /** Table field holding a struct, which must have been written just before. */
    public void d(int field, int offset) {
        if (offset != g()) {
            throw new IllegalStateException("Struct must be inline");
        }
        j(field);
    }

    private void addShort(int value) {
        h(2, 0);
        a.putShort(b -= 2, (short) value);
    }

    /** Ends the table: writes its vtable and returns the table's offset. */
    public int f() {
        h(4, 0);
        a.putInt(b -= 4, 0);
        int table = g();
        // Every slot is written and a fresh vtable is added for each table, whereas FlatBuffers
        // drops trailing empty slots and reuses an identical vtable written earlier.
        for (int i = vtable.length - 1; i >= 0; i--) {
            addShort(vtable[i] != 0 ? table - vtable[i] : 0);
        }
        addShort(table - tableStart);
        addShort((vtable.length + 2) * 2);
        a.putInt(a.capacity() - table, g() - table);
        l = false;
        return table;
    }

    /** Starts a vector of count elements of the given size; the elements follow, last first. */
    public void startVector(int elementSize, int count, int alignment) {
        // Unlike FlatBuffers, the builder is not marked as nested here, so starting a table before
        // endVector is not refused.
        vectorLength = count;
        h(4, elementSize * count);
        h(alignment, elementSize * count);
    }

    /** Ends the vector: writes its length and returns its offset. */
    public int endVector() {
        a.putInt(b -= 4, vectorLength);
        return g();
    }

    /** The finished FlatBuffer. */
    public byte[] i() {
        if (!g) {
            throw new IllegalStateException("Not finished");
        }
        return Arrays.copyOfRange(a.array(), b, a.capacity());
    }
}
