/*
 * Resolves localized UI strings for this module by key from the messages.UiDfaJavaBundle resource
 * bundle, filling in any given parameters.
 */
package com.intellij.dfa.analysis.ui.java.inspection

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.UiDfaJavaBundle"

object UiDfaJavaBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return bundle.getMessage(key, *params)
  }

  private val bundle = DynamicBundle(UiDfaJavaBundle::class.java, BUNDLE)
}
