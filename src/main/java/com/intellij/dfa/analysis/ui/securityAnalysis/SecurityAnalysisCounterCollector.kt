/*
 * Declares the usage events of the security analysis UI in one log group at version 1; callers log
 * an event through its field, and the demo event also carries a state that only takes CLICKED.
 */
package com.intellij.dfa.analysis.ui.securityAnalysis

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object SecurityAnalysisCounterCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("security.analysis", 1)

  val RUN_ANALYSIS_CLICKED = GROUP.registerEvent("run.analysis.clicked")
  /**
   * Carries a ShowDemoState in a field named state, as in state=CLICKED.
   */
  val DEMO_OPENED = GROUP.registerEvent("demo.opened", EventFields.Enum<ShowDemoState>("state"))
  val LEARN_MORE_OPENED = GROUP.registerEvent("learn.more.opened")
  val PLUGIN_INSTALLATION_STARTED_VIA_TAB = GROUP.registerEvent("plugin.installation.started.via.tab")
  val PLUGIN_NOT_FOUND_ON_MARKETPLACE_VIA_TAB = GROUP.registerEvent("plugin.not.found.on.marketplace.via.tab")
  val PLUGIN_INSTALLED_VIA_TAB = GROUP.registerEvent("plugin.installed.via.tab")
  val PLUGIN_INSTALLATION_FAILURE_VIA_TAB = GROUP.registerEvent("plugin.installation.failure.via.tab")
}

enum class ShowDemoState { CLICKED }
