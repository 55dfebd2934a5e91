/*
 * Action that downloads and installs the security analysis plugin in a background task. install()
 * logs a start event and sets state to INSTALLING. The task then looks up the plugin descriptor in
 * the marketplace and custom repositories and installs it with PluginInstallOperation. Every
 * outcome is handed back to the event dispatch thread through invokeLater. Success logs an event,
 * opens the restart-required tab and sets state to END, while failures reset state to BEGIN,
 * usually after an error dialog.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis.action

import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisCounterCollector
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisPlugin
import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginEnabler
import com.intellij.ide.plugins.PluginInstallOperation
import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.RepositoryHelper
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.getApplication
import kotlinx.coroutines.flow.MutableStateFlow
import javax.swing.JLabel

internal class SecurityAnalysisPluginInstallAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    SecurityAnalysisPluginInstaller().install(project)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    val project = e.project
    // Shown only while the plugin is not installed; the enable action covers the
    // installed-but-disabled case.
    e.presentation.isEnabledAndVisible = e.getData(CommonDataKeys.PROJECT) != null && project != null && !SecurityAnalysisPlugin.installed
  }

  private class SecurityAnalysisPluginInstaller {
    val progressLabel = JLabel().also {
      it.text = UiDfaJavaBundle.message("ui.security.analysis.install.progress.message")
    }
    /**
     * Last reported progress as a whole percentage, written by MyProgressIndicator.setFraction.
     */
    private val progressFlow: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * Receives the background task's progress updates once run() adds it as a state delegate.
     */
    val progressIndicator = MyProgressIndicator()
    /**
     * Lifecycle of one attempt: INSTALLING while the task runs, END after success, and BEGIN
     * before an attempt and after any failure.
     */
    val state: MutableStateFlow<State> = MutableStateFlow(State.BEGIN)

    fun install(project: Project) {

      SecurityAnalysisCounterCollector.PLUGIN_INSTALLATION_STARTED_VIA_TAB.log(project)

      state.value = State.INSTALLING

      // The task runs off the event dispatch thread, so every UI call and state change inside it
      // is posted back with invokeLater.
      ProgressManager.getInstance().run(object : Task.Backgroundable(project, UiDfaJavaBundle.message("ui.security.analysis.install.notificationGroup")) {
        override fun run(indicator: ProgressIndicator) {
          // mirror the task's progress into our own indicator
          (indicator as AbstractProgressIndicatorExBase).addStateDelegate(progressIndicator)
          val securityAnalysisPluginID = SecurityAnalysisPlugin.pluginID
          // Declared outside the try so that customPlugins and pluginDescriptor stay usable once
          // the lookup succeeds.
          var marketplacePlugins: List<PluginNode>? = null
          var customPlugins: List<PluginNode>? = null
          var pluginDescriptor: PluginNode? = null
          try {
            // Asks only for the plugin's own ID; throwExceptions = true lets lookup errors reach
            // the catch below.
            marketplacePlugins = MarketplaceRequests.loadLastCompatiblePluginDescriptors(
              setOf(securityAnalysisPluginID), throwExceptions = true
            )
            customPlugins = RepositoryHelper.loadPluginsFromCustomRepositories(indicator)
            val pluginNodes = RepositoryHelper.mergePluginsFromRepositories(marketplacePlugins, customPlugins, true)
            // Only the first node with a matching ID is taken, so a second match from another
            // repository is ignored.
            pluginDescriptor = pluginNodes.firstOrNull { it.pluginId == securityAnalysisPluginID }
          }
          catch (e: Exception) {
            // A lookup failure counts as the loading stage, so the dialog shows the exception text
            // itself.
            getApplication().invokeLater {
              onSecurityAnalysisInstallError(project, loadingStage = true, showError = true, e = e)
            }
            // Returning here skips the install; the error handler resets state to BEGIN.
            return
          }
          // A missing descriptor is not an exception, so it logs its own event and shows its own
          // dialog before state returns to BEGIN.
          if (pluginDescriptor == null) {
            SecurityAnalysisCounterCollector.PLUGIN_NOT_FOUND_ON_MARKETPLACE_VIA_TAB.log(project)
            getApplication().invokeLater {
              Messages.showErrorDialog(
                project,
                UiDfaJavaBundle.message("ui.security.analysis.install.failure.message"),
                UiDfaJavaBundle.message("ui.security.analysis.download.failure.message")
              )
              state.value = State.BEGIN
            }
            return
          }
          getApplication().invokeLater {
            progressLabel.text = UiDfaJavaBundle.message("ui.security.analysis.install.progress.message")
          }
          // Installs only the found descriptor, passing the custom repository plugins and the
          // task's indicator along to the operation.
          val pluginInstaller = PluginInstallOperation(listOf(pluginDescriptor), customPlugins, PluginEnabler.HEADLESS, indicator)
          try {
            pluginInstaller.run()
          }
          catch (e: Exception) {
            getApplication().invokeLater {
              // If the operation has already shown its own errors, showError is false, so the user
              // does not get a second dialog.
              onSecurityAnalysisInstallError(project, loadingStage = false, showError = !pluginInstaller.isShownErrors, e = e)
            }
            return
          }
          // A normal return from run() is not enough; isSuccess decides between the success and
          // failure paths.
          getApplication().invokeLater {
            if (pluginInstaller.isSuccess) {
              onSecurityAnalysisInstallSuccess(project)
            }
            else {
              // Failure without an exception, so the handler falls back to generic error text.
              onSecurityAnalysisInstallError(project, loadingStage = false, showError = !pluginInstaller.isShownErrors, e = null)
            }
          }
        }
      })
    }

    /**
     * Declared inner so that setFraction can write the installer's progressFlow.
     */
    inner class MyProgressIndicator : AbstractProgressIndicatorExBase() {
      /**
       * Volatile so that the background task reading it sees a write made from another thread.
       */
      @Volatile
      var cancelled = false

      override fun setFraction(fraction: Double) {
        // Converts the fraction to a truncated percentage, for example 0.457 gives 45.7 and then
        // 45.
        progressFlow.value = (fraction * 100).toInt()
      }

      override fun isCancelable(): Boolean {
        return true
      }

      override fun isCanceled(): Boolean {
        return cancelled
      }
    }


    @RequiresEdt
    fun onSecurityAnalysisInstallSuccess(project: Project) {
      // Fails fast when called off the event dispatch thread, which enforces @RequiresEdt; each
      // caller here posts through invokeLater.
      ThreadingAssertions.assertEventDispatchThread()
      SecurityAnalysisCounterCollector.PLUGIN_INSTALLED_VIA_TAB.log(project)
      val notificationContent = UiDfaJavaBundle.message("ui.security.analysis.install.success.notification.message")
      createRestartRequiredTab(project, notificationContent)
      state.value = State.END
    }

    @RequiresEdt
    fun onSecurityAnalysisInstallError(project: Project, loadingStage: Boolean, showError: Boolean, e: Exception?) {
      ThreadingAssertions.assertEventDispatchThread()
      SecurityAnalysisCounterCollector.PLUGIN_INSTALLATION_FAILURE_VIA_TAB.log(project)
      if (showError) {
        // With no exception, the generic unknown-error text is used instead.
        val errorMessage = e?.toString() ?: IdeBundle.message("unknown.error")
        // Loading-stage errors show the exception text, while install-stage errors show a fixed
        // failure message.
        if (loadingStage) {
          Messages.showErrorDialog(
            project,
            errorMessage,
            UiDfaJavaBundle.message("ui.security.analysis.install.failure.title")
          )
        }
        else {
          Messages.showErrorDialog(
            project,
            UiDfaJavaBundle.message("ui.security.analysis.install.failure.message"),
            UiDfaJavaBundle.message("ui.security.analysis.install.failure.title")
          )
        }
      }
      // The reset runs whether or not a dialog was shown.
      state.value = State.BEGIN
    }

    enum class State {
      BEGIN,
      INSTALLING,
      END
    }
  }

  companion object {
    const val ACTION_ID: String = "SecurityAnalysis.InstallPluginAction"
  }
}
