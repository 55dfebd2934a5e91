// Stand-in for the IDE platform: message buses.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Here two topics with the same listener class are equal, while the platform compares topics by
 * identity.
 */
data class Topic<L : Any>(val listenerClass: Class<L>)

class MessageBus {
  internal val subscriptions = CopyOnWriteArrayList<Triple<MessageBusConnection, Topic<*>, Any>>()

  fun connect(parentDisposable: Disposable) = MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }

  fun <L : Any> listeners(topic: Topic<L>): List<L> = subscriptions.filter { it.second == topic }.map { topic.listenerClass.cast(it.third) }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    bus.subscriptions += Triple(this, topic, handler)
  }

  override fun dispose() {
    bus.subscriptions.removeIf { it.first === this }
  }
}
