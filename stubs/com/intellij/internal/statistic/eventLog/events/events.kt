// Stand-in for the IDE platform: usage events, printed.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.ide.Ide
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

class EventField<T>(val name: String)

object EventFields {
  fun <T : Enum<*>> Enum(name: String) = EventField<T>(name)
}

class EventId(private val group: EventLogGroup, private val eventId: String) {
  /**
   * Prints the event and drops the project; the platform records the event in the usage log.
   */
  fun log(project: Project?) = Ide.show("usage event: ${group.id}.$eventId")
}

class EventId1<T>(private val group: EventLogGroup, private val eventId: String, private val field: EventField<T>) {
  fun log(project: Project?, value: T) = Ide.show("usage event: ${group.id}.$eventId ${field.name}=$value")
}
