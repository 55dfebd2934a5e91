/*
 * Builds the body of a Java security-analysis tool window tab. It shows either an install, enable
 * or restart prompt, or a working panel with run-analysis and demo buttons, depending on plugin
 * state. A shared MutableStateFlow holds whether taint analysis can run. Listeners installed per
 * tab refresh it on inspection profile and project JDK changes, and coroutines launched for the
 * working panel collect it to enable the buttons or explain why they are disabled. Those coroutine
 * jobs are cancelled, and the JDK listener removed, when the disposable given to installListeners
 * is disposed.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis.toolwindow.panel

import com.intellij.codeInspection.InspectionProfile
import com.intellij.collaboration.ui.CollaborationToolsUIUtil.defaultButton
import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisCounterCollector
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisPlugin
import com.intellij.dfa.analysis.ui.securityAnalysis.ShowDemoState
import com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel.DefaultSecurityAnalysisTabDescriptionProvider
import com.intellij.dfa.analysis.ui.securityAnalysisProjectScope
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.util.Disposer
import com.intellij.profile.ProfileChangeAdapter
import com.intellij.ui.components.BrowserLink
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.RestartDialogImpl
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class JavaSecurityAnalysisTabDescriptionProvider(project: Project) :
    DefaultSecurityAnalysisTabDescriptionProvider(project) {

    /**
     * Set to true only by markRestartRequired, never reset here; once true, createDescriptionPanel
     * always returns the installation panel.
     */
    private var restartRequired: Boolean = false
    /**
     * Set together with restartRequired, so the restart title and button win over the install and
     * enable branches.
     */
    private var justInstalled: Boolean = false
    /**
     * Collector jobs from every working panel built; they accumulate across rebuilds until the
     * tab's disposable cancels and clears them all.
     */
    private val panelJobs = mutableListOf<Job>()
    /**
     * Starts from the state at construction; installListeners and the profile and JDK listeners
     * overwrite it, and each panel collector reacts to every new value.
     */
    val canRunTaintAnalysisFlow: MutableStateFlow<Boolean> = MutableStateFlow(SecurityAnalysisPlugin.canRunTaintAnalysis(project))

    override fun createDescriptionPanel(): JPanel {
        // Any one condition picks the prompt panel; for example, installed and enabled but with a
        // restart pending still gives the prompt with a restart button.
        val content = if (restartRequired || !SecurityAnalysisPlugin.installed || !SecurityAnalysisPlugin.enabled) {
            getPluginInstallationPanel()
        } else {
            securityAnalysisPluginPanel()
        }
        return content.alignPanel()
    }

    override fun installListeners(connection: MessageBusConnection, disposable: Disposable) {
        // The plugin may have been loaded since the service was made, so each new tab starts from now.
        canRunTaintAnalysisFlow.value = SecurityAnalysisPlugin.canRunTaintAnalysis(project)
        // Inspection profile edits can switch the taint inspection on or off, which changes
        // whether analysis can run.
        connection.subscribe(ProfileChangeAdapter.TOPIC, object : ProfileChangeAdapter() {
            override fun profileChanged(profile: InspectionProfile) {
                canRunTaintAnalysisFlow.value = SecurityAnalysisPlugin.canRunTaintAnalysis(project)
            }

            override fun profileActivated(oldProfile: InspectionProfile?, newProfile: InspectionProfile?) {
                // A null new profile leaves the last value in place.
                if (newProfile != null) {
                    canRunTaintAnalysisFlow.value = SecurityAnalysisPlugin.canRunTaintAnalysis(project)
                }
            }
        })
        // A change of project JDK can make analysis possible or impossible, so the flag is
        // recomputed.
        val sdkListener = ProjectRootManagerEx.ProjectJdkListener {
            canRunTaintAnalysisFlow.value = SecurityAnalysisPlugin.canRunTaintAnalysis(project)
        }
        ProjectRootManagerEx.getInstanceEx(project).addProjectJdkListener(sdkListener)
        // Cleanup runs with the tab's disposable; listener removal is skipped when the project is
        // already disposed.
        Disposer.register(disposable, Disposable {
            panelJobs.onEach(Job::cancel).clear()
            if (!project.isDisposed) {
                ProjectRootManagerEx.getInstanceEx(project).removeProjectJdkListener(sdkListener)
            }
        })
    }

    override fun markRestartRequired() {
        restartRequired = true
        justInstalled = true
    }

    private fun getPluginInstallationPanel(): JPanel {
        val textPanel = getAnalysisTextPanel(
            title = if (restartRequired && justInstalled) {
                UiDfaJavaBundle.message("ui.security.analysis.installed.title")
            } else {
                UiDfaJavaBundle.message("ui.security.analysis.panel.display.name")
            },
            text = UiDfaJavaBundle.message("ui.security.analysis.panel.text")
        )

        val content = JPanel(GridBagLayout())
        val constraints = GridBagConstraints()
        constraints.anchor = GridBagConstraints.LINE_START

        constraints.gridwidth = 2
        constraints.gridx = 0
        constraints.gridy = 0

        content.add(textPanel, constraints)

        // Branches are tried in order: pending restart after install gives a restart button, a
        // missing plugin gives install, a disabled plugin gives enable; otherwise row 1 holds only
        // the link.
        val button = if (restartRequired && justInstalled) {
            JButton(UiDfaJavaBundle.message("ui.security.analysis.install.restart.required")).also {
                it.addActionListener { RestartDialogImpl.restartWithConfirmation() }
                it.defaultButton()
            }
        } else if (!justInstalled && !SecurityAnalysisPlugin.installed) {
            // A null action still yields a visible button, but invokeAction ignores the click.
            val installAction = ActionUtil.getAction("SecurityAnalysis.InstallPluginAction")
            JButton(UiDfaJavaBundle.message("action.SecurityAnalysis.InstallPluginAction.text")).also {
                it.addActionListener { _ -> invokeAction(installAction, it) }
                it.defaultButton()
            }
        } else if (!restartRequired && !SecurityAnalysisPlugin.enabled) {
            val enableAction = ActionUtil.getAction("SecurityAnalysis.EnablePluginAction")
            JButton(UiDfaJavaBundle.message("action.SecurityAnalysis.EnablePluginAction.text")).also {
                it.addActionListener { _ -> invokeAction(enableAction, it) }
                it.defaultButton()
            }
        } else {
            null
        }

        // The header spans two columns; row 1 uses single cells with a right gap, button in column
        // 0 and link in column 1.
        constraints.gridwidth = 1
        constraints.insets = JBUI.insetsRight(6)
        button?.let {
            constraints.gridx = 0
            constraints.gridy = 1
            content.add(it, constraints)
        }

        val link = learnMoreLink()
        constraints.gridx = 1
        constraints.gridy = 1
        content.add(link, constraints)

        return content
    }

    private fun securityAnalysisPluginPanel(): JPanel {
        val textPanel = getAnalysisTextPanel(
            title = UiDfaJavaBundle.message("ui.security.analysis.panel.display.name"),
            text = UiDfaJavaBundle.message("ui.security.analysis.panel.text"),
        )

        val content = JPanel(GridBagLayout())
        val constraints = GridBagConstraints()

        // Three columns here: run button, demo button and the documentation link under a spanning
        // header.
        constraints.gridwidth = 3
        constraints.gridx = 0
        constraints.gridy = 0
        content.add(textPanel, constraints)

        // The button is built even when the action is missing; clicks then only log the counter
        // event.
        val runInspectionAction = ActionUtil.getAction("SecurityAnalysis.RunAnalysisAction")
        val runAnalysisBtn = JButton(UiDfaJavaBundle.message("action.SecurityAnalysis.RunAnalysisAction.text")).also {
            it.addActionListener { _ ->
                SecurityAnalysisCounterCollector.RUN_ANALYSIS_CLICKED.log(project)
                invokeAction(runInspectionAction, it)
            }
        }
        // Without the action no collector starts, so the button keeps Swing's default enabled
        // state.
        if (runInspectionAction != null) {
            // Keep the button enabled only while taint analysis can run
            panelJobs += project.securityAnalysisProjectScope.launch(Dispatchers.EDT) {
                canRunTaintAnalysisFlow.collect { enabled ->
                    runAnalysisBtn.isEnabled = enabled
                    // A tooltip only appears while disabled, to give the reason.
                    runAnalysisBtn.toolTipText = if (enabled) null else getDisabledAnalysisTooltipText()
                }
            }
        }

        runAnalysisBtn.defaultButton()

        constraints.gridwidth = 1
        constraints.insets = JBUI.insetsRight(6)
        constraints.gridx = 0
        constraints.gridy = 1
        content.add(runAnalysisBtn, constraints)

        val showDemoAction = ActionUtil.getAction("SecurityAnalysis.ShowDemoAction")
        val showDemoBtn = JButton(UiDfaJavaBundle.message("action.SecurityAnalysis.ShowDemoAction.text")).also {
            it.addActionListener { _ ->
                SecurityAnalysisCounterCollector.DEMO_OPENED.log(project, ShowDemoState.CLICKED)
                invokeAction(showDemoAction, it)
            }
        }
        // Same gating as the run button, driven by the same flow, so both buttons always switch
        // together.
        if (showDemoAction != null) {
            panelJobs += project.securityAnalysisProjectScope.launch(Dispatchers.EDT) {
                canRunTaintAnalysisFlow.collect { enabled ->
                    showDemoBtn.isEnabled = enabled
                    showDemoBtn.toolTipText = if (enabled) null else getDisabledAnalysisTooltipText()
                }
            }
        }
        constraints.gridx = 1
        content.add(showDemoBtn, constraints)

        // The link takes the third column of row 1, after both buttons.
        constraints.gridx = 2
        val link = learnMoreLink()
        content.add(link, constraints)

        return content
    }

    /**
     * The inspection check comes first, so with both the inspection off and no JDK the tooltip
     * names the inspection; null when neither check fails.
     */
    internal fun getDisabledAnalysisTooltipText(): String? {
        return if (!SecurityAnalysisPlugin.isTaintInspectionEnabled(project)) {
            UiDfaJavaBundle.message("action.SecurityAnalysis.RunAnalysisAction.inspection.disabled.text")
        } else if (!SecurityAnalysisPlugin.hasConfiguredSdk(project)) {
            UiDfaJavaBundle.message("action.SecurityAnalysis.RunAnalysisAction.jdk.not.configured.text")
        } else null
    }

    /**
     * Builds the event from the clicked component's data context with place "ProblemsView", so the
     * action sees the context of this tab.
     */
    private fun invokeAction(action: AnAction?, component: JComponent) {
        if (action == null) return
        val dataContext = DataManager.getInstance().getDataContext(component)
        val event = AnActionEvent.createEvent(
            action, dataContext, null, "ProblemsView", ActionUiKind.NONE, null
        )
        ActionUtil.invokeAction(action, event) {}
    }

    /**
     * Each click on the documentation link is also recorded through the usage counter.
     */
    private fun learnMoreLink() = BrowserLink(
        text = UiDfaJavaBundle.message("ui.security.analysis.documentation.link.label"),
        url = UiDfaJavaBundle.message("ui.security.analysis.documentation.plugin.url")
    ).also {
        it.addActionListener {
            SecurityAnalysisCounterCollector.LEARN_MORE_OPENED.log(project)
        }
    }
}
