// Stand-in for the IDE platform: dialogs, also printed.
package com.intellij.openapi.ui

import com.intellij.ide.Ide
import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.JOptionPane

object Messages {
  fun showErrorDialog(project: Project?, message: String, title: String) {
    Ide.show("error dialog: $title: $message")
    // The dialog has no parent window here, while the platform uses the project's frame.
    if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE)
  }
}
