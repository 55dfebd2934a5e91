// Stand-in for the IDE platform: SDKs and their types.
package com.intellij.openapi.projectRoots

open class SdkType(val name: String)

class JavaSdk : SdkType("JavaSDK")

class Sdk(val name: String, val sdkType: SdkType)
