/*
 * A DumbAware action group whose children are looked up by ID in ActionManager every time the
 * group is expanded, so it lists only the actions registered at that moment.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis.action.group

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

class SecurityAnalysisWindowGroup : DefaultActionGroup(), DumbAware {

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      val actions = arrayOf(
        ActionManager.getInstance().getAction("SecurityAnalysis.ShowProblemTab"),
        ActionManager.getInstance().getAction("SecurityAnalysis.InstallPluginAction"),
        ActionManager.getInstance().getAction("SecurityAnalysis.EnablePluginAction"),
        ActionManager.getInstance().getAction("SecurityAnalysis.RunAnalysisAction"),
        ActionManager.getInstance().getAction("SecurityAnalysis.ShowDemoAction")
      )

      // getAction returns null for an ID with no registered action, and such entries are dropped;
      // for example, with the install action unregistered the group shows four items.
      return actions.filterNotNull().toTypedArray()
    }
}
