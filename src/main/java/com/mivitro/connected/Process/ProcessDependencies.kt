/*
 * Adds to the command dependencies a factory for process executers.
 */
package com.mivitro.connected.Process

import com.mivitro.connected.Command.CommandDependencies



interface ProcessDependencies : CommandDependencies {
    fun makeProcessExecuter(): ProcessExecuter
}
