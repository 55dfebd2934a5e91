/*
 * Supplies the Java-side description panel for a data-flow trace. It builds a
 * DfaTraceDescriptionPanel for the project, trace and owning trace panel, ties its lifetime to the
 * caller's disposable, and returns only its Swing panel.
 */
package com.intellij.dfa.analysis.ui.java.inspection.components

import com.intellij.dfa.analysis.rml.taint.traces.DfaTrace
import com.intellij.dfa.analysis.ui.inspection.components.DfaTraceDescriptionPanelService
import com.intellij.dfa.analysis.ui.inspection.components.DfaTracePanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import javax.swing.JPanel

class JavaDfaTraceDescriptionPanelService : DfaTraceDescriptionPanelService() {
  override fun createPanel(project: Project,
                           tracePanel: DfaTracePanel,
                           trace: DfaTrace,
                           parentDisposable: Disposable): JPanel {
    // Registering with parentDisposable means the panel object is disposed along with the parent,
    // so callers never dispose it themselves.
    return DfaTraceDescriptionPanel(project, tracePanel, trace).also { Disposer.register(parentDisposable, it) }.panel
  }
}
