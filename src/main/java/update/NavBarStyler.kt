package update

import com.mivitro.control.ui.views.UINavigationBar
import com.mivitro.logassitant.R

object NavBarStyler {
    /**
     * Gives the bar its default background; a page may set its own colour afterwards.
     */
    @JvmStatic
    fun style(navBar: UINavigationBar?) {
        navBar?.setBackgroundColor(navBar.resources.getColor(R.color.MAIN_COLOR))
    }
}
