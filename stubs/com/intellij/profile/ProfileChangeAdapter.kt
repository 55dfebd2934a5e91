// Stand-in for the IDE platform: inspection profile events.
package com.intellij.profile

import com.intellij.codeInspection.InspectionProfile
import com.intellij.util.messages.Topic

open class ProfileChangeAdapter {
  open fun profileChanged(profile: InspectionProfile) {}
  open fun profileActivated(oldProfile: InspectionProfile?, newProfile: InspectionProfile?) {}

  companion object {
    val TOPIC = Topic(ProfileChangeAdapter::class.java)
  }
}
