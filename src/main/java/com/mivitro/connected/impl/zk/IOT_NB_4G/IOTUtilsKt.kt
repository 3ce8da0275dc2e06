/*
 * Holds a JSON-to-map helper and a small runnable demo.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G

import com.mivitro.logassitant.parseJsonObject

/**
 * A null parse result passes through as null.
 */
fun String.parseToMap(): Map<String, Any>? = parseJsonObject(this) as Map<String, Any>?


fun printDemo(){
    print(IOTCommonJS.changeChar2("A50D5DA686761BE7A4A3971BE75D9ED4EBE1", true))
}

/**
 * This entry point only runs printDemo.
 */
fun main(args: Array<String>) {
    printDemo()
}
