/*
 * Handles dynamic plugin load and unload events and, only for the plugin whose ID equals
 * SecurityAnalysisPlugin.pluginID, rebuilds the problem tab in each open project. Both callbacks
 * share one helper, so loading and unloading are treated the same way.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis.listeners

import com.intellij.dfa.analysis.ui.securityAnalysisApplicationScope
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisPlugin
import com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel.SecurityAnalysisProblemTab
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SecurityAnalysisPluginListener : DynamicPluginListener {

    override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
        updateProblemTab(pluginDescriptor)
    }

    override fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {
        updateProblemTab(pluginDescriptor)
    }

    private fun updateProblemTab(pluginDescriptor: IdeaPluginDescriptor) {
        if (pluginDescriptor.pluginId == SecurityAnalysisPlugin.pluginID) {
            // The work runs on the Default dispatcher in the application scope, so the listener
            // callback returns without waiting for it.
            securityAnalysisApplicationScope.launch(Dispatchers.Default) {
                // Only projects open when the coroutine runs are updated.
                ProjectManager.getInstance().openProjects.forEach { project ->
                    SecurityAnalysisProblemTab.createNewTab(project)
                }
            }
        }
    }
}
