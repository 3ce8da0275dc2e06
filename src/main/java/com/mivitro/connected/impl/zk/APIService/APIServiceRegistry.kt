/*
 * Caches one APIService per set of command dependencies, keyed by the dependencies' hash code. On
 * a miss it builds the service by reflection from serviceClass and registers it with the
 * networking layer.
 */
package com.mivitro.connected.impl.zk.APIService

import android.util.SparseArray

import com.mivitro.connected.Command.CommandDependencies

import kotlin.reflect.KClass

internal object APIServiceRegistry {
    private val services = SparseArray<APIService>()

    var serviceClass : KClass<out APIService> = OwnAPIService::class

    fun clearServices(dependencies: CommandDependencies){
        services.clear()
    }

    fun getService(dependencies: CommandDependencies): APIService {
        val hash = dependencies.hashCode()
        // Any new hash empties the whole cache first, so at most one service is held; switching
        // dependencies drops the earlier one.
        if(services[hash] == null){
            clearServices(dependencies)
            // The first constructor returned by reflection must take a single CommandDependencies,
            // or newInstance throws.
            val service = serviceClass.java.constructors.first().newInstance(dependencies) as APIService
            services.put(hash, service)
            dependencies.makeNetworking().register(service)
        }
        return services[hash]!!
    }
}
