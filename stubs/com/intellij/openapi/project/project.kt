// Stand-in for the IDE platform: projects.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import java.util.concurrent.CopyOnWriteArrayList

interface DumbAware

class Project internal constructor(val name: String) : ComponentManager("projectService") {
  override fun dispose() {
    super.dispose()
    ProjectManager.openProjects -= this
  }
}

object ProjectManager {
  val openProjects = CopyOnWriteArrayList<Project>()

  fun getInstance() = this

  fun openProject(name: String) = Project(name).also { openProjects += it }
}
