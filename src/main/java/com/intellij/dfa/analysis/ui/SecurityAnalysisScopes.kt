package com.intellij.dfa.analysis.ui

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// The container hands each a scope that ends with the project or the application.
@Service(Service.Level.PROJECT)
internal class SecurityAnalysisProjectScopeService(val scope: CoroutineScope)

@Service(Service.Level.APP)
internal class SecurityAnalysisApplicationScopeService(val scope: CoroutineScope)

val Project.securityAnalysisProjectScope: CoroutineScope
  get() = service<SecurityAnalysisProjectScopeService>().scope

/**
 * Not bound to any project, so work launched here keeps running after projects close.
 */
val securityAnalysisApplicationScope: CoroutineScope
  get() = service<SecurityAnalysisApplicationScopeService>().scope
