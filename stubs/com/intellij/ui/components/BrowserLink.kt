// Stand-in for the IDE platform: a link whose address is printed, not browsed.
package com.intellij.ui.components

import com.intellij.ide.Ide
import java.awt.Color
import javax.swing.JButton

class BrowserLink(text: String, url: String) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    foreground = Color.BLUE
    addActionListener { Ide.show("opened link: $url") }
  }
}
