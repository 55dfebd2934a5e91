// Stand-in for the IDE platform.
package com.intellij.openapi.progress.util

import com.intellij.openapi.progress.ProgressIndicator
import java.util.concurrent.CopyOnWriteArrayList

open class AbstractProgressIndicatorExBase : ProgressIndicator {
  private val delegates = CopyOnWriteArrayList<ProgressIndicator>()

  fun addStateDelegate(delegate: ProgressIndicator) {
    delegates += delegate
  }

  override fun setFraction(fraction: Double) = delegates.forEach { it.setFraction(fraction) }
  open fun isCancelable() = false
  /**
   * This is always false here, while the platform reports a cancel that has happened.
   */
  open fun isCanceled() = false
}
