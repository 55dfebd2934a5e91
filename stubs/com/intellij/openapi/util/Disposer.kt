// Stand-in for the IDE platform: the tree of disposables.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

  fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { mutableListOf() } += child }
  }

  fun dispose(disposable: Disposable) {
    synchronized(children) { children.remove(disposable) }?.asReversed()?.forEach(::dispose)
    // The child stays in its parent's list here, so it can be disposed twice. The platform
    // disposes each object once.
    disposable.dispose()
  }
}
