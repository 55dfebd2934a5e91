// Stand-in for the IDE platform: the inspection profile.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.profile.ProfileChangeAdapter
import java.util.concurrent.ConcurrentHashMap

class InspectionProfile(private val project: Project) {
  private val disabledTools = ConcurrentHashMap.newKeySet<String>()

  /**
   * Takes a short name here; the platform's InspectionProfile checks a HighlightDisplayKey.
   */
  fun isToolEnabled(shortName: String) = shortName !in disabledTools

  fun setToolEnabled(shortName: String, enabled: Boolean) {
    if (enabled) disabledTools -= shortName else disabledTools += shortName
    project.messageBus.listeners(ProfileChangeAdapter.TOPIC).forEach { it.profileChanged(this) }
  }
}
