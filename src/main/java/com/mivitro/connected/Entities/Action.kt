package com.mivitro.connected.Entities

/**
 * What a flow does; name is the verb shown to the user, e.g. "${name}成功".
 */
sealed class Action(open val name: String) {
    object none : Action("操作")

    object opening : Action("开启")

    object closing : Action("关闭")

    /**
     * An async collect runs after an alert was raised, so isAlert tells the alarm upload apart.
     */
    data class collect(val type: CollectType, val isAsync: Boolean = false) : Action("采集") {
        fun isAlert() = isAsync
    }

    data class pick(val type: PickType = PickType.none) : Action("获取")

    data class card(val alter: CardAlter) : Action(if (alter == CardAlter.bind) "绑卡" else "解绑")

    companion object {
        /**
         * "opening" and "closing" name the switch actions; any other name gives none.
         */
        fun new(name: String): Action = when (name) {
            "opening" -> opening
            "closing" -> closing
            else -> none
        }
    }
}

enum class CardAlter { bind, unbind }

enum class CollectType { myself, others }

enum class MsgError { 选择设备, 扫码获取 }

enum class NetError { 网络不太顺畅, 请求失败, 数据异常 }
