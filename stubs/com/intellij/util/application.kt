// Stand-in for the IDE platform.
package com.intellij.util

import com.intellij.openapi.application.Application

private val theApplication by lazy { Application() }

fun getApplication(): Application = theApplication
