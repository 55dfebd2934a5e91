// Stand-in for the IDE platform: tool windows.
package com.intellij.openapi.wm

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

@Service(Service.Level.PROJECT)
class ToolWindowManager(private val project: Project) {
  private val toolWindows = ConcurrentHashMap<String, ToolWindow>()

  /**
   * Here any id gets a new window, while the platform returns null for an id that no plugin
   * registered.
   */
  fun getToolWindow(id: String): ToolWindow? = toolWindows.getOrPut(id) { ToolWindow(project) }

  companion object {
    fun getInstance(project: Project): ToolWindowManager = project.service()
  }
}

class ToolWindow(project: Project) {
  val contentManager = ContentManager()
  val component: JComponent = contentManager.component.apply {
    putClientProperty(CommonDataKeys.PROJECT.name, project)
    isVisible = false
  }

  fun show() {
    component.isVisible = true
  }
}
