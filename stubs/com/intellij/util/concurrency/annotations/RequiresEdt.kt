// Stand-in for the IDE platform.
package com.intellij.util.concurrency.annotations

annotation class RequiresEdt
