/*
 * Holds a mutable title of any type with an integer count.
 */
package com.mivitro.connected.Entities

class TitledValue(var title:Any, var count:Int)
