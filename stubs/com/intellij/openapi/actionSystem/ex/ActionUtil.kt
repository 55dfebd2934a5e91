// Stand-in for the IDE platform.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

object ActionUtil {
  fun getAction(id: String): AnAction? = ActionManager.getInstance().getAction(id)

  fun invokeAction(action: AnAction, event: AnActionEvent, onDone: Runnable) {
    action.update(event)
    if (event.presentation.isEnabledAndVisible) action.actionPerformed(event)
    onDone.run()
  }
}
