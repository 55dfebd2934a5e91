// Stand-in for the IDE platform: data contexts, messages, and what the IDE shows a person.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import kotlin.system.exitProcess

object DataManager {
  fun getInstance() = this

  fun getDataContext(component: Component) = DataContext { name ->
    generateSequence(component) { it.parent }.filterIsInstance<JComponent>().firstNotNullOfOrNull { it.getClientProperty(name) }
  }
}

object IdeBundle {
  /**
   * Only unknown.error exists here; the platform bundle holds many keys.
   */
  fun message(key: String) = mapOf("unknown.error" to "Unknown error").getValue(key)
}

/** What a person would see, printed and kept, and the person's part. */
object Ide {
  val shown = CopyOnWriteArrayList<String>()

  /** Yes or no where there is no display to ask on. */
  @Volatile
  var answer = false

  /** A test puts something else here to keep its JVM. */
  var exit: () -> Unit = { exitProcess(0) }

  fun show(line: String) {
    println(line)
    shown += line
  }
}
