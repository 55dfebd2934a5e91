// Stand-in for the IDE platform: background tasks.
package com.intellij.openapi.progress

import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase
import com.intellij.openapi.project.Project
import kotlin.concurrent.thread

interface ProgressIndicator {
  fun setFraction(fraction: Double)
}

abstract class Task(val project: Project?, val title: String) {
  abstract fun run(indicator: ProgressIndicator)

  abstract class Backgroundable(project: Project?, title: String) : Task(project, title)
}

object ProgressManager {
  fun getInstance() = this

  fun run(task: Task) {
    // Here the task runs on a bare thread with an indicator nobody sees, while the platform shows
    // progress.
    thread(name = task.title) { task.run(AbstractProgressIndicatorExBase()) }
  }
}
