/*
 * Shows a taint trace as a scrollable list of its steps under a description panel that an
 * application service builds, handing it this panel and the disposable that bounds it.
 */
package com.intellij.dfa.analysis.ui.inspection.components

import com.intellij.dfa.analysis.rml.taint.traces.DfaTrace
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane

/** Application service: the description above a trace. */
abstract class DfaTraceDescriptionPanelService {
  abstract fun createPanel(project: Project, tracePanel: DfaTracePanel, trace: DfaTrace, parentDisposable: Disposable): JPanel

  companion object {
    fun getInstance(): DfaTraceDescriptionPanelService = service()
  }
}

class DfaTracePanel(project: Project, trace: DfaTrace, parentDisposable: Disposable) : JPanel(BorderLayout()) {
  /**
   * Declared before init, so the list already exists when the description service receives this
   * panel.
   */
  val stepList = JList(trace.steps.toTypedArray())

  init {
    add(DfaTraceDescriptionPanelService.getInstance().createPanel(project, this, trace, parentDisposable), BorderLayout.NORTH)
    add(JScrollPane(stepList))
  }
}
