/*
 * A failed Result whose title becomes extra and whose desc becomes fallback, so code and
 * dataString read the title.
 */
package com.mivitro.connected.Entities

class Failure<T>(
    val title: Any,
    val desc: Any = ""
):Result<T>(null, title, desc) {
    override fun toString(): String {
        return "${javaClass.simpleName}(title=$title, desc=$desc)"
    }
}
