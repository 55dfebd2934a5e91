/*
 * Puts a Security Analysis tab into the Problems View tool window and brings it forward. The
 * action does both in the project's coroutine scope, creating a fresh tab each time before
 * selecting it, and all Swing work switches to the EDT.
 */
package com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel

import com.intellij.dfa.analysis.ui.securityAnalysisProjectScope
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SecurityAnalysisProblemTab {
  private const val TOOL_WINDOW_ID = "Problems View"
  private const val TAB_NAME = "Security Analysis"

  /** Replaces the tab; the listeners installed for the old one end with it. */
  suspend fun createNewTab(project: Project) = withContext(Dispatchers.EDT) {
    val contentManager = toolWindow(project).contentManager
    // Removing with dispose set ends the old content, and with it the message bus connection its
    // listeners used.
    contentManager.findContent(TAB_NAME)?.let { contentManager.removeContent(it, true) }
    val provider = SecurityAnalysisTabDescriptionProvider.getInstance(project)
    val content = ContentFactory.getInstance().createContent(provider.createDescriptionPanel(), TAB_NAME, false)
    provider.installListeners(project.messageBus.connect(content), content)
    contentManager.addContent(content)
  }

  suspend fun selectTab(project: Project) = withContext(Dispatchers.EDT) {
    val toolWindow = toolWindow(project)
    // If no tab is found, the window is still shown with its current selection.
    toolWindow.contentManager.findContent(TAB_NAME)?.let(toolWindow.contentManager::setSelectedContent)
    toolWindow.show()
  }

  /**
   * Throws if the Problems View is not registered in this project.
   */
  private fun toolWindow(project: Project) = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)!!
}

class SecurityAnalysisShowProblemTabAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Create runs before select, so the new tab can be found by name.
    project.securityAnalysisProjectScope.launch {
      SecurityAnalysisProblemTab.createNewTab(project)
      SecurityAnalysisProblemTab.selectTab(project)
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null
  }
}
