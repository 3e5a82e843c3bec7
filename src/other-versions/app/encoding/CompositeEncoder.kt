/*
 * Interface for writing the elements of a structure, each addressed by a descriptor and an element
 * index, with a typed writer per primitive, string, inline and serializable value, closed by
 * endStructure.
 */
package app.encoding

import O3.h_2
import Q3.f_2

interface CompositeEncoder {
    fun encodeInlineElement(descriptor: f_2, index: Int): Encoder

    fun encodeStringElement(descriptor: f_2, index: Int, value: String)

    fun endStructure(descriptor: f_2)

    fun encodeIntElement(descriptor: f_2, index: Int, value: Int)

    /**
     * Default answers true for every descriptor and index.
     */
    fun shouldEncodeElement(descriptor: f_2, index: Int): Boolean = true

    fun encodeLongElement(descriptor: f_2, index: Int, value: Long)

    fun encodeFloatElement(descriptor: f_2, index: Int, value: Float)

    fun encodeShortElement(descriptor: f_2, index: Int, value: Short)

    fun encodeByteElement(descriptor: f_2, index: Int, value: Byte)

    fun encodeDoubleElement(descriptor: f_2, index: Int, value: Double)

    fun encodeCharElement(descriptor: f_2, index: Int, value: Char)

    fun encodeBooleanElement(descriptor: f_2, index: Int, value: Boolean)

    fun <T : Any?> encodeSerializableElement(descriptor: f_2, index: Int, serializer: h_2<T>, value: T)

    /**
     * Unlike the element writer above, this one takes a nullable value of a non-null type.
     */
    fun <T : Any> encodeNullableSerializableElement(descriptor: f_2, index: Int, serializer: h_2<T>, value: T?)
}
