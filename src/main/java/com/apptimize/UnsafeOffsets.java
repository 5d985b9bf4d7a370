/*
 * Holds five long offsets that are set once by the constructor and never change afterwards, since
 * every field is final; other code in the package reads them directly.
 */
package com.apptimize;

/** Field offsets inside the runtime's reflection objects that the native hook engine needs. */
class UnsafeOffsets {
    final long methodOffset;
    final long classOffset;
    final long fieldOffset;
    final long entryOffset;
    final long indexOffset;

    UnsafeOffsets(long methodOffset, long classOffset, long fieldOffset, long entryOffset, long indexOffset) {
        this.methodOffset = methodOffset;
        this.classOffset = classOffset;
        this.fieldOffset = fieldOffset;
        this.entryOffset = entryOffset;
        this.indexOffset = indexOffset;
    }
}
