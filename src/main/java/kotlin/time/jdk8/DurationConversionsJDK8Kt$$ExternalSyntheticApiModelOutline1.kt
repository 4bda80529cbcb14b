/*
 * Two static forwarders: one reads a class-keyed cache entry, and one builds a StringJoiner.
 */
package kotlin.time.jdk8

import java.util.StringJoiner
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

object `DurationConversionsJDK8Kt$$ExternalSyntheticApiModelOutline1` {

    @JvmStatic
    fun m(o: `ClassValueCtorCache$cache$1`, c: Class<*>): Any? {
        return o.get(c)
    }

    @JvmStatic
    fun m(delimiter: CharSequence, prefix:CharSequence, suffix: CharSequence): StringJoiner{
        return StringJoiner( delimiter, prefix, suffix)
    }
}
