/*
 * Action that turns on the already installed security analysis plugin, then posts a notification
 * and marks a restart as required through createRestartRequiredTab. update() decides visibility
 * from the plugin's installed and enabled flags.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis.action

import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisPlugin
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

internal class SecurityAnalysisPluginEnableAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    PluginManagerCore.enablePlugin(SecurityAnalysisPlugin.pluginID)
    val notificationContent = UiDfaJavaBundle.message("ui.security.analysis.enable.success.notification.message")
    // update() shows the action only when a project exists, so the non-null assertion holds for
    // normal invocations.
    createRestartRequiredTab(e.project!!, notificationContent)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    // Visible only when the plugin is installed but disabled, which keeps it apart from the
    // install action.
    e.presentation.isEnabledAndVisible = e.project != null && SecurityAnalysisPlugin.installed && !SecurityAnalysisPlugin.enabled
  }

  companion object {
    const val ACTION_ID: String = "SecurityAnalysis.EnablePluginAction"
  }
}
