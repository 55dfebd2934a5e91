// Stand-in for the IDE platform: the start, which plays the IDE around the plugin.
package com.intellij.idea

import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisPlugin
import com.intellij.ide.DataManager
import com.intellij.ide.Ide
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.wm.ToolWindowManager
import javax.swing.JFrame
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.SwingUtilities

/**
 * Unlike the platform's launcher, this opens one project, named by the first argument or demo, in
 * a frame holding only a Tools menu and the Problems View; idea.project.jdk sets its Java SDK.
 */
fun main(args: Array<String>) = SwingUtilities.invokeLater {
  val project = ProjectManager.getInstance().openProject(args.firstOrNull() ?: "demo")
  System.getProperty("idea.project.jdk")?.let { ProjectRootManager.getInstance(project).projectSdk = Sdk(it, JavaSdk()) }
  if (SecurityAnalysisPlugin.enabled) {
    // Stand-ins for the installed plugin's actions.
    for (id in listOf("SecurityAnalysis.RunAnalysisAction", "SecurityAnalysis.ShowDemoAction")) {
      ActionManager.getInstance().registerAction(id, object : AnAction(UiDfaJavaBundle.message("action.$id.text")) {
        override fun actionPerformed(e: AnActionEvent) = Ide.show("$id performed in project ${e.project?.name}")
      })
    }
  }
  val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Problems View")!!
  val dataContext = DataManager.getInstance().getDataContext(toolWindow.component)
  val tools = JMenu("Tools")
  for (group in (ActionManager.getInstance().getAction("ToolsMenu") as DefaultActionGroup).getChildren(null)) {
    tools.add(object : JMenu(group.templatePresentation.text) {
      override fun setPopupMenuVisible(visible: Boolean) {
        if (visible) {
          removeAll()
          for (action in (group as DefaultActionGroup).getChildren(null)) {
            val event = AnActionEvent.createEvent(action, dataContext, null, "MainMenu", ActionUiKind.NONE, null)
            action.update(event)
            if (event.presentation.isEnabledAndVisible) add(action.templatePresentation.text).addActionListener { ActionUtil.invokeAction(action, event) {} }
          }
        }
        super.setPopupMenuVisible(visible)
      }
    })
  }
  JFrame("${project.name} - IDE stand-in").apply {
    jMenuBar = JMenuBar().apply { add(tools) }
    add(toolWindow.component)
    setSize(900, 400)
    defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    isVisible = true
  }
}
