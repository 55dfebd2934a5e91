/*
 * Reports whether the project has a Java SDK configured; a project with no SDK, or an SDK of
 * another type, yields false.
 */
package com.intellij.dfa.analysis.ui.java.securityAnalysis

import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisSdkChecker
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.roots.ProjectRootManager

internal class JavaSecurityAnalysisSdkChecker(private val project: Project) : SecurityAnalysisSdkChecker {
  override fun hasConfiguredSdk(): Boolean {
    val sdk = ProjectRootManager.getInstance(project).projectSdk
    return sdk?.sdkType is JavaSdk
  }
}
