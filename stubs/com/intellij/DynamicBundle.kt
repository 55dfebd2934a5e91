// Stand-in for the IDE platform: message bundles.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val bundleClass: Class<*>, private val pathToBundle: String) {
  /**
   * Always Locale.ROOT here; the platform follows the IDE's chosen language.
   */
  fun getMessage(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, bundleClass.classLoader).getString(key), *params)
}
