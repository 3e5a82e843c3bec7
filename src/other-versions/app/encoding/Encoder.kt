/*
 * Interface for writing single values and opening a CompositeEncoder over a structure or
 * collection; serializable values go to the serializer along with this encoder.
 */
package app.encoding

import O3.h_2
import Q3.f_2
import U3.b_2

interface Encoder {
    val module: b_2

    fun beginStructure(descriptor: f_2): CompositeEncoder

    fun encodeByte(value: Byte)

    fun encodeLong(value: Long)

    fun encodeBoolean(value: Boolean)

    fun encodeInt(value: Int)

    fun encodeShort(value: Short)

    fun encodeNull()

    fun encodeDouble(value: Double)

    fun encodeEnum(enumDescriptor: f_2, index: Int)

    fun encodeInline(descriptor: f_2): Encoder

    /**
     * Default ignores collectionSize and opens the collection as a plain structure.
     */
    fun beginCollection(descriptor: f_2, collectionSize: Int): CompositeEncoder {
        return beginStructure(descriptor)
    }

    /**
     * Default writes nothing, so callers may invoke it on any encoder.
     */
    fun encodeNotNullMark() {
    }

    fun encodeString(value: String)

    fun encodeFloat(value: Float)

    fun encodeChar(value: Char)

    fun <T : Any?> encodeSerializableValue(serializer: h_2<T>, value: T) {
        serializer.serialize(this, value)
    }

    fun <T : Any> encodeNullableSerializableValue(serializer: h_2<T>, value: T?) {
        // A serializer whose descriptor accepts null writes the value, null or not, by itself.
        if (serializer.descriptor.c()) {
            @Suppress("UNCHECKED_CAST")
            encodeSerializableValue(serializer as h_2<T?>, value)
            return
        }
        // Otherwise null is written as a null, and anything else as a not-null mark followed by
        // the value.
        if (value == null) {
            encodeNull()
        } else {
            encodeNotNullMark()
            encodeSerializableValue(serializer, value)
        }
    }
}
