package com.intellij.dfa.analysis.ui.securityAnalysis

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager

/** The plugin that this one installs and enables, and what its analysis needs. */
object SecurityAnalysisPlugin {
  val pluginID: PluginId = PluginId.getId("com.intellij.dfa.securityAnalysis")
  /**
   * Must match the inspection's short name in the profile. The tests toggle this same string.
   */
  private const val TAINT_INSPECTION_SHORT_NAME = "TaintAnalysis"

  /**
   * Evaluated on each read; nothing is cached.
   */
  val installed: Boolean get() = PluginManagerCore.getPlugin(pluginID) != null
  val enabled: Boolean get() = installed && !PluginManagerCore.isDisabled(pluginID)

  fun isTaintInspectionEnabled(project: Project): Boolean =
    InspectionProjectProfileManager.getInstance(project).currentProfile.isToolEnabled(TAINT_INSPECTION_SHORT_NAME)

  /**
   * Looked up as a project service, so each project answers for its own SDK.
   */
  fun hasConfiguredSdk(project: Project): Boolean = project.service<SecurityAnalysisSdkChecker>().hasConfiguredSdk()

  /**
   * Stops at the first false, so the profile and the SDK are consulted only once the plugin is
   * installed and enabled.
   */
  fun canRunTaintAnalysis(project: Project): Boolean =
    installed && enabled && isTaintInspectionEnabled(project) && hasConfiguredSdk(project)
}

/** Project service: whether the project has an SDK that the analysis runs with. */
interface SecurityAnalysisSdkChecker {
  fun hasConfiguredSdk(): Boolean
}
