// Stand-in for the IDE platform: plugin.xml, the plugins folder and repositories (folders of <id>.zip).
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.messages.Topic
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

internal object PluginXml {
  private val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(PluginXml::class.java.getResourceAsStream("/META-INF/plugin.xml")).documentElement

  fun elements(tag: String): List<Element> = root.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
}

interface IdeaPluginDescriptor {
  val pluginId: PluginId
}

class PluginNode(override val pluginId: PluginId, val zip: Path) : IdeaPluginDescriptor

interface DynamicPluginListener {
  fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {}
  fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {}

  companion object {
    val TOPIC = Topic(DynamicPluginListener::class.java)
  }
}

enum class PluginEnabler { HEADLESS }

/** The plugins folder is read on each call. */
object PluginManagerCore {
  internal val pluginsDir: Path get() = Path.of(System.getProperty("idea.plugins.path", "plugins"))
  /**
   * Kept in the plugins folder here; the platform keeps disabled_plugins.txt in the config folder.
   */
  private val disabledList get() = pluginsDir.resolve("disabled_plugins.txt")

  /**
   * Installed here means an <id>.zip in the plugins folder, read on each call; the platform's list
   * also holds bundled plugins.
   */
  fun getPlugin(id: PluginId): IdeaPluginDescriptor? =
    RepositoryHelper.zipOf(pluginsDir, id).takeIf(Files::isRegularFile)?.let { PluginNode(id, it) }

  fun isDisabled(id: PluginId) = id.idString in disabledIds()

  fun enablePlugin(id: PluginId) {
    Files.write(disabledList, disabledIds() - id.idString)
  }

  private fun disabledIds() = if (Files.exists(disabledList)) Files.readAllLines(disabledList).map(String::trim) else emptyList()
}

object RepositoryHelper {
  /** A missing folder fails like a server that is down. */
  fun loadPluginsFromCustomRepositories(indicator: ProgressIndicator?): List<PluginNode> =
    System.getProperty("idea.plugin.repositories").orEmpty().split(File.pathSeparator).filter(String::isNotEmpty)
      .flatMap { listPlugins(Path.of(it)) }

  fun mergePluginsFromRepositories(marketplacePlugins: List<PluginNode>, customPlugins: List<PluginNode>, addMissing: Boolean): List<PluginNode> {
    val merged = marketplacePlugins.associateByTo(LinkedHashMap()) { it.pluginId }
    for (plugin in customPlugins) if (addMissing || plugin.pluginId in merged) merged[plugin.pluginId] = plugin
    return merged.values.toList()
  }

  internal fun zipOf(folder: Path, id: PluginId): Path = folder.resolve("${id.idString}.zip")

  internal fun listPlugins(folder: Path): List<PluginNode> = Files.list(folder).use { files ->
    files.toList().map { it.fileName.toString() }.filter { it.endsWith(".zip") }
      .map { PluginId.getId(it.removeSuffix(".zip")) }.map { PluginNode(it, zipOf(folder, it)) }
  }
}

class PluginInstallOperation(
  private val pluginsToInstall: List<PluginNode>,
  customReposPlugins: List<PluginNode>?,
  pluginEnabler: PluginEnabler,
  private val indicator: ProgressIndicator,
) {
  var isSuccess = false
    private set

  // This stand-in shows no error dialogs of its own.
  val isShownErrors = false

  /**
   * Only copies each zip and then sets isSuccess, so an error throws rather than leaving it false;
   * the platform downloads the plugins from the repository.
   */
  fun run() {
    Files.createDirectories(PluginManagerCore.pluginsDir)
    pluginsToInstall.forEachIndexed { index, plugin ->
      Files.copy(plugin.zip, RepositoryHelper.zipOf(PluginManagerCore.pluginsDir, plugin.pluginId), StandardCopyOption.REPLACE_EXISTING)
      indicator.setFraction((index + 1.0) / pluginsToInstall.size)
    }
    isSuccess = true
  }
}
