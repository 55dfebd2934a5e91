// Stand-in for the IDE platform: the application and the Swing dispatcher.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.components.ComponentManager
import com.intellij.util.messages.Topic
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

/**
 * This is the plain Swing dispatcher, without the modality handling of the platform's EDT
 * dispatcher.
 */
val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Swing

class Application : ComponentManager("applicationService") {
  init {
    val connection = messageBus.connect(this)
    for (listener in PluginXml.elements("listener")) {
      @Suppress("UNCHECKED_CAST")
      connection.subscribe(Topic(Class.forName(listener.getAttribute("topic")) as Class<Any>),
                           Class.forName(listener.getAttribute("class")).getDeclaredConstructor().newInstance())
    }
  }

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}
