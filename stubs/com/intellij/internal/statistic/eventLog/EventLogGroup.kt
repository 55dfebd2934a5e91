// Stand-in for the IDE platform: the usage event log.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1

class EventLogGroup(val id: String, val version: Int) {
  /**
   * Keeps no list of its events, unlike the platform's group.
   */
  fun registerEvent(eventId: String) = EventId(this, eventId)
  fun <T> registerEvent(eventId: String, eventField: EventField<T>) = EventId1(this, eventId, eventField)
}
