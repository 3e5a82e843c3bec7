/*
 * Interface for reading single values, primitives, strings, enums as indices and null, and for
 * opening a CompositeDecoder over a structure.
 */
package app.encoding

import O3.a_2
import Q3.f_2

interface Decoder {
    fun decodeBoolean(): Boolean

    fun decodeInt(): Int

    fun decodeNull(): Nothing?

    fun decodeShort(): Short

    fun decodeLong(): Long

    fun decodeDouble(): Double

    fun decodeByte(): Byte

    fun decodeString(): String

    fun decodeEnum(enumDescriptor: f_2): Int

    fun decodeFloat(): Float

    fun decodeInline(descriptor: f_2): Decoder

    fun beginStructure(descriptor: f_2): CompositeDecoder

    fun decodeNotNullMark(): Boolean

    fun decodeChar(): Char

    /**
     * Hands this decoder to the deserializer and returns whatever it builds.
     */
    fun <T> decodeSerializableValue(deserializer: a_2<T>): T {
        return deserializer.deserialize(this)
    }
}
