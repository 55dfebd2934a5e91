// Stand-in for the IDE platform: services that plugin.xml declares, and light @Service classes.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.Disposable
import com.intellij.util.getApplication
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

inline fun <reified T : Any> service(): T = getApplication().service()

abstract class ComponentManager(private val serviceTag: String) : Disposable {
  val messageBus = MessageBus()
  private val scope = CoroutineScope(SupervisorJob())
  private val services = HashMap<Class<*>, Any>()

  @Volatile
  var isDisposed = false
    private set

  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(synchronized(services) {
    services.getOrPut(serviceClass) {
      // Here any class is created, declared or not, and every constructor parameter other than
      // CoroutineScope gets this manager. The platform creates only declared services and light
      // @Service classes.
      val implementation = PluginXml.elements(serviceTag).firstOrNull { it.getAttribute("serviceInterface") == serviceClass.name }
        ?.let { Class.forName(it.getAttribute("serviceImplementation")) }
        ?: serviceClass
      val constructor = implementation.declaredConstructors.single()
      constructor.newInstance(*constructor.parameterTypes.map { if (it == CoroutineScope::class.java) scope else this }.toTypedArray())
    }
  })

  override fun dispose() {
    isDisposed = true
    scope.cancel()
  }
}
