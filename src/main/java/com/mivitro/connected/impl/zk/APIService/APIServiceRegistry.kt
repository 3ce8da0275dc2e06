package com.mivitro.connected.impl.zk.APIService

import android.util.SparseArray

import com.mivitro.connected.Command.CommandDependencies

import kotlin.reflect.KClass

private val services = SparseArray<APIService>()

var serviceClass : KClass<out APIService> = OwnAPIService::class

fun CommandDependencies.clearServices(){
    services.clear()
}

/**
 * Only one service is cached at a time. A dependencies object with a different hash clears the
 * cache, then builds and registers its own service.
 */
fun CommandDependencies.getService(): APIService {
    val hash = hashCode()
    if(services[hash] == null){
        clearServices()
        val service = serviceClass.constructors.first().call(this)
        services.put(hash, service)
        makeNetworking().register(service)
    }
    return services[hash]!!
}
