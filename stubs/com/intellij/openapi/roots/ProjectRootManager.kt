// Stand-in for the IDE platform.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ex.ProjectRootManagerEx

abstract class ProjectRootManager {
  abstract var projectSdk: Sdk?

  companion object {
    fun getInstance(project: Project): ProjectRootManager = ProjectRootManagerEx.getInstanceEx(project)
  }
}
