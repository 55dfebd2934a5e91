// Stand-in for the IDE platform: UI sizes and the restart dialog.
package com.intellij.util.ui

import com.intellij.ide.Ide
import java.awt.GraphicsEnvironment
import java.awt.Insets
import javax.swing.JOptionPane

object JBUI {
  fun insetsRight(right: Int) = Insets(0, 0, 0, right)
}

object RestartDialogImpl {
  fun restartWithConfirmation() {
    val question = "Restart the IDE to apply the plugin changes?"
    Ide.show("question: $question")
    // Headless runs take the answer from Ide.answer instead of asking.
    val yes = if (GraphicsEnvironment.isHeadless()) Ide.answer
    else JOptionPane.showConfirmDialog(null, question, "Restart", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
    if (yes) Ide.exit()
  }
}
