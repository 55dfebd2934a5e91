// Stand-in for the IDE platform: button styling.
package com.intellij.collaboration.ui

import javax.swing.JButton

object CollaborationToolsUIUtil {
  fun JButton.defaultButton() {
    putClientProperty("JButton.defaultButton", true)
  }
}
