package com.mivitro.connected.Command

/**
 * A built command: the data to send (code 200), or none when it could not be built.
 */
class CommandOutput(val cmd: Any?) {
    val data get() = cmd

    val code get() = if (cmd == null || cmd == "") 500 else 200

    val message get() = if (code == 200) "" else "命令生成失败"
}
