// Stand-in for the IDE platform.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
