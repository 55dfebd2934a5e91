package com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBusConnection
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.JLabel
import javax.swing.JPanel

/** Project service: the content of the Security Analysis tab. */
interface SecurityAnalysisTabDescriptionProvider {
  fun createDescriptionPanel(): JPanel

  /** Both end with the tab. */
  fun installListeners(connection: MessageBusConnection, disposable: Disposable)

  /** Plugin changes apply after a restart, so from now on the tab asks for one. */
  fun markRestartRequired()

  companion object {
    // One instance per project, created on first lookup.
    fun getInstance(project: Project): SecurityAnalysisTabDescriptionProvider = project.service()
  }
}

abstract class DefaultSecurityAnalysisTabDescriptionProvider(protected val project: Project) : SecurityAnalysisTabDescriptionProvider {
  /**
   * The title is bold and on top; the text fills the rest.
   */
  protected fun getAnalysisTextPanel(title: String, text: String): JPanel = JPanel(BorderLayout()).apply {
    add(JLabel(title).apply { font = font.deriveFont(Font.BOLD) }, BorderLayout.NORTH)
    add(JLabel(text))
  }

  /** Keeps the content at the top left, however large the tab is. */
  protected fun JPanel.alignPanel(): JPanel = JPanel(FlowLayout(FlowLayout.LEADING)).also { it.add(this) }
}
