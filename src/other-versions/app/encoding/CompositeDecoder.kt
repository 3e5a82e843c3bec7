/*
 * Interface for reading the elements of a structure one at a time, each addressed by a descriptor
 * and an element index, with typed readers for primitives, strings, nested values and inline
 * values.
 */
package app.encoding

import O3.a_2
import Q3.f_2
import U3.b_2

interface CompositeDecoder {
    val module: b_2

    fun endStructure(descriptor: f_2)

    fun <T> decodeSerializableElement(
        descriptor: f_2,
        index: Int,
        deserializer: a_2<T>,
        previousValue: T? = null,
    ): T

    fun readString(descriptor: f_2, index: Int): String

    fun decodeIntElement(descriptor: f_2, index: Int): Int

    fun readByte(descriptor: f_2, index: Int): Byte

    fun readShort(descriptor: f_2, index: Int): Short

    fun decodeInline(descriptor: f_2, index: Int): Decoder

    fun decodeBooleanElement(descriptor: f_2, index: Int): Boolean

    fun decodeLongElement(descriptor: f_2, index: Int): Long

    /**
     * Default returns -1 for every descriptor, so implementations that need another answer must
     * override it.
     */
    fun decodeElementIndex(descriptor: f_2): Int = -1

    fun decodeCharElement(descriptor: f_2, index: Int): Char

    fun decodeDoubleElement(descriptor: f_2, index: Int): Double

    fun decodeFloatElement(descriptor: f_2, index: Int): Float

    fun <T> decodeNullableSerializableElement(
        descriptor: f_2,
        index: Int,
        deserializer: a_2<T>,
        previousValue: T?,
    ): T?

    fun decodeCollectionSize(descriptor: f_2): Int

    /**
     * Defaults to false; implementations override it to report otherwise.
     */
    val isSequential: Boolean
        get() = false
}
