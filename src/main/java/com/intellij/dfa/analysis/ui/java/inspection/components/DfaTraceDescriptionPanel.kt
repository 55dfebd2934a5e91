/*
 * Describes a trace above its step list: one label names the first step as source and one names
 * the last as sink. A third label follows the list selection through a listener that dispose
 * removes.
 */
package com.intellij.dfa.analysis.ui.java.inspection.components

import com.intellij.dfa.analysis.rml.taint.traces.DfaTrace
import com.intellij.dfa.analysis.ui.inspection.components.DfaTracePanel
import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.awt.GridLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.ListSelectionListener

class DfaTraceDescriptionPanel(project: Project, private val tracePanel: DfaTracePanel, trace: DfaTrace) : Disposable {
  private val selectedStep = JLabel()
  private val selectionListener = ListSelectionListener { showSelectedStep() }

  val panel = JPanel(GridLayout(0, 1)).apply {
    // first() and last() throw on a trace with no steps; with one step, source and sink name the
    // same step.
    add(JLabel(UiDfaJavaBundle.message("ui.dfa.trace.source", trace.steps.first())))
    add(JLabel(UiDfaJavaBundle.message("ui.dfa.trace.sink", trace.steps.last())))
    add(selectedStep)
  }

  init {
    tracePanel.stepList.addListSelectionListener(selectionListener)
  }

  private fun showSelectedStep() {
    val steps = tracePanel.stepList
    // With nothing selected the label is cleared; selecting index 1 of three steps shows step 2,
    // since the message counts from one.
    selectedStep.text = steps.selectedValue?.let { UiDfaJavaBundle.message("ui.dfa.trace.selected.step", steps.selectedIndex + 1, it) }
  }

  override fun dispose() {
    tracePanel.stepList.removeListSelectionListener(selectionListener)
  }
}
