// Stand-in for the IDE platform.
package com.intellij.internal.statistic.service.fus.collectors

abstract class CounterUsagesCollector
