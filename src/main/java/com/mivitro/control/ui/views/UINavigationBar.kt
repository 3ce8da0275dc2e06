/*
 * A RelativeLayout-based bar that finds its back, title and right-side child views by id and tints
 * its direct children with one color. Assigning tintColor recolors the current children and
 * records the color, and onAttachedToWindow reapplies that recorded color, or a resource color if
 * none was ever assigned.
 */
package com.mivitro.control.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.mivitro.logassitant.R
import com.mivitro.logassitant.visibility

class UINavigationBar : RelativeLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr)
    @RequiresApi(21)
    constructor(context : Context?, attrs: AttributeSet?, defStyleAttr : Int, defStyleRes : Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The BLACK default goes straight to the backing field without running the setter, so
     * pendingTintColor stays null until the first assignment; only children present at assignment
     * time are tinted, and later ones wait for the next assignment.
     */
    var tintColor: Int = Color.BLACK
    set(c) {
        field = c
        pendingTintColor = c
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            when (child) {
                is TextView -> child.setTextColor(c)
                is ImageView -> child.drawable?.setTint(c)
            }
        }
    }

    // Last applied tint; reapplied when the bar is attached to a window
    private var pendingTintColor : Int? = null

    /**
     * Each lookup runs once on first access and its result, including null if the child is not yet
     * there, is kept for the view's lifetime.
     */
    val ivBack: ImageView? by lazy { findViewById<ImageView>(R.id.ivBack) }
    val tvTitle: TextView? by lazy { findViewById<TextView>(R.id.tvTitle) }
    val tvRight: TextView? by lazy { findViewById<TextView>(R.id.tvRight) }

    var rightBarButtonItem : UIBarButtonItem? = null
    set(g) {
        field = g
        tvRight?.text = g?.title
        tvRight?.visibility(false)
        tvRight?.setOnClickListener(g?.listener)
    }

    val title: String?
        get() {
            return tvTitle?.text.let {
                "$it"
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        tintColor = pendingTintColor?: resources.getColor(R.color.NAVBR_TINT)
    }

    fun setTitle(title : String?) {
        tvTitle?.text = title
    }
}
