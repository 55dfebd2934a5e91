// Stand-in for the IDE platform: notifications, shown as printed lines.
package com.intellij.notification

import com.intellij.ide.Ide
import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType)

class NotificationGroup(private val id: String) {
  fun createNotification(title: String, content: String, type: NotificationType) = Notification(id, title, content, type)
}

object NotificationGroupManager {
  fun getInstance() = this

  fun getNotificationGroup(groupId: String) =
    NotificationGroup(PluginXml.elements("notificationGroup").single { it.getAttribute("id") == groupId }.getAttribute("id"))
}

object Notifications {
  object Bus {
    /**
     * Only prints a line, ignoring the project; the platform shows the notification in the IDE.
     */
    fun notify(notification: Notification, project: Project?) =
      Ide.show("notification ${notification.groupId} ${notification.type}: ${notification.title}: ${notification.content}")
  }
}
