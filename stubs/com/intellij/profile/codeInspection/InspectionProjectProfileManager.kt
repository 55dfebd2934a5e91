// Stand-in for the IDE platform: the project's inspection profile.
package com.intellij.profile.codeInspection

import com.intellij.codeInspection.InspectionProfile
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class InspectionProjectProfileManager(project: Project) {
  /**
   * This profile is fixed when the service is made, while the platform's current profile can
   * change.
   */
  val currentProfile = InspectionProfile(project)

  companion object {
    fun getInstance(project: Project): InspectionProjectProfileManager = project.service()
  }
}
