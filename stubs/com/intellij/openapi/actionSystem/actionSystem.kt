// Stand-in for the IDE platform: actions, and those that plugin.xml declares.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.project.Project
import java.awt.event.InputEvent
import java.util.ResourceBundle
import java.util.concurrent.ConcurrentHashMap
import org.w3c.dom.Element

/**
 * Only BGT exists here, while the platform also has EDT.
 */
enum class ActionUpdateThread { BGT }

enum class ActionUiKind { NONE }

class DataKey<T>(val name: String)

object CommonDataKeys {
  val PROJECT = DataKey<Project>("project")
}

class DataContext(private val lookup: (String) -> Any?) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = lookup(key.name) as T?
}

class Presentation(var text: String? = null) {
  var isEnabledAndVisible = true
}

class AnActionEvent(private val dataContext: DataContext, val presentation: Presentation) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)

  companion object {
    // Here place, uiKind and event are ignored, while the platform keeps them on the event.
    fun createEvent(action: AnAction, dataContext: DataContext, presentation: Presentation?, place: String,
                    uiKind: ActionUiKind, event: InputEvent?) =
      AnActionEvent(dataContext, presentation ?: Presentation(action.templatePresentation.text))
  }
}

abstract class AnAction(text: String? = null) {
  val templatePresentation = Presentation(text)

  abstract fun actionPerformed(e: AnActionEvent)
  open fun update(e: AnActionEvent) {}
  open fun getActionUpdateThread() = ActionUpdateThread.BGT
}

open class DefaultActionGroup(private val actions: List<AnAction> = emptyList()) : AnAction() {
  open fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
  override fun actionPerformed(e: AnActionEvent) {}
}

object ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun getInstance() = this

  fun getAction(id: String): AnAction? = actions[id] ?: synchronized(this) { actions[id] ?: load(id)?.also { actions[id] = it } }

  fun registerAction(actionId: String, action: AnAction) {
    actions[actionId] = action
  }

  fun unregisterAction(actionId: String) {
    actions -= actionId
  }

  private fun load(id: String): AnAction? {
    val declared = (PluginXml.elements("action") + PluginXml.elements("group")).firstOrNull { it.getAttribute("id") == id }
    if (declared != null) {
      val bundle = ResourceBundle.getBundle(PluginXml.elements("resource-bundle").single().textContent)
      return (Class.forName(declared.getAttribute("class")).getDeclaredConstructor().newInstance() as AnAction)
        .also { it.templatePresentation.text = bundle.getString("action.$id.text") }
    }
    val added = PluginXml.elements("add-to-group").filter { it.getAttribute("group-id") == id }
    // An id that plugin.xml names only in add-to-group becomes a new group of just those actions,
    // not a group the platform already defines.
    return if (added.isEmpty()) null else DefaultActionGroup(added.map { getAction((it.parentNode as Element).getAttribute("id"))!! })
  }
}
