/*
 * Tells the user that a restart is pending after the plugin was installed or enabled. A coroutine
 * on the project's security analysis scope marks a restart as required, then creates a new problem
 * tab and selects it. At the same time, an information notification from the
 * securityAnalysis.install group is posted straight away.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis.action

import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel.SecurityAnalysisProblemTab
import com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel.SecurityAnalysisTabDescriptionProvider
import com.intellij.dfa.analysis.ui.securityAnalysisProjectScope
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun createRestartRequiredTab(project: Project, notificationContent: String) {
  // The coroutine is launched without waiting, so the notification below may appear before the tab
  // has been created.
  project.securityAnalysisProjectScope.launch(Dispatchers.Default) {
    SecurityAnalysisTabDescriptionProvider.getInstance(project).markRestartRequired()
    SecurityAnalysisProblemTab.createNewTab(project)
    SecurityAnalysisProblemTab.selectTab(project)
  }
  val notification = NotificationGroupManager.getInstance().getNotificationGroup("securityAnalysis.install")
    .createNotification(
      UiDfaJavaBundle.message("ui.security.analysis.install.success.notification.title"),
      notificationContent,
      NotificationType.INFORMATION
    )
  Notifications.Bus.notify(notification, project)
}
