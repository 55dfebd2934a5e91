// Stand-in for the IDE platform.
package com.intellij.util.concurrency

import javax.swing.SwingUtilities

object ThreadingAssertions {
  fun assertEventDispatchThread() = check(SwingUtilities.isEventDispatchThread()) { "Allowed on the event dispatch thread only" }
}
