// Stand-in for the IDE platform: the project SDK, whose changes reach the JDK listeners.
package com.intellij.openapi.roots.ex

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class ProjectRootManagerEx : ProjectRootManager() {
  private val jdkListeners = CopyOnWriteArrayList<ProjectJdkListener>()

  @Volatile
  override var projectSdk: Sdk? = null
    set(value) {
      // Listeners are told at once on the caller's thread, with no write action, which the
      // platform requires for this change.
      field = value
      jdkListeners.forEach { it.projectJdkChanged() }
    }

  fun addProjectJdkListener(listener: ProjectJdkListener) {
    jdkListeners += listener
  }

  fun removeProjectJdkListener(listener: ProjectJdkListener) {
    jdkListeners -= listener
  }

  fun interface ProjectJdkListener {
    fun projectJdkChanged()
  }

  companion object {
    fun getInstanceEx(project: Project): ProjectRootManagerEx = project.service()
  }
}
