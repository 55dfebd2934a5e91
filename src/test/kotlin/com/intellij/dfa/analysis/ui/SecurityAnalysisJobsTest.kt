package com.intellij.dfa.analysis.ui

import com.intellij.dfa.analysis.rml.taint.traces.DfaTrace
import com.intellij.dfa.analysis.ui.inspection.components.DfaTracePanel
import com.intellij.dfa.analysis.ui.java.inspection.UiDfaJavaBundle
import com.intellij.dfa.analysis.ui.securityAnalysis.SecurityAnalysisPlugin
import com.intellij.dfa.analysis.ui.securityAnalysis.toolwindow.panel.SecurityAnalysisTabDescriptionProvider
import com.intellij.ide.DataManager
import com.intellij.ide.Ide
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.PluginNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkType
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.util.getApplication
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.fail
import org.junit.jupiter.api.io.TempDir

/**
 * Ids of the installed plugin's actions; tests register them themselves, and close unregisters
 * both.
 */
private const val RUN = "SecurityAnalysis.RunAnalysisAction"
private const val DEMO = "SecurityAnalysis.ShowDemoAction"

class SecurityAnalysisJobsTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project
  private val id = SecurityAnalysisPlugin.pluginID.idString

  @BeforeEach
  fun open() {
    // The repository property is cleared, so no custom repository folder is read.
    System.setProperty("idea.plugins.path", "${Files.createDirectories(dir.resolve("plugins"))}")
    System.setProperty("idea.marketplace.dir", "${Files.createDirectories(dir.resolve("market"))}")
    System.clearProperty("idea.plugin.repositories")
    // Ide.shown outlives a test, so it is emptied first.
    Ide.shown.clear()
    project = ProjectManager.getInstance().openProject("test")
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().openProjects.forEach(Disposer::dispose)
    listOf(RUN, DEMO).forEach(ActionManager.getInstance()::unregisterAction)
  }

  /**
   * Writes a file, creating its folder. By default that file is the plugin's zip: in plugins it
   * makes the plugin installed, and in market it makes it downloadable.
   */
  private fun put(folder: String, name: String = "$id.zip", text: String = "zip") =
    Files.writeString(Files.createDirectories(dir.resolve(folder)).resolve(name), text)

  /**
   * Lets a click be checked: the action records its id and the event's project name.
   */
  private fun register(id: String, performed: MutableList<String> = mutableListOf()) =
    ActionManager.getInstance().registerAction(id, object : AnAction(id) {
      override fun actionPerformed(e: AnActionEvent) {
        performed += "$id in ${e.project?.name}"
      }
    })

  /**
   * Runs block on the EDT and waits; an exception is carried back and rethrown on the test thread.
   */
  private fun <T> edt(block: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }

  private fun await(condition: () -> Boolean) {
    // Up to 100 checks 50 ms apart, about five seconds.
    repeat(100) { if (edt(condition)) return else Thread.sleep(50) }
    fail("timed out")
  }

  private fun tabs(p: Project) = ToolWindowManager.getInstance(p).getToolWindow("Problems View")!!.component

  /**
   * The action builds the tab asynchronously, so this waits until the window's children differ
   * from before.
   */
  private fun show(p: Project = project) {
    val old = edt { tabs(p).components.toList() }
    edt {
      val action = ActionManager.getInstance().getAction("SecurityAnalysis.ShowProblemTab")!!
      val context = DataManager.getInstance().getDataContext(tabs(p))
      ActionUtil.invokeAction(action, AnActionEvent.createEvent(action, context, null, "test", ActionUiKind.NONE, null)) {}
    }
    await { tabs(p).components.toList() != old }
  }

  /** Waits until the tab shows these buttons beside Learn more, and returns them all. */
  private fun tab(vararg texts: String, p: Project = project): Map<String, JButton> {
    fun all(c: Component): List<Component> = listOf(c) + (c as Container).components.flatMap(::all)
    var buttons = emptyMap<String, JButton>()
    // The button texts must match exactly, so an extra or missing button keeps it waiting.
    await { all(tabs(p)).filterIsInstance<JButton>().associateBy { it.text }.also { buttons = it }.keys == setOf(*texts, "Learn more") }
    return buttons
  }

  private fun msg(key: String, vararg params: Any) = UiDfaJavaBundle.message(key, *params)

  private fun click(button: JButton?) = edt { button!!.doClick(0) }

  @Test
  fun `the tab offers install, enable, or run and demo`() {
    show()
    tab("Install")
    await { tabs(project).isVisible }
    // A zip makes the plugin installed; listing its id as disabled turns Install into Enable.
    put("plugins")
    put("plugins", "disabled_plugins.txt", id)
    show()
    tab("Enable")
    // An empty list enables it again.
    put("plugins", "disabled_plugins.txt", "")
    show()
    tab("Run analysis", "Show demo")
  }

  @Test
  fun `run and demo follow the profile and the JDK, and a click logs and runs the action`() {
    val performed = mutableListOf<String>()
    listOf(RUN, DEMO).forEach { register(it, performed) }
    val roots = ProjectRootManager.getInstance(project)
    // With a Java SDK set, only the missing plugin holds back Run analysis.
    roots.projectSdk = Sdk("17", JavaSdk())
    show()
    tab("Install")
    put("plugins")
    show()
    val run = tab("Run analysis", "Show demo")["Run analysis"]!!
    await { run.isEnabled }
    // Clearing the SDK disables Run analysis in place, without show(), and its tooltip names the
    // missing JDK.
    roots.projectSdk = null
    await { !run.isEnabled && run.toolTipText == msg("action.$RUN.jdk.not.configured.text") }
    val profile = InspectionProjectProfileManager.getInstance(project).currentProfile
    profile.setToolEnabled("TaintAnalysis", false)
    show() // both unmet: the inspection is named first
    val buttons = tab("Run analysis", "Show demo")
    // Show demo's tooltip uses a key under the run action's id.
    await { buttons.getValue("Show demo").toolTipText == msg("action.$RUN.inspection.disabled.text") }
    profile.setToolEnabled("TaintAnalysis", true)
    roots.projectSdk = Sdk("17", JavaSdk())
    // Once both conditions hold again, every button is enabled and has no tooltip.
    await { buttons.values.all { it.isEnabled && it.toolTipText == null } }
    click(buttons["Run analysis"])
    click(buttons["Show demo"])
    assertEquals(listOf("$RUN in test", "$DEMO in test"), performed)
    // The stubbed event log prints each click's usage event into Ide.shown.
    assertTrue(Ide.shown.containsAll(listOf("usage event: security.analysis.run.analysis.clicked",
                                            "usage event: security.analysis.demo.opened state=CLICKED")))
  }

  @Test
  fun `install from the marketplace notifies and asks for a restart`() {
    put("market")
    show()
    // Install copies the zip from market into plugins and reports success.
    click(tab("Install")["Install"])
    tab("Restart")
    assertTrue(Files.isRegularFile(dir.resolve("plugins/$id.zip")))
    assertTrue(Ide.shown.any { it.endsWith(msg("ui.security.analysis.install.success.notification.message")) })
  }

  @Test
  fun `install failures show their dialogs and keep the install button`() {
    val failed = msg("ui.security.analysis.install.failure.title")
    fun installFails(error: String) {
      // tab() first waits for Install again, so each failure is shown to keep the button.
      click(tab("Install")["Install"])
      await { Ide.shown.any { it.startsWith("error dialog: $error") } }
    }
    show()
    // The marketplace folder is empty, so no descriptor is found.
    installFails(msg("ui.security.analysis.download.failure.message"))
    // Unset, the marketplace cannot be reached and throws an IOException.
    System.clearProperty("idea.marketplace.dir")
    installFails("$failed: java.io.IOException")
    put("market")
    System.setProperty("idea.marketplace.dir", "${dir.resolve("market")}")
    System.setProperty("idea.plugins.path", "${put("market", "file")}") // no plugins folder can be made there
    installFails("$failed: ${msg("ui.security.analysis.install.failure.message")}")
  }

  @Test
  fun `enable takes the plugin off the disabled list and asks for a restart`() {
    put("plugins")
    // Only the plugin's id leaves the list; other stays.
    put("plugins", "disabled_plugins.txt", "other\n$id")
    show()
    click(tab("Enable")["Enable"])
    tab("Restart")
    assertEquals(listOf("other"), Files.readAllLines(dir.resolve("plugins/disabled_plugins.txt")))
    assertTrue(Ide.shown.any { it.endsWith(msg("ui.security.analysis.enable.success.notification.message")) })
  }

  @Test
  fun `restart asks, and ends the application on yes`() {
    var exits = 0
    // Counts exits instead of ending the JVM.
    Ide.exit = { exits++ }
    SecurityAnalysisTabDescriptionProvider.getInstance(project).markRestartRequired()
    show()
    val restart = tab("Restart")["Restart"]
    // Ide.answer stands for the person's reply: no ends nothing, yes exits once, and each click
    // asks.
    Ide.answer = false
    click(restart)
    assertEquals(0, exits)
    Ide.answer = true
    click(restart)
    assertEquals(1, exits)
    assertEquals(2, Ide.shown.count { it.startsWith("question:") })
  }

  @Test
  fun `loading or unloading the security analysis plugin rebuilds the tab in every open project`() {
    val other = ProjectManager.getInstance().openProject("other")
    show()
    tab("Install")
    put("plugins")
    // Fired by hand, as the platform would on a dynamic load or unload.
    val listeners = getApplication().messageBus.listeners(DynamicPluginListener.TOPIC)
    listeners.forEach { it.pluginLoaded(PluginNode(PluginId.getId("other.plugin"), dir)) }
    // Another plugin's load must not rebuild the tab, although a zip is now present; the pause
    // gives a wrong rebuild time to happen.
    Thread.sleep(300)
    tab("Install")
    listeners.forEach { it.pluginLoaded(PluginNode(SecurityAnalysisPlugin.pluginID, dir)) }
    tab("Run analysis", "Show demo")
    // The load rebuilt the tab in other too, where show() was never called.
    tab("Run analysis", "Show demo", p = other)
    // Deleted first, so the tab rebuilt on unload finds no plugin.
    Files.delete(dir.resolve("plugins/$id.zip"))
    listeners.forEach { it.pluginUnloaded(PluginNode(SecurityAnalysisPlugin.pluginID, dir), false) }
    tab("Install")
  }

  @Test
  fun `only a Java project SDK counts`() {
    val roots = ProjectRootManager.getInstance(project)
    // No SDK and a Python SDK both give false; only a Java one counts.
    assertEquals(false, SecurityAnalysisPlugin.hasConfiguredSdk(project))
    roots.projectSdk = Sdk("3.12", SdkType("Python SDK"))
    assertEquals(false, SecurityAnalysisPlugin.hasConfiguredSdk(project))
    roots.projectSdk = Sdk("17", JavaSdk())
    assertEquals(true, SecurityAnalysisPlugin.hasConfiguredSdk(project))
  }

  @Test
  fun `the trace description tells source, sink and selected step until its parent goes`() = edt {
    val parent = Disposable {}
    val panel = DfaTracePanel(project, DfaTrace(listOf("getParameter()", "query", "execute()")), parent)
    panel.stepList.selectedIndex = 1
    assertEquals(listOf(msg("ui.dfa.trace.source", "getParameter()"),
                        msg("ui.dfa.trace.sink", "execute()"),
                        msg("ui.dfa.trace.selected.step", 2, "query")),
                 (panel.getComponent(0) as JPanel).components.map { (it as JLabel).text })
    // Disposing the parent must also end the description panel, leaving the list without its
    // listener.
    Disposer.dispose(parent)
    assertEquals(0, panel.stepList.listSelectionListeners.size)
  }

  @Test
  fun `the window group lists just the registered actions`() {
    val group = ActionManager.getInstance().getAction("SecurityAnalysis.WindowGroup") as DefaultActionGroup
    fun texts() = group.getChildren(null).map { it.templatePresentation.text }
    // Before DEMO is registered, the group has just its three own actions; afterwards DEMO follows
    // them.
    assertEquals(listOf("Show", "Install", "Enable"), texts())
    register(DEMO)
    assertEquals(listOf("Show", "Install", "Enable", DEMO), texts())
  }

  @Test
  fun `learn more opens the documentation and logs it`() {
    show()
    // Learn more sits beside every offer; here it sits beside Install.
    click(tab("Install")["Learn more"])
    assertTrue(Ide.shown.containsAll(listOf("usage event: security.analysis.learn.more.opened",
      "opened link: ${msg("ui.security.analysis.documentation.plugin.url")}")))
  }
}
