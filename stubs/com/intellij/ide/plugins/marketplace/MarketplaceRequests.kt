// Stand-in for the IDE platform: the marketplace, a server played by a folder.
package com.intellij.ide.plugins.marketplace

import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.RepositoryHelper
import com.intellij.openapi.extensions.PluginId
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

object MarketplaceRequests {
  /** Unset or missing, the folder cannot be reached. */
  fun loadLastCompatiblePluginDescriptors(pluginIds: Set<PluginId>, throwExceptions: Boolean = false): List<PluginNode> {
    val folder = System.getProperty("idea.marketplace.dir")?.let { Path.of(it) }
    if (folder == null || !Files.isDirectory(folder)) {
      if (throwExceptions) throw IOException("Cannot reach the plugin marketplace") else return emptyList()
    }
    return RepositoryHelper.listPlugins(folder).filter { it.pluginId in pluginIds }
  }
}
