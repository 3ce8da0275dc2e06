/*
 * Merges collections into insertion-ordered sets and filters nulls plus the MemberScope.b_2.b
 * instance out of scope lists.
 */
package scopes.util

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.e_2

/**
 * An empty collection returns existing unchanged, even null; otherwise duplicates drop, e.g. [a,b]
 * plus [b,c] gives [a,b,c].
 */
fun <T> union(existing: Collection<T>?, collection: Collection<T>): Collection<T>? {
    if (collection.isEmpty()) {
        return existing
    } else if (existing == null) {
        return collection
    } else {
        val result: MutableCollection<T>
        if (existing is LinkedHashSet<*>) {
            // A LinkedHashSet is extended in place
            result = existing as MutableCollection<T>
        } else {
            result = LinkedHashSet()
            result.addAll(existing)
        }
        result.addAll(collection)
        return result
    }
}

fun nonEmptyScopes(scopes: Iterable<MemberScope?>): e_2<MemberScope> {
    val result = e_2<MemberScope>()
    val iterator = scopes.iterator()
    while (iterator.hasNext()) {
        val scope = iterator.next()
        // The identity check (!==) excludes only that exact instance.
        if (scope != null && scope !== MemberScope.b_2.b) {
            result.add(scope)
        }
    }
    return result
}
