// Stand-in for the IDE platform: the tabs of a tool window.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent
import javax.swing.JTabbedPane

class Content(val component: JComponent, val displayName: String) : Disposable {
  override fun dispose() {}
}

object ContentFactory {
  fun getInstance() = this

  /**
   * Here isLockable is ignored and a null component throws, though the platform accepts both.
   */
  fun createContent(component: JComponent?, displayName: String, isLockable: Boolean) = Content(component!!, displayName)
}

class ContentManager {
  val component = JTabbedPane()
  private val contents = mutableListOf<Content>()

  fun addContent(content: Content) {
    contents += content
    component.addTab(content.displayName, content.component)
  }

  fun removeContent(content: Content, dispose: Boolean): Boolean {
    component.remove(content.component)
    if (dispose) Disposer.dispose(content)
    return contents.remove(content)
  }

  fun findContent(displayName: String): Content? = contents.find { it.displayName == displayName }

  fun setSelectedContent(content: Content) {
    component.selectedComponent = content.component
  }
}
