/*
 * Shared state: WebUI's class and declared methods for reflection, the Jsi class list, and the
 * controller reloadIndex reads.
 */
package com.mivitro.control.ui

import java.lang.reflect.Method

/*
 * 反射 ViewController 或 Jsi
 */
object WebUIState {
val webClass: Class<*> = Class.forName(WebUI::class.java.name)
val webMethods: Array<Method> = webClass.declaredMethods

var currentController: UIViewController? = null
val jsiClasses: List<Class<*>> = mutableListOf(webJsi)

fun identity(string: String): String = string
}
